package gameengine;

// Object that can be initialized
public interface ObjectInitable {
	/**
	 * Setup step kept apart from construction and takes no arguments.
	 */
	public void init();
}
