/*
 * Draws a primitive list additively, using the same position, rotation, scale and alpha tracks as
 * the other list elements. Compute caches track values, and draw applies them with additive
 * blending, an alpha test and depth writes off.
 */
package mermaid.cutscene;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.PrimitiveList;
import mermaid.Screen;
import mermaid.filesystem.MermaidStream;

public class Part extends Animatable {
	
	private PrimitiveList list;
	
	private float x, y, z;
	private float rx, ry, rz;
	private float sx, sy, sz;
	
	private float alpha;

	public Part() {
		
	}

	@Override
	public void load(GL11 gl, MermaidStream in, String filename, int nframe) {
		// The list name precedes the tracks and is joined to the cutscene path to load the list.
		String list_name = in.readString();
		list = new PrimitiveList();
		list.load(filename + list_name, gl);
		this.loadIpo(in, nframe);
	}


	@Override
	public void compute(float delta, float fract, int frame1, int frame2) {
		
		x = ipo_x.get(fract, frame1, frame2);
		y = ipo_y.get(fract, frame1, frame2);
		z = ipo_z.get(fract, frame1, frame2);
		
		rx = ipo_rx.get(fract, frame1, frame2);
		ry = ipo_ry.get(fract, frame1, frame2);
		rz = ipo_rz.get(fract, frame1, frame2);
		
		sx = ipo_sx.get(fract, frame1, frame2);
		sy = ipo_sy.get(fract, frame1, frame2);
		sz = ipo_sz.get(fract, frame1, frame2);
		
		alpha = ipo_alpha.get(fract, frame1, frame2);

	}

	@Override
	public void draw(GL11 gl) {
		
		gl.glEnable(GL10.GL_BLEND);
		// Source-alpha times one adds the colour onto the framebuffer, so overlapping parts
		// brighten instead of covering each other.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		
		// The alpha test drops fragments with alpha at or below 0.00001, so fully transparent
		// texels leave no trace.
		gl.glAlphaFunc(GL10.GL_GREATER, 0.00001f);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		
		// Depth writes are off so additive parts do not block each other or later elements; they
		// are restored after the pop.
		gl.glDepthMask(false);
		
		gl.glPushMatrix();
		
		gl.glTranslatef(x, y, z);
		gl.glRotatef(ry, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(rz, 0.0f, 0.0f, 1.0f);
		gl.glRotatef(rx, 1.0f, 0.0f, 0.0f);
		gl.glScalef(sx, sy, sz);
		
		gl.glColor4f(1, 1, 1, alpha);
		list.draw(gl);
		Screen.resetColors(gl);
		
		gl.glPopMatrix();
		
		gl.glDepthMask(true);
		gl.glDisable(GL10.GL_BLEND);
		
		gl.glDisable(GL10.GL_ALPHA_TEST);

	}
}
