/*
 * Scripted encounter: a trigger found by name starts a vehicle along a named curve, and when the
 * vehicle's behavior reports its target reached, four swat units are added to the object database
 * and spawned from the vehicle. The constructor builds every unit and registers every behavior,
 * with the vehicle's behavior disabled until the trigger is active; compute is then called each
 * frame. Each swat guards a fixed position read from a named reference object.
 */
package behaviors;

import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

import objects.Curve;
import objects.Ref;
import objects.Trigger;

import units.UnitSwat;
import units.UnitVehicle;

//
// In this gameplay, a car arrives with 4 swat in it. The 
// swat then guard their fixed positions.
//
public class GameplayRushingCarSwat {
	private ObjectDatabase db;
	
	private Trigger trigger;

	private UnitVehicle copcar;
	private BehaviorFollowPath copcar_behavior;

	private UnitSwat cop1;
	private BehaviorGuardFixed cop1_behavior;
	private UnitSwat cop2;
	private BehaviorGuardFixed cop2_behavior;
	private UnitSwat cop3;
	private BehaviorGuardFixed cop3_behavior;
	private UnitSwat cop4;
	private BehaviorGuardFixed cop4_behavior;

	public GameplayRushingCarSwat(GL11 gl,String start,String path,String cop1,String cop2,String cop3,String cop4,float start_head) {
		this.db = ObjectDatabase.getDB();

		// Find an object named start
		trigger = (Trigger)db.getNamed(start);

		// Create a new unit
		copcar = new UnitVehicle(gl,false,true,false,false,false);
		copcar.setHead(start_head);
		copcar_behavior = new BehaviorFollowPath(false);
		copcar_behavior.attachUnit(copcar);
		Curve c = (Curve)db.getNamed(path);
		copcar_behavior.setPath(c.getPath());
		copcar_behavior.setSpeed(1.0f);
		copcar_behavior.init();
		db.addObject(copcar,false);
		db.addBehavior(copcar_behavior);
		// Registered but disabled, so the car does not move until compute sees the trigger active.
		copcar_behavior.enable(false);

		// Setup cops
		this.cop1 = new UnitSwat(gl,false);
		this.cop1_behavior = new BehaviorGuardFixed(false);
		this.cop1_behavior.attachUnit(this.cop1);
		// The guard position comes from this named reference object, not from where the vehicle
		// spawns the unit later.
		Ref r1 = (Ref)db.getNamed(cop1);
		this.cop1_behavior.setGuardPosition(r1.getPosition());
		db.addBehavior(this.cop1_behavior);
		// The behavior is registered now, but the unit object itself is only added to the database
		// on arrival in compute.
		this.cop1_behavior.init();

		this.cop2 = new UnitSwat(gl,false);
		this.cop2_behavior = new BehaviorGuardFixed(false);
		this.cop2_behavior.attachUnit(this.cop2);
		Ref r2 = (Ref)db.getNamed(cop2);
		this.cop2_behavior.setGuardPosition(r2.getPosition());
		db.addBehavior(this.cop2_behavior);
		this.cop2_behavior.init();

		this.cop3 = new UnitSwat(gl,false);
		this.cop3_behavior = new BehaviorGuardFixed(false);
		this.cop3_behavior.attachUnit(this.cop3);
		Ref r3 = (Ref)db.getNamed(cop3);
		this.cop3_behavior.setGuardPosition(r3.getPosition());
		db.addBehavior(this.cop3_behavior);
		this.cop3_behavior.init();

		this.cop4 = new UnitSwat(gl,false);
		this.cop4_behavior = new BehaviorGuardFixed(false);
		this.cop4_behavior.attachUnit(this.cop4);
		Ref r4 = (Ref)db.getNamed(cop4);
		this.cop4_behavior.setGuardPosition(r4.getPosition());
		db.addBehavior(this.cop4_behavior);
		this.cop4_behavior.init();

	}

	public boolean isDestroyed() {
		// True only when the vehicle and all four swat are destroyed; one survivor keeps it false.
		return copcar.isDestroyed() && cop1.isDestroyed() && cop2.isDestroyed() && cop3.isDestroyed() && cop4.isDestroyed();
	}
	
	public void compute(float dt) {
		// Make sure the cop car goes if gameplay start
		//
		if(trigger.isActive()) {
			copcar_behavior.enable(true);		
			// The trigger is disabled right after it starts the car.
			trigger.enable(false);
		}

		// When the cop car arrives, make cop come instead
		if(copcar_behavior.targetReached()) {
			db.addObject(cop1,false);
			copcar_behavior.enable(false);
			// Each swat gets its own index, 0 through 3, as the second spawn argument.
			copcar.spawn(cop1,0);

			db.addObject(cop2,false);
			copcar.spawn(cop2,1);
			
			db.addObject(cop3,false);
			copcar.spawn(cop3,2);
			
			db.addObject(cop4,false);
			copcar.spawn(cop4,3);
		}
 	}
}
