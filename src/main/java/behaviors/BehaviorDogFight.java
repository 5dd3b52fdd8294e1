package behaviors;

import mermaid.types.Point;

import units.Unit;

/** Follow and attack a target */
public class BehaviorDogFight implements Behavior {
	
	private Point pos;
	private Unit unit = null;
	private boolean incoming = true;
	private float head_offset = 0;
	private float rand_t = 0;
	private boolean evade = false;
	private float evade_angle = 0;
	private float fire_distance2;
	private float fire_angle;
	private Unit target;

	/** Constructor 
	 * @param target the unit to fight
	 * @param fire_distance2 squared distance below which firing is allowed
	 * @param fire_angle angle within which firing is allowed
	 */
	public BehaviorDogFight(Unit target, float fire_distance2, float fire_angle)
	{
		this.fire_distance2 = fire_distance2;
		this.fire_angle = fire_angle;
		this.target = target;
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
	}

	public Unit getUnit() {
		return unit;
	}

	public void compute(float dt, Point env_data) {
		
		if (unit == null)
			return;
		
		//every interval evade a little
		if ((rand_t += dt) > 4000 && !evade)
		{
			// rand_t passes 4000 and evasion runs until it passes 4500, so roughly 500 of every
			// 4500 units of dt. The turn is pushed away from zero by 0.25 and clamped. For
			// example, 0.1 becomes 0.35, and 0.9 becomes 1.
			evade_angle = (1-(float)Math.random()*2);
			if (evade_angle < 0)
				evade_angle -= 0.25f;
			else
				evade_angle += 0.25f;
			
			if (evade_angle > 1)
				evade_angle = 1;
			else if (evade_angle < -1)
				evade_angle = -1;
			
			evade = true;
		}
		
		//do an evasion manuever
		if (evade) {
			
			unit.lookAt(evade_angle, 0);
			
			// Resetting here restarts the full 4000 wait before the next evasion.
			if (rand_t > 4500) {
				rand_t = 0;
				evade = false;
			}
			
			//quit!!
			return;
		}

		pos = unit.getPosition();
		// Evasion above runs even with no target.
		if (target == null)
			return;
		Point target_pos = target.getPosition();
		float distance2 = pos.distance2(target_pos);
		
		//are we close enough for a dogfight?
		if (distance2 < 25) {
			
			//set a random head offset when close
			if (incoming) {
				// The offset is within ±10 degrees and is chosen once, on first closing within 5
				// units.
				head_offset = (1-(float)Math.random()*2)*10;
			}
			
			incoming = false;
		}
		else if (distance2 > 169) {
			// Hysteresis: the unit turns around under 5 units and heads back in only beyond 13
			// units (squared 169). In between, it keeps its current state.
			incoming = true;
			head_offset = 0;
		}
		
		float dest_angle = -90 + head_offset - (float)Math.atan2(target_pos.z() - pos.z(), target_pos.x() - pos.x())*180/(float)Math.PI;
		
		//trick to turn around, invert angle
		if (!incoming)
			dest_angle = -dest_angle;

		float angle = dest_angle - unit.getAim();
		while (angle < -180) angle += 360;
		while (angle > 180) angle -= 360;
		
		unit.lookAt(angle/180, 0);
		
		if (distance2 < fire_distance2) {
			// The unit fires only on the incoming pass, never while turning away.
			if (angle < fire_angle && angle > -fire_angle && incoming) {
				unit.fire1(true);
			}
			else
				unit.fire1(false);
		}
		else
			unit.fire1(false);
		
		if (incoming)
			unit.move(0, -0.5f);
		else
			unit.move(0, 0);
		
		// Beyond 20 units (squared 400), this move replaces the one set just above.
		if (distance2 > 400)
			unit.move(0, 1);
	}
	
	public void enable(boolean enable) {}
	
	public void init()
	{}
}
