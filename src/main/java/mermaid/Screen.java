/*
 * Holds a global RGB tint in static fields and applies it as the current OpenGL color, with an
 * alpha or a brightness factor.
 */
package mermaid;

import javax.microedition.khronos.opengles.GL11;

public class Screen {

  static public float red = 1.f, green = 1.f, blue = 1.f;
  
  static public float old_red = 1.f, old_green = 1.f, old_blue = 1.f;
  
  static public void setDefaultColors(float r, float g, float b) {
    red = r;
    green = g;
    blue = b;
  }
  
  static public void resetColors(GL11 gl) {
    gl.glColor4f(red, green, blue, 1.f);
  }

  static public void setColor(GL11 gl, float alpha) {
    gl.glColor4f(red, green, blue, alpha);
  }
  
  /**
   * Alpha stays 1; e.g. factor 0.5 on red 1 gives 0.5.
   */
  static public void scaleColors(GL11 gl, float factor) {
    gl.glColor4f(red * factor, green * factor, blue * factor, 1.f);
  }
  
  static public void pushColors(float r, float g, float b) {
    // Only one level is saved: a second push before popColors overwrites the earlier saved colors.
    old_red = red;
    old_green = green;
    old_blue = blue;
    setDefaultColors(r, g, b);
  }
  
  static public void popColors() {
    setDefaultColors(old_red, old_green, old_blue);
  }
}
