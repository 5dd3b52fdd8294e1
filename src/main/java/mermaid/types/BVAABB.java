/*
 * Axis-aligned box volume that keeps its loaded extents as an origin and derives the current
 * bounds, center and radius by offsetting them in move. set and load replace the origin and reset
 * the offset to zero. The ray, sphere and containment tests all use the current bounds, and
 * BVSphere and BVOOBB read those protected fields directly.
 */
package mermaid.types;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class BVAABB implements BV
{
    private Point  position=new Point();
    private float  radius;
    /**
     * Unmoved extents; the matching protected fields hold these plus the last move offset.
     */
    private float  xmin_origin;
    protected float  xmin;
    private float  xmax_origin;
    protected float  xmax;
    private float  ymin_origin;
    protected float  ymin;
    private float  ymax_origin;
    protected float  ymax;
    private float  zmin_origin;
    protected float  zmin;
    private float  zmax_origin;
    protected float  zmax;

    public BVAABB ( ){
        set (0f,0f,0f, 0f,0f,0f);
    }

    public BVAABB (float xmin, float xmax, float ymin, float ymax, float zmin, float zmax){
        set (xmin, xmax, ymin, ymax, zmin, zmax);
    }

    public BVAABB (String filename){
        this ();
        load (filename);
    }

    public Point getPosition (){
        return position;
    }

    public float getRadius (){
        return radius;
    }

    private void set (float xmin, float xmax, float ymin, float ymax, float zmin, float zmax){
        this.xmin_origin = xmin;
        this.xmax_origin = xmax;
        this.ymin_origin = ymin;
        this.ymax_origin = ymax;
        this.zmin_origin = zmin;
        this.zmax_origin = zmax;

        // Without this the current bounds, position and radius would keep stale values.
        move (0,0,0);
    }

    public void load (String filename){
        MermaidStream file = MermaidFilesystem.getStream (filename+".box", true);
        // Arguments evaluate left to right, so the file holds xmin, xmax, ymin, ymax, zmin, zmax
        // in that order.
        set (file.readFloat(), file.readFloat(), file.readFloat(), file.readFloat(), file.readFloat(), file.readFloat());
        file.close ();
    }

    /**
     * Offsets apply to the origin extents and do not accumulate: move(1,0,0) twice still leaves a
     * shift of one.
     */
    public void move (float x, float y, float z){
        this.xmin = xmin_origin + x;
        this.xmax = xmax_origin + x;
        this.ymin = ymin_origin + y;
        this.ymax = ymax_origin + y;
        this.zmin = zmin_origin + z;
        this.zmax = zmax_origin + z;

        float dx=(xmax-xmin)/2f,
              dy=(ymax-ymin)/2f,
              dz=(zmax-zmin)/2f;

        position.set (xmin+dx, ymin+dy, zmin+dz);

        // Radius is the largest half-extent, not the half-diagonal: x 0..4, y 0..2, z 0..6 gives
        // center (2,1,3) and radius 3.
        radius=dx;
        if (dy>radius) radius=dy;
        if (dz>radius) radius=dz;
    }

    public void move (Point move)
    {
        move (move.x(), move.y(), move.z());
    }

    /**
     * Slab test. It returns the ray parameter of the entry point, or of the exit point if the
     * origin is inside, or Const.INFINITY on a miss. The parameter is a distance only when the
     * direction has unit length.
     */
    public float rayIntersection (Point  origin, Vector direction)
    {
        // Despite the names, t_max gathers the latest slab entry and t_min the earliest exit.
        float ox, oy, oz, dx, dy, dz, t1, t2, t_max=-Const.INFINITY, t_min=Const.INFINITY;

        ox = origin.x ();
        oy = origin.y ();
        oz = origin.z ();
        dx = direction.x ();
        dy = direction.y ();
        dz = direction.z ();

        // A near-zero component means the ray runs parallel to this slab, so it misses unless the
        // origin lies between both planes.
        if (Math.abs (dx) > Const.EPSILON)
        {
            t1 = (xmax - ox) / dx;
            t2 = (xmin - ox) / dx;

            if (t1 < t2)
            {
                if (t1 > t_max) t_max = t1;
                if (t2 < t_min) t_min = t2;
            }
            else
            {
                if (t2 > t_max) t_max = t2;
                if (t1 < t_min) t_min = t1;
            }

            // Entry after exit means the slab intervals do not overlap; exit below zero puts the
            // box behind the origin.
            if (t_max>t_min) return Const.INFINITY;
            if (t_min<0f)       return Const.INFINITY;
        }
        else
        if (ox>xmax || ox<xmin) return Const.INFINITY;

        if (Math.abs (dy) > Const.EPSILON)
        {
            t1 = (ymax - oy) / dy;
            t2 = (ymin - oy) / dy;

            if (t1 < t2)
            {
                if (t1 > t_max) t_max = t1;
                if (t2 < t_min) t_min = t2;
            }
            else
            {
                if (t2 > t_max) t_max = t2;
                if (t1 < t_min) t_min = t1;
            }

            if (t_max>t_min) return Const.INFINITY;
            if (t_min<0f)       return Const.INFINITY;
        }
        else
        if (oy>ymax || oy<ymin) return Const.INFINITY;

        if (Math.abs (dz) > Const.EPSILON)
        {
            t1 = (zmax - oz) / dz;
            t2 = (zmin - oz) / dz;

            if (t1 < t2)
            {
                if (t1 > t_max) t_max = t1;
                if (t2 < t_min) t_min = t2;
            }
            else
            {
                if (t2 > t_max) t_max = t2;
                if (t1 < t_min) t_min = t1;
            }

            if (t_max>t_min) return Const.INFINITY;
            if (t_min<0f)       return Const.INFINITY;
        }
        else
        if (oz>zmax || oz<zmin) return Const.INFINITY;

        // Example: x 0..10, origin x=-5 and direction (1,0,0) give entry 5 and exit 15, so 5 is
        // returned; a non-positive entry returns the exit instead.
        if (t_max>0f) return t_max;
        else          return t_min;
    }

    /**
     * Sums the squared gaps from the sphere center to the box on each axis where the center lies
     * outside, and rejects as soon as one gap exceeds the radius. Example: a unit cube at the
     * origin with center (2,2,0.5) and radius 1.5 gives gaps 1, 1 and 0, sum 2 <= 2.25, so true;
     * touching counts as intersecting.
     */
    public boolean sphereIntersection (Point origin, float radius)
    {
        float sq=0f, dmin=0f;

        if ((dmin=origin.x()-xmin)<0f)
        {
            // La Esfera está por fuera de xmin
            if (dmin<-radius) return false;
            sq += dmin*dmin;
        }
        else
        if ((dmin=origin.x()-xmax)>0f)
        {
            // La Esfera está por fuera de xmax
            if (dmin>radius) return false;
            sq += dmin*dmin;
        }

        if ((dmin=origin.y()-ymin)<0f)
        {
            // La Esfera está por fuera de ymin
            if (dmin<-radius) return false;
            sq += dmin*dmin;
        }
        else
        if ((dmin=origin.y()-ymax)>0f)
        {
            // La Esfera está por fuera de ymax
            if (dmin>radius) return false;
            sq += dmin*dmin;
        }

        if ((dmin=origin.z()-zmin)<0f)
        {
            // La Esfera está por fuera de zmin
            if (dmin<-radius) return false;
            sq += dmin*dmin;
        }
        else
        if ((dmin=origin.z()-zmax)>0f)
        {
            // La Esfera está por fuera de zmax
            if (dmin>radius) return false;
            sq += dmin*dmin;
        }

        if (sq>radius*radius) return false;

        return true;
    }

    /**
     * The comparisons are inclusive, so a box equal to the given one counts as contained.
     */
    public boolean isInBox (BVAABB box)
    {
        // En resumen aqui implemento que la bounding box contenga totalmente a box
        return (xmin>=box.xmin && xmax<=box.xmax &&
                ymin>=box.ymin && ymax<=box.ymax &&
                zmin>=box.zmin && zmax<=box.zmax);
    }
}
