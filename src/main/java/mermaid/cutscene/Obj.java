/*
 * Reads a name and the ten tracks, and on each compute passes the blended transform to an attached
 * AnimatableSlave; it draws nothing itself. Outside code finds it through Cutscene.getObj and
 * calls setSlave.
 */
package mermaid.cutscene;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;

// A Cutscene obj is an Animatable whose interpolated transform is handed to a slave driven by code

public class Obj extends Animatable {
	
	private String name;
	private AnimatableSlave slave;
	
	public Obj() {
		slave = null;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setSlave(AnimatableSlave slave) {
		this.slave = slave;
	}

	@Override
	public void compute(float delta, float fract, int frame1, int frame2) {
		// Without a slave the tracks are not evaluated; the alpha track is loaded but never passed
		// to the slave.
		if (slave != null)
			slave.compute(delta, ipo_x.get(fract, frame1, frame2), ipo_y.get(fract, frame1, frame2), ipo_z.get(fract, frame1, frame2),
						  ipo_rx.get(fract, frame1, frame2), ipo_ry.get(fract, frame1, frame2), ipo_rz.get(fract, frame1, frame2),
						  ipo_sx.get(fract, frame1, frame2), ipo_sy.get(fract, frame1, frame2), ipo_sz.get(fract, frame1, frame2));
	}

	@Override
	public void load(GL11 gl, MermaidStream in, String filename, int nframe) {
		// The name is read first because Cutscene indexes objs by it right after load.
		this.name = in.readString();
		this.loadIpo(in, nframe);
	}

	@Override
	public void draw(GL11 gl) {
		
	}

}
