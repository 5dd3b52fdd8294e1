/*
 * Wraps a 16-float matrix in the column-major layout that android.opengl.Matrix and the GL11 load
 * and multiply calls use, so elements 12 to 14 hold the translation. Most operations change this
 * matrix in place; multiply, invert and transpose write into a separate result matrix.
 */
package mermaid.types;

import javax.microedition.khronos.opengles.GL11;

public class Matrix {
  /**
   * getVec hands out this array itself, so writes through it change the matrix.
   */
  protected float[] mat;

  /**
   * Scratch arrays shared by every instance; rotate overwrites both on each call.
   */
  private static float[] temp = new float[16];
  private static float[] temp2 = new float[16];

  public Matrix() {
    mat = new float[16];

    identity();
  }

  public Matrix(float m0, float m1, float m2, float m3,
      float m4, float m5, float m6, float m7,
      float m8, float m9, float m10, float m11,
      float m12, float m13, float m14, float m15) {
    mat = new float[16];

    set(m0, m1, m2, m3,
        m4, m5, m6, m7,
        m8, m9, m10, m11,
        m12, m13, m14, m15);

  }

  @Override
  public String toString() {
    return "Matrix[" + mat[0] + " " + mat[1] + " " + mat[2] + " " + mat[3] + "]["
        + mat[4] + " " + mat[5] + " " + mat[6] + " " + mat[7] + "]["
        + mat[8] + " " + mat[9] + " " + mat[10] + " " + mat[11] + "]["
        + mat[12] + " " + mat[13] + " " + mat[14] + " " + mat[15] + "]";

  }

  public void set(float m0, float m1, float m2, float m3,
      float m4, float m5, float m6, float m7,
      float m8, float m9, float m10, float m11,
      float m12, float m13, float m14, float m15) {
    mat[0] = m0;
    mat[1] = m1;
    mat[2] = m2;
    mat[3] = m3;

    mat[4] = m4;
    mat[5] = m5;
    mat[6] = m6;
    mat[7] = m7;

    mat[8] = m8;
    mat[9] = m9;
    mat[10] = m10;
    mat[11] = m11;

    mat[12] = m12;
    mat[13] = m13;
    mat[14] = m14;
    mat[15] = m15;
  }

  public void set(Matrix m) {
    for (int i = 0; i < 16; i++) mat[i] = m.mat[i];
  }

  public float[] getVec() {
    return mat;
  }

  public void extractTranslation(Point p) {
    p.coord[0] = mat[12];
    p.coord[1] = mat[13];
    p.coord[2] = mat[14];
  }

  /**
   * Zeroes the translation column and entries 3, 7 and 11, which leaves only the upper 3x3 part
   * and element 15.
   */
  public void deleteTranslation() {
    mat[3] = 0;
    mat[7] = 0;
    mat[11] = 0;

    mat[12] = 0;
    mat[13] = 0;
    mat[14] = 0;
  }

  public void load(GL11 gl) {
    gl.glLoadMatrixf(mat, 0);
  }

  public void multiply(GL11 gl) {
    gl.glMultMatrixf(mat, 0);
  }

  /**
   * Only the translation part is sent to GL; rotation and scale are ignored.
   */
  public void translate(GL11 gl) {
    gl.glTranslatef(mat[12], mat[13], mat[14]);
  }

  /**
   * Sets r_ to this times m; multiplyMM gives undefined results if r_ shares its array with either
   * operand.
   */
  public void multiply(Matrix r_, Matrix m) {
    android.opengl.Matrix.multiplyMM(r_.mat, 0, mat, 0, m.mat, 0);
  }

  public void identity() {
    android.opengl.Matrix.setIdentityM(mat, 0);
  }

  // result = this * p
  public void multiply(Point r_, Point p) {
    // The w component of p decides whether translation applies: a Point has w 1 and is moved, a
    // Vector has w 0 and is not.
    android.opengl.Matrix.multiplyMV(r_.coord, 0, mat, 0, p.coord, 0);
  }

  public void invert(Matrix i_) {
    // The boolean from invertM, which is false for a singular matrix, is discarded.
    android.opengl.Matrix.invertM(i_.mat, 0, mat, 0);
  }

  public void translate(float x, float y, float z) {
    android.opengl.Matrix.translateM(mat, 0, x, y, z);
  }

  public void translate(Point t) {
    android.opengl.Matrix.translateM(mat, 0, t.x(), t.y(), t.z());
  }

  /**
   * The angle is in degrees; the result is this times R, so the rotation acts in the matrix's
   * local frame, as glRotatef does.
   */
  public void rotate(float a, float x, float y, float z) {
    android.opengl.Matrix.setRotateM(temp, 0, a, x, y, z);
    // The current values are copied first because multiplyMM cannot write into one of its own
    // inputs.
    for (int i = 0; i < 16; i++) temp2[i] = mat[i];
    android.opengl.Matrix.multiplyMM(mat, 0, temp2, 0, temp, 0);
  }

  public void scale(float x, float y, float z) {
    android.opengl.Matrix.scaleM(mat, 0, x, y, z);
  }

  public void transpose(Matrix t_) {
    android.opengl.Matrix.transposeM(t_.mat, 0, mat, 0);
  }

  /**
   * Replaces the whole matrix with a perspective frustum rather than multiplying into it.
   */
  public void frustrum(float left, float right, float bottom, float top, float near, float far) {
    android.opengl.Matrix.frustumM(mat, 0, left, right, bottom, top, near, far);
  }

  /**
   * Column 0 becomes dir, column 1 becomes r and column 2 becomes u, so the local x axis maps to
   * dir; the translation is zero.
   */
  public void lookAt(Vector u, Vector dir, Vector r) {
    mat[0] = dir.x();
    mat[1] = dir.y();
    mat[2] = dir.z();
    mat[3] = 0;

    mat[4] = r.x();
    mat[5] = r.y();
    mat[6] = r.z();
    mat[7] = 0;

    mat[8] = u.x();
    mat[9] = u.y();
    mat[10] = u.z();
    mat[11] = 0;

    mat[12] = 0;
    mat[13] = 0;
    mat[14] = 0;
    mat[15] = 1;
  }
}
