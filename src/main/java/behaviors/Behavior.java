package behaviors;

import mermaid.types.Point;

import units.Unit;

/** Defines an AI behavior profile. This is implemented by all behaviors and is 
 * a component of an AI profile. A profile is a collection of behaviors tied
 * to a unit and activated either sequentially or via a switch condition. */
public interface Behavior {
	
	/** Attach this behavior to a unit
	 * @param unit the unit to be led by this behavior
	 */
	public void attachUnit(Unit unit);
	
	/** Returns the unit attached to this behavior 
	 * @return the unit driven by this behavior
	 */
	public Unit getUnit();
	
	/** Run a step of this behavior 
	 * @param dt the time passed since last step
	 * @param env_data an object containing data about the environment (optional)
	 */
	public void compute(float dt, Point env_data);
	
	/** Enable this behavior to run*/
	public void enable(boolean enable);
	
	/** Init this behavior */
	public void init();
};
