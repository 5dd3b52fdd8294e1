package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Path;
import mermaid.types.Point;

import units.Unit;

/** Follow a path and attack the player when in proximity */
public class BehaviorAttackMove implements Behavior {
	
	private Unit unit;
	private float check_t = 0;
	private boolean patrolling = true;
	private boolean enable = true;
	private ObjectDatabase db = ObjectDatabase.getDB();
	
	private BehaviorFollowPath follow_path;
	private BehaviorAttackPlayer attack;

	/** @param looping set to true if the path should be repeated once finishing
	 */
	public BehaviorAttackMove(boolean looping)
	{
		follow_path = new BehaviorFollowPath(looping);
		attack = new BehaviorAttackPlayer();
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
			// The player's distance is sampled only every 100 units of dt; the previous choice
			// holds in between.
			check_t = 100;
			Player player = db.getPlayer();
			Unit player_unit = player.getUnit();
			// If the player has no unit, patrolling keeps its last value rather than resetting.
			if (player_unit != null) 
			{						
				//are we close to the player?
				float dst = player_unit.getPosition().distance2(unit.getPosition());
				// 42.25 is 6.5 squared, so the unit stops and attacks within 6.5 units.
				if (dst < 42.25f) {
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
		
		//patrol if player is away or doesn't exist, otherwise attack the player's position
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
		// The check countdown is not reset, so the first decision after init may wait up to 100
		// units of dt.
		follow_path.init();
		patrolling = true;
	}
}
