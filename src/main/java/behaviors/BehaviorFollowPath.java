package behaviors;

import mermaid.types.Path;
import mermaid.types.PathPosition;
import mermaid.types.Point;

import units.Unit;

public class BehaviorFollowPath implements Behavior {
	private Path  path;
	private Unit  unit = null;
	private PathPosition  pp = new PathPosition();
	private BehaviorMoveTo mover;

	private boolean enable = true;

	public BehaviorFollowPath(boolean avoidCollision) {
		mover = new BehaviorMoveTo(avoidCollision);
	}

	public void enable(boolean enable) {
		this.enable  = enable;
	}

	public void attachUnit(Unit unit) {
		this.unit = unit;
		mover.attachUnit(unit);
	}

	public Unit getUnit() {
		return unit;
	}

	public void setSpeed(float speed) {
		mover.setSpeed(speed);
	}

	public void setPath(Path path) {
		this.path = path;
	}

	/**
	 * Assign this unit a path, starting at the given position.
	 */
	public void setPath(Path path, PathPosition path_pos  ) {
		this.path = path;
		// pp is the cursor that compute advances along the path from here.
		path_pos.copy(pp);
	}

	/**
	 * Check whether we approximately reached the end of the path.
	 */
	public boolean targetReached()
	{
		if ( enable == false) return false;

		// The end of the path counts only once the unit has stopped moving.
		if ( unit.getSpeed() > 1e-9f ) return false;
		else return pp.endOfPath();
	}

	/**
	 * Two passes from the start. The first probes 1.0 ahead to set the initial heading. The second
	 * resets pp, places the unit at the start and aims the mover 3.0 ahead.
	 */
	public void init() {
		float cx, cz;

		// determine initial direction
		path.getStart(pp);
		cx = pp.getPosition().x();
		cz = pp.getPosition().z();
		path.follow(pp,1.0f);
		mover.moveTo(pp.getPosition());
		float a = -90.0f - (float)Math.atan2(pp.getPosition().z()-cz,pp.getPosition().x()-cx)*180.0f/(float)Math.PI;
		unit.setHead(a);

		// give initial position
		path.getStart(pp);
		unit.setPosition(pp.getPosition());
		path.follow(pp,3.0f);
		mover.moveTo(pp.getPosition());
	}

	public void restart()
	{
		path.getStart(pp);
		mover.moveTo(pp.getPosition());
	}


	public void compute(float time_slice, Point playerPos) {


		if ( unit == null ) return;
		if ( enable == false ) return;
		unit.fire1(false);

		if ( pp.endOfPath() ) return;

		// check whether the mover has reached his current destination.
		// if so, select the next point on the path as new destination.
		while (mover.destinationReached()) {

			if  (pp.endOfPath() ) return;
			path.follow(pp,1.0f);
			mover.moveTo(pp.getPosition());
		}

		if  (pp.endOfPath() ) return;
		// BehaviorMoveTo ignores playerPos, so null is passed.
		mover.compute(time_slice,null);

		return;
	}
}
