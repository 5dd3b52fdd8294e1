package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for Android's GL thread, which needs EGL, which the host does not have: a shadow of
 * GLSurfaceView (it replaces Robolectric's own) that never starts the real GLThread. While the view
 * is in a window and not paused, a thread of its own calls the renderer given to setRenderer:
 * onSurfaceCreated, onSurfaceChanged with the size given to getHolder().setFixedSize (again when
 * that size changes), then queued events and onDrawFrame again and again, with a StubGL11.
 * onPause and leaving the window stop it and wait for it, as on Android.
 * A renderer that throws ends the thread and the exception is rethrown on the main looper, where
 * on Android it would end the app.
 */
@Implements(GLSurfaceView.class)
public class StubGLThread extends ShadowSurfaceView {

  @RealObject private GLSurfaceView view;
  private GLSurfaceView.Renderer renderer;
  private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
  private volatile Thread thread;
  private volatile int width, height;
  private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
    @Override
    public void setFixedSize(int w, int h) {
      width = w;
      height = h;
    }
  };

  @Override
  @Implementation
  protected SurfaceHolder getHolder() {
    return holder;
  }

  @Implementation
  protected void setRenderer(GLSurfaceView.Renderer renderer) {
    this.renderer = renderer;
  }

  @Implementation
  protected void queueEvent(Runnable r) {
    events.add(r);
  }

  @Override
  @Implementation
  protected void onAttachedToWindow() {
    start();
  }

  @Implementation
  protected void onDetachedFromWindow() {
    stop();
    reflector(GLSurfaceViewReflector.class, view).onDetachedFromWindow();
  }

  @Implementation
  protected void onPause() {
    stop();
  }

  private synchronized void start() {
    if (renderer != null && thread == null) {
      thread = new Thread(this::run, "GLThread stand-in");
      thread.setDaemon(true);
      thread.start();
    }
  }

  private void stop() {
    Thread t;
    synchronized (this) {
      t = thread;
      thread = null;
    }
    if (t != null && t != Thread.currentThread()) {
      try {
        t.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private void run() {
    GL11 gl = StubGL11.create();
    int w = -1, h = -1;
    try {
      renderer.onSurfaceCreated(gl, null);
      while (thread == Thread.currentThread()) {
        if (w != width || h != height) {
          renderer.onSurfaceChanged(gl, w = width, h = height);
        }
        for (Runnable r; (r = events.poll()) != null; ) {
          r.run();
        }
        renderer.onDrawFrame(gl);
        Thread.sleep(2);
      }
    } catch (Throwable e) {
      thread = null;
      new Handler(Looper.getMainLooper()).post(() -> {
        throw new RuntimeException("GL thread died", e);
      });
    }
  }

  @ForType(GLSurfaceView.class)
  interface GLSurfaceViewReflector {
    @Direct
    void onDetachedFromWindow();
  }
}
