/*
 * Pairs a stored object with its bounding volume. Only static tuples are pushed down to child
 * containers; others stay in the root list.
 */
package mermaid.types;

public class BVTuple <E>
{
    private E  object;
    private BV   bv;
    private boolean is_static;

    public BVTuple (E e_object, BV bv, boolean is_static){
        this.bv=bv;
        this.object =e_object;
        this.is_static=is_static;
    }

    public boolean isStatic (){
        return is_static;
    }

    public E  getObject (){
        return object;
    }

    public BV getBV (){
        return bv;
    }
}
