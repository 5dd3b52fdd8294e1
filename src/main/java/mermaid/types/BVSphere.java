/*
 * Sphere volume with a reference center, origin, and a current center. move offsets the current
 * center and transform maps it through a matrix; both start from origin, so changes never
 * accumulate. All the tests read the current center.
 */
package mermaid.types;

import mermaid.filesystem.MermaidFilesystem;
import mermaid.filesystem.MermaidStream;

public class BVSphere implements BV
{
    private Point center;
    private Point origin;
    private float radius;

    public BVSphere (){
        this.center =new Point();
        this.origin =new Point();
        radius=0f;
    }

    public BVSphere (float x, float y, float z, float radius){
        origin =new Point(x, y, z);
        center =new Point(x, y, z);
        this.radius=radius;
    }

    public BVSphere (String filename){
        this ();
        load  (filename);
    }

    public Point getPosition (){
        return center;
    }

    public float geSize (){
        return radius;
    }

    public void load (String filename){
        MermaidStream file = MermaidFilesystem.getStream (filename+".sph", true);
        // The file holds the center's x, y and z followed by the radius; center then starts as a
        // copy.
        this.origin.set (file.readFloat(), file.readFloat(), file.readFloat());     // Center
        this.radius=file.readFloat();
        this.center.set (origin);
        file.close ();
    }

    public Point getCenter (){
        return center;
    }

    public float getRadius (){
        return radius;
    }

    public void move (Point move){
        this.center.set (origin.x() + move.x(), origin.y() + move.y(), origin.z() + move.z());
    }

    public void transform (Matrix matrix){
        matrix.multiply (center, origin);
    }

    /**
     * Geometric test: a is the projection of the center offset on dir, and c - a*a is the squared
     * distance to the line only when dir has unit length. Example: center (0,0,10), radius 2 and a
     * ray from the origin along z give a=10, q=2 and return 8.
     */
    public float rayIntersection (Point pos, Vector dir)
    {
        float xdiff=center.x()-pos.x(), ydiff=center.y()-pos.y(), zdiff=center.z()-pos.z();
        float a=dir.x()*xdiff+dir.y()*ydiff+dir.z()*zdiff;
        float c=xdiff*xdiff+ydiff*ydiff+zdiff*zdiff;
        float r2=radius*radius;

        // A sphere behind the ray cannot be hit when the origin is outside it.
        if (a<0f && c>radius*radius) return Const.INFINITY;

        float b2=c-a*a;

        if (b2>r2) return Const.INFINITY;

        float q=(float)Math.sqrt(r2-b2);

        // An origin outside gets the entry point; an origin inside gets the exit point.
        if (c>r2) return a-q;

        return a+q;
    }

    public boolean sphereIntersection (Point point, float radio)
    {
        // The comparison is strict, so spheres that only touch do not count, unlike in BVAABB.
        float totalRadius=radio+this.radius;

        // Control rapido por extencion
        return (center.distance2(point)<totalRadius*totalRadius);
    }

    public boolean isInBox (BVAABB b)
    {
        // Por simplicidad y ahorro de caclucos simplemente aparece que debe estar totalmente contenida
        return (center.x()-radius>=b.xmin && center.x()+radius<=b.xmax &&
                center.y()-radius>=b.ymin && center.y()+radius<=b.ymax &&
                center.z()-radius>=b.zmin && center.z()+radius<=b.zmax);
    }
}
