package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;

public class BehaviorHeavyWalker implements Behavior {
	private Unit  unit;
	private boolean attacking = false;
	private Point guard_position = new Point();

	private BehaviorMoveTo mover;
	private BehaviorAttackPlayer attacker;

	private ObjectDatabase db;

	public BehaviorHeavyWalker(boolean avoidCollision) {
		mover = new BehaviorMoveTo(avoidCollision);
		attacker = new BehaviorAttackPlayer();
		// Set once here, so every attack by this behavior uses the tertiary weapon.
		attacker.useTertiaryWeapon(500.0f);

		db = ObjectDatabase.getDB();
	}

	public void enable(boolean enable) {
	}

	public void init() {
		mover.setPosition(guard_position);
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
		mover.attachUnit(unit);
		attacker.attachUnit(unit);
		// The guard post defaults to where the unit stands when attached.
		setGuardPosition( unit.getPosition() );
	}


	public void setGuardPosition(Point point) {
		guard_position.set(point);
	}

	public Unit getUnit() {
		return unit;
	}

	public void compute(float time_slice, Point playerPos) {

		// get the player's unit
		Unit player_unit = db.getPlayer().getUnit();
		if ( player_unit == null ) return;

		// only act if need be
		if ( playerPos.distance2(unit.getPosition()) > 14.0f*14.0f ) return;

		// get the distance and the distance from the guard position
		float distance = player_unit.getPosition().distance2(unit.getPosition());
		float my_distance = guard_position.distance2(unit.getPosition());

		// attack only while standing at the guard position and the player is close
		if (my_distance > 1.0f*1.0f) {
			attacking = false;
		}
		else if ( distance < 5.0f*5.0f ) {
			attacking = true;
		}
		else {
			attacking = false;
		}

		// attack the player or return to the guard position
		if (attacking == true) {
			unit.move(0.0f,0.0f);
			attacker.compute(time_slice,null);
		}
		else {
			// Reapplied on every call, above the mover's default of 0.5.
			mover.setSpeed(0.8f);
			mover.moveTo(guard_position);
			mover.compute(time_slice,null);
		}
	}
}
