/*
 * Reveals a Text gradually by raising the limit of a TextPointer as frame time accumulates and
 * passing that pointer into each Text draw.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

// a text that is revealed progressively over time
public class TextScrolled implements Widget {

	private float px, py; // coordinate of text
	private Text txt;
	private TextPointer show_pointer;
	private float t;
	private float speed;
	private int max_pointer;
	

	public TextScrolled(Style style, Lang lang, float fontsize, float speed, int[] values) {
		t = 0;
		show_pointer = new TextPointer();
		this.speed = speed;
		txt = new Text(style, lang, fontsize, values);
		// The reveal limit is the length of the raw language string, markers included.
		max_pointer = lang.toString().length();
		show_pointer.setMax(0);
	}

	@Override
	public void layout(float px, float py, float w, float h) {
		this.px = px;
		this.py = py;
		// Text compares absolute x with its wrap value, so the right edge px + w is passed.
		txt.setWrap(px + w);
	}

	@Override
	public String toString() {
		return txt.toString();
	}

	@Override
	public void draw(GL11 gl, float delta) {
		t += delta;

		// With speed 0.05 and t 0.12 the loop adds three steps and carries t = -0.03 into the next
		// frame.
		if (t > speed) {
			while (t > 0) {
				show_pointer.incMax();
				t -= speed;
			}
		}
		txt.draw(gl, px, py, false, show_pointer);
	}

	public void skip() {
		show_pointer.setMax(max_pointer);
	}
	
	public boolean isFinished() {
		return show_pointer.getMax() >= max_pointer;
	}
}
