/*
 * Rectangle hit area that forwards touch callbacks to a TouchAction and carries the pointer id
 * TouchManager assigns it, -1 until then; a null action turns every forward into a no-op.
 */
package mermaid.ui;

public class TouchSpot {
	private float left, right, top, bottom;
	private int id = -1;
	private TouchAction action = null;

	public TouchSpot(TouchAction a) {
		this.action = a;
	}

	public void set(float left, float right, float top, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public boolean grab(float x, float y) {
		if (action == null) {
			return false;
		}
		if (!action.isEnable())  {
			return false;
		}
		// Bounds are exclusive: after set(0, 100, 0, 50), a touch at x 100 is outside.
		if ((x > left) && (x < right) && (y > top) && (y < bottom)) {
			return true;
		}
		return false;
	}

	public void down(float x, float y) {
		if (action != null) {
			action.down(x, y);
		}
	}

	public void move(float x, float y) {
		if (action != null) {
			action.move(x, y);
		}
	}

	public void up(float x, float y) {
		if (action != null) {
			action.up(x, y);
		}
	}

	public void cancel() {
		if (action != null) {
			action.cancel();
		}
	}
}
