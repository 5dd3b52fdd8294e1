/*
 * Aims the unit's primary weapon at the point set by attack and sweeps it from side to side while
 * firing. It does so only while the player is within 14 units and the point is within 5.
 */
package behaviors;

import mermaid.types.Point;

import units.Unit;

public class BehaviorFlame implements Behavior {
	private Unit unit = null;

	private Point dest = new Point();   // destination
	private Point pos;                  // current position
	private float time;

	public void attachUnit(Unit unit) {
		this.unit = unit;
	}
	public Unit getUnit() {
		return unit;
	}
	public void init() {
	}

	public void attack(Point enemy_pos) {
		dest.set(enemy_pos);
	}

	public void compute(float time_slice, Point playerPos) {
		if (unit == null) return;

		if ( playerPos.distance2(unit.getPosition()) > 14.0f*14.0f ) {
			unit.fire1(false);
			return;
		}

		time += time_slice;

		// sweep the flame left and right
		float turn =0.0f;
		// Runs a 2000-unit cycle: an offset of -50 degrees for the first 1000, +50 for the next
		// 1000, then one centred update as time resets.
		if ( time < 1000.0f) turn = -50.0f;
		else if ( time < 2000.0f) turn = 50.0f;
		else {
			time = 0.0f;
			turn = 0.0f;
		}

		pos = unit.getPosition();
		float distance = pos.distance2(dest);
		if ( distance > 25.0f) {
			unit.fire1(false);
			return;
		}

		float delta;
		float delta_x = dest.x()-pos.x();
		float delta_z = dest.z()-pos.z();
		delta =  -90.0f - (float)Math.atan2(delta_z,delta_x)*180.0f/(float)Math.PI - unit.getAim() + turn;
		while (delta<-180.0f) delta += 360.0f;
		while (delta>180.0f) delta -= 360.0f;

		// Scaled by 180 without clamping, so an aligned unit at the -50 offset gets about -0.28.
		delta = delta / 180.0f;

		unit.lookAt(delta, 0.0f);
		unit.fire1(true);
	}

	public void enable(boolean enable) {
	}
}
