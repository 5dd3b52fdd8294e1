package behaviors;

import mermaid.types.Path;
import mermaid.types.Point;

import units.Unit;

/** Follow a path and attack a target unit when in proximity */
public class BehaviorAssaultPath implements Behavior {
	
	private Unit unit;
	private float check_t = 0;
	private boolean patrolling = true;
	private boolean enable = true;
	private Unit target = null;
	
	private BehaviorFollowPath follow_path;
	private BehaviorAttackTarget attack;

	/** @param looping set to true if the path should be repeated once finishing
	 */
	public BehaviorAssaultPath(boolean looping)
	{
		follow_path = new BehaviorFollowPath(looping);
		attack = new BehaviorAttackTarget();
	}
	
	/** Sets the target for this assault path 
	 * @param target a unit to target
	 */
	public void setTarget(Unit target)
	{
		this.target = target;
		attack.setTarget(target);
	}
	
	/** Returns the target of this assault path 
	 * @return unit target of this assault
	 */
	public Unit getTarget()
	{
		return target;
	}
	
	/** Allow use of tertiary weapon */
	public void useTertiaryWeapon(float time)
	{
		attack.useTertiaryWeapon(time);
	}
	
	/** Activates this behavior
	 * @param enable set to true to allow this behavior to run
	 */
	public void enable(boolean enable)
	{
		this.enable = enable;
	}
	
	/** Set the path for this unit to follow 
	 * @param path A collection of points describing a path to follow
	 */
	public void setPath(Path path)
	{
		follow_path.setPath(path);
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
		follow_path.attachUnit(unit);
		attack.attachUnit(unit);
	}

	public void compute(float dt, Point env_data) {
		
		if (!enable)
			return;

		if (check_t > 0)
			check_t -= dt;
		else
		{	
			// Proximity to the target is re-checked only when this countdown runs out, about every
			// 100 units of dt. Between checks, the last patrol or attack decision is kept.
			check_t = 100;
			patrolling = true;
			// Each check first assumes patrolling and releases the primary and tertiary weapons, so
			// a unit that switches back to the path does not keep firing.
			unit.fire1(false);
			unit.fire3(false);
			if (target != null)
			{						
				//let go of the target if it is destroyed
				if (target.isDestroyed())
				{
					target = null;
					attack.setTarget(null);
					// Once a destroyed target is dropped, neither sub-behavior runs this step.
					// From then on the unit only patrols.
					return;
				}
				//otherwise, are we close to it?
				else
				{
					Point player_pos = target.getPosition();
					// The comparison uses squared distance, so 25 means within 5 units of the
					// target.
					if (player_pos.distance2(unit.getPosition()) < 25) {
						//stop moving
						unit.move(0,0);
						unit.lookAt(0, 0);
						patrolling = false;
					}
					else
					{
						patrolling = true;
					}
				}
			}
		}
		
		//patrol if the target is away or doesn't exist, otherwise attack the target
		if (patrolling)
			follow_path.compute(dt, null);
		else
			attack.compute(dt, null);
	}

	public Unit getUnit() {
		return unit;
	}
	
	public void init()
	{
		follow_path.init();
		// Only the path and the patrol flag are reset; the target and the check countdown keep
		// their values.
		patrolling = true;
	}
}
