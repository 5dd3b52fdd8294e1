package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;

public class BehaviorGuard implements Behavior {
	private Unit  unit;
	private boolean attacking = false;
	private boolean tracking = false;

	private Point guard_position = new Point();

	private boolean enable = true;

	private BehaviorMoveTo mover;
	private BehaviorAttackPlayer attacker;

	private ObjectDatabase db;

	public BehaviorGuard(boolean avoidCollision) {
		mover = new BehaviorMoveTo(avoidCollision);
		attacker = new BehaviorAttackPlayer();

		db = ObjectDatabase.getDB();
	}

	public void enable(boolean enable) {
		this.enable  = enable;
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
		// do nothing if we are disabled
		if ( enable == false ) return;

		// get the player's unit
		Unit player_unit = db.getPlayer().getUnit();
		if ( player_unit == null ) return;

		// only act if need be
		if ( playerPos.distance2(unit.getPosition()) > 14.0f*14.0f ) return;

		// get the distance and the distance from the guard position
		float distance = player_unit.getPosition().distance2(unit.getPosition());
		float my_distance = guard_position.distance2(unit.getPosition());

		// track the player if we are close to him, but not too far from the guard position
		if (my_distance > 5.0f*5.0f) {
			attacking = false;
			tracking = false;
		}
		else if ( distance < 6.5f*6.5f ) {
			attacking = true;
			tracking = false;
		}
		else if (distance < 8.0f*8.0f &&  player_unit.isFiring()) {
			tracking = true;
		}
		else if (attacking && distance < 8.0f*8.0f) {
			tracking = true;
		}
		else {
			attacking = false;
			tracking = false;
		}

		// track or attack the player
		if ( tracking == true ) {
			mover.moveTo(player_unit.getPosition());
			attacker.compute(time_slice,null);
			mover.compute(time_slice,null);
		}
		else if (attacking == true) {
			unit.move(0.0f,0.0f);
			attacker.compute(time_slice,null);
		}
		else {
			// Every call retargets the post, replacing any player position set while tracking.
			mover.moveTo(guard_position);
			mover.compute(time_slice,null);
		}
	}
}
