/*
 * Spatial tree over a fixed bounding box whose nodes are BVBSPContainer objects, halved down to
 * minsize. Each query clears result and recurses from the root. Containers report hits back
 * through setRayResult and setResult, so result and rayDistance describe only the latest query.
 * Containers also bump cont_count and level as they are built.
 */
package mermaid.types;

public class BVBSP <E>
{
    private BVBSPContainer <E>  root;
    private float               rayDistance;
    private E                   result;
    protected int cont_count=0, level=0, bv_count=0;

    public BVBSP (BVAABB BoundingBox, float minsize){
        root= new BVBSPContainer <E>(this, 0, BoundingBox.xmin, BoundingBox.xmax, BoundingBox.ymin, BoundingBox.ymax, BoundingBox.zmin, BoundingBox.zmax, minsize);
    }

    public void addBVTuple(BVTuple <E> tuple){
        root.addBVTuple (tuple);
        bv_count++;
    }

    public void remove (E object){
        root.remove (object);
    }

    public E getResult (){
        return result;
    }

    public void setRayResult (float factor, E result)
    {
        this.rayDistance=factor;
        this.result=result;
    }

    /**
     * Returns Const.INFINITY and leaves result null when no filtered volume is hit nearer than
     * max_distance; otherwise result holds the nearest object.
     */
    public float rayClosestIntersection (BVTupleChecker <E>  filter, Point pos, Vector dir, float max_distance){
        rayDistance=Const.INFINITY;
        result=null;
        root.rayClosestIntersection (this, filter, Const.INFINITY, pos, dir, max_distance);
        return rayDistance;
    }

    public void setResult (E result){
        this.result=result;
    }

    public boolean sphereFirstIntersection (BVTupleChecker <E>  filter, Point pos, float radio){
        result=null;
        return (root.sphereFirstIntersection (this, filter, pos, radio));
    }

    public void  sphereAllIntersection (BVTupleChecker <E>  filter, BVTupleChecker <E> visit, Point pos, float radio){
        result=null;
        root.sphereAllIntersection (filter, visit, pos, radio);
    }
}
