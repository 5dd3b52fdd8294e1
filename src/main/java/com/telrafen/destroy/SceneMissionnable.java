package com.telrafen.destroy;

import mermaid.Scene;

/**
 * A scene that SceneMission can wrap; its outcome is polled every frame.
 */
public interface SceneMissionnable extends Scene {
	/**
	 * Is mission completed
	 * @return true if mission has reached its end
	 */
	public boolean isWon();
	
	/**
	 * Is mission lost 
	 * @return true if mission has been lost
	 */
	public boolean isLost();
}
