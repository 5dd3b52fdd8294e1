/*
 * Lazily created single instance that routes Android touch events to registered touch spots.
 * Coordinates are divided by the scale factor; a new pointer goes to the first spot, in
 * registration order, whose grab accepts it, and that spot is kept in an active slot tagged with
 * the pointer id so later move and up events for that id reach it. clear drops all spots and
 * cancels held ones; reset discards the instance so the next getTouchManager reads the Config
 * scale factor again.
 */
package mermaid.ui;

import android.view.MotionEvent;

import com.telrafen.destroy.Config;

public class TouchManager {

	private static TouchManager manager = null;

	/**
	 * Registered spots fill indices 0 to nb-1; an active slot is any non-null entry, each holding
	 * a spot tied to a pointer id.
	 */
	private TouchSpot spot[] = new TouchSpot[12];
	private int nb = 0;
	private TouchSpot active_spot[] = new TouchSpot[12];
	private float scale_factor;

	private TouchManager() {
		this.scale_factor = Config.getScaleFactor();
		TouchManager.manager = this;
		for (int i = 0; i < active_spot.length; i++) {
			active_spot[i] = null;
		}
	}

	public static TouchManager getTouchManager() {
		if (manager == null) {
			manager = new TouchManager();
		}
		return manager;
	}

	public static void reset() {
		manager = null;
	}

	public void setScaleFactor(float scaling) {
		this.scale_factor = scaling;
	}

	public void clear() {
		for (int i = 0; i < nb; i++) {
			spot[i] = null;
		}
		nb = 0;
		for (int i = 0; i < active_spot.length; i++) {
			if (active_spot[i] != null) {
				active_spot[i].cancel();
			}
			active_spot[i] = null;
		}
	}

	public void addSpot(TouchSpot s) {
		if (s == null)
			return;
		spot[nb] = s;
		nb++;
	}

	/**
	 * Takes the first empty slot; with all 12 taken the spot is neither stored nor sent down. The
	 * id is set before down so the following events can find the spot.
	 */
	private void addActive(TouchSpot s, int id, float x, float y) {
		for (int i = 0; i < active_spot.length; i++) {
			if (active_spot[i] == null) {
				active_spot[i] = s;
				active_spot[i].setId(id);
				active_spot[i].down(x, y);
				break;
			}
		}
	}

	/**
	 * Clears every slot whose spot carries this id, not only the first.
	 */
	private void removeActive(TouchSpot s) {
		int id = s.getId();
		for (int i = 0; i < active_spot.length; i++) {
			if (active_spot[i] != null && active_spot[i].getId() == id) {
				active_spot[i] = null;
			}
		}
	}

	public void onTouch(MotionEvent event) {
		float x, y;
		int iAction = event.getAction();
		int id;
		int count = event.getPointerCount();

		switch (iAction & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			id = event.getPointerId(0);
			x = event.getX() / scale_factor;
			y = event.getY() / scale_factor;

			for (int i = 0; i < nb; i++) {
				if (spot[i].grab(x, y)) {
					addActive(spot[i], id, x, y);
					break;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < count; i++) {
				id = event.getPointerId(i);
				x = event.getX(i) / scale_factor;
				y = event.getY(i) / scale_factor;
				for (int j = 0; j < active_spot.length; j++) {
					if (active_spot[j] != null && active_spot[j].getId() == id) {
						active_spot[j].move(x, y);
						break;
					}
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// The high byte of the action holds the index of the pointer that changed, which can
			// differ from its id.
			count = iAction >> 8;
			id = event.getPointerId(count);
			x = event.getX(count) / scale_factor;
			y = event.getY(count) / scale_factor;
			for (int i = 0; i < nb; i++) {
				if (spot[i].grab(x, y)) {
					addActive(spot[i], id, x, y);
					break;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			id = event.getPointerId(0);
			x = event.getX() / scale_factor;
			y = event.getY() / scale_factor;
			for (int i = 0; i < active_spot.length; i++) {
				if (active_spot[i] != null && active_spot[i].getId() == id) {
					active_spot[i].up(x, y);
					// The spot receives up before its slot is cleared.
					removeActive(active_spot[i]);
					break;
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			count = iAction >> 8;
			id = event.getPointerId(count);
			x = event.getX(count) / scale_factor;
			y = event.getY(count) / scale_factor;
			for (int i = 0; i < active_spot.length; i++) {
				if (active_spot[i] != null && active_spot[i].getId() == id) {
					active_spot[i].up(x, y);
					removeActive(active_spot[i]);
					break;
				}
			}
			break;

		// Every held spot is cancelled and released; registered spots stay.
		case MotionEvent.ACTION_CANCEL:
			for (int i = 0; i < active_spot.length; i++) {
				if (active_spot[i] != null) {
					active_spot[i].cancel();
				}
				active_spot[i] = null;
			}
			break;
		}
	}
}
