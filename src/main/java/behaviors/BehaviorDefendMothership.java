/*
 * Holds an attached unit but does nothing else: compute, enable and init all have empty bodies.
 */
package behaviors;

import mermaid.types.Point;

import units.Unit;

public class BehaviorDefendMothership implements Behavior {
	
	private Unit unit = null;
	
	public void attachUnit(Unit unit) {
		this.unit = unit;
	}

	public Unit getUnit() {
		return unit;
	}

	public void compute(float dt, Point env_data) {}
	
	public void enable(boolean enable) {}
	
	public void init()
	{
	}
}
