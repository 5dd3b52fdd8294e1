/*
 * A rectangle filled with one solid colour whose alpha falls from 1 to 0 over successive draw
 * calls, uncovering what lies beneath. Progress t grows by speed times the frame time; once t
 * passes 1, drawing stops and isCompleted reports true. reset starts the fade again.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.types.Matrix;

public class ScreenFadeIn implements Widget {
    private float r;
    private float g;
    private float b;

	private Matrix matrix = new Matrix();
	private Mesh mesh;
	private float speed = 0.0f;
	private float t = 0.0f;
	
	public ScreenFadeIn(GL11 gl, float duration, float r, float g, float b) {
		this.speed = duration / 1000.0f;
        this.r = r;
        this.g = g;
        this.b = b;
		mesh = MeshManager.getMeshManager().allocateMesh("ui/ui");
	}
	
	public void reset() {
		t = 0.0f;
	}
	
	public void layout(float x, float y, float w, float h) {
		matrix.identity();
		matrix.translate(x, y, 0.0f);
		// The negative y scale flips the mesh vertically to fit the layout coordinates.
		matrix.scale(w, -h, 1.0f);
	}

	
	public void draw(GL11 gl, float ft) {
		if(this.t <= 1.0f) {
			this.t += this.speed * ft;
			// Texturing is turned off so the mesh is filled with flat colour. Colours are reset
			// afterwards so later draws are not tinted.
			gl.glDisable(GL11.GL_TEXTURE_2D);
			gl.glPushMatrix();
			matrix.multiply(gl);		
            gl.glColor4f(r, g, b, 1.0f - t);
			mesh.draw(gl);
			Screen.resetColors(gl);
			gl.glPopMatrix();
			gl.glEnable(GL11.GL_TEXTURE_2D);
		}
	}

	public boolean isCompleted() {
		if (this.t > 1.0f) {
			return true;
		}
		return false;
	}
}
