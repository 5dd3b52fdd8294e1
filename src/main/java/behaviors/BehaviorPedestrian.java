package behaviors;

import mermaid.types.Point;

import units.Unit;
import units.UnitPedestrian;

//
// A pedestrian keeps walking back and forth between two points.
// When the player comes close it panics and keeps running to random
// destinations inside its panic area.
//
public class BehaviorPedestrian implements Behavior {
	/**
	 * Only the constructor's forward parameter picks the first target. The constructor sets this
	 * field to the opposite of that parameter, so the next leg goes to the other point.
	 */
	private boolean forward = true;
	private BehaviorMoveTo mover = new BehaviorMoveTo(false);
	private Unit unit = null;
	private boolean panic_check = false; // does the behavior panic ?
	private boolean panic = false;       // is the behavior panicing now ?
	private Point dest = new Point();    // destination
	private Player player;               // for distance check

	private Point p1,p2;	     // The 2 points between which the pedestrian just walks back and forth

	private float panic_x, panic_z;	// Panic area origin
	private float panic_sx, panic_sz; // Panic area extent

	public BehaviorPedestrian(UnitPedestrian unit,
				  Point p1,Point p2,
				  boolean forward,
				  Point p_start,
				  Player player,
				  float panic_x, float panic_sx,
				  float panic_z, float panic_sz
		) {
		this.player = player;
		this.unit = unit;
		this.p1 = p1;
		this.p2 = p2;
		this.forward = !forward;
		this.panic_x = panic_x;
		this.panic_z = panic_z;
		this.panic_sx = panic_sx;
		this.panic_sz = panic_sz;
		mover.attachUnit(unit);
		this.unit.setPosition(p_start);
		// forward true sends the pedestrian to p1 first, false sends it to p2.
		if(forward)
			mover.moveTo(p1);
		else
			mover.moveTo(p2);
	}

	public void init() {
	}

	public void setPanic(boolean check) {
		panic_check = check;
	}

	private void computePanicDestination() {
		// Each axis is drawn uniformly from origin to origin plus extent, with y fixed at 0. For
		// example, panic_x 10 and panic_sx 4 give an x between 10 and 14.
		float x = panic_x + panic_sx*(float)Math.random();
		float z = panic_z + panic_sz*(float)Math.random();

		dest.set(x,0,z);
		mover.moveTo(dest);
	}

	public void compute(float dt,Point v) {

		// The mover is stepped before the checks, so destinationReached below sees this frame's
		// movement.
		mover.compute(dt,null);

		// Once in panic mode, we keep moving around under new
		// destinations.
		//
		if(panic_check && !panic) {
			// Detect panic
			//
			if(player.distance2(getUnit().getPosition())<16.0f) {
				// Nothing here ever resets panic, so the pedestrian never goes back to walking
				// between p1 and p2.
				panic = true;
				mover.setSpeed(0.8f); // run away faster
				computePanicDestination();
			}
		}

		if(panic) {
			// Are we done with our precedent destination ?
			//
			if(mover.destinationReached()) {
				computePanicDestination();
			}
		} else {
			// Simply walk back and forth forever
			//
			if(mover.destinationReached()) {
				if(forward) {
					mover.moveTo(p1);
					forward = false;
				} else {
					mover.moveTo(p2);
					forward = true;
				}
			}
		}
	}

	public void attachUnit(Unit unit) {
	}

	public Unit getUnit() {
		return unit;
	}
	
	public void enable(boolean on) {
		//TODO
	}
	

}
