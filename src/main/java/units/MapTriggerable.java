/*
 * Callback that a MapTrigger invokes once, when the player first enters its zone.
 */
package units;

public interface MapTriggerable
{
	public void trigger();
}
