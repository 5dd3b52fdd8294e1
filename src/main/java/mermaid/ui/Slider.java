/*
 * A horizontal carousel of square child widgets. Dragging scrolls it, and it settles with one
 * child centred. On release, the touch action picks a target index from the scroll position plus a
 * fling term based on speed. A short tap instead clicks the centred child or steps one child left
 * or right. draw eases slide_x toward the target, measures speed, and lays out and draws every
 * child at its scrolled position.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

public class Slider implements Widget {
	private float x;
	private float y;
	private float w;
	private TouchSpot touch_spot = null;
	
	private boolean enable = true;
	/**
	 * There is room for 32 children; addWidget does not check the count.
	 */
	private Widget[] widgets = new Widget[32];
	private int widget_nb = 0;
	
	private float frame_w = 0.0f;
	private float frame_h = 0.0f;

	private float slide_x = 0.0f;
	private float slide_start_x = 0.0f;
	private float slide_drag_x = 0.0f;
	private float slide_start_y = 0.0f;	
	private float slide_drag_y = 0.0f;
	private float target_slide_x = 0.0f;
	private float old_slide_x = 0.0f;
	private float speed = 0.0f;
	private int clicked = -1;

    private TouchAction action = new TouchAction() {
        private boolean dragged = false;

        @Override
        public void cancel() {
            Slider.this.clicked = -1;
        }

        @Override
        public void down(float x, float y) {
            Slider.this.slide_start_x = x;
            Slider.this.slide_start_y = y;
            dragged = false;
        }

        @Override
        public void move(float x, float y) {
            Slider.this.slide_drag_x = x - Slider.this.slide_start_x;
            Slider.this.slide_drag_y = y - Slider.this.slide_start_y;
            // Moving more than 20 units from the down point on either axis makes the gesture a
            // drag, so the release is not treated as a tap.
            if (Slider.this.slide_drag_x > 20 || Slider.this.slide_drag_x < -20
                    || Slider.this.slide_drag_y > 20 || Slider.this.slide_drag_y < -20)
                dragged = true;
        }

        @Override
        public void up(float x, float y) {
            Slider.this.slide_drag_x = x - Slider.this.slide_start_x;
            Slider.this.slide_x += Slider.this.slide_drag_x;
            Slider.this.slide_drag_x = 0.0f;

            // speed times 150 is subtracted, so a leftward fling, which gives a positive speed,
            // pushes the choice toward a later child. The two frame_w/2 terms cancel. For example,
            // x 0, w 300, frame_w 100, speed 0 and slide_x -150 give -(int)(-300/100) = 3.
            int value = -(int)((-Slider.this.speed * 150 + Slider.this.slide_x - Slider.this.x - Slider.this.w / 2.0f
                        + Slider.this.frame_w / 2.0f - Slider.this.frame_w / 2.0f) /Slider.this.frame_w);

            if(value < 0)
                value = 0;

            if(value >= Slider.this.widget_nb)
                value = Slider.this.widget_nb - 1;

            // A tap inside the centred frame sets clicked to that index. A tap to its right within
            // the frame row steps forward, and a tap to its left steps back. The index is then
            // clamped again.
            if(!dragged) {
                if (x > Slider.this.x + Slider.this.w / 2.0f - Slider.this.frame_w / 2.0f
                        && x < Slider.this.x + Slider.this.w / 2.0f + Slider.this.frame_w / 2.0f
                        && y > Slider.this.y && y < Slider.this.y + Slider.this.frame_h)
                    Slider.this.clicked = value;
                else if (x > Slider.this.x + Slider.this.w / 2.0f + Slider.this.frame_w / 2.0f
                        && y > Slider.this.y && y < Slider.this.y + Slider.this.frame_h)
                    value++;
                else if (x < Slider.this.x + Slider.this.w / 2.0f - Slider.this.frame_w / 2.0f
                        && y > Slider.this.y && y < Slider.this.y + Slider.this.frame_h)
                    value--;

                if (value < 0)
                    value = 0;

                if (value >= Slider.this.widget_nb)
                    value = Slider.this.widget_nb - 1;
            }

            // The target puts child number value in the centred slot, the same position that
            // selectWidget computes.
            Slider.this.target_slide_x = -value * Slider.this.frame_w + Slider.this.x + Slider.this.w / 2.0f
                        - Slider.this.frame_w / 2.0f;
        }

        @Override
        public boolean isEnable() {
            return enable;
        }
    };
	
	public Slider(GL11 gl) {
		touch_spot = new TouchSpot(action);
	}

	public void addWidget(Widget widget) {
		widgets[widget_nb] = widget;
		widget_nb++;
	}
	
	public void selectWidget(int pos) {
		slide_x = x + w/2 - frame_w/2 - pos * frame_w;
		old_slide_x = slide_x; 
		target_slide_x = slide_x;
	}
	
	public void layout(float x, float y, float w, float h) {
		this.x = x; this.y = y;
		this.w = w;
		// Children are square: both frame sizes come from the height, and the touch area is one
		// frame high.
		this.frame_w = h;
		this.frame_h = h;
		slide_x = x + w/2 - h/2;
		old_slide_x = slide_x; 
		target_slide_x = slide_x;
		if(touch_spot != null)
			touch_spot.set(x, x + w,y, y + frame_w);
	}

    public void register() {
        TouchManager.getTouchManager().addSpot(touch_spot);
    }

	public void draw(GL11 gl, float dt) {	
		if(!enable)
			return;
		
		// While clicked holds an index, scrolling stops until resetClicked or cancel sets it back
		// to -1.
		if(clicked == -1) {		
			speed = (old_slide_x - (slide_x + slide_drag_x)) / dt;
			old_slide_x = slide_x + slide_drag_x;		
			// Each frame covers a dt/200 share of the remaining distance and snaps to the target
			// once within twice that step. For example, 100 away with dt 20 moves 10.
			float delta = (target_slide_x - slide_x) * dt / 200.0f;
			if(Math.abs(target_slide_x - slide_x) > 2*delta) {
				slide_x += delta;
			} else {
				slide_x = target_slide_x;
			}
		}
		float delta = 0.0f;
		for(int i = 0; i < widget_nb; i++) {
			// Children are laid out again every frame at consecutive frame_w offsets, including
			// the live drag offset.
			widgets[i].layout(slide_x + slide_drag_x + delta, y, frame_w, frame_h);		
			widgets[i].draw(gl, dt);
			delta += frame_w;
		}
	}
	
	public int getClicked() {
		return clicked;
	}
	
	public void resetClicked() {
		clicked = -1;
	}
}
