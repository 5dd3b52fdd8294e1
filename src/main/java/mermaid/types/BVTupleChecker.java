/*
 * Callback the tree uses both to filter tuples and to visit matches.
 */
package mermaid.types;

public abstract interface BVTupleChecker <E>{
    boolean check(BVTuple <E> tuple);
}
