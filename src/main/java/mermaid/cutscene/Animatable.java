/*
 * Keeps the shared animation state for one cutscene element: ten interpolation tracks read from
 * the cutscene stream, plus an ordering key. Subclasses read their own header in load, usually
 * calling loadIpo, then get compute once per tick with the current frame pair and fraction, and
 * draw afterwards.
 */
package mermaid.cutscene;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;

public abstract class Animatable {
	
	protected float x, y, z;
	protected float rx, ry, rz;
	
	// Interpolations
	protected Ipo ipo_x, ipo_y, ipo_z;
	protected Ipo ipo_rx, ipo_ry, ipo_rz;
	protected Ipo ipo_sx, ipo_sy, ipo_sz;
	protected Ipo ipo_alpha;
	
	/**
	 * Sort key used by Cutscene; lower values come first in the compute and draw order.
	 */
	private int order;
	
	public Animatable() {
		
	}
	
	public void setOrder(int order) {
		this.order = order;
	}
	
	public int getOrder() {
		return this.order;
	}
	
	/**
	 * Tracks are read in a fixed sequence (position, rotation, scale, alpha), so the stream must
	 * store them in exactly this order, each sized for nframe frames.
	 */
	public void loadIpo(MermaidStream in, int nframe) {
		ipo_x	 	= new Ipo();
		ipo_y	 	= new Ipo();
		ipo_z	 	= new Ipo();
		ipo_rx	 	= new Ipo();
		ipo_ry	 	= new Ipo();
		ipo_rz	 	= new Ipo();
		ipo_sx		= new Ipo();
		ipo_sy		= new Ipo();
		ipo_sz		= new Ipo();
		ipo_alpha	= new Ipo();

		ipo_x.load(in, nframe);
		ipo_y.load(in, nframe);
		ipo_z.load(in, nframe);
		ipo_rx.load(in, nframe);
		ipo_ry.load(in, nframe);
		ipo_rz.load(in, nframe);
		ipo_sx.load(in, nframe);
		ipo_sy.load(in, nframe);
		ipo_sz.load(in, nframe);
		ipo_alpha.load(in, nframe);
	}
	
	public abstract void load(GL11 gl, MermaidStream in, String filename, int nframe);

	/**
	 * fract is the 0..1 weight between frame1 and frame2, as passed on to Ipo.get.
	 */
	public abstract void compute(float delta, float fract, int frame1, int frame2);
	public abstract void draw(GL11 gl);

}
