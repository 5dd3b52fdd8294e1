/*
 * Splits a language string into a list of styled word labels and draws them in rows. The
 * constructor scans the string once, cutting words at spaces and at marker characters that change
 * colour or size, force a line break or insert the next number from values; txt gathers the same
 * words for toString. draw lays labels out left to right, starting a new row at the wrap edge, and
 * hands the optional pointer to every label.
 */
package mermaid.ui;

import javax.microedition.khronos.opengles.GL11;

import mermaid.types.MermaidList;

public class Text {

	private MermaidList<Element> elements;
	private String txt;
	/**
	 * Right edge for wrapping, in the same coordinates as draw's x; the initial -1, or any value
	 * not above zero, turns wrapping off.
	 */
	private float max;
	private float fontsize;

	/**
	 * A draw-list entry: a label when is_label is set, otherwise a line break when is_return is
	 * true.
	 */
	private class Element {
		public Label label;
		public boolean is_label;
		public boolean is_return;

		public Element(Label l) {
			is_label = true;
			label = l;
		}

		public Element(boolean nothing) {
			is_label = false;
			is_return = nothing;
		}
		
	}

	public Text(Style style, final Lang lang, float size, int[] values) {
		elements = new MermaidList<Element>();
		txt = "";
		max = -1;
		fontsize = size;
		int count = 0;

		String s = lang.toString();

		Style yellow = new Style(1, 1, 0);
		Style red = new Style(1, 0, 0);
		Style light_blue = new Style(0.6f, 0.6f, 1);
		Style now = style;
		float now_size = fontsize;
		String word = "";
		// Each marker branch first flushes the pending word, so a switch affects only the text
		// after the marker.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ') {
				// The space stays on the word, so each label's width includes the gap that follows
				// it.
				word += " ";
				if (word.length() != 0) {
					elements.add(new Element(new Label(now, word, now_size)));
					txt += word;
				}
				word = "";
			} else if (c == '\uff01') { // line break
				if (word.length() != 0) {
					elements.add(new Element(new Label(now, word, now_size)));
					txt += word;
				}
				word = "";
				elements.add(new Element(true));
				txt += " ";
			} else if (c == '\uff02') { // back to the given style
				if (word.length() != 0) {
					elements.add(new Element(new Label(now, word, now_size)));
					txt += word;
				}
				word = "";
				now = style;
			} else if (c == '\uff03') {
				if (word.length() != 0) {
					elements.add(new Element(new Label(now, word, now_size)));
					txt += word;
				}
				word = "";
				now = yellow;
			} else if (c == '\uff04') {
				if (word.length() != 0) {
					elements.add(new Element(new Label(now, word, now_size)));
					txt += word;
				}
				word = "";
				now = red;
			} else if (c == '\uff05') { // normal size
				if (word.length() != 0) {
					elements.add(new Element(new Label(now, word, now_size)));
					txt += word;
				}
				word = "";
				now_size = fontsize;
			} else if (c == '\uff06') { // big size
				if (word.length() != 0) {
					elements.add(new Element(new Label(now, word, now_size)));
					txt += word;
				}
				word = "";
				// Big text is 1.3 times the base size, e.g. 20 becomes 26.
				now_size = fontsize * 1.3f;
			} else if (c == '\uff07') { // next value from the array
				if (word.length() != 0) {
					elements.add(new Element(new Label(now, word, now_size)));
					txt += word;
				}
				word = "";
				if (values != null) {
					elements.add(new Element(new Label(light_blue, Integer.toString(values[count]), now_size)));
					txt += Integer.toString(values[count]);
				}
				// count rises even without values, so the third value marker reads values[2].
				count++;
			} else {
				// In KR and JP each character becomes its own label, so a row can wrap between any
				// two characters.
				if (Lang.getLanguage().equals("KR") || Lang.getLanguage()
						.equals("JP")) {
					word += c;
					if (word.length() != 0) {
						elements.add(new Element(new Label(now, word,
								now_size)));
						txt += word;
					}
					word = "";
				} else {
					word += c;
				}

			}
		}
		// Flushes what follows the last space or marker, using the base size rather than now_size.
		elements.add(new Element(new Label(now, word, fontsize)));
		txt += word;
	}
	
	@Override
	public String toString() {
		return txt;
	}
	
	public void setWrap(float width) {
		max = width;
	}
	
	public void draw(GL11 gl, float px, float py, final boolean grey) {
		draw(gl, px, py, grey, null);
	}

	public void draw(GL11 gl, float px, float py, final boolean grey, TextPointer pointer) {
		if (pointer != null) {
			pointer.reset();
		}
		elements.init();
		float x = px;
		while (elements.hasNext()) {
			Element current = elements.next();
			if (current.is_label) {
				// Rows advance by the base fontsize even after a big-size label.
				if (max > 0 && x + current.label.getWidth() > max) {
					py += fontsize;
					x = px;
				}
				current.label.draw(gl, x, py, grey, pointer);
				x += current.label.getWidth();
			} else if (current.is_return) {
				// A forced break moves down two base font heights, twice a wrap.
				py += fontsize * 2;
				x = px;
			}
		}
	}

}
