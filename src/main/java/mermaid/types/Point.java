/*
 * Stores a mutable homogeneous point as four floats with w set to 1; Vector reuses it with w set
 * to 0. Arithmetic and setters work in place on x, y and z and leave w alone. The static axis
 * constants are single shared instances, so changing one changes it for every user.
 */
package mermaid.types;

import javax.microedition.khronos.opengles.GL11;

public class Point {
  public static final Point o = new Point(0, 0, 0);
  public static final Point i = new Point(1, 0, 0);
  public static final Point j = new Point(0, 1, 0);
  public static final Point k = new Point(0, 0, 1);
  public static final Point mi = new Point(-1, 0, 0);
  public static final Point mj = new Point(0, -1, 0);
  public static final Point mk = new Point(0, 0, -1);

  /**
   * Four entries so it can be passed straight to Matrix.multiplyMV; w marks point or direction.
   */
  protected float[] coord;

  public Point(float x, float y, float z) {
    coord = new float[] { 0, 0, 0, 1 };
    coord[0] = x;
    coord[1] = y;
    coord[2] = z;
    coord[3] = 1;
  }

  public Point() {
    this(0, 0, 0);
  }

  public Point(Point p) {
    this(p.coord[0], p.coord[1], p.coord[2]);
  }

  @Override
  public String toString() {
    return "Point(" + coord[0] + "," + coord[1] + "," + coord[2] + "," + coord[3] + ")";
  }

  /**
   * w is left untouched, so a Vector keeps w 0.
   */
  public void set(float x, float y, float z) {
    coord[0] = x;
    coord[1] = y;
    coord[2] = z;
  }

  public void set(Point p) {
    coord[0] = p.coord[0];
    coord[1] = p.coord[1];
    coord[2] = p.coord[2];
  }

  public void x(float c) {
    coord[0] = c;
  }

  public void y(float c) {
    coord[1] = c;
  }

  public void z(float c) {
    coord[2] = c;
  }

  public void w(float c) {
    coord[3] = c;
  }

  public float x() {
    return coord[0];
  }

  public float y() {
    return coord[1];
  }

  public float z() {
    return coord[2];
  }

  public float w() {
    return coord[3];
  }

  public void translate(GL11 gl) {
    gl.glTranslatef(coord[0], coord[1], coord[2]);
  }

  public float distance(Point p) {
    return android.opengl.Matrix.length(p.coord[0] - coord[0], p.coord[1] - coord[1],
        p.coord[2] - coord[2]);
  }

  /**
   * Squared distance, which skips the square root: from (0,0,0) to (1,2,2) it gives 9 where
   * distance gives 3.
   */
  public float distance2(Point p) {
    float zx = p.coord[0] - coord[0];
    float zy = p.coord[1] - coord[1];
    float zz = p.coord[2] - coord[2];

    return zx * zx + zy * zy + zz * zz;
  }

  public void multiply(float scalar) {
    coord[0] *= scalar;
    coord[1] *= scalar;
    coord[2] *= scalar;
  }

  public void add(Point p) {
    coord[0] += p.coord[0];
    coord[1] += p.coord[1];
    coord[2] += p.coord[2];
  }

  public void add(float x, float y, float z) {
    coord[0] += x;
    coord[1] += y;
    coord[2] += z;
  }

  public void substract(Point p) {
    coord[0] -= p.coord[0];
    coord[1] -= p.coord[1];
    coord[2] -= p.coord[2];
  }

  /**
   * Uses only x, y and z; w is ignored.
   */
  public float dotProduct(Point p) {
    return coord[0] * p.coord[0] + coord[1] * p.coord[1] + coord[2] * p.coord[2];
  }

  /**
   * f = 0 gives a, f = 1 gives b, f = 0.25 gives three quarters a plus one quarter b; values
   * outside 0..1 extrapolate. This may be a or b, since each component is read before it is
   * written.
   */
  public void interpolate(Point a, Point b, float f) {
    coord[0] = a.coord[0] * (1 - f) + b.coord[0] * f;
    coord[1] = a.coord[1] * (1 - f) + b.coord[1] * f;
    coord[2] = a.coord[2] * (1 - f) + b.coord[2] * f;
  }
}
