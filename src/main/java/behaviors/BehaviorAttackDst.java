/*
 * Drives a unit toward a move point and attacks on arrival. Each compute first lets a
 * player-attack behavior act when the player is within squared distance 25. Otherwise a
 * point-attack behavior acts when the attack point is that close, and only when neither applies
 * does the mover run; while attacking, the unit is held still. Nothing runs until respawn() sets
 * the flag, since enable() ignores its argument.
 */
package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;

/** Behaves like an old destroyer */
public class BehaviorAttackDst implements Behavior {
	
	private Unit unit;
	private Point pos = new Point();
	private Point target = new Point();
	private boolean enable = false;
	private Point start_position = new Point();
	
	private BehaviorAttackPlayer attack;
	private BehaviorMoveTo mover;
	private BehaviorAttack attack_target;
	private Player player;

	public BehaviorAttackDst(Point start, boolean useTertiary)
	{
		start_position.set(start);
		
		attack = new BehaviorAttackPlayer();

		mover = new BehaviorMoveTo(false);
		mover.setSpeed(0.8f);
		
		attack_target = new BehaviorAttack();
		
		if (useTertiary) {
			attack.useTertiaryWeapon(500);
			attack_target.useTertiaryWeapon(500);
		}
		
		// The player is looked up once here, so the database must already hold it when this
		// behavior is built.
		player = ObjectDatabase.getDB().getPlayer();
	}
	
	/**
	 * Requires attachUnit first; it respawns the unit and puts it back at the start position
	 * stored by the constructor.
	 */
	public void respawn()
	{
		enable = true;
		unit.respawn();
		unit.setPosition(start_position);
	}
	
	public boolean isDestroyed()
	{
		if (unit == null)
			return false;
		
		return unit.isDestroyed();
	}
	
	/** Set speed */
	public void setSpeed(float speed)
	{
		mover.setSpeed(speed);
	}
	
	/** Move to coordinate, and attack a point */
	public void setDestination(Point move, Point attack)
	{
		mover.moveTo(move);
		this.target.set(attack);
		attack_target.attack(this.target);
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
		mover.attachUnit(unit);
		attack.attachUnit(unit);
		attack_target.attachUnit(unit);
	}

	public void compute(float dt, Point env_data) {
		
		if (!enable)
			return;
		
		boolean moving_only = false;
		
		if (unit == null)
			return;
		
		pos = unit.getPosition();

		//attack the player
		Unit player_unit = player.getUnit();
		if (player_unit != null)
		{
			Point player_pos = player_unit.getPosition();
			if (pos.distance2(player_pos) < 25) {
				attack.compute(dt, null);
				moving_only = true;
			}
		}
		
		if (!moving_only) {
			//attack the point
			if (pos.distance2(target) < 25) {
				attack_target.compute(dt, null);
				moving_only = true;
			}
		}
		
		//if we are not attacking, we move to the attack position
		if (!moving_only)
			mover.compute(dt, null);
		else
			unit.move(0, 0);
	}

	public Unit getUnit() {
		return unit;
	}
	
	public void enable(boolean e) {}
	
	public void init()
	{
	}
}
