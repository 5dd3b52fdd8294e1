/*
 * Tracks a capture value from 0 to 1 for a ProgressHelperTarget and shows it through a
 * StatusDisplayHelper bar. Each capture or transfer call adds capture_effect, and compute adds
 * t/1000 per frame while activated. Every gain sets a hold of 1000, and compute lets the value
 * drain at t/5000 only once that hold has run out. Passing 1 clamps the value, calls
 * progressCompleted on the target, marks completion and deactivates. After that, progress and
 * compute do nothing until reset, respawn or unComplete.
 */
package gameengine;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.BV;
import mermaid.types.Point;

import units.StatusDisplayHelper;

public class ProgressHelper implements Capturable, Transferable {
	private float capture_t;
	private float capture_effect;
	private BV bv;
	
	private ProgressHelperTarget target;
	private StatusDisplayHelper display_helper;
	
    public static float TRANSFER_BEACON = 0.02f;
	private float hold_t = 0.0f;
	
	private boolean completed = false;
	private boolean activated = false;
	
	public ProgressHelper(GL11 gl, ProgressHelperTarget target, Point p, float capture_effect, float h, BV bv) {
		this.target = target;
		this.capture_effect = capture_effect;
		display_helper = new StatusDisplayHelper(gl, "ui/capture", "ui/life_back", p, h);
		this.bv = bv;
	}
	
	@Override
	public BV getBV() {
		return bv;
	}
	
	@Override
	public boolean isStatic() {
		return target.isStatic();
	}
	@Override
	public boolean isActivable() {
		return target.isActivable();
	}
	
	public void activate() {
		activated = true;
	}
	public boolean isActive() {
		return activated;
	}
	public void deactivate() {
		activated = false;
		capture_t = 0;
		display_helper.setValue(0.0f);
	}
	
	public void respawn() {
		capture_t = 0.0f;
		hold_t = 0.0f;
		display_helper.setValue(0.0f);
		completed = false;
	}
	
	@Override
	public void capture() {
		progress();
	}

	@Override
	public void transfer() {
		progress();
	}

	// Reset completed to false
	public void reset() {
		completed = false;
		capture_t = 0;
		display_helper.setValue(0.0f);
	}
	
	public boolean isCompleted() {
		return completed;
	}
	/**
	 * Unlike progress, this leaves activated and the bar value untouched.
	 */
	public void complete() {
		completed = true;
		capture_t = 1.0f;
		target.progressCompleted();
	}
	
	// uncomplete a completed object
	public void unComplete() {
		completed = false;
		capture_t = 0.0f;
		display_helper.setValue(0.0f);
	}

	public void progress() {
		progress(capture_effect);
	}

	public void progress(float effect) {
		if (completed) return;
		capture_t += effect;	
		// Completion needs strictly more than 1: with capture_effect 0.25, four calls leave
		// exactly 1.0 and only the fifth completes.
		if (capture_t > 1.0f) {
			capture_t = 1.0f;
			target.progressCompleted();
			completed = true;
			activated = false;
		}
		display_helper.setValue(capture_t);
		hold_t = 1000f;
	}
	
	public float getCapture() {
		return capture_t;
	}
	
	public void compute(float t) {
		if (completed) return;

		if (activated) {
			// This progress call sets hold_t again each frame, so the value never drains while
			// activated.
			progress(t / 1000f);
		}
		
		if (hold_t > 0.0f) {
			hold_t -= t;
		} else if (capture_t > 0.0f) {
			capture_t -= t / 5000f;
			
			// 5 seconds to dissipate
			if (capture_t < 0.0f) {
				capture_t = 0.0f;
			}
			display_helper.setValue(capture_t);
		}
			
		display_helper.compute(t);
	}

	public void drawOverlay(GL11 gl) {
		if (!completed) {
			display_helper.draw(gl);
		}
	}
}
