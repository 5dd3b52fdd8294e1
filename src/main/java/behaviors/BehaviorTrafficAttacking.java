package behaviors;

import mermaid.types.Point;

import units.Unit;

//
// This behavior is used for traffics that attack the player.
// 
// - This behavior extends the regular traffic behavior
// - If the player is far, the normal traffic behavior is used
// - If the player is close, the unit starts attacking the player. If the player
//   goes far again, it leaves the attack mode.
//
public class BehaviorTrafficAttacking extends BehaviorTraffic {

	private boolean attacking = false;
	private BehaviorAttackPlayer attack = new BehaviorAttackPlayer();

	public BehaviorTrafficAttacking(TrafficManager tm,Player player) {
		super(tm,player);
	}

	public void attachUnit(Unit unit) {
		super.attachUnit(unit);
		attack.attachUnit(unit);
	}

	public void compute(float dt,Point p) {
		// Check for player distance.
		// If it is close, then start attacking
		// If it is far again, then stop attacking
		//
		float dist = player.distance2(unit.getPosition());
		// Attacking starts within 3 units and stops beyond 4.5. Between those distances the
		// current mode is kept, so the unit does not flicker between modes at a single boundary.
		if(dist<3f*3.0f) attacking = true; // start attacking
		if(attacking && dist>4.5f*4.5f) attacking = false; // Stop attacking
		if(!enable || path==null) attacking = false; // Disabled or put back: never attack
		
		if(attacking) {
			// We are attacking, don't move
			// Just fire
			unit.move(0,0);
			if(player.getUnit()!=null)
				attack.compute(dt,null);
		} else {
			// The base class's timing check only applies while not attacking.
			super.compute(dt,p);
		}		
	}
	
}
