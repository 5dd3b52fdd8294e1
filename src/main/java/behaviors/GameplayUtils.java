/*
 * Builds enemy units for a level and registers them with the shared ObjectDatabase singleton.
 * Ground units are placed at the position of a named Ref object in that database, and some also
 * take its rotation. The patrolling armor instead follows the path of a named Curve. Guarding
 * variants pair the unit with a guard behavior anchored at the same Ref position, and the aircraft
 * factories attach a fight behavior aimed at the given player unit; each unit is added to the
 * database before its behavior.
 */
package behaviors;

import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

import objects.Curve;
import objects.Ref;

import units.Unit;
import units.UnitArmor;
import units.UnitBeacon;
import units.UnitCop;
import units.UnitMilitary;
import units.UnitNeuron;
import units.UnitRafale;
import units.UnitSuperFrelon;
import units.UnitSwat;
import units.UnitTiger;
import units.UnitVehicle;

public class GameplayUtils {
	
	/**
	 * The name must resolve to a Ref: the cast throws ClassCastException for any other object
	 * type.
	 */
	public static UnitBeacon makeBeacon(GL11 gl, String name)
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
				
		UnitBeacon beacon = new UnitBeacon(gl);
		beacon.setPosition( ((Ref) scene.getNamed(name)).getPosition());
		scene.addObject(beacon, false);
		return beacon;
	}
	
	public static UnitVehicle makeCopCar(GL11 gl, String name)
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		// The five flags differ from makeSwatCar only in which of the first two is true; what each
		// flag selects is decided inside UnitVehicle.
		UnitVehicle unit = new UnitVehicle(gl, true, false, false, false, false);
		unit.setPosition( ((Ref) scene.getNamed(name)).getPosition());
		// Copying the Ref rotation into the heading makes the car face the same way as its marker.
		unit.setHead( ((Ref) scene.getNamed(name)).getRotation());
		scene.addObject(unit, false);
		return unit;
	}

	public static void makeSwatCar(GL11 gl, String name) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitVehicle unit = new UnitVehicle(gl, false, true, false, false, false);
		unit.setPosition( ((Ref) scene.getNamed(name)).getPosition());
		unit.setHead( ((Ref) scene.getNamed(name)).getRotation());
		scene.addObject(unit, false);
	}

	public static void makeGuardingCop(GL11 gl, String name) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitCop unit = new UnitCop(gl, false);
		unit.setPosition( ((Ref) scene.getNamed(name)).getPosition());
		scene.addObject(unit, false);

		// The guard anchor is read from the same Ref as the spawn point, so the cop starts already
		// standing at its post.
		BehaviorGuardFixed guard = new BehaviorGuardFixed(false);
		guard.setGuardPosition( ((Ref) scene.getNamed(name)).getPosition());
		guard.attachUnit(unit);
		scene.addBehavior(guard);
	}

	public static void makeGuardingSwat(GL11 gl, String name) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();

		UnitSwat unit = new UnitSwat(gl, false);
		unit.setPosition( ((Ref) scene.getNamed(name)).getPosition());
		scene.addObject(unit, false);

		BehaviorGuardFixed guard = new BehaviorGuardFixed(false);
		guard.setGuardPosition( ((Ref) scene.getNamed(name)).getPosition());
		guard.attachUnit(unit);
		scene.addBehavior(guard);
	}

	public static void makeGuardingMilitary(GL11 gl, String name, boolean has_motor) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		// has_motor passes straight to UnitMilitary; unlike makeBarricadedMilitary, which
		// otherwise builds the same unit and guard, this one also takes the Ref rotation.
		UnitMilitary unit = new UnitMilitary(gl, has_motor, false, true);
		unit.setPosition( ((Ref) scene.getNamed(name)).getPosition());
		unit.setHead( ((Ref) scene.getNamed(name)).getRotation());
		scene.addObject(unit, false);

		BehaviorGuardFixed guard = new BehaviorGuardFixed(false);
		guard.setGuardPosition( ((Ref) scene.getNamed(name)).getPosition());
		guard.attachUnit(unit);
		scene.addBehavior(guard);
	}

	public static void makeGuardingArmor(GL11 gl, String name) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitArmor unit = new UnitArmor(gl, false, true, false);
		unit.setPosition( ((Ref) scene.getNamed(name)).getPosition());
		scene.addObject(unit, false);

		// Unlike the other guarding factories, this uses BehaviorGuard with true rather than
		// BehaviorGuardFixed with false.
		BehaviorGuard guard = new BehaviorGuard(true);
		guard.setGuardPosition( ((Ref) scene.getNamed(name)).getPosition());
		guard.attachUnit(unit);
		scene.addBehavior(guard);
	}

	/**
	 * l is the starting heading; no Ref position is applied here, so placement comes only from the
	 * patrol on the named Curve.
	 */
	public static UnitArmor makePatrollingArmor(GL11 gl, String name, float l) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitArmor unit = new UnitArmor(gl, false, true, false);
		scene.addObject(unit, false);

		BehaviorPatrol patrol = new BehaviorPatrol(false, false);
		patrol.setPath( ((Curve) scene.getNamed(name)).getPath());
		patrol.attachUnit(unit);
		// The heading is set after attaching the unit and before init, so init runs on a unit
		// already turned to l.
		unit.setHead(l);
		patrol.init();
		
		scene.addBehavior(patrol);
		return unit;
	}

	public static void makeBarricadedMilitary(GL11 gl, String name, boolean has_motor) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitMilitary unit = new UnitMilitary(gl, has_motor, false, true);
		unit.setPosition( ((Ref) scene.getNamed(name)).getPosition());
		scene.addObject(unit, false);

		BehaviorGuardFixed guard = new BehaviorGuardFixed(false);
		guard.setGuardPosition( ((Ref) scene.getNamed(name)).getPosition());
		guard.attachUnit(unit);
		scene.addBehavior(guard);
	}

	public static UnitRafale makeRafale(GL11 gl, Unit player) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitRafale unit = new UnitRafale(gl, false, false, false);
		scene.addObject(unit, false);

		// Rafale and Neuron get the same dogfight parameters, 81 and 10, both aimed at the given
		// player unit.
		BehaviorDogFight dogfight = new BehaviorDogFight(player, 81.0f, 10.0f);
		dogfight.attachUnit(unit);
		scene.addBehavior(dogfight);
		return unit;
	}

	public static UnitTiger makeTiger(GL11 gl, Unit player) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitTiger unit = new UnitTiger(gl, false);
		scene.addObject(unit, false);

		// Tiger and SuperFrelon both get a heli fight against the player, with null as the second
		// argument.
		BehaviorHeliFight helifight = new BehaviorHeliFight(player, null);
		helifight.attachUnit(unit);
		scene.addBehavior(helifight);
		return unit;
	}

	public static UnitNeuron makeNeuron(GL11 gl, Unit player) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitNeuron unit = new UnitNeuron(gl, false);
		scene.addObject(unit, false);

		BehaviorDogFight dogfight = new BehaviorDogFight(player, 81.0f, 10.0f);
		dogfight.attachUnit(unit);
		scene.addBehavior(dogfight);
		
		return unit;
	}

	public static UnitSuperFrelon makeSuperFrelon(GL11 gl, Unit player) 
	{
		ObjectDatabase scene = ObjectDatabase.getDB();
		
		UnitSuperFrelon unit = new UnitSuperFrelon(gl, false);
		scene.addObject(unit, false);

		BehaviorHeliFight helifight = new BehaviorHeliFight(player, null);
		helifight.attachUnit(unit);
		scene.addBehavior(helifight);
		
		return unit;
	}
}
