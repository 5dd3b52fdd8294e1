package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;

/** Fire at the player while it is within range */
public class BehaviorAttackMothership implements Behavior {
	
	private Unit unit;
	private Point pos;
	private Player player;
	
	

	public BehaviorAttackMothership()
	{
		unit = null;
		player = ObjectDatabase.getDB().getPlayer();
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
	}

	public void compute(float dt, Point env_data) {
		
		if (unit == null)
			return;
		
		
		pos = unit.getPosition();

		//attack the player
		Unit player_unit = player.getUnit();
		// Without a player unit, the firing state is left as it was.
		if (player_unit != null)
		{
			Point player_pos = player_unit.getPosition();
			// 225 is 15 squared, so guns fire only while the player is within 15 units.
			if (pos.distance2(player_pos) > 225) {
				//kill guns if away
				unit.fire1(false);
				return;
			}
			
			//always fire
			unit.fire1(true);
		}
		
	}

	public Unit getUnit() {
		return unit;
	}
	
	public void enable(boolean e) {}
	public void init() {}
}
