/*
 * Sets a flag once the cutscene clock passes a stored frame, so outside code can poll it through
 * Cutscene.getTrigger. It reads only a name and a frame from the stream, no tracks.
 */
package mermaid.cutscene;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;

public class Trigger extends Animatable {
	
	private String name;
	private boolean triggered;
	/**
	 * Cleared on first firing, so the trigger fires at most once per instance.
	 */
	private boolean compute;
	private int trig_frame;
	
	public Trigger() {
		this.triggered = false;
		this.compute = true;
	}
	
	public String getName() {
		return this.name;
	}
	
	public boolean isTriggered() {
		return this.triggered;
	}
	
	/**
	 * Clearing the flag does not re-arm the trigger, since compute stays false after it fired.
	 */
	public void unTrigger() {
		this.triggered = false;
	}

	@Override
	public void compute(float delta, float fract, int frame1, int frame2) {
		// Strict comparison: with trig_frame 10 it fires once frame1 reaches 11.
		if (frame1 > this.trig_frame && this.compute) {
			this.triggered = true;
			this.compute = false;
		}
	}

	@Override
	public void load(GL11 gl, MermaidStream in, String filename, int nframe) {
		this.name = in.readString();
		this.trig_frame = in.readShort();
	}

	@Override
	public void draw(GL11 gl) {
		
	}

}
