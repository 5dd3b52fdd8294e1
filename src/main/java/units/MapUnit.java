/*
 * Reads one placed-unit record, builds the unit and its behavior from prefix-matched type strings,
 * and registers both with the ObjectDatabase. Mine and beacon records are added directly and
 * return early, leaving unit and behavior null. A non-empty trigger name makes the behavior start
 * disabled; init() then registers this object with the MapTrigger of that name, and trigger()
 * enables the behavior. init needs that MapTrigger to already be in the database under the name.
 */
package units;

import behaviors.Behavior;
import behaviors.BehaviorAttackTargetOrPlayer;
import behaviors.BehaviorGuard;
import behaviors.BehaviorGuardFixed;
import behaviors.BehaviorHeavyWalker;
import behaviors.BehaviorMover;
import behaviors.BehaviorPunisher;
import behaviors.BehaviorTrackPlayer;
import behaviors.BehaviorWalker;

import gameengine.Named;
import gameengine.ObjectDatabase;
import gameengine.ObjectInitable;
import gameengine.ObjectLoadable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class MapUnit implements ObjectLoadable, Named, ObjectInitable, MapTriggerable
{
	private UnitBeacon beacon;
	private Behavior behavior;
	private String name;
	private String trigger;
	private Unit unit;
	
	public Unit getUnit() {
		return unit;
	}

	public UnitBeacon getUnitBeacon() {
		return beacon;
	}
	
	public Behavior getBehavior() {
		return behavior;
	}
	
	/**
	 * Only records that built a unit can use this; for mine and beacon records, unit stays null.
	 */
	public void respawn()
	{
		getUnit().respawn();
	}

	public boolean isDestroyed()
	{
		return getUnit().isDestroyed();
	}
	
	@Override
	public void load(MermaidStream ms, GL11 gl, String folder, String name)
	{
		this.name = ms.readString();
		Matrix m = new Matrix();
		ms.readMatrix(m);
		Point pos = new Point();
		// Only the translation is taken from the matrix; the heading comes from its own field
		// next.
		m.extractTranslation(pos);
		float head = ms.readFloat();
		String type = ms.readString();
		String behaviorType = ms.readString();
		// Every field (name, matrix, heading, type, behavior type, trigger) is read before any
		// branch, so the stream stays aligned even when the mine or beacon branch returns early.
		trigger = ms.readString();
		// b is passed to each unit constructor; pathfinder reaches only the firetruck constructor.
		boolean b = false;
		boolean pathfinder = true;
		
		ObjectDatabase db = ObjectDatabase.getDB();
		if (type.startsWith("mine"))
		{
			UnitMine mine = new UnitMine(gl);
			mine.setPosition(pos);
			db.addObject(mine, false);
			return;
		}
		if (type.startsWith("beacon"))
		{
			beacon = new UnitBeacon(gl);
			beacon.setPosition(pos);
			db.addObject(beacon, false);
			return;
		}
		// Behavior types match by prefix; any unrecognized string falls back to BehaviorGuardFixed
		// with b set to true.
		if (behaviorType.startsWith("guard"))
		{
			behavior = new BehaviorGuard(false);
			b = false;
			pathfinder = true;
		}
		else if (behaviorType.startsWith("walker"))
		{
			behavior = new BehaviorWalker(false);
			b = true;
			pathfinder = true;
		}
		else if (behaviorType.startsWith("mover"))
		{
			behavior = new BehaviorMover(false);
			b = false;
			pathfinder = true;
		}
		else if (behaviorType.startsWith("heavywalker"))
		{
			behavior = new BehaviorHeavyWalker(false);
			b = true;
			pathfinder = true;
		}
		else if (behaviorType.startsWith("punisher"))
		{
			behavior = new BehaviorPunisher(false);
			b = true;
			pathfinder = true;
		}
		else if (behaviorType.startsWith("trackplayer"))
		{
			behavior = new BehaviorTrackPlayer();
			b = false;
			pathfinder = true;
		}
		else if (behaviorType.startsWith("defend"))
		{
			behavior = new BehaviorAttackTargetOrPlayer();
			b = true;
			pathfinder = true;
		}
		else if (behaviorType.startsWith("fixed"))
		{
			behavior = new BehaviorGuardFixed(false);
			b = true;
			pathfinder = true;
		}
		else if (behaviorType.startsWith("none"))
		{
			// With no behavior, the unit is given a fixed state further down instead of being
			// attached to an AI.
			behavior = null;
			b = true;
			pathfinder = false;
		}
		else
		{
			behavior = new BehaviorGuardFixed(false);
			b = true;
			pathfinder = true;
		}
		
		// Tests run in order, so longer prefixes must come first: "copcar" is checked before "cop"
		// because "copcar".startsWith("cop") is true, and likewise "swatcar" before "swat".
		// Unknown types become UnitArmor.
		if (type.startsWith("tank"))
		{
			unit = new UnitTank(gl, b, true);
		}
		else if (type.startsWith("trooper"))
		{
			unit = new UnitTrooper(gl, b, true);
		}
		else if (type.startsWith("military"))
		{
			unit = new UnitMilitary(gl, false, b, true);
		}
		else if (type.startsWith("bazooka"))
		{
			unit = new UnitMilitary(gl, true, b, true);
		}
		else if (type.startsWith("trooper"))
		{
			unit = new UnitTrooper(gl, b, true);
		}
		else if (type.startsWith("copcar"))
		{
			unit = new UnitVehicle(gl, true, false, false, b, false);
		}
		else if (type.startsWith("swatcar"))
		{
			unit = new UnitVehicle(gl, false, true, false, b, false);
		}
		else if (type.startsWith("cop"))
		{
			unit = new UnitCop(gl, b);
		}
		else if (type.startsWith("police"))
		{
			unit = new UnitVehicle(gl, true, false, false, b, false);
		}
		else if (type.startsWith("swat"))
		{
			unit = new UnitSwat(gl, b);
		}
		else if (type.startsWith("walker"))
		{
			unit = new UnitWalker(gl, b, true, false);
		}
		else if (type.startsWith("heavywalker"))
		{
			unit = new UnitHeavyWalker(gl, b, true, false);
		}
		else if (type.startsWith("punisher"))
		{
			unit = new UnitPunisher(gl, b, false);
		}
		else if (type.startsWith("watertruck"))
		{
			unit = new UnitWaterTruck(gl, b);
		}
		else if (type.startsWith("firetruck"))
		{
			unit = new UnitFireTruck(gl, b, pathfinder);
		}
		else if (type.startsWith("ambulance"))
		{
			unit = new UnitVehicle(gl, false, false, true, b, false);
		}
		else if (type.startsWith("superfrelon"))
		{
			unit = new UnitSuperFrelon(gl, true);
		}
		else if (type.startsWith("dropship"))
		{
			unit = new UnitDropship(gl, true, false);
		}
		else if (type.startsWith("interdictor"))
		{
			unit = new UnitInterdictor(gl, b, true);
		}
		else
		{
			unit = new UnitArmor(gl, b, true, false);
		}
		unit.setPosition(pos);
		unit.setHead(head);
		
		// The behavior is attached to the unit and initialized before both are registered.
		if (behavior != null)
		{
			behavior.attachUnit(unit);
			behavior.init();
			db.addBehavior(behavior);
		}
		else
		{
			unit.setState(true, false, false, false, false);
		}
		
		db.addObject(unit, false);
		
		// An empty trigger means the unit is active at once; otherwise its behavior stays off
		// until trigger() runs.
		if (!trigger.equals("") && behavior != null)
		{
			behavior.enable(false);
		}
	}

	public String getName()
	{
		return name;
	}
	
	@Override
	public void init()
	{
		// The named object is cast to MapTrigger, so the name must refer to one.
		if (!trigger.equals(""))
			((MapTrigger) ObjectDatabase.getDB().getNamed(trigger)).add(this);
	}
	
	@Override
	public void trigger()
	{
		// Behavior is null for "none", mine and beacon records, so trigger does nothing for them.
		if (behavior != null)
			behavior.enable(true);
	}
}
