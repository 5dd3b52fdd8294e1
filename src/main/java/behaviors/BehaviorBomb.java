package behaviors;

import mermaid.types.Point;

import units.Unit;

/** Go to a target and drop bombs */
public class BehaviorBomb implements Behavior {
	
	private Unit unit = null;
	private Point target = new Point();
	private boolean ready = true;
	private boolean bombed = false;
	
	/** Set a target to bomb */
	public void setTarget(Point target)
	{
		this.target.set(target);
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
	}

	public Unit getUnit() {
		return unit;
	}
	
	public void init()
	{
		// A fresh run starts not ready, until compute sees the unit more than 40 units away.
		ready = false;
		bombed = false;
	}
	
	/** Whether this unit is ready to bomb again */
	public boolean isReady()
	{
		return ready;
	}
	
	/** If this unit has dropped bombs already */
	public boolean isBombed()
	{
		return bombed;
	}

	public void compute(float dt, Point env_data) {
		
		if (target == null)
			return;
		
		if (unit == null)
			return;
		
		//are we close to the target?
		if (target.distance2(unit.getPosition()) < 36) {
			// Bombs drop while within 6 units of the target (squared 36).
			unit.fire1(true);
			bombed = true;
		}
		else
			unit.fire1(false);
		
		// Movement continues every step, including while bombing.
		unit.move(0, -0.5f);
		
		// Beyond 40 units (squared 1600), the unit's state is cleared and it is ready for another
		// run.
		if (target.distance2(unit.getPosition()) > 1600) {
			unit.setState(false, false, false, false, false);
			ready = true;
		}
	}
	
	public void enable(boolean e) {}
}
