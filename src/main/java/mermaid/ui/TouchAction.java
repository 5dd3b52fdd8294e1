/*
 * Callbacks for one touch on a spot; isEnable gates whether it can start.
 */
package mermaid.ui;

public interface TouchAction {
	public void down(float x, float y);

	public void move(float x, float y);

	public void up(float x, float y);

	public void cancel();
	
	boolean isEnable();
}
