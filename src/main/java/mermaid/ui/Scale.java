/*
 * A horizontal bar that holds a value from 0 to 1, set by touching or dragging across its bounds.
 * A touch maps its x position to a fraction of the width. draw renders a back mesh across the full
 * width, then a front mesh whose width and texture coordinates shrink with the value. Both meshes
 * use one shared controls texture.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;

public class Scale implements Widget {
	private float x;
	private float y;
	private float w;
	private float h;
	private float value;
	private boolean enable = true;
	
	private TouchSpot touch_spot = null;

    private TouchAction action = new TouchAction() {

        @Override
        public void move(float x, float y) {
            // While dragging, x is clamped to the bar, so moving past either end pins the value at
            // 0 or 1. A new touch counts only if it lands strictly inside the bar.
            if(x > Scale.this.x + Scale.this.w)
                x = Scale.this.x + Scale.this.w;
            if(x < Scale.this.x)
                x = Scale.this.x;
            // For example, x at 150 on a bar starting at 100 with width 200 gives 0.25.
            Scale.this.setValue((x - Scale.this.x)/Scale.this.w);
        }

        @Override
        public void down(float x, float y) {
            if(x > Scale.this.x  && x < Scale.this.x + Scale.this.w)
                Scale.this.setValue((x - Scale.this.x) / Scale.this.w);
        }

        @Override
        public boolean isEnable() {
            return enable;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void up(float x, float y) {
        }
    };

	private Texture texture;
	private Mesh back;
	private Mesh front;
    private float scale_height;
	
	public Scale(GL11 gl, float height) {
		texture = TextureManager.getTextureManager().
			allocateTexture("ui/controls", gl);
		back = MeshManager.getMeshManager().allocateMesh("ui/scale_back");				
		front = MeshManager.getMeshManager().allocateMesh("ui/scale_front");
		touch_spot = new TouchSpot(action);
        this.scale_height =  height;
	}
	
	public void setValue(float v) {
		value = v;
		if (value < 0.0f) value = 0.0f;
		if (value > 1.0f) value = 1.0f;
	}
	
	public float getValue() {
		return value;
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
		if(touch_spot != null)
			touch_spot.set(x, x + w, y, y + h);
	}

    public void register() {
        TouchManager.getTouchManager().addSpot(touch_spot);
    }

	public void draw(GL11 gl, float dt) {
		if(!enable)
			return;
		
		texture.bind(gl);		
		
		// The current matrix is reset, so the bar is placed in absolute coordinates. The bar is
		// centred vertically on scale_height, and the negative y scale flips it.
		gl.glLoadIdentity();
		
		gl.glPushMatrix();
		gl.glTranslatef(x, y + h/2 - scale_height/2, 0.0f);
		gl.glScalef(w, -scale_height, 1.0f);		
		back.draw(gl);
		gl.glPopMatrix();

		// The texture matrix keeps only a fraction value of the texture width, offset by 1 -
		// value. The fill therefore shows part of the texture instead of squeezing the whole
		// texture.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(1.0f - value, 1.0f, 1.0f);		
		gl.glScalef(value, 1.0f, 1.0f);		
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		gl.glPushMatrix();
		gl.glTranslatef(x, y + h/2 - scale_height/2, 0.0f);
		gl.glScalef(w*value, -scale_height, 1.0f);		
		front.draw(gl);
		gl.glPopMatrix();
		
		// The texture matrix is reset so the crop does not affect later textured draws.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}
}
