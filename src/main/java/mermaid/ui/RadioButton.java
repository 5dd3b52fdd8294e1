/*
 * A button that moves to the next of up to eight text options each time a touch is released. It
 * draws an optional background image, an optional fixed prefix label and the label of the current
 * option. Options are appended with addOption, and pos indexes the styles and lang arrays. build
 * recreates the current Label and reruns layout with the stored bounds, so the text stays placed
 * correctly after a change of option, font size or alignment. draw also rebuilds when the option's
 * Lang reports a change.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

public class RadioButton implements Widget {
	private int pos = 0;
	private int nb = 0;
    private float fontsize;
    private float x;
    private float y;
    private float w;
    private float h;
    private float px;
    private float py;

	/**
	 * There is room for eight options; addOption does not check the count, so callers must add at
	 * most eight.
	 */
	private Style[] styles = new Style[8];
	private Lang[] lang = new Lang[8];
    
    private Label label = null;
	private Label current = null;
	private Image image = null;
    
    private boolean enable = true;
	private TouchSpot touch_spot = null;

    private Align align = Align.CENTER;

    private TouchAction action = new TouchAction() {

        @Override
        public void up(float x, float y) {
            // After the last option it wraps to the first; for example, with three options pos
            // goes 0, 1, 2, 0.
            pos++;
            if(pos >= nb)
                pos = 0;
            RadioButton.this.build();
        }

        @Override
        public boolean isEnable() {
            return enable;
        }

        @Override
        public void move(float x, float y) {
        }

        @Override
        public void down(float x, float y) {
        }

        @Override
        public void cancel() {
        }
    };
	
	public RadioButton(Style s, Lang l, String i, float fz, GL11 gl, Align al) {
		super();
		
		if(i != null) {
			image = new Image(i, gl); 
			image.setCenter(true);
			image.setProportional(false);
			image.setStretch(true);
		}
		if(l != null)
			this.label = new Label(s, l, fz);
		touch_spot = new TouchSpot(action);
        // setText calls build. Before any option exists, build reads lang[0], which is null, so
        // current becomes null and layout runs with zero bounds until the widget is laid out.
        this.setText(fz, al);
	}

    public RadioButton(float fz, Align al) {
        this(null, null, null, fz, null, al);
    }

	public RadioButton(Style s, Lang l, float fz, Align al) {
		this(s, l, null, fz, null, al);
	}
	
	public void addOption(Style s, Lang l) {
		styles[nb] = s;
		lang[nb] = l;
		nb++;
        
        build();
	}
	
	public int getValue() {
		return pos;
	}
	
	/**
	 * Only values at or beyond the option count fall back to 0.
	 */
	public void setValue(int v) {
		pos = v;
		if(pos >= nb)
			pos = 0;
        build();
	}
	
	public void setText(float fz, Align al) {
		fontsize = fz;
        align = al;
	
        build();
    }

    public void build() {
        if(lang[pos] != null)
		    current = new Label(styles[pos], lang[pos], fontsize);
        else
            current = null;
        this.layout(x, y, w, h);
    }
	
	public void setColor(float r, float g, float b) {
		if(image != null)
			image.setColor(r, g, b);
	}
	
	public void enable() {
		enable = true;
	}
	
	public void disable() {
		enable = false;
	}

	public void layout(float x, float y, float w, float h) {
        this.x = x; this.y = y;
		this.w = w; this.h = h;
		if(image != null)
			image.layout(x, y, w, h);
		
		// cw adds the prefix label width to the option width, so both are placed as one run of
		// text. The height comes from the current option alone.
		float cw = 0;
		float ch = 0;
		if(current != null) {
			cw += current.getWidth();
			ch = current.getHeight();
		}
		if(label != null) {
			cw += label.getWidth();
		}
		
		// px and py change only when an option label exists; otherwise they keep their previous
		// values. For example, centring with w 100 and cw 40 gives px = x + 30.
		if(current != null) {
				if(align == Align.CENTER) {
					px = x + w/2 - cw/2;
					py = y + h/2 - ch/2;
				} else if(align == Align.LEFT) {
					px = x;
				py = y + h/2 - ch/2;
				} else {
					px = x + w - cw;
					py = y + h/2 - ch/2;
				}	
		}				
		if(touch_spot != null)
			touch_spot.set(x, x + w, y, y + h);
	}

    public void register() {
        TouchManager.getTouchManager().addSpot(touch_spot);
    }

	public void draw(GL11 gl, float dt) {	
		if(!enable)
			return;
		
		if(image != null)
			image.draw(gl, dt);		
		
		// Nothing is drawn for an option without a Lang. With a prefix label, the option is drawn
		// directly to its right.
		if(lang[pos] != null) {
            if(lang[pos].isChanged()) {
                this.build();
            }

            if(current != null) {
                if(label != null) {
                    label.draw(gl, px, py, false);
                    current.draw(gl, px + label.getWidth(), py, false);
                } else
                    current.draw(gl, px, py, false);
            }
		}		
	}
}
