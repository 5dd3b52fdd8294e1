/*
 * Draws a primitive list named in the stream, transformed by the interpolated position, rotation
 * and scale, and tinted by the alpha track with standard alpha blending. Compute caches the track
 * values in private fields that draw applies.
 */
package mermaid.cutscene;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.PrimitiveList;
import mermaid.Screen;
import mermaid.filesystem.MermaidStream;

public class List extends Animatable {
	
	private PrimitiveList list;
	
	private float x, y, z;
	private float rx, ry, rz;
	private float sx, sy, sz;
	
	private float alpha;

	public List() {
		
	}

	@Override
	public void load(GL11 gl, MermaidStream in, String filename, int nframe) {
		// The list name comes before the tracks and is appended to the cutscene path to locate the
		// list file.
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
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glPushMatrix();
		
		// Translucent lists stop writing depth so they do not hide what is drawn behind them
		// later; depth writes are switched back on after.
		if (alpha < 1.0f)
			gl.glDepthMask(false);
		
		gl.glTranslatef(x, y, z);
		// Rotation is applied in Y, Z, X order.
		gl.glRotatef(ry, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(rz, 0.0f, 0.0f, 1.0f);
		gl.glRotatef(rx, 1.0f, 0.0f, 0.0f);
		gl.glScalef(sx, sy, sz);
		
		// White vertex colour with the track's alpha; Screen.resetColors restores the colour state
		// afterwards.
		gl.glColor4f(1, 1, 1, alpha);
		list.draw(gl);
		Screen.resetColors(gl);
		
		gl.glDepthMask(true);
		
		gl.glPopMatrix();
		
		gl.glDisable(GL10.GL_BLEND);

	}
	

}
