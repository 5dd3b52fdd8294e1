/*
 * Oriented box made from a local axis-aligned box and a pair of matrices stored by reference.
 * Queries map the world point and direction into local space with matrix_inverse and test the
 * inner BVAABB there. getPosition maps the local center out with matrix. Results go into reused
 * fields, so each call overwrites the point returned by the previous one.
 */
package mermaid.types;

public class BVOOBB implements BV
{
    private BVAABB aabb;
    private Point  position=new Point();
    private Matrix matrix=new Matrix();
    private Matrix matrix_inverse=new Matrix();
    /**
     * Scratch buffers that every query reuses, so calls on one instance share them.
     */
    private Point  pos_transf=new Point();
    private Vector dir_transf=new Vector();

    public BVOOBB (Matrix  matrix, Matrix  matrix_inverse){
        this.aabb=new BVAABB ();

        this.matrix=matrix;
        this.matrix_inverse=matrix_inverse;
    }

    public BVOOBB (Matrix matrix, Matrix matrix_inverse, float xmin, float xmax, float ymin, float ymax, float zmin, float zmax){
        this.aabb = new BVAABB(xmin, xmax, ymin, ymax, zmin, zmax);

        this.matrix = matrix;
        this.matrix_inverse = matrix_inverse;
    }

    /**
     * Reads the local extents from filename plus ".box" through BVAABB.load.
     */
    public BVOOBB (String filename, Matrix matrix, Matrix matrix_inverse){
        this (matrix, matrix_inverse);
        load  (filename);
    }

    public Point getPosition (){
        matrix.multiply (position, aabb.getPosition());

        return position;
    }

    public float getRadius (){
        return aabb.getRadius ();
    }

    public void load (String filename){
        aabb.load (filename);
    }

    public float rayIntersection (Point pos, Vector  dir){
        matrix_inverse.multiply (pos_transf, pos);
        matrix_inverse.multiply (dir_transf, dir);

        return aabb.rayIntersection (pos_transf, dir_transf);
    }

    public boolean sphereIntersection (Point origin, float radius){
        matrix_inverse.multiply (pos_transf, origin);

        return aabb.sphereIntersection (pos_transf, radius);
    }

    /**
     * Tests a cube of half-width getRadius around the world-space center, not the transformed
     * corners themselves.
     */
    public boolean isInBox (BVAABB box)
    {
        // Por simplicidad y ahorro de caclucos simplemente aparece que debe estar totalmente contenida
        float radius=getRadius ();
        Point  pos=getPosition();
        return (pos.x()-radius>=box.xmin && pos.x()+radius<=box.xmax &&
                pos.y()-radius>=box.ymin && pos.y()+radius<=box.ymax &&
                pos.z()-radius>=box.zmin && pos.z()+radius<=box.zmax);
    }
}
