package behaviors;

import mermaid.types.Const;
import mermaid.types.Point;

import units.Unit;

//
// To make large U-turns. Move in a circle to reach that target
//
public class BehaviorUturn implements Behavior {
	private Point pos;
	private Unit unit = null;
	private Point dest = new Point();
	private float speed = 0.5f;
	private boolean destination_reached = false;
	/**
	 * Starting above 100 makes the first compute steer at once.
	 */
	private float time = 10000;
	private float dangle = 0.0f;

	public BehaviorUturn() {
	}

	public void init() {
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
	}
	
	public Unit getUnit() {
		return unit;
	}

	public void setPosition(Point pos) {
		unit.setPosition(pos);
		// Re-checks arrival against the current dest, so the unit stops if the new position is
		// already there.
		checkPosition();
		if(destination_reached)
			unit.move(0,0);
	}
	
	public void setHead(float h) {
		unit.setHead(h);
	}
	
	public void setSpeed(float s) {
		speed = s;
	}

	public void moveTo(Point d) {
		dest.set(d);
		
		// If we are already there, stop.
		//
		checkPosition();
		if(destination_reached)
			unit.move(0,0);
	}

	public void checkPosition() {
		this.pos = unit.getPosition();
		float check_dist = pos.distance2(dest);
		// A squared distance below 1 means within 1 unit.
		if(check_dist<1) {
			destination_reached = true;
		} else {
			destination_reached = false;
		}
	}
	
	public void compute(float dt,Point v) {

		if(unit==null)
			return;
		
		// We recompute the target every 100 time units.
		//
		time += dt;
		// Steering is recomputed every 100 time units. In between, the last dangle and the current
		// speed are simply repeated.
		if(time>100) {
			time = 0;
		} else {
			unit.lookAt(dangle,0.0f);
			unit.move(0,speed);			
			return;
		}
		
		// Disable weapon fire
		//
		unit.fire1(false);
		
		// If we are too close to our destination, or we are
		// already there, just stop.
		//
		checkPosition();
		if(destination_reached) {
			unit.move(0,0);
			return;
		}

		// Compute the angle we should look at
		dangle = -90 - (float)java.lang.Math.atan2(dest.z()-pos.z(),dest.x()-pos.x())*180.0f/Const.PI - unit.getAim();
		while(dangle<-180)	dangle += 360;
		while(dangle> 180)	dangle -= 360;
		// For example, 30 degrees off gives 30/45 ≈ 0.67, which is clamped to 0.2. The turn
		// command never exceeds ±0.2, which forces the wide circle.
		dangle /= 45.0f; // Scale down and clamp the steering so the unit turns in a wide circle.
		if(dangle>0.2f) dangle = 0.2f;
		if(dangle<-0.2f) dangle = -0.2f;
	
		// Now walk ahead
		//
		unit.lookAt(dangle,0.0f);
		unit.move(0,speed);
 	}
	

	public void enable(boolean on) {
		//TODO
	}
	

}
