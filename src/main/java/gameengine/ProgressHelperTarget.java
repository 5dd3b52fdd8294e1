/*
 * Answers the static and activable queries ProgressHelper forwards, and receives its completion
 * callback.
 */
package gameengine;

public interface ProgressHelperTarget {
	public boolean isStatic();
	public boolean isActivable();

	public void progressCompleted();
}
