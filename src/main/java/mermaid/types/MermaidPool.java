/*
 * Holds spare objects in a MermaidList: get takes the oldest one, or null when the pool is empty,
 * and putBack appends it again.
 */
package mermaid.types;

public class MermaidPool<E> {
  private MermaidList<E> pool = new MermaidList<E>();

  public void add(E obj) {
    pool.add(obj);
  }

  public E get() {
    return pool.popFirst();
  }

  public void putBack(E obj) {
    pool.add(obj);
  }
}
