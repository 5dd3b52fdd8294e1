package gameengine;

import mermaid.types.Point;

/**
 * Something updated once per frame by ObjectDatabase.compute, while isComputable() is true.
 */
public interface Computable {
	public boolean isComputable();

	/**
	 * dt is in milliseconds; eye is the player's position.
	 */
	public void compute(float dt, Point eye);
}
