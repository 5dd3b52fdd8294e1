package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;

/** Attack the target if it is in range, otherwise the player if it is in range */
public class BehaviorAttackTargetOrPlayer implements Behavior {
	
	private Unit unit;
	private Point pos;
	private float tertiary = 0;
	private float tertiary_t = 0;
	private Unit target_unit;

	/** Constructor */
	public BehaviorAttackTargetOrPlayer()
	{
		unit = null;
		target_unit = null;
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
	
	/** Get the current assault target */
	public Unit getTarget() {
		return target_unit;
	}

	/** Set the target unit */
	public void setTarget(Unit target) {
		this.target_unit = target;
	}

	public void compute(float dt, Point env_data) {
		
		if (unit == null)
			return;
		
		// Without a live target, this behavior only releases the weapons, even if the player is in
		// range.
		if (target_unit == null) {
			unit.fire1(false);
			unit.fire3(false);
			return;
		}
		
		// A destroyed target is dropped here; a new one must be set with setTarget.
		if (target_unit.isDestroyed()) {
			target_unit = null;
			unit.fire1(false);
			unit.fire3(false);
			return;
		}
		
		pos = unit.getPosition();
		Point target_pos = target_unit.getPosition();
		// Assumes the player currently has a unit.
		Point player_pos = ObjectDatabase.getDB().getPlayer().getUnit().getPosition();
		
		float distance_player = pos.distance(player_pos);
		float distance_target = pos.distance(target_pos);

		// The target wins when both are within 7 units. Overwriting distance_player makes the
		// distance below refer to whichever one is aimed at.
		if (distance_target < 7)
			distance_player = distance_target;
		else if (distance_player < 7)
			target_pos = player_pos;
		else {
			unit.fire1(false);
			unit.fire3(false);
			return;
		}
		
		float distance = distance_player;
		
		//calculate angle to target
		float angle = -90 - (float)Math.atan2(target_pos.z() - pos.z(), target_pos.x() - pos.x())*180/(float)Math.PI - unit.getAim();
		while (angle < -180) angle += 360;
		while (angle > 180) angle -= 360;
		
		// Vertical aim is zero at 4.5 units. At 1 unit it gives 0.5.
		unit.lookAt(angle/180, (4.5f - distance)/7);
		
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
	
	public void enable(boolean e) {}
	
	public void init(){}
}
