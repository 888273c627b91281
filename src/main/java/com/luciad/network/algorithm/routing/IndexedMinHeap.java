package com.luciad.network.algorithm.routing;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Min heap with back pointer to index of heap entries stored in the nodeBlocks array.
 */
class IndexedMinHeap {

  private TLcdCrossCountryShortestRouteAlgorithm.BlockGrid<TLcdCrossCountryShortestRouteAlgorithm.NodeBlock> nodeBlocks;
  private Comparable[] heapArray;
  private int size;

  private static final int TOP = 0;

  public IndexedMinHeap(TLcdCrossCountryShortestRouteAlgorithm.BlockGrid<TLcdCrossCountryShortestRouteAlgorithm.NodeBlock> aNodeBlocks){
    initialize();
    this.nodeBlocks = aNodeBlocks;
  }

  private void initialize() {
    // Starts with room for 10 elements; add doubles the array when full, so 10 becomes 20, then
    // 40.
    heapArray = new Comparable[10];
    size = 0;
  }

  public Object get(int aIndex) {
    return heapArray[aIndex];
  }

  public void clear(){
    heapArray = new Comparable[10];
    size = 0;
  }

  public void add(Comparable o) {
    if (heapArray.length < size + 1) {
      Comparable[] new_heap = new Comparable[heapArray.length * 2];
      System.arraycopy(heapArray, 0, new_heap, 0, size);
      heapArray = new_heap;
    }
    // The new element starts at slot size and moves up. size is raised only afterwards, because
    // siftUp reads only parents, which all lie below that slot.
    siftUp(size, o);
    size++;
  }

  /**
   * o must currently be in the heap, and its recorded index must be up to date. The last element
   * fills o's slot and is then moved up or down.
   */
  public void remove(Comparable o){
    // find the bottom elt and set it at the deleted pos
    Comparable bottom_elt = heapArray[size - 1];
    heapArray[indexOf(o)] = bottom_elt;
    int new_idx = siftUp(indexOf(o), bottom_elt);
    // size drops before siftDown so the old last slot is no longer compared against.
    size--;
    // a swap with an element at the top or bottom of the
    // queue can require that the element be moved in either
    // direction
    siftDown(new_idx);
  }


  public boolean isEmpty() {
    return size == 0;
  }

  /**
   * Elements come in array order, not in ascending order, and are read from the live array.
   */
  public Enumeration elements() {
    return new Enumeration() {
      int fIndex = 0;
      @Override
      public boolean hasMoreElements() {
        return fIndex < size;
      }

      @Override
      public Object nextElement() {
        return heapArray[fIndex++];
      }
    };
  }

  public Object peek() throws NoSuchElementException {
    return heapArray[TOP];
  }

  public Object pop() throws NoSuchElementException {
    // store the element to be deleted
    Comparable top = heapArray[TOP];
    if (top == null) {
      return top;
    }
    // find the bottom elt and set it at the top of the tree
    Comparable bottom_elt = heapArray[size - 1];
    heapArray[TOP] = bottom_elt;
    // The moved element's recorded index must follow it, or a later update or remove would use its
    // old slot.
    updateIndex(bottom_elt, 0);
    // The old bottom slot is cleared, so popping the last element leaves the top null.
    heapArray[size - 1] = null;
    size--;
    // sifting-down the bottom_elt makes sure it is at the right place
    // after this, the smallest element is top of the tree
    if (size > 1){
      siftDown(0);
    }
    return top;
  }

  public int size() {
    return size;
  }

  /**
   * Call this after the key of o has changed in either direction. At most one of siftUp and
   * siftDown actually moves it.
   */
  public void update(Comparable o){
    int new_idx = siftUp(indexOf(o), o);
    siftDown(new_idx);
  }

  /**
   * Ensure that the heap is correctly ordered.
   * When an element is larger than one of its children,
   * the heap violates its invariant.
   * Sifting down the element will fix it.
   * @param cur Index of the moved element
   */
  private void siftDown(int cur) {

    boolean cont;

    do {
      int left = leftChild(cur);
      int right = rightChild(cur);
      int smallest;
      if (left < size && heapArray[left].compareTo(heapArray[cur]) < 0)
        smallest = left;
      else
        smallest = cur;
      if (right < size && heapArray[right].compareTo(heapArray[smallest])<0)
        smallest = right;
      if (cur != smallest) {
        swap(cur, smallest);
        cur = smallest;
        cont = true;
      } else {
        cont = false;
      }
    } while (cont);
    // to continue sifting("while" loop above) if necessary
  }

  /**
   * When an element's value decreases, or when a new element is added,
   * this can be used to place the element that is perhaps out of
   * place in its approprate place in the heap.
   * @param cur index of the moved element
   */
  private int siftUp(int cur, Comparable o) {

    int i;
    // Larger parents are shifted down into the hole and o is written once at the end. The loop
    // stops at the first parent that is not greater, so equal elements do not swap.
    for (i = cur; i > 0;i = parent(i)) {
      int parent = parent(i);
      Comparable parentElt = heapArray[parent];
      if (parentElt.compareTo(o) > 0){
        heapArray[i] = parentElt;
        updateIndex(parentElt, i);
      }else {
        break;
      }
    }
    updateIndex(o, i);
    heapArray[i] = o;
    return i;
  }

  private int leftChild(int i) {
    // For example, node 2 has children 5 and 6, and parent (2 - 1) >> 1 = 0.
    return (i << 1) + 1;
  }

  private int rightChild(int i) {
    return (i << 1) + 2;
  }

  private int parent(int i) {
    return (i-1) >> 1;
  }

  private void swap(int i, int j) {
    Comparable iElt = heapArray[i];
    Comparable jElt = heapArray[j];
    heapArray[i] = jElt;
    updateIndex(jElt, i);
    heapArray[j] = iElt;
    updateIndex(iElt, j);
  }

  private void updateIndex(Object o, int aNewIndex) {
    TLcdCrossCountryShortestRouteAlgorithm.RouteNode node = (TLcdCrossCountryShortestRouteAlgorithm.RouteNode) o;
    nodeBlocks.get(node.blockX, node.blockY).heapIndices[node.innerOffset] = aNewIndex;
  }

  private int indexOf(Object o) {
    TLcdCrossCountryShortestRouteAlgorithm.RouteNode node = (TLcdCrossCountryShortestRouteAlgorithm.RouteNode) o;
    return nodeBlocks.get(node.blockX, node.blockY).heapIndices[node.innerOffset];
  }
}
