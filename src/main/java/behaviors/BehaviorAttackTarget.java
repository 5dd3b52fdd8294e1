/*
 * Aims the attached unit at the target unit set through setTarget. It fires while that unit is
 * within squared distance 49 (distance 7) and within 15 degrees of the aim. With no target,
 * compute changes nothing, and the pitch passed to lookAt is always 0.
 */
package behaviors;

import mermaid.types.Point;

import units.Unit;

/** Attack a target unit when in range */
public class BehaviorAttackTarget implements Behavior {
	
	private Unit unit;
	private Point pos;
	private float tertiary = 0;
	private float tertiary_t = 0;
	private Unit target;

	/** Constructor */
	public BehaviorAttackTarget()
	{
		unit = null;
		target = null;
	}
	
	/** Allow use of the tertiary weapon */
	public void useTertiaryWeapon(float interval)
	{
		tertiary = interval;
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
	}

	public Unit getUnit() {
		return unit;
	}
	
	public void setTarget(Unit target) {
		this.target = target;
	}

	public void compute(float dt, Point env_data) {
		
		if (unit == null)
			return;
		
		pos = unit.getPosition();

		//always attack the target
		if (target != null)
		{
			Point target_pos = target.getPosition();
			if (pos.distance2(target_pos) > 49) {
				unit.fire1(false);
				unit.fire3(false);
				return;
			}
			float angle = -90 - (float)Math.atan2(target_pos.z() - pos.z(), target_pos.x() - pos.x())*180/(float)Math.PI - unit.getAim();
			while (angle < -180) angle += 360;
			while (angle > 180) angle -= 360;
			
			unit.lookAt(angle/180, 0);
			
			if (angle < 15 && angle > -15) {
				// An interval set by useTertiaryWeapon cycles through hold, tertiary, hold, then
				// primary, with each phase one interval long. The primary phase lasts until
				// tertiary_t exceeds 3000. The timer only advances while the unit is aimed.
				if (tertiary > 0 && tertiary_t < tertiary) {
					unit.fire1(false);
					unit.fire3(false);
				}
				else if (tertiary > 0 && tertiary_t < tertiary*2) {
					unit.fire3(true);
				}
				else if (tertiary > 0 && tertiary_t < tertiary*3) {
					unit.fire1(false);
					unit.fire3(false);
				}
				else {
					unit.fire1(true);
				}
				
				if (tertiary > 0) {
					if ((tertiary_t += dt) > 3000)
						tertiary_t = 0;
				}
			}
			else {
				unit.fire1(false);
				unit.fire3(false);
			}
		}
		
	}
	
	public void enable(boolean e) {}
	
	public void init(){}
}
