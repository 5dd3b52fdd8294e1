package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Const;
import mermaid.types.Point;

import units.Unit;

//
// Keep a gun aimed at the player
//
public class BehaviorTrackPlayer implements Behavior {
	private Point pos;
	private Unit unit = null;
	private Player player = null;

	public BehaviorTrackPlayer() {
		player = ObjectDatabase.getDB().getPlayer();
	}
	
	public void init() {
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
	}
	
	public Unit getUnit() {
		return unit;
	}

	public void compute(float dt,Point v) {
		// Make sure we have a unit
		//
		if(unit==null)
			return;
		
		// Get our position
		//
		pos = unit.getPosition();
		
		// Make sure there is a player
		Unit puw = player.getUnit();
		if(puw==null)
			return;
			
		// Compute the player position
		//
		Point pp = puw.getPosition();
		
		// Compute the angle we should look at
		float dangle = -90 - (float)java.lang.Math.atan2(pp.z()-pos.z(),pp.x()-pos.x())*180.0f/Const.PI - unit.getAim();
		while(dangle<-180)	dangle += 360;
		while(dangle> 180)	dangle -= 360;
		
		// Update the unit
		//
		unit.lookAt(dangle/180.0f,0.0f);

		// Now should we shoot ?
		//
		if(pos.distance2(pp)>6.0f*6.0f)
			{unit.fire1(false);unit.move(0,0.5f);}
		else if(dangle<15 && dangle>-15)
			unit.fire1(true); // Player is in front of us: fire
		else
			unit.fire1(false); // no shoot
	}

	public void enable(boolean on) {
		//TODO
	}
	

}
