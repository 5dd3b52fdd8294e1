/*
 * Turns the attached unit toward the point given to attack() and fires once it is within squared
 * distance 25 of that point and aimed within 15 degrees of it. An interval set by
 * useTertiaryWeapon splits firing into timed phases; with no interval the primary weapon fires
 * continuously.
 */
package behaviors;

import mermaid.types.Point;

import units.Unit;

/** Attack to a target point */
public class BehaviorAttack implements Behavior {
	
	private Unit unit;
	private Point dest;
	private Point pos;
	private float tertiary = 0;
	private float tertiary_t = 0;
	
	public BehaviorAttack()
	{
		unit = null;
		dest = new Point();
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
	
	/** Set the attack target */
	public void attack(Point destination)
	{
		dest.set(destination);
	}

	public void compute(float dt, Point env_data) {
		
		if (unit == null)
			return;
		
		//are we close to the target?
		pos = unit.getPosition();
		if (pos.distance2(dest) > 25) {
			unit.fire1(false);
			return;
		}
		
		//attack the target
		float angle = -90 - (float)Math.atan2(dest.z() - pos.z(), dest.x() - pos.x())*180/(float)Math.PI - unit.getAim();
		while (angle < -180) angle += 360;
		while (angle > 180) angle -= 360;
		unit.lookAt(angle/180, 0);
		// With tertiary interval 500, tertiary_t from 0 to 500 holds fire, 500 to 1000 fires the
		// tertiary weapon, and 1000 to 1500 holds again. The primary then fires until the timer
		// passes 3000 and wraps. The timer advances only while the unit is aimed.
		if (angle < 15 && angle > -15) {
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
			if (tertiary > 0 && (tertiary_t += dt) > 3000)
				tertiary_t = 0;
		}
		else
			unit.fire1(false);
	}
	
	public void enable(boolean enable) {}
	
	public void init(){}
}
