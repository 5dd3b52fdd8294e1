package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;
import units.UnitHeavyWalker;
import units.UnitPunisher;

public class BehaviorMover implements Behavior {
	private Unit  unit;
	private boolean attacking = false;
	private boolean tracking = false;
	private boolean returning = false;

	private Point guard_position = new Point();

	private boolean enable = true;

	private BehaviorMoveTo mover;
	private BehaviorAttackPlayer attacker;

	private ObjectDatabase db;

	public BehaviorMover(boolean avoidCollision) {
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

		// heavy walkers use the tertiary weapon, punishers the secondary one
		if ( unit instanceof UnitHeavyWalker )     attacker.useTertiaryWeapon(500.0f);
		else if ( unit instanceof UnitPunisher)    attacker.useSecondaryWeapon(500.0f);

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

		// check whether we are destroyed
		if ( unit.isDestroyed() ) {
			unit.fire1(false);
			unit.fire2(false);
			unit.fire3(false);
			return;
		}

		// get the player's unit
		Unit player_unit = db.getPlayer().getUnit();
		if ( player_unit == null ) return;

		// only act if need be
		if ( playerPos.distance2(unit.getPosition()) > 14.0f*14.0f ) return;

		// get the distance and the distance from the guard position
		float distance = player_unit.getPosition().distance2(unit.getPosition());
		float guard_distance = guard_position.distance2(unit.getPosition());

		// track the player if we are close to him, but not too far from the guard position
		if  (distance > 4.0f*4.0f && distance < 7.0f*7.0f && guard_distance < 3.0f*3.0f ) {
			tracking = true;
		}
		else {
			tracking = false;
		}

		// Set apart from tracking, so the unit can also fire while standing still.
		if (distance < 5.5f*5.5f) attacking = true;
		else attacking = false;

		// Beyond 8 units this overrides both flags.
		if ( distance > 8.0f*8.0f ) {
			returning = true;
			attacking = false;
			tracking = false;
		}
		else returning = false;

		if ( tracking == true ) {
			mover.moveTo(player_unit.getPosition());
			mover.compute(time_slice,null);
		}
		else {
			// Runs even when returning; the returning block below comes last, so its move and fire
			// calls win.
			unit.move(0.0f,0.0f);
		}

		if (attacking == true) attacker.compute(time_slice,null);
		else {
			unit.fire1(false);
			unit.fire2(false);
			unit.fire3(false);
		}

		if ( returning == true ) {
			mover.moveTo(guard_position);
			mover.compute(time_slice,null);
			unit.fire1(false);
			unit.fire2(false);
			unit.fire3(false);
		}

	}
}
