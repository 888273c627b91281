/*
 * Holds object references in a circular singly linked list behind a sentinel head node with a null
 * value. The last node links back to head, and tail names that node, or names head when the list
 * is empty. add, remove, reset and appendList keep both true, and get, elements and toString stop
 * when they reach head again.
 */
package com.luciad.internal.network;

import java.util.Enumeration;
import java.util.Objects;

public class SinglyLinkedList {

  private Node head;
  private Node tail;

  public SinglyLinkedList() {
    head = new Node(null);
    head.next = head;
    tail = head;
  }


  /**
   * Resets this list to an empty state.
   */
  public void reset() {
    head.next = head;
    tail = head;
  }

  public void appendList(SinglyLinkedList aList) {
    if (aList.head.next == aList.head) {
      // Empty other list, do nothing
      return;
    }
    // Splices the other list's own nodes in behind tail without copying them, so both lists then
    // hold those nodes.
    tail.next = aList.head.next;
    tail = aList.tail;
    tail.next = head;
  }

  public void add(Object aObject) {
    Node entry = new Node(aObject);
    tail.next = entry;
    tail = entry;
    entry.next = head;
  }


  /**
   * Removes the given object reference from this list.
   */
  public void remove(Object aObject) {
    Node prev = head;
    // Every node whose value equals aObject is dropped, null included, not just the first: for [a,
    // b, a] removing a leaves [b], with tail moved back to b.
    for (Node entry = head.next; entry != head; entry = entry.next) {
      if (Objects.equals(entry.value, aObject)) {
        prev.next = entry.next;
        if (entry == tail) {
          tail = prev;
        }
      } else {
        // prev stays on the last kept node, so a removed neighbour is never relinked.
        prev = entry;
      }
    }
  }

  public Object get(int aIndex) {
    Node entry = head.next;
    // Steps aIndex nodes from the first one: for [x, y], get(2) reaches head and throws, while a
    // negative index returns the first element.
    for (int i = 0; i < aIndex && entry != head; entry = entry.next, i++) {
    }
    if (entry == head) {
      throw new IndexOutOfBoundsException();
    }
    return entry.value;
  }

  public static class Node {

    Node next;
    Object value;

    public Node(Object aObject) {
      value = aObject;
    }

  }

  /**
   * Returns an enumeration view of this list.
   */
  public Enumeration elements() {
    return new Enumeration() {
        private Node current = head.next;

        public boolean hasMoreElements() {
          return current != head;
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
