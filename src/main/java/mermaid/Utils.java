package mermaid;

import javax.microedition.khronos.opengles.GL11;

/*
 * Ensemble de méthodes utiles pour l'utilisation
 * de OpenGL
 */
 
public class Utils {

  private Utils() {
  }
  
  // disable texturing on the second texture unit
  static public void setSingleTexture(GL11 gl) {
    gl.glActiveTexture(GL11.GL_TEXTURE1);
    gl.glDisable(GL11.GL_TEXTURE_2D);
    gl.glActiveTexture(GL11.GL_TEXTURE0);
  }
  
  /**
   * Interleaved layout with a 20-byte stride: 3 position floats (12 bytes), then 2 UV floats (8
   * bytes). The offsets apply to the bound vertex buffer.
   */
  static public void setVertexUVArray(GL11 gl) {
    gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
    gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
    gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
  }

  static public void setOrtho(GL11 gl, float w, float h) {
    gl.glMatrixMode(GL11.GL_PROJECTION);
    gl.glLoadIdentity();
    // Passing bottom = h and top = 0 puts the origin at the top-left with y pointing down.
    gl.glOrthof(0.f, w, h, 0.f, -10000.f, 10000.f);

    gl.glMatrixMode(GL11.GL_MODELVIEW);
    gl.glLoadIdentity();
    
    gl.glViewport(0, 0, (int)w, (int)h);
  }

  
  static public void initGLDefault(GL11 gl, float w, float h) {
    gl.glViewport(0, 0, (int)w, (int)h);

    gl.glDisable(GL11.GL_LIGHTING);
    gl.glEnable(GL11.GL_TEXTURE_2D);       // Enable Texture Mapping

    gl.glEnable(GL11.GL_CULL_FACE);        // Enable OpenGL Face Culling
    gl.glFrontFace(GL11.GL_CCW);           // Front Face Is Defined By Its Counter-Clockwise Vertex Order
    gl.glCullFace(GL11.GL_BACK);

    gl.glShadeModel(GL11.GL_SMOOTH);      
    gl.glEnable(GL11.GL_DEPTH_TEST);       // Enables Depth Testing
    
    gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT,GL11.GL_NICEST);     

    // Note that this is 2D texturing, in 2D:
    gl.glEnable(GL11.GL_TEXTURE_2D);
    gl.glActiveTexture(GL11.GL_TEXTURE0);
    // Texture-coordinate arrays apply to the client-active unit, so unit 0 must be selected before
    // enabling them.
    gl.glClientActiveTexture(GL11.GL_TEXTURE0);
    // Use the currently enabled gl.glActiveTexture
    gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
    gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);

    // The blend function is preset but blending stays off. Callers enable GL_BLEND where they need
    // transparency.
    gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
    gl.glDisable(GL11.GL_BLEND);
   
    gl.glMatrixMode(GL11.GL_MODELVIEW);
    gl.glLoadIdentity();

    //couleur de fond
    gl.glClearColor(0.3f, 0.3f, 0.3f, 1.0f);
  } 
}
