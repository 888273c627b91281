/*
 * Links two cells as a heap element whose value is the ordering key, and whose fIndex holds the
 * position a heap assigns; reset clears every field.
 */
package com.luciad.network.algorithm.partitioning;

import com.luciad.internal.network.HeapElement;
import com.luciad.internal.network.SinglyLinkedList;

class CellEdge implements HeapElement {
  int movedNodes;
  double value;

  CellNode sourceCell;
  SinglyLinkedList sourceSet = new SinglyLinkedList();

  CellNode targetCell;
  SinglyLinkedList targetSet = new SinglyLinkedList();

  private int fIndex;

  public void reset() {
    movedNodes = 0;
    value = 0;
    sourceCell = null;
    sourceSet.reset();
    targetCell = null;
    targetSet.reset();
    fIndex = 0;
  }

  @Override
  public void setIndex(int aIndex) {
    fIndex = aIndex;
  }

  @Override
  public int getIndex() {
    return fIndex;
  }

  @Override
  public int compareTo(Object o) {
    // Reversed numeric order: value 5.0 against 3.0 returns -1, so the larger value sorts first.
    if ( value > ( (CellEdge) o ).value ) {
      return -1;
    } else if ( value < ( (CellEdge) o ).value ) {
      return 1;
    } else {
      return 0;
    }
  }
}
