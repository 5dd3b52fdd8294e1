package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;

//
// A walker guard moves back to its guard position.
// Once there, it will attack the player when the player is close.
//
public class BehaviorWalker implements Behavior {
	private Unit unit;
	
	private boolean attacking =false;
    private Point guard_position = new Point();
    private BehaviorMoveTo mover;
    private BehaviorAttackPlayer attacker;
    private ObjectDatabase db;
	
	public BehaviorWalker(boolean cyclic) {
		mover = new BehaviorMoveTo(cyclic);
		attacker = new BehaviorAttackPlayer();
		db = ObjectDatabase.getDB();
	}

	public void init() {
		// guard_position only holds the unit's position once attachUnit has run. Call init after
		// attachUnit, or after setGuardPosition.
		mover.setPosition(guard_position);
	}
	
	public void attachUnit(Unit unit) {
		this.unit = unit;
		mover.attachUnit(unit);
		attacker.attachUnit(unit);
		setGuardPosition(unit.getPosition());
	}

	public void setGuardPosition(Point p) {
		guard_position.set(p);
	}
	
	public Unit getUnit() {
		return unit;
	}

	/**
	 * v must not be null. Nothing happens while v is farther than 14 units from the unit.
	 */
	public void compute(float dt, Point v) {
		// Make sure there is a player
		Unit puw = db.getPlayer().getUnit();
		if(puw==null)
			return;
		
		// If we are far, do nothing
		if(v.distance2(unit.getPosition())>14.0f*14.0f)
			return;

		// Compute the distance between the player and our unit.
		float dist = puw.getPosition().distance2(unit.getPosition());

		// Are we at our guarding place ?
		//
		if(guard_position.distance2(unit.getPosition())>1.0f) {
			attacking = false;       // We are still moving towards guard position
		} else if(dist<5.0f*5.0f) {  // Did the player come too close ?
			attacking = true;    // We are very close to guard position: attack as much as we can
		} else {
			attacking = false;   // We are very close to guard position but the player is far, so don't attack
		}		

		if(attacking) {
			// We are attacking, don't move
			// Just fire
			unit.move(0,0);
			attacker.compute(dt,null);
		} else {
			// Still moving towards target
			// So do the mover behavior.
			mover.setSpeed(0.8f);
			// moveTo is called again every frame, so the walker returns to its post after any
			// displacement.
			mover.moveTo(guard_position);
			mover.compute(dt,null);
		}		
	}

	public void enable(boolean on) {
		//TODO
	}
	

}
