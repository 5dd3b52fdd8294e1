package behaviors;

import gameengine.ObjectDatabase;

import javax.microedition.khronos.opengles.GL11;

import objects.Curve;
import objects.Trigger;

import units.UnitCop;
import units.UnitVehicle;

//
// In this gameplay, a car arrives with a cop in it. The 
// cop is spawned when the car reaches the end of its path.
// Then the car stops while the cop guards.
//
public class GameplayRushingCarCop {
	private ObjectDatabase db;
	private int respawn_pos;
	
	private Trigger trigger;

	private UnitVehicle copcar;
	private BehaviorFollowPath copcar_behavior;

	private UnitCop cop;
	private BehaviorGuard cop_behavior;

	/**
	 * start names a Trigger and path names a Curve in the database. respawn_pos is the spawn slot
	 * used when the cop leaves the car.
	 */
	public GameplayRushingCarCop(GL11 gl,String start,String path,float start_head,int respawn_pos) {
		this.db = ObjectDatabase.getDB();
		this.respawn_pos = respawn_pos;

		// Find an object named start
		trigger = (Trigger)db.getNamed(start);

		// Create a new unit
		copcar = new UnitVehicle(gl,true,false,false,false,false);
		copcar.setHead(start_head);
		copcar_behavior = new BehaviorFollowPath(false);
		copcar_behavior.attachUnit(copcar);
		Curve c = (Curve)db.getNamed(path);
		copcar_behavior.setPath(c.getPath());
		copcar_behavior.setSpeed(1.0f);
		copcar_behavior.init();
		db.addObject(copcar,false);
		db.addBehavior(copcar_behavior);
		// The car is registered but stays idle until the trigger fires.
		copcar_behavior.enable(false);

		cop = new UnitCop(gl,false);
		cop_behavior = new BehaviorGuard(false);
		cop_behavior.attachUnit(cop);
		// The cop's behavior is registered now. The cop unit itself joins the database only when
		// the car arrives.
		db.addBehavior(cop_behavior);
		cop_behavior.enable(false);
		cop_behavior.init();
	}

	public boolean isDestroyed() {
		return copcar.isDestroyed();
	}
	
	public void compute(float dt) {
		// Make sure the cop car goes if gameplay start
		//
		if(trigger.isActive()) {
			copcar_behavior.enable(true);		
			// Disabling the trigger makes the car start only once.
			trigger.enable(false);
		}

		// When the cop car arrives, make cop come instead
		if(copcar_behavior.targetReached()) {
			// The cop is added before spawn places it. The guard position is read after spawn, so
			// that it uses the spawned location.
			db.addObject(cop,false);
			copcar_behavior.enable(false);
			copcar.spawn(cop,respawn_pos);
			cop_behavior.setGuardPosition(cop.getPosition());
			cop_behavior.enable(true);
		}
 	}
}
