/*
 * Triangle read as nine floats, three per vertex, offering its axis-aligned extents and a ray
 * test. rayIntersection returns the ray parameter of the hit. It returns Const.INFINITY when the
 * ray misses, runs nearly parallel, or hits at or behind the origin.
 */
package mermaid.types;

import mermaid.filesystem.MermaidStream;

public class Face
{
    private final static float infinity=Const.INFINITY;

    private float v0x, v0y, v0z;
    private float v1x, v1y, v1z;
    private float v2x, v2y, v2z;

    public void load (MermaidStream file)
    {
        v0x=file.readFloat();   v0y=file.readFloat();   v0z=file.readFloat();
        v1x=file.readFloat();   v1y=file.readFloat();   v1z=file.readFloat();
        v2x=file.readFloat();   v2y=file.readFloat();   v2z=file.readFloat();
    }

    /**
     * Each min/max getter gives one bound of the triangle's axis-aligned box.
     */
    public float getMinX (){
        return Math.min(v0x, Math.min(v1x, v2x));
    }

    public float getMinY (){
        return Math.min(v0y, Math.min(v1y, v2y));
    }

    public float getMinZ (){
        return Math.min(v0z, Math.min(v1z, v2z));
    }

    public float getMaxX (){
        return Math.max(v0x, Math.max(v1x, v2x));
    }

    public float getMaxY (){
        return Math.max(v0y, Math.max(v1y, v2y));
    }

    public float getMaxZ (){
        return Math.max(v0z, Math.max(v1z, v2z));
    }

    /**
     * Interseccion rayo-triangulo (Moller-Trumbore).
     */
    public float rayIntersection (Point  origin, Vector direction)
    {
        // Edge1
        float edge1x=v1x - v0x;
        float edge1y=v1y - v0y;
        float edge1z=v1z - v0z;

        // Edge2
        float edge2x=v2x - v0x;
        float edge2y=v2y - v0y;
        float edge2z=v2z - v0z;

        // Eval pvec
        float pvecx=direction.y() * edge2z - direction.z() * edge2y;
        float pvecy=direction.z() * edge2x - direction.x() * edge2z;
        float pvecz=direction.x() * edge2y - direction.y() * edge2x;

        // Eval det
        float det=edge1x*pvecx+edge1y*pvecy+edge1z*pvecz;

        // A determinant near zero means the ray is parallel to the triangle's plane.
        if (det>-0.00001 && det<0.00001) return infinity;

        float inv_det=1/det;

        // Eval tvec
        float tvecx=origin.x()-v0x;
        float tvecy=origin.y()-v0y;
        float tvecz=origin.z()-v0z;

        // u and v are barycentric coordinates; the hit lies inside only when u >= 0, v >= 0 and
        // u+v <= 1.
        float u=(tvecx*pvecx+tvecy*pvecy+tvecz*pvecz)*inv_det;

        if (u<0 || u>1) return infinity;

        // qvec
        float qvecx=tvecy*edge1z-tvecz*edge1y;
        float qvecy=tvecz*edge1x-tvecx*edge1z;
        float qvecz=tvecx*edge1y-tvecy*edge1x;

        float v=(direction.x() * qvecx + direction.y() * qvecy + direction.z() * qvecz)*inv_det;

        if (v<0 || u+v>1) return infinity;

        // Example: vertices (0,0,0), (1,0,0) and (0,1,0) with a ray from (0.25,0.25,1) along
        // (0,0,-1) give det 1, u 0.25, v 0.25 and factor 1.
        float factor = inv_det * (edge2x*qvecx+edge2y*qvecy+edge2z*qvecz);

        // Evitar artefactos de collisiones consigo mismo.
        // Una manera de ajustar la distancia rayo-rayo
        if (factor>0.00001) return factor; else return infinity;
    }
}
