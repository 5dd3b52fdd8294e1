/*
 * Draws one pulsing glow at a point inside a parent matrix, using additive blending and a fixed
 * color. The timer wraps every 2000 units, and both compute and drawing run only while
 * Config.extra_fx is on.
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

public class StrobeUfo {
	/**
	 * Each color component is a byte value divided by 255, which gives a fraction from 0 to 1.
	 */
	private static final float red = 0xba / 255.0f;
	private static final float green = 0xff / 255.0f;
	private static final float blue = 0x66 / 255.0f;
	
	private float time = 0;
	private Point pos;
	private Matrix matrix;
	private Mesh mesh;
	private Texture texture;
	
	public StrobeUfo(GL11 gl, Matrix matrix, Point pos) {
		this.pos = pos;
        this.matrix = matrix;
		mesh = MeshManager.getMeshManager().allocateMesh("particles/strobe");
		texture = TextureManager.getTextureManager().allocateTexture("particles/part2", gl);
	}

	public void compute(float delta_t) {
		if (Config.extra_fx) {
			time += delta_t;
			if (time > 2000.0f)
				time -= 2000.0f;
		}
	}
	
	public void drawNoShadow(GL11 gl) {
		if (Config.extra_fx) {
		gl.glEnable(GL11.GL_BLEND);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		texture.bind(gl);
		gl.glDepthMask(false);
    	gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
    	
        gl.glPushMatrix();
        matrix.multiply(gl);

    	// Gives 1 at time 1000 and 0 at 500 or 1500. It is clamped to 0 to 1 here.
    	float alpha = (0.5f - Math.abs((time - 1000.0f) / 1000.0f)) * 2.0f;
    	if (alpha < 0.0f)
    		alpha = 0.0f;
    	if (alpha > 1.0f)
    		alpha = 1.0f;

        gl.glPushMatrix();
    	pos.translate(gl);
    	// The 0.2 offset keeps the glow faintly visible between pulses, from 0.2 up to 1.2.
    	gl.glColor4f(red, green, blue, alpha + 0.2f);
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
