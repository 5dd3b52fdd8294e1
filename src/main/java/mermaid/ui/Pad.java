/*
 * A virtual joystick: a square pad image with a smaller knob image inside it. Dragging moves the
 * knob away from the centre, up to a clamped radius, and touch down or release puts it back in the
 * centre. The touch action stores the knob offset kx, ky measured from the touch-down point, and
 * getStrafe and getForward return that offset as fractions of the radius. layout must run first,
 * because it sets the sizes everything else uses.
 */
package mermaid.ui;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL11;

public class Pad implements Widget {
	private float px = 0.0f;
	private float py = 0.0f;
    private float dec = 0.0f;
	private float maxs = 0.0f;
	private float ks = 0.0f;
	private float kx = 0.0f;
	private float ky = 0.0f;
	private float sx = 0.0f;
	private float sy = 0.0f;
	
	private TouchSpot touch_spot = null;

	private float ksize;
	private Image pad;
	private Image knob;
	
	private TouchAction action = new TouchAction() {

		@Override
		public void up(float x, float y) {			
			sx = x; sy = y;
			kx = 0.0f; ky = 0.0f;
			knob.forceLayout(px + dec, py + dec, ks, ks);			
		}

		@Override
		public void move(float x, float y) {
			kx = x - sx;
			ky = y - sy;
			
			// The drag is scaled to length min(length, maxs) and keeps its direction. For example,
			// with maxs 40 a drag of (60, 80) has length 100 and becomes (24, 32). Drags under 0.1
			// are zeroed, so no division by a near-zero length happens.
			float length = Matrix.length(kx, ky, 0.0f);
			float s = length;
			if(s > maxs)
				s = maxs;
			if(length > 0.1f) {
				kx = kx * s / length;				
				ky = ky * s / length;
			} else {
				kx = 0.0f; ky = 0.0f;
			}			
			knob.forceLayout(px + dec + kx, py + dec + ky, ks, ks);
		}

		@Override
		public void down(float x, float y) {
			sx = x; sy = y;
			kx = 0.0f; ky = 0.0f;
			knob.forceLayout(px + dec, py + dec, ks, ks);		
		}

		@Override
		public void cancel() {
			this.up(0.0f, 0.0f);
		}

		@Override
		public boolean isEnable() {
            return true;
		}		
	};
	
	public Pad(String tex, String tex_knob, float ksize, GL11 gl) {
		pad = new Image(tex, gl);
		pad.setCenter(true);
		pad.setProportional(false);
		pad.setStretch(true);
		
		knob = new Image(tex_knob, gl);
		knob.setCenter(true);
		knob.setProportional(false);
		knob.setStretch(true);
		
		this.ksize = ksize;
		touch_spot = new TouchSpot(action);
	}
	
	public void layout(float x, float y, float w, float h){		
		px = x;
		py = y;
        // The knob side ks is ksize times the pad width. dec (the centring offset) and maxs (the
        // travel radius) are both half the leftover width; for example, w 200 and ksize 0.4 give
        // ks 80, dec 60 and maxs 60.
        ks = ksize * w;
        dec = w/2 - ks/2;
        maxs = w/2 - ks/2;
		pad.forceLayout(x, y, w, w);
		kx = 0.0f;
		ky = 0.0f;
		knob.forceLayout(x + dec, y + dec, ks, ks);
		
		if(touch_spot != null)
			touch_spot.set(x, x + w, y, y + h);		
	}

    public void register() {
        TouchManager.getTouchManager().addSpot(touch_spot);
    }
	
	public float getStrafe() {
		return kx/maxs;
	}
	
	public float getForward() {
		return -ky/maxs;
	}
	
	public void draw(GL11 gl, float dt) {
		pad.draw(gl, dt);
		knob.draw(gl, dt);
	}
}
