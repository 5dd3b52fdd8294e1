/*
 * Draws a primitive list with the same transform and alpha tracks as the other list elements, but
 * with depth testing switched off so it appears over the scene regardless of depth. Compute caches
 * the track values that draw applies.
 */
package mermaid.cutscene;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.PrimitiveList;
import mermaid.Screen;
import mermaid.filesystem.MermaidStream;

public class Mask extends Animatable {
	
	private PrimitiveList list;
	
	private float x, y, z;
	private float rx, ry, rz;
	private float sx, sy, sz;
	
	private float alpha;

	public Mask() {
		
	}

	@Override
	public void load(GL11 gl, MermaidStream in, String filename, int nframe) {
		// The list name precedes the tracks and is appended to the cutscene path to find the list
		// file.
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
		// Depth testing is off for this draw only and re-enabled at the end, so elements drawn
		// later are unaffected.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glPushMatrix();
		
		gl.glTranslatef(x, y, z);
		// Rotations follow the same Y, Z, X order as the other list elements so shared data lines
		// up.
		gl.glRotatef(ry, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(rz, 0.0f, 0.0f, 1.0f);
		gl.glRotatef(rx, 1.0f, 0.0f, 0.0f);
		gl.glScalef(sx, sy, sz);
		
		// Alpha from the track fades the whole mask; resetColors puts back the colour state.
		gl.glColor4f(1, 1, 1, alpha);
		list.draw(gl);
		Screen.resetColors(gl);
		
		gl.glPopMatrix();
		
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DEPTH_TEST);

	}
	

}
