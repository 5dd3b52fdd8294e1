/*
 * Shared float constants; INFINITY doubles as the no-hit result of intersection tests.
 */
package mermaid.types;

public class Const
{
    public static final float EPSILON=1e-19f;
    public static final float INFINITY=1000000000f;
    public static final float HALF_INFINITY=INFINITY*0.9f;
    public static final float PI=3.1415927f;
}
