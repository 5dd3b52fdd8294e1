/*
 * Holds global input state in static flags: dispatchKeyEvent sets a flag on ACTION_DOWN and clears
 * it on ACTION_UP for each mapped key, and the getters read those flags. Several keys share one
 * action, e.g. W, Z or D-pad up all drive up.
 */
package gameengine;

import android.view.KeyEvent;

public class KeyState {
	
	/**
	 * Static, so every caller sees the same state; a flag stays set until its ACTION_UP event
	 * arrives.
	 */
	private static boolean left;
	private static boolean right;
	private static boolean up;
	private static boolean down;
	private static boolean back;
	private static boolean fire1;
	private static boolean fire2;
	private static boolean fire3;
	
	/**
	 * Returns true only for a mapped key on a press or release, so the event counts as handled;
	 * anything else returns false.
	 */
	public static boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	        
	        // Up: W, Z or D-pad up.
	        case KeyEvent.KEYCODE_W:
	        case KeyEvent.KEYCODE_Z:
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	up = true;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_S:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	down = true;
	        	return true;
	        	
	        // Left: A, Q or D-pad left.
	        case KeyEvent.KEYCODE_A:
	        case KeyEvent.KEYCODE_Q:
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	left = true;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_BACK:
	        	back = true;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_D:
	    	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    		right = true;
	    		return true;
	    		

	        // Fire1: D-pad centre or J; fire2: button X or K; fire3: button Y or L.
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_J:
	        	fire1 = true;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_BUTTON_X:
	        case KeyEvent.KEYCODE_K:
	        	fire2 = true;
	        	return true;

	        case KeyEvent.KEYCODE_BUTTON_Y:
	        case KeyEvent.KEYCODE_L:
	        	fire3 = true;
	        	return true;
	    	
	        }
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
	        // The release switch must list the same keys as the press switch, or a flag would stay
	        // set after its key is lifted.
	        switch (event.getKeyCode()) {
	        
	        case KeyEvent.KEYCODE_W:
	        case KeyEvent.KEYCODE_Z:
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	up = false;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_S:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	down = false;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_A:
	        case KeyEvent.KEYCODE_Q:
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	left = false;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_BACK:
	        	back = false;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_D:
	    	case KeyEvent.KEYCODE_DPAD_RIGHT:
	    		right = false;
	    		return true;
	    		

	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        case KeyEvent.KEYCODE_J:
	        	fire1 = false;
	        	return true;
	        	
	        case KeyEvent.KEYCODE_BUTTON_X:
	        case KeyEvent.KEYCODE_K:
	        	fire2 = false;
	        	return true;

	        case KeyEvent.KEYCODE_BUTTON_Y:
	        case KeyEvent.KEYCODE_L:
	        	fire3 = false;
	        	return true;
	    	
	        }
		}
		// Unmapped keys and other actions fall through to here.
		return false;
	}

	public static boolean isLeft() {
		return left;
	}

	public static boolean isRight() {
		return right;
	}

	public static boolean isUp() {
		return up;
	}

	public static boolean isDown() {
		return down;
	}

	public static boolean isFiring1() {
		return fire1;
	}

	public static boolean isFiring2() {
		return fire2;
	}

	public static boolean isFiring3() {
		return fire3;
	}

	public static boolean isBack() {
		return back;
	}
}
