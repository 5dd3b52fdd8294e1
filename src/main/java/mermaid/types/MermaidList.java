/*
 * Keeps a doubly linked list of distinct elements together with a Hashtable from each element to
 * its node, so finding an element for removal needs no walk along the list. Elements count as
 * equal by equals and hashCode, and Hashtable rejects null keys. Iteration uses a single cursor
 * held in the list itself: init, then hasNext and next.
 */
package mermaid.types;

import java.util.Hashtable;

public class MermaidList<E> {

  private class MermaidContainer<EL> {
    protected MermaidContainer<EL> previous = null;
    protected MermaidContainer<EL> next = null;
    protected EL data = null;

    public MermaidContainer(EL d) {
      data = d;
    }

    public EL getData() {
      return data;
    }
  }

  /**
   * Holds one node per element currently in the list, which is why size reads from it.
   */
  private Hashtable<E, MermaidContainer<E>> index = new Hashtable<E, MermaidContainer<E>>();

  private MermaidContainer<E> first = null;
  private MermaidContainer<E> last = null;
  
  /**
   * There is only one cursor, so two loops over the same list at once move each other's position.
   */
  private MermaidContainer<E> scan = null;

  public void clear() {
    index.clear();
    first = null;
    last = null;
    scan = null;
  }

  public int size() {
    return index.size();
  }

  /**
   * New elements go to the tail; an element already present keeps its place.
   */
  public void add(E l) {
    MermaidContainer<E> c = index.get(l);
    if (c == null) {
      c = new MermaidContainer<E>(l);
      index.put(l, c);
    } else {
      // A node that is linked, first or last is already in the list, so adding it again does
      // nothing.
      if (c.next != null) return;
      if (c.previous != null) return;
      if (first == c) return;
      if (last == c) return;
    }
    
    if (last == null) {
      first = c;
      last = c;
      c.next = null;
      c.previous = null;
    } else {
      last.next = c;
      c.previous = last;
      c.next = null;
      last = c;
    }
  }

  public void remove(E l) {
    MermaidContainer<E> c = index.get(l);
    remove(c);
  }
  
  private void remove(MermaidContainer<E> c) {
    if (c == null) return;
    if (c.previous != null) c.previous.next = c.next; // Joins the previous with the next one
    if (c.next != null) c.next.previous = c.previous;

    if (c == first) first = c.next;
    // If the node the cursor points at is removed, the cursor moves to its successor, so removing
    // elements during a scan does not stall it.
    if (c == scan) scan = c.next;
    if (c == last) last = c.previous;
    
    // The links are cleared so a later add of the same element is seen as new.
    c.next = null;
    c.previous = null;
    index.remove(c.data);
  }
  
  public boolean isEmpty() {
    return first == null;
  }

  public E getFirst() {
    if (first == null) return null;
    return first.getData();
  }
  
  public E popFirst() {
    if (first == null) return null;
    E r = first.getData();
    remove(first);
    return r;
  }
  
  public void init() {
    scan = first;
  }
  
  public boolean hasNext() {
    return scan != null;
  }
  
  /**
   * No null check is made; this must only be called after hasNext returned true.
   */
  public E next() {
    E c = scan.data;
    scan = scan.next;
    return c;
  }
}
