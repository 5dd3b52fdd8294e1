/*
 * Drives a CameraFixed from the cutscene's tracks. Load reads the ten common tracks plus a lens
 * track, and each compute rebuilds the projection from the lens value and viewport, then sets
 * translation and rotation before computing the transform.
 */
package mermaid.cutscene;

import javax.microedition.khronos.opengles.GL11;

import mermaid.CameraFixed;
import mermaid.Renderer;
import mermaid.filesystem.MermaidStream;

public class Camera extends Animatable {
	
	private CameraFixed camera;
	private Ipo ipo_lens;
	
	private float w, h;
	
	public Camera() {
		this.camera = new CameraFixed(Renderer.getWidth(), Renderer.getHeight());
	}
	
	public mermaid.Camera getCamera() {
		return this.camera;
	}

	@Override
	public void load(GL11 gl, MermaidStream in, String filename, int nframe) {
		// Scale and alpha tracks are unused here but still read so the stream stays aligned for
		// the lens track that follows.
		this.loadIpo(in, nframe);
		ipo_lens = new Ipo();
		ipo_lens.load(in, nframe);
		
		// Load resets the viewport to the renderer size, so a setViewport call only sticks if made
		// after load.
		this.w = Renderer.getWidth();
		this.h = Renderer.getHeight();
	}
	
	public void setViewport(float w, float h) {
		this.w = w;
		this.h = h;
	}

	@Override
	public void compute(float delta, float fract, int frame1, int frame2) {
		// The interpolated lens value is the first perspective argument; near and far planes are
		// fixed at 1 and 100.
		camera.perspective(ipo_lens.get(fract, frame1, frame2), this.w, this.h, 1.0f, 100.0f);
		camera.setTranslation(ipo_x.get(fract, frame1, frame2), ipo_y.get(fract, frame1, frame2), ipo_z.get(fract, frame1, frame2));
		camera.setRotation(ipo_rx.get(fract, frame1, frame2), ipo_ry.get(fract, frame1, frame2), ipo_rz.get(fract, frame1, frame2));
		camera.computeTransform();
	}

	@Override
	public void draw(GL11 gl) {
		
	}
	
}
