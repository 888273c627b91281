package com.luciad.internal.network;

import java.util.Enumeration;

/**
 * Circular doubly linked list around a sentinel node whose value is null. The list is empty
 * exactly when the sentinel links to itself.
 */
public class CircularLinkedList {

  private Node sentinel;

  public CircularLinkedList() {
    sentinel = new Node(null);
    sentinel.prev = sentinel;
    sentinel.next = sentinel;
  }


  /**
   * Resets this list to an empty state.
   */
  public void reset() {
    // Only the sentinel is relinked. Nodes that were in the list keep their own prev and next
    // references.
    sentinel.prev = sentinel;
    sentinel.next = sentinel;
  }

  /**
   * Appends the given object reference to the end of the list.
   * The null value is not accepted, a NullPointerException will be thrown if
   * aObject is null.
   */
  public Node addLast(Object aObject) {
    if (aObject == null) {
      throw new NullPointerException();
    }
    Node entry = new Node(aObject);
    // The old last node is read through sentinel.prev, so this and the next line must run before
    // sentinel.prev is moved to the new entry.
    sentinel.prev.next = entry;
    entry.prev = sentinel.prev;
    sentinel.prev = entry;
    entry.next = sentinel;

    return entry;
  }

  /**
   * Removes the first instance of the given object reference from this list.
   */
  public void remove(Object aObject) {
    Node e = sentinel.next;
    while (e != sentinel) {
      // Throws NullPointerException for a null argument unless the list is empty.
      if (aObject.equals(e.value)) {
        unlink(e);
        return;
      }
      e = e.next;
    }
  }

  /**
   * Returns the value at the given index in the list.
   */
  public Object get(int aIndex) {
    Node entry = sentinel.next;
    for (int i = 0; i < aIndex && entry != sentinel; entry = entry.next, i++) {
    }
    if (entry == sentinel) {
      throw new IndexOutOfBoundsException();
    }
    return entry.value;
  }

  public void appendList(CircularLinkedList aList) {
    if (aList.sentinel.next == aList.sentinel) {
      // Empty other list, do nothing
      return;
    }
    Node other_first = aList.sentinel.next;
    Node other_last = aList.sentinel.prev;

    // Nodes are moved by reference, not copied. aList's sentinel still points at them, so both
    // lists now share these nodes.
    sentinel.prev.next = other_first;
    other_first.prev = sentinel.prev;
    sentinel.prev = other_last;
    other_last.next = sentinel;
  }

  public static class Node {
    Node prev;
    Node next;
    Object value;

    public Node(Object aObject) {
      value = aObject;
    }
  }

  /**
   * The node must currently be in this list. Its own prev and next are left as they are.
   */
  public void unlink(Node e) {
    e.prev.next = e.next;
    e.next.prev = e.prev;
  }

  /**
   * Returns an enumeration view of this list.
   */
  public Enumeration elements() {
    return new Enumeration() {
        private Node current = sentinel.next;

        public boolean hasMoreElements() {
          return current != sentinel;
        }

        public Object nextElement() {
          Object o = current.value;
          current = current.next;
          return o;
        }
      };
  }


  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    for (Enumeration elements = elements(); elements.hasMoreElements(); ) {
      sb.append(elements.nextElement().toString());
      if (elements.hasMoreElements()) {
        sb.append(",");
      }
    }
    sb.append("]");
    return sb.toString();
  }


}
