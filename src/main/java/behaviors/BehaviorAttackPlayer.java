/*
 * Aims the attached unit at the player, which is fetched from the database at construction. It
 * fires while the player is within distance 7 and the aim error is under 15 degrees. A secondary
 * interval, when set, drives a timed weapon cycle and overrides the tertiary one; otherwise a
 * tertiary interval drives the same cycle, and with neither the primary fires continuously.
 */
package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;

/** Attack the player when in range */
public class BehaviorAttackPlayer implements Behavior {
	
	private Unit unit;
	private Point pos;
	private float secondary = 0;
	private float secondary_t = 0;
	private float tertiary = 0;
	private float tertiary_t = 0;
	
	private Player player;

	/** Constructor */
	public BehaviorAttackPlayer()
	{
		unit = null;
		player = ObjectDatabase.getDB().getPlayer();
	}
	
	/** Allow use of secondary weapon */
	public void useSecondaryWeapon(float interval)
	{
		secondary = interval;
	}
	
	/** Allow use of the tertiary weapon */
	public void useTertiaryWeapon(float interval)
	{
		tertiary = interval;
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
		
		pos = unit.getPosition();

		//always attack the player
		Unit player_unit = player.getUnit();
		if (player_unit != null)
		{
			Point player_pos = player_unit.getPosition();
			float distance = pos.distance(player_pos);
			if (distance > 7) {
				unit.fire1(false);
				unit.fire3(false);
				return;
			}
			float angle = -90 - (float)Math.atan2(player_pos.z() - pos.z(), player_pos.x() - pos.x())*180/(float)Math.PI - unit.getAim();
			while (angle < -180) angle += 360;
			while (angle > 180) angle -= 360;
			
			// The second lookAt argument tilts by distance: at distance 0 it is about 0.64, at 4.5
			// it is 0, and at 7 it is about -0.36.
			unit.lookAt(angle/180, (4.5f - distance)/7);
			
			if (angle < 15 && angle > -15) {
				// With secondary interval 500, the timer from 0 to 500 holds fire, 500 to 1000
				// fires the secondary weapon, and 1000 to 1500 holds. The primary then fires until
				// the timer exceeds 3000 and wraps.
				if (secondary > 0 && secondary_t < secondary) {
					unit.fire1(false);
					unit.fire2(false);
				}
				else if (secondary > 0 && secondary_t < secondary*2) {
					unit.fire2(true);
				}
				else if (secondary > 0 && secondary_t < secondary*3) {
					unit.fire1(false);
					unit.fire2(false);
				}
				else if (secondary > 0) {
					unit.fire1(true);
				}
				
				if (secondary > 0) {
					if ((secondary_t += dt) > 3000)
						secondary_t = 0;
				}
				else if (tertiary > 0 && tertiary_t < tertiary) {
					unit.fire1(false);
					unit.fire3(false);
				}
				else if (tertiary > 0 && tertiary_t < tertiary*2) {
					unit.fire3(true);
				}
				else if (tertiary > 0 && tertiary_t < tertiary*3) {
					unit.fire1(false);
					unit.fire3(false);
				}
				else {
					unit.fire1(true);
				}
				
				//the tertiary weapon is only cycled when no secondary weapon is in use
				if (secondary <= 0 && tertiary > 0) {
					if ((tertiary_t += dt) > 3000)
						tertiary_t = 0;
				}
			}
			else {
				// Turning out of the cone releases every weapon, including the secondary one.
				unit.fire1(false);
				unit.fire2(false);
				unit.fire3(false);
			}
		}
		
	}
	
	public void enable(boolean e) {}
	
	public void init(){}
}
