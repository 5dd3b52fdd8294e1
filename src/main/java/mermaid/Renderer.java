/*
 * Drives an Android GLSurfaceView through a loading state machine before handing frames to the
 * current Scene. Each setScene resets the flags, so the next frames free the mesh and texture
 * managers, then load permanent meshes, scene meshes and textures while the scene draws a progress
 * value from 0 to 1. Once all three are ready, each frame goes to scene.render with elapsed
 * milliseconds. onDrawFrame and setScene share one lock, so a scene switch never lands halfway
 * through a frame.
 */
package mermaid;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.telrafen.destroy.Config;
import com.telrafen.destroy.SceneMenus;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.ui.TouchManager;

public class Renderer implements GLSurfaceView.Renderer {
 
  private GLSurfaceView GLView;
  /**
   * Last constructed instance, returned by getRenderer; w and h hold the surface size from
   * onSurfaceChanged.
   */
  private static Renderer renderer;
  private static int w, h;
  public static float fps;
  private Scene scene = null;
  private int screen_width, screen_height;
  private float scale_factor;
  
  public Renderer(Context context, GLSurfaceView GLView, 
      int screen_width, int screen_height) {
    renderer = this;
    this.GLView = GLView;
    this.screen_width = screen_width;
    this.screen_height = screen_height;
    scale_factor = Config.getScaleFactor();
  }

  static public Renderer getRenderer() {
    return renderer;
  }
  
  static public int getWidth() {
    return w;
  }
 
  static public int getHeight() {
    return h;
  }
 
  private long lasttime = 0l;
  
  //LOADING 
  private boolean init_loading = true;
  private boolean starting = true;
  private boolean loading = false;
  private boolean ready = false;
  private boolean freeing = true;

  public synchronized void onDrawFrame(GL10 gl) {
    // Runs on the first frame after setScene and before initLoading, so the new scene loads only
    // after the previous resources are released.
    if (freeing) {
      MeshManager.getMeshManager().free((GL11)gl);
      MeshManager.getPermanentMeshManager().free((GL11)gl);
      TextureManager.getTextureManager().free((GL11)gl);
      freeing = false;
    }
    if (ready) {
      long t = System.nanoTime();
      // Delta is in milliseconds, e.g. 16,000,000 ns between frames gives 16.0; the first frame
      // after loading gets -100 because lasttime was reset to 0.
      float delta = (lasttime==0) ? -100.f : ((t - lasttime) / 1000000.f);
      lasttime = t;
      scene.render((GL11)gl, delta, t);
    }  
    else if (init_loading) { 
      scene.initLoading((GL11)gl, w, h);
      if (MeshManager.getPermanentMeshManager().isReady()) {
        MeshManager.getPermanentMeshManager().bind((GL11)gl);
        init_loading = false;
        ready = false;
        starting = true;
        scene.init((GL11)gl, w, h);
      }
      else
        MeshManager.getPermanentMeshManager().loadBuffer((GL11)gl);
      // Still drawn on the frame that finishes permanent loading, at progress 0.
      scene.renderLoading((GL11)gl, 0.f);
    }
    else if (starting) {
      if (MeshManager.getMeshManager().isReady()) {
        starting = false;
        loading = true;
      }
      else {
        MeshManager.getMeshManager().loadBuffer((GL11)gl);
        // Mesh progress is divided by 3 to fill the first third of the bar.
        scene.renderLoading((GL11)gl,
            MeshManager.getMeshManager().getProgress() / 3.f);
      }
    }
    else if (loading) {
      if (TextureManager.getTextureManager().isReady()) {
        scene.renderLoading((GL11)gl, 1.f);
        loading = false;
        ready = true;
        MeshManager.getMeshManager().bind((GL11)gl);
        lasttime = 0l;
        scene.ready();
      }
      else {
        TextureManager.getTextureManager().initTextures((GL11)gl);
        // Textures fill the remaining two thirds: texture progress 0.5 gives 1/3 + 1/3 = 2/3.
        scene.renderLoading((GL11)gl,
            (1.f / 3.f) +
            (TextureManager.getTextureManager().getProgress() * 2.f) / 3.f);
      }
    }
  }
 
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    w = width;
    h = height;
  }
 
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }
  
  public void setResolution() {
    // Acts only when the configured factor differs from the last applied one; updating
    // scale_factor at once keeps repeated calls from posting again.
    if (scale_factor != Config.getScaleFactor()) {
      GLView.post(new Runnable() {
        public void run() {
          TouchManager.getTouchManager().setScaleFactor(Config.getScaleFactor());
          // Surface size is the screen size divided by the factor, e.g. 1280 / 2 = 640 pixels
          // wide.
          GLView.getHolder().setFixedSize(
              (int)(screen_width / Config.getScaleFactor()), 
              (int)(screen_height / Config.getScaleFactor()));
          Renderer.getRenderer().setScene(new SceneMenus());
        }
      });
      scale_factor = Config.getScaleFactor();
    }
  }
  
  public synchronized void setScene(Scene scene) {
    TouchManager.getTouchManager().clear();
    this.scene = scene;
    init_loading = true;
    starting = true;
    loading = false;
    ready = false;
    freeing = true;
  }
}
