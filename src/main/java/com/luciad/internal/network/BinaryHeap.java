package com.luciad.internal.network;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Array-backed min-heap: the children of slot i are 2i+1 and 2i+2. Each element's getIndex must
 * equal its slot, which siftUp and swap maintain.
 */
public class BinaryHeap {

  private HeapElement[] heap;
  private int size;

  private static final int TOP = 0;

  public BinaryHeap() {
    initialize();
  }

  /**
   * Returns whether this heap contains the given elt. This method verifies
   * whether the object that contains the same index in the heap is the same
   * as the given object (by recording an internal index inside the object).
   */
  public boolean contains(HeapElement aObject) {
    // Identity check on the slot recorded by the element itself, not equals.
    return heap[aObject.getIndex()] == aObject;
  }

  private void initialize() {
    heap = new HeapElement[10];
    size = 0;
  }

  public void clear() {
    heap = new HeapElement[10];
    size = 0;
  }

  /**
   * Inserts this object into the binary heap in O(lg n) time.
   */
  public void insertWithPriority(HeapElement o, double aValue) {
    // aValue is ignored; ordering comes only from compareTo.
    insert(o);
  }

  public void insert(HeapElement o) {
    // Verify the heap size, and resize it if necessary.
    if (heap.length < size + 1) {
      // Capacity doubles, for example 10, 20, 40.
      HeapElement[] new_heap = new HeapElement[heap.length * 2];

      System.arraycopy(heap, 0, new_heap, 0, size);
      heap = new_heap;
    }
    // Place the new element at the bottom of the heap, and start
    // bubbling upwards.
    siftUp(size, o);
    size++;
  }

  /**
   * Removes the given element from this heap, using the index recorded
   * inside the object.
   */
  public void removeElement(HeapElement o) {
    // Move the bottom-most element into the place of the removed element,
    // then restore the heap order.
    HeapElement bottom_elt = heap[size - 1];
    // The bottom element may belong above or below this slot, so it is sifted up and then down.
    heap[o.getIndex()] = bottom_elt;
    int new_idx = siftUp(o.getIndex(), bottom_elt);
    size--;
    heap[size] = null;
    siftDown(new_idx);
  }

  public boolean isEmpty() {
    return size == 0;
  }

  public Enumeration elements() {
    return new Enumeration() {
        int fIndex = 0;

        public boolean hasMoreElements() {
          return fIndex < size;
        }

        public Object nextElement() {
          return heap[fIndex++];
        }
      };
  }

  /**
   * Returns null on an empty heap; no exception is thrown.
   */
  public Object peek() throws NoSuchElementException {
    return heap[TOP];
  }

  public Object pop() throws NoSuchElementException {
    HeapElement top = heap[TOP];
    // An empty heap returns null.
    if (top == null) {
      return top;
    }
    HeapElement bottom_elt = heap[size - 1];
    heap[TOP] = bottom_elt;
    bottom_elt.setIndex(TOP);
    size--;
    heap[size] = null;
    // With a single element left there is nothing to compare it with.
    if (size > 1) {
      siftDown(TOP);
    }
    return top;
  }

  public int size() {
    return size;
  }


  /**
   * Performs a decrease key operation on the given HeapElement.  Note
   * that this method does not verify that the element has ever been
   * inserted into this heap!
   */
  public void decreaseKey(HeapElement o) {
    // Sifting both ways handles a key that moved in either direction.
    int new_idx = siftUp(o.getIndex(), o);
    siftDown(new_idx);
  }

  private void siftDown(int cur) {
    boolean cont;
    do {
      int left = leftChild(cur);
      int right = rightChild(cur);
      int smallest;
      if ((left < size) && ((heap[left]).compareTo(heap[cur]) < 0)) {
        smallest = left;
      } else {
        smallest = cur;
      }
      if ((right < size) && ((heap[right]).compareTo(heap[smallest]) < 0)) {
        smallest = right;
      }
      if (cur != smallest) {
        swap(cur, smallest);
        cur = smallest;
        cont = true;
      } else {
        cont = false;
      }
    } while (cont);
  }

  /**
   * The heap indices of the given object are automatically updated.
   * The index of the given object used in the heap is the value returned.
   */
  private int siftUp(int cur, HeapElement o) {
    int i;
    int parent;
    i = cur;
    // A larger parent is shifted down one level instead of swapped, so o is written only once at
    // its final slot.
    while ((i > 0) && (heap[parent = parentIndex(i)].compareTo(o) > 0)) {
      HeapElement parentElt = heap[parent];
      heap[i] = parentElt;
      parentElt.setIndex(i);
      i = parent;
    }
    o.setIndex(i);
    heap[i] = o;
    return i;
  }

  private int leftChild(int i) {
    return (i << 1) + 1;
  }

  private int rightChild(int i) {
    return (i << 1) + 2;
  }


  private int parentIndex(int i) {
    // For example, slots 5 and 6 both have parent 2.
    return (i - 1) >> 1;
  }

  private void swap(int i, int j) {
    HeapElement iElt = heap[i];
    HeapElement jElt = heap[j];
    heap[i] = jElt;
    jElt.setIndex(i);
    heap[j] = iElt;
    iElt.setIndex(j);
  }
}
