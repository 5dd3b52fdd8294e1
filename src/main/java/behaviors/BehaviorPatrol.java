/*
 * Switches a unit between following a looping path and attacking the player, rechecking the
 * player's distance every 100 time units. init must come after setPath and attachUnit, since it
 * places the unit at the path start.
 */
package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Path;
import mermaid.types.Point;

import units.Unit;

public class BehaviorPatrol implements Behavior {
	private Unit  unit;
	private float check_t = 0.0f;

	private boolean patrolling = true; // patrolling or fighting?

	private ObjectDatabase db = ObjectDatabase.getDB();

	private BehaviorFollowPath  follow_path;
	private BehaviorAttackPlayer        attack;

	public BehaviorPatrol(boolean avoidCollision, boolean secondaryWeapon) {
		follow_path = new BehaviorFollowPath(avoidCollision);
		attack = new BehaviorAttackPlayer();
		if (secondaryWeapon)		attack.useSecondaryWeapon(500.0f);
	}

	public void setPath(Path patrol_path) {
		follow_path.setPath(patrol_path);
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
		follow_path.attachUnit(unit);
		attack.attachUnit(unit);
	}

public void compute(float time_slice, Point playerPos) {

		// check whether we have to go into attack mode
		if ( check_t > 0.0f ) {
			check_t -= time_slice;
		}
		else {
			check_t = 100.0f;

			Unit player_unit = db.getPlayer().getUnit();
			if ( player_unit != null ) {
				float distance = player_unit.getPosition().distance2(unit.getPosition());
				// Within 6.5 units the unit halts and recentres before attack takes over.
				if ( distance < 6.5f*6.5f )  {
					unit.move(0.0f,0.0f);
					unit.lookAt(0.0f,0.0f);
					patrolling = false;
				}
				else {
					patrolling = true;
				}
			}
		}


		// either patrol or fight
		if (patrolling) {
			follow_path.compute(time_slice,null);
			// restart sends the unit back to the path start once it has stopped at the end.
			if ( follow_path.targetReached()  ) follow_path.restart();
		}
		else {
			attack.compute(time_slice,null);
		}

	}

	public Unit getUnit() {
		return unit;
	}

	public void init() {
		follow_path.init();
		patrolling = true;
	}

	public void enable(boolean enable) {}
}
