package behaviors;

import mermaid.types.Point;

import units.Unit;

public class BehaviorHeliFight implements Behavior {
	private Unit  unit = null;

	private Unit   target;
	private Point  pos;

	private Point  target_dest; // center of the area of operations
	private float  strafe_duration;
	private float  strafe_t;
	private float  strafe_value;


	public BehaviorHeliFight(Unit target,Point dest) {
		this.target = target;
		this.target_dest = dest;
	}

	public void setTarget( Unit target ) {
		this.target = target;
	}

	public Unit getTarget() {
		return target;
	}



	public void attachUnit(Unit unit) {
		this.unit = unit;
	}

	public Unit getUnit() {
		return unit;
	}

	public void init() {
	}

	public void compute(float time_slice, Point playerPos) {
		if ( unit == null ) return;

		pos = unit.getPosition();


		// check whether the target is within our area of operations
		boolean tracking = false;
		if ( target_dest != null && target != null ) {
			// A target more than 60 units from target_dest is not chased; the unit flies back
			// toward target_dest instead.
			if ( target.getPosition().distance2(target_dest) > 60.0f*60.0f ) tracking = true;
		}

		if ( target != null && tracking == false) {
			// A destroyed target is dropped, the weapon released and this call ends. Later calls
			// then only return to target_dest, or do nothing if it is null.
			if (  target.isDestroyed()  ) {
				target = null;
				unit.fire1(false);
				return;
			}

			// evasive manoever

			strafe_t += time_slice;
			if ( strafe_t > strafe_duration ) {
				strafe_t = 0.0f;
				// Each new strafe lasts a random time in [0, 2000), with a sideways value in (-1,
				// 1].
				strafe_duration = (float)Math.random()*2000.0f;
				strafe_value = 1.0f-(float)Math.random()*2.0f;
			}


			Point   target_pos = target.getPosition();
			float distance = pos.distance2(target_pos);

			float delta;
			float delta_x = target_pos.x()-pos.x();
			float delta_z = target_pos.z()-pos.z();

			// too close, don't fire
			if (distance < 7.0f*7.0f) unit.fire1(false);

			delta =  -90.0f - (float)Math.atan2(delta_z,delta_x)*180.0f/(float)Math.PI - unit.getAim();

			while (delta<-180.0f) delta += 360.0f;
			while (delta>180.0f) delta -= 360.0f;
			// The turn rate scales over the whole range, so 90 degrees off gives 0.5 and no clamp
			// is needed.
			unit.lookAt(delta/180.0f, 0.0f);

			// fire when we are more or less pointing at the enemy
			if ( delta < 20.0f && delta > -20.0f ) unit.fire1(true);
			else                                   unit.fire1(false);

			// close but not too close
			if (distance < 2.0f*2.0f) {
				unit.move(strafe_value,-0.5f);
			}
			else if (distance > 5.0f*5.0f)
				unit.move(strafe_value,1.0f);
			else
				unit.move(strafe_value,0.0f);

		}
		else if ( target_dest != null ) {
			// move back to the area of operations

			float      delta;
			float      delta_x = target_dest.x()-pos.x();
			float      delta_z = target_dest.z()-pos.z();
			delta =  -90.0f - (float)Math.atan2(delta_z,delta_x)*180.0f/(float)Math.PI - unit.getAim();
			while (delta<-180.0f) delta += 360.0f;
			while (delta>180.0f) delta -= 360.0f;
			unit.fire1(false);
			unit.lookAt(delta/180.0f, 0.0f);
			unit.move(0.0f,1.0f);
		}
	}

	public void enable(boolean enable) {
	}
}
