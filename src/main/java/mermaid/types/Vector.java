/*
 * Represents a direction as a Point with w 0, so Matrix.multiply on it skips translation, and adds
 * length, normalisation and the cross product.
 */
package mermaid.types;

public class Vector extends Point {

  public static final Vector i = new Vector(1, 0, 0);
  public static final Vector j = new Vector(0, 1, 0);
  public static final Vector k = new Vector(0, 0, 1);
  public static final Vector mi = new Vector(-1, 0, 0);
  public static final Vector mj = new Vector(0, -1, 0);
  public static final Vector mk = new Vector(0, 0, -1);
  /**
   * The same instance as mj, not a copy.
   */
  public static final Vector negUnitY = mj;

  public Vector(float x, float y, float z) {
    super(x, y, z);
    coord[3] = 0;
  }

  public Vector() {
    this(0, 0, 0);
  }

  /**
   * Sets this to to minus from.
   */
  public void set(Point from, Point to) {
    set(to.coord[0] - from.coord[0], to.coord[1] - from.coord[1], to.coord[2] - from.coord[2]);
  }

  public float length() {
    return android.opengl.Matrix.length(coord[0], coord[1], coord[2]);
  }

  /**
   * Lengths of 1e-6 or less leave the vector unchanged rather than dividing by almost zero.
   */
  public void normalize() {
    float l = length();
    if (l > 0.000001f) {
      coord[0] /= l;
      coord[1] /= l;
      coord[2] /= l;
    }
  }

  /**
   * Writes this cross v into r, for example i cross j gives k; r must be a different object from
   * both, because its components are written while the inputs are still being read.
   */
  public void cross(Vector r, Vector v) {
    r.coord[0] = coord[1] * v.coord[2] - coord[2] * v.coord[1];
    r.coord[1] = coord[2] * v.coord[0] - coord[0] * v.coord[2];
    r.coord[2] = coord[0] * v.coord[1] - coord[1] * v.coord[0];
  }
}
