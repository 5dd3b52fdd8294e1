/*
 * Keeps a position between zero and a limit: inc stops at max, reset returns to zero without
 * touching max, and incMax raises the limit.
 */
package mermaid.ui;

public class TextPointer {
	private int max;
	private int current;

	public TextPointer() {
		max = 0;
		current = 0;
	}

	public void setMax(int m) {
		max = m;
	}

	public void reset() {
		current = 0;
	}

	public void inc() {
		current++;
		if (current > max) {
			current = max;
		}
	}
	
	public void incMax() {
		max++;
	}
	
	public int getMax() {
		return max;
	}

	public boolean isAtEnd() {
		return current == max;
	}

	public int getPosition() {
		return current;
	}
}
