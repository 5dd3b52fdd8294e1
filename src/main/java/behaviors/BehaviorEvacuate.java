/*
 * Steers an attached unit toward the point given to moveTo, acting in compute only after more than
 * 100 time units have built up. Each update releases the primary weapon, then halts the unit once
 * it is within reach or turns it toward the point and drives forward at 0.9. setPosition and
 * moveTo both need a unit attached.
 */
package behaviors;

import mermaid.types.Point;

import units.Unit;

public class BehaviorEvacuate implements Behavior {
	private Unit  unit = null;

	private Point dest = new Point(); // destination
	private Point pos;                // current position
	private boolean destination_reached = false;
	/**
	 * Starts well past the 100 threshold so the first compute call steers at once.
	 */
	private float time = 10000.f;


	public BehaviorEvacuate(boolean avoidCollision) {
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
	}

	public Unit getUnit() {
		return unit;
	}

	public void init(){
	}

	public void setSpeed(float speed) {
	}

	/**
	* Unit is placed at given position.
	*/
	public void setPosition(Point point) {
		unit.setPosition(point);
		checkPosition();
		if ( destination_reached == true ) unit.move(0.0f,0.0f);
	}

	/**
	 * Sets the unit's heading.
	 */
	public void setHead( float angle ) {
		unit.setHead(angle);
	}


	public void moveTo(Point point) {
		dest.set(point);
		checkPosition();
		if ( destination_reached == true ) unit.move(0.0f,0.0f);
	}

	/**
	 * Adjusts the speed to the remaining distance and checks whether the target point has been reached.
	 */
	public void checkPosition() {
		pos = unit.getPosition();

		float distance = pos.distance2(dest);
		if (distance > 25.0f) {
			setSpeed(1.0f);
		}
		else if (distance<15.0f) {
			setSpeed(0.1f);
		}
		else if (distance<25.0f) {
			setSpeed(0.3f);
		}

		distance = pos.distance2(dest);
		// Reached means a squared distance below 1, that is, within one unit of the destination.
		if ( distance < 1.0f ) destination_reached = true;
		else destination_reached = false;
	}

	public boolean destinationReached() { return destination_reached; }

	public void compute(float time_slice, Point playerPos) {
		if (unit == null) return;

		time += time_slice;
		if ( time > 100.0f) {
			time = 0.0f;

			unit.fire1(false);

			checkPosition();
			if ( destination_reached == true ) {
				unit.move(0.0f,0.0f);
				unit.lookAt(0.0f,0.0f);
				return;
			}


			float delta;
			float delta_x = dest.x()-pos.x();
			float delta_z = dest.z()-pos.z();
			// This is the heading error in degrees, wrapped to -180..180. Dividing by 45 and
			// clamping makes errors of 45 degrees or more turn at the full rate, and 22.5 degrees
			// gives 0.5.
			delta =  -90.0f - (float)Math.atan2(delta_z,delta_x)*180.0f/(float)Math.PI - unit.getAim();
			while (delta<-180.0f) delta += 360.0f;
			while (delta>180.0f) delta -= 360.0f;

			delta = delta / (45.0f);
			if ( delta > 1.0f) delta = 1.0f;
			if ( delta < -1.0f) delta = -1.0f;

			unit.lookAt(delta, 0.0f);
			unit.move(0.0f,0.9f);
		}
	}

	public void enable(boolean enable) {
	}
}
