package behaviors;

import mermaid.types.Const;
import mermaid.types.Path;
import mermaid.types.PathPosition;
import mermaid.types.Point;

import units.Unit;

//
// Basically the object moves around following a path.
// It has following properties.
// - Once enabled, it calls compute every frame, and moves around using
//   destination points derived from the path.
// - When it reaches the end of the path, or gets far from the player,
//   it puts itself back into the traffic manager.
// - It is possible to disable it.
//
public class BehaviorTraffic implements Behavior {

	protected Unit unit = null;

	protected Path path = null;
	private PathPosition pp = new PathPosition();
	private BehaviorMoveTo mover = new BehaviorMoveTo(true);
	protected boolean enable = false;
	/**
	 * Starting above 100 makes the first enabled compute do a full update at once.
	 */
	private float time = 10000;

	// Interface to the traffic manager
	//
	private TrafficManager tm;
    protected Player player;
	
	public BehaviorTraffic(TrafficManager tm, Player player) {
		this.tm = tm;
		this.player = player;
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
		mover.attachUnit(unit);
		// The unit stays fully inactive until enable(true).
		unit.setState(false,false,false,false,false);
	}

	public Unit getUnit() {
		return unit;
	}
	
	public void init() {
	}

	public void setPath(Path path) {
		this.path = path;
	}

	/**
	 * Call setPath first. start is how far along the path to begin, and pp then sits one more unit
	 * ahead.
	 */
	public void init(float start) {
		path.getStart(pp);
		path.follow(pp,start);
		setPosition(pp);
	}

	public void enable(boolean on) {
		if(on) {
			enable = true;
			unit.setState(true,true,false,true,true);
		} else {
			enable = false;
			unit.setState(false,false,false,false,false);
			unit.fire1(false);
			unit.fire2(false);
			unit.fire3(false);
		}
	}

	/**
	 * Advances pp one unit and faces the unit along the segment from pp's previous point. The
	 * caller's pp is changed.
	 */
	public void setPosition(PathPosition pp) {
		float prev_x = pp.getPosition().x();
		float prev_z = pp.getPosition().z();
		path.follow(pp,1.0f);
		mover.moveTo(pp.getPosition());
		float head = -90 - (float)java.lang.Math.atan2(pp.getPosition().z()-prev_z,
																										pp.getPosition().x()-prev_x)*180.0f/Const.PI;
		mover.setHead(head);
		mover.setPosition(pp.getPosition());
	}

	public void compute(float dt,Point p) {
		// Check that we are still running, and a path is assigned
		//
		if(dt<=0) return;
		if(!enable) return; // Not enabled
		if(path==null) return; // We were already put back to the traffic manager

		// Sanity check, just for safety, if we don't have a unit.
		//
		if(unit==null)
			return;

		//
		// TIme based
		//
		time += dt;
		// A full update runs only once per 100 time units. Frames in between just advance the
		// mover.
		if(time>100) {
			time = 0;
		} else {
			mover.compute(dt,null);
			return;
		}

		// Disable weapon fire
		//
		unit.fire1(false);
		
		// If we are far from the player, or the path is finished,
		// then just remove ourselves from the system,
		// so that it can be used by some other guys.
		// The object can be re-used later, in different
		// conditions.
		//
		if(pp.endOfPath() || player.distance2(unit.getPosition())>15*15) {
			unit.setState(false,false,false,false,false);
			// With path null, compute returns early until a new path is set. The manager can then
			// hand this object out again.
			path = null;
			tm.putBack(this);
		} else {
			//
			// Follow the road
			//
			while(mover.destinationReached() && !pp.endOfPath()) {
				mover.moveTo(pp.getPosition());
				path.follow(pp,1.0f);
			}
		}
		mover.compute(dt,null);
	}

}
