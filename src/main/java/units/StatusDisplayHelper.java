/*
 * Shows a timed progress bar above a world point. setValue or poke restarts a 2000-unit countdown
 * and compute runs it down. draw projects the raised point through the player's camera, then draws
 * the back mesh at full width and the front mesh scaled by progress.
 */
package units;

import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Camera;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Renderer;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.Point;

public class StatusDisplayHelper {
	private float time = 0;
	private float progress = 1.0f;
	private float width = 100.0f;
	private float height = 10.0f;
	private Point ortho_pos = new Point();
	private Point corrected_pos = new Point();
	private Texture controls;
	
	private Mesh back;
	private Mesh front;

	private Camera camera;
	private Point pos;
	private float unit_height;
	
	/**
	 * The bar size follows the renderer, so a width of 800 gives an 80 by 8 bar. pos is kept as a
	 * reference, so when the caller moves that point the bar moves with it.
	 */
	public StatusDisplayHelper(GL11 gl, String front, String back, Point pos, float unit_height) {
		controls = TextureManager.getTextureManager().allocateTexture("ui/controls", gl);
		
        this.back = MeshManager.getMeshManager().allocateMesh(back);
        this.front = MeshManager.getMeshManager().allocateMesh(front);

		ObjectDatabase db = ObjectDatabase.getDB();
		camera = db.getPlayer().getCamera();
		
		this.pos = pos;
		
		width = (Renderer.getWidth() / 10.0f);
		height = width / 10.0f;
		
		this.unit_height = unit_height + 0.25f;
	}
	
	
	public void setValue(float val) {
		progress = val;
		// Each new value shows the bar again for the full countdown.
		time = 2000.0f;
	}
	
	public void poke() {
		time = 2000.0f;
	}
	
	public void compute(float delta_t) {
		if (time >= 0)
			time -= delta_t;
	}

	public void draw(GL11 gl) {
		// Nothing is drawn once the countdown has run out or when the value is zero or below.
		if (time <=0  ||  progress <= 0.0f)
			return ;
		
		corrected_pos.set(pos);
		corrected_pos.y(corrected_pos.y() + unit_height);
		camera.project(ortho_pos, corrected_pos);
		ortho_pos.set(
				ortho_pos.x() - (width / 2.0f),
				ortho_pos.y() - unit_height,
				0);
		
		controls.bind(gl);
		float alpha = 1.0f;
		// Fades out over the last 500 units, so time 250 gives alpha 0.5.
		if (time < 500.0f)
			alpha = time / 500.0f;
		gl.glColor4f(1, 1, 1, alpha);

		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		//back
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(ortho_pos.x(), ortho_pos.y(), 0);
		gl.glScalef(width, -height, 1);
		back.draw(gl);
		gl.glPopMatrix();
		
		//front
		//on a besoin de matrices differentes pour la texture
		gl.glMatrixMode(GL11.GL_TEXTURE);
		// The texture matrix gets the same progress scale as the front mesh, so at 0.5 the texture
		// coordinates are halved instead of the texture being stretched.
		gl.glLoadIdentity();
		gl.glScalef(progress, 1, 1);
		
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(ortho_pos.x(), ortho_pos.y(), 0);
		gl.glScalef(width * progress, -height, 1);
		front.draw(gl);
		gl.glPopMatrix();
		
		gl.glMatrixMode(GL11.GL_TEXTURE);
		// Resets the texture matrix so later draws are not cropped by progress.
		gl.glLoadIdentity();
		
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glDisable(GL11.GL_BLEND);
		gl.glEnable(GL11.GL_DEPTH_TEST);
		Screen.resetColors(gl);
	}
}
