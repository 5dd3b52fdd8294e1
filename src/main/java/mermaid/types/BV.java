/*
 * Common contract of the sphere, axis-aligned and oriented box volumes.
 */
package mermaid.types;

public abstract interface BV 
{
    float getRadius();
    Point getPosition();
    void  load(String name);
    float rayIntersection  (Point pos, Vector dir);
    boolean sphereIntersection(Point pos, float radio);
    boolean isInBox(BVAABB box);
}
