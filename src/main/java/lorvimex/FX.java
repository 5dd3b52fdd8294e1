/*
 * Contract for pooled visual effects: stepped by time, drawn, and polled for completion.
 */
package lorvimex;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;

public interface FX {
	public void compute(float dt);
	public void draw(GL11 gl, Camera camera);
	public boolean isStopped();
}
