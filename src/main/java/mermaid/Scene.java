/*
 * Callbacks a scene gives the renderer: staged loading with a progress value, setup at surface
 * size, readiness notice and per-frame rendering.
 */
package mermaid;

import javax.microedition.khronos.opengles.GL11;

public interface Scene {

  public void register_controls();
  public void render(GL11 gl, float delta, long t);
  public void renderLoading(GL11 gl, float progress);
  public void ready();
  public void initLoading(GL11 gl, int width, int height);
  public void init(GL11 gl, int width, int height);
}
