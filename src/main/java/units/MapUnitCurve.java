/*
 * Loads a unit that follows a path: reads a named Curve, picks a unit class by type prefix, and
 * wraps the curve's path in a patrol, assault or attack-move behavior. After load, the behavior is
 * never null. As in MapUnit, a non-empty trigger disables the behavior until the named MapTrigger
 * calls trigger(), and init() performs that registration.
 */
package units;

import behaviors.Behavior;
import behaviors.BehaviorAssaultPath;
import behaviors.BehaviorAttackMove;
import behaviors.BehaviorPatrol;

import gameengine.Named;
import gameengine.ObjectDatabase;
import gameengine.ObjectInitable;
import gameengine.ObjectLoadable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;

import objects.Curve;

public class MapUnitCurve implements ObjectLoadable, ObjectInitable, MapTriggerable, Named
{
	private Behavior behavior;
	private Curve curve;
	private String name;
	private String trigger;
	private Unit unit;

	public String getName()
	{
		return name;
	}
	
	public Unit getUnit() {
		return unit;
	}

	public Behavior getBehavior() {
		return behavior;
	}
	
	public boolean isDestroyed()
	{
		return getUnit().isDestroyed();
	}
	
	public void respawn()
	{
		getUnit().respawn();
		// The behavior is initialized again after the unit respawns, so it is set up for the fresh
		// unit.
		getBehavior().init();
	}

	@Override
	public void load(MermaidStream ms, GL11 gl, String folder, String name)
	{
		this.name = ms.readString();
		curve = new Curve();
		// The curve's data sits between the name and the type fields in the stream, so Curve.load
		// must consume exactly its own bytes.
		curve.load(ms, gl, folder, "curve");
		String type = ms.readString();
		String behaviorType = ms.readString();
		trigger = ms.readString();
		ObjectDatabase db = ObjectDatabase.getDB();
		
		unit = null;
		// Unknown type prefixes fall back to UnitArmor.
		if (type.startsWith("tank"))
		{
			unit = new UnitTank(gl, false, false);
		}
		else if (type.startsWith("military"))
		{
			unit = new UnitMilitary(gl, false, false, false);
		}
		else if (type.startsWith("bazooka"))
		{
			unit = new UnitMilitary(gl, true, false, false);
		}
		else if (type.startsWith("punisher"))
		{
			unit = new UnitPunisher(gl, false, false);
		}
		else if (type.startsWith("walker"))
		{
			unit = new UnitWalker(gl, false, false, false);
		}
		else if (type.startsWith("heavywalker"))
		{
			unit = new UnitHeavyWalker(gl, false, false, false);
		}
		else if (type.startsWith("interdictor"))
		{
			unit = new UnitInterdictor(gl, false, false);
		}
		else
		{
			unit = new UnitArmor(gl, false, true, false);
		}
		
		if (behaviorType.startsWith("patrol"))
		{
			BehaviorPatrol bp = new BehaviorPatrol(false, false);
			bp.setPath(curve.getPath());
			behavior = bp;
		}
		else if (behaviorType.startsWith("punisher"))
		{
			// The "punisher" path behavior is a BehaviorPatrol with its second flag set to true.
			BehaviorPatrol bp = new BehaviorPatrol(false, true);
			bp.setPath(curve.getPath());
			behavior = bp;
		}
		else if (behaviorType.startsWith("assault"))
		{
			BehaviorAssaultPath bp = new BehaviorAssaultPath(false);
			bp.setPath(curve.getPath());
			behavior = bp;
		}
		else
		{
			// Any behavior string not matched above becomes an attack-move along the curve.
			BehaviorAttackMove bp = new BehaviorAttackMove(false);
			bp.setPath(curve.getPath());
			behavior = bp;
		}
		// The behavior is attached, initialized and registered before the unit is added to the
		// database.
		behavior.attachUnit(unit);
		behavior.init();
		db.addBehavior(behavior);
		db.addObject(unit, false);
		
		if (!trigger.equals(""))
		{
			behavior.enable(false);
		}
	}
	
	public void init()
	{
		// The named object is cast to MapTrigger, so the trigger name must refer to one.
		if (!trigger.equals(""))
			((MapTrigger) ObjectDatabase.getDB().getNamed(trigger)).add(this);
	}
	
	public void trigger()
	{
		behavior.enable(true);
	}
}
