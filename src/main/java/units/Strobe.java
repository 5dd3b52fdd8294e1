/*
 * Draws two pulsing colored glows at two points inside a parent matrix, using additive blending.
 * They are drawn only while Config.extra_fx is on. compute advances two timers that wrap every
 * 2000 units. drawNoShadow turns each timer into an alpha.
 */
package units;

import com.telrafen.destroy.Config;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class Strobe {
	private float time = 0;
	/**
	 * Starting 1000 units after time puts the second pulse half a cycle behind the first, so the
	 * two pulses alternate.
	 */
	private float time2 = 1000.0f;
	private Point pos;
	private Point pos2;
	private Matrix matrix;
	private Mesh mesh;
	private Texture texture;
	
	public Strobe(GL11 gl, Matrix matrix, Point pos, Point p2) {
		this.pos = pos;
		this.pos2 = p2;
        this.matrix = matrix;
		mesh = MeshManager.getMeshManager().allocateMesh("particles/strobe");
		texture = TextureManager.getTextureManager().allocateTexture("particles/part2", gl);
	}

	public void compute(float delta_t) {
		if (Config.extra_fx) {
			time += delta_t;
			if (time > 2000.0f)
				time -= 2000.0f;
			
			time2 += delta_t;
			if (time2 > 2000.0f)
				time2 -= 2000.0f;
		}
	}
	
	public void drawNoShadow(GL11 gl) {
		if (Config.extra_fx) {
		gl.glEnable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		texture.bind(gl);
		gl.glDepthMask(false);
    	// Additive blending with depth writes off lets the glows brighten what is behind them
    	// without hiding later transparent draws. The GL state is restored at the end.
    	gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    	
        gl.glPushMatrix();
        matrix.multiply(gl);

    	// The pulse peaks at 1000 with alpha 1 and reaches 0 at 500 and 1500. Outside that range
    	// the value is negative and is clamped to 0, so each pulse is lit for half the cycle.
    	float alpha = (0.5f - Math.abs((time - 1000.0f) / 1000.0f)) * 2.0f;
    	if (alpha < 0.0f)
    		alpha = 0.0f;

        gl.glPushMatrix();
    	pos.translate(gl);
    	gl.glColor4f(1, 0, 0, alpha);
    	mesh.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
    	pos2.translate(gl);
    	gl.glColor4f(0, 0, 1, alpha);
    	mesh.draw(gl);
        gl.glPopMatrix();
        
    	// The second pulse swaps the colors, putting blue at pos and red at pos2.
    	alpha = (0.5f - Math.abs((time2 - 1000.0f) / 1000.0f)) * 2.0f;
    	if (alpha < 0.0f)
    		alpha = 0.0f;
        gl.glPushMatrix();
    	pos.translate(gl);
    	gl.glColor4f(0, 0, 1, alpha);
    	mesh.draw(gl);
        gl.glPopMatrix();
        gl.glPushMatrix();
    	pos2.translate(gl);
    	gl.glColor4f(1, 0, 0, alpha);
    	mesh.draw(gl);
        gl.glPopMatrix();
        
        gl.glPopMatrix();
        
    	Screen.resetColors(gl);
    	gl.glDepthMask(true);
    	gl.glDisable(GL11.GL_BLEND);
    	gl.glEnable(GL11.GL_ALPHA_TEST);
		}
	}
}
