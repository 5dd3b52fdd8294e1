/*
 * An RGB colour, white by default. bind sets it as the fully opaque GL draw colour, and unbind
 * restores colours through Screen.resetColors.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Screen;

public class Style {
	public float g;
	public float b;
	public float r;

	public Style(){
		this(1.0f, 1.0f, 1.0f);
	}

	public Style(float _r, float _g, float _b){
		r = _r; g = _g; b = _b;
	}
	
	public void bind(GL11 gl){
		gl.glColor4f(r, g, b, 1.0f);
	}

	public void unbind(GL11 gl){
		Screen.resetColors(gl);
	}
}
