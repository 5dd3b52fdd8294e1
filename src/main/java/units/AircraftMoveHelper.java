/*
 * Fixed-wing flight model that moves a Unit by writing into the position, bounding sphere and
 * matrices the caller passes in. Input methods only set targets: turn rate, thrust and barrel-roll
 * requests. computeMovement(elapsed) applies them each frame: it ramps thrust, banks and turns the
 * heading toward look, moves forward in the horizontal plane, tests collision and area access,
 * then rebuilds the head, inverse-head and aim matrices. When the next position is not accessible,
 * a u-turn behaviour steers the unit on the following frames. setPosition and setHead re-sync the
 * matrices with no bank.
 */
package units;

import behaviors.BehaviorUturn;

import gameengine.ObjectDatabase;

import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class AircraftMoveHelper {
	// positions etc
	private Point pos;
	private BVSphere bv_visibility;
	private Matrix head_matrix;
	private Matrix head_matrixI;
	private Matrix aim_matrix;
	private Point new_pos = new Point();

	/**
	 * Angles are in degrees: look is the wanted heading, aim and head are the actual heading, and
	 * each is wrapped to [-180, 180].
	 */
	private float dLook = 0;
	private float look = 0;
	private float aim = 0;
	private float head = 0;
	private float roll;
	private float thrust;
	private float speed = 0;
	private float target_thrust;

	private Matrix rotation = new Matrix();
	private Matrix translation = new Matrix();
	private Matrix new_pos_matrix = new Matrix();
	private Vector forward_vec = new Vector();
	private float size;
	private boolean blocked = false;
	private float inertia = 1.0f;

	private boolean do_roll_right = false;
	private boolean do_roll_left = false;
	/**
	 * For a barrel roll, do_roll_dest_angle steps by ±360 per request and do_roll_angle chases it.
	 */
	private float do_roll_dest_angle = 0.0f;
	private float do_roll_angle = 0.0f;
	private ObjectDatabase db;
	
	private boolean falling = false;
	
	private Unit aircraft;
	
	private boolean do_uturn = false;
	private BehaviorUturn uturn;
	private Point uturn_dest = new Point(0, 0, 0);
	
	
	/**
	 * The references are stored, not copied, so every later write changes the caller's Point,
	 * sphere and matrices.
	 */
	public AircraftMoveHelper(Unit aircraft, Point pos, BVSphere bv_visibility, Matrix head_matrix, Matrix head_matrixI, Matrix aim_matrix, float size, float inertia) {
		this.aircraft = aircraft;
		this.pos = pos;
		this.head_matrix = head_matrix;
		this.head_matrixI = head_matrixI;
		this.aim_matrix = aim_matrix;
		this.size = size;
		this.inertia = inertia;

		this.bv_visibility = bv_visibility;

		db = ObjectDatabase.getDB();
		
		uturn = new BehaviorUturn();
		uturn.attachUnit(aircraft);
		uturn.setSpeed(0 - 0.5f * 1.0f);
	}

	public void respawn() {
		falling = false;
	}
	
	public void fall() {
		falling = true;
	}
	
	public void roll_right(boolean r) {
		do_roll_right = r;
	}

	public void roll_left(boolean r) {
		do_roll_left = r;
	}

	/**
	 * delta is ignored; angle is the turn rate applied by computeMovement.
	 */
	public void lookAt(float angle, float delta) {
		this.dLook = angle;
	}

	/**
	 * Maps delta from [-1, 1] to a target thrust in [0, 1], for example delta 0 gives 0.5; angle
	 * is ignored.
	 */
	public void move(float angle, float delta) {
		this.target_thrust = (delta + 1) / 2;
	}

	/**
	 * Speed is recomputed from thrust on the next computeMovement, so the zero lasts only until
	 * then.
	 */
	public void stop() {
		this.dLook = 0;
		this.speed = 0;
	}

	/**
	 * The matrices are rebuilt without roll, so the unit shows level until the next
	 * computeMovement.
	 */
	public void setPosition(Point position) {
		this.pos.set(position);
		this.bv_visibility.move(this.pos);

		rotation.identity();
		rotation.rotate(head + 180, 0, 1, 0);

		translation.identity();
		translation.translate(pos);
		translation.multiply(this.head_matrix, rotation);

		this.head_matrixI.identity();
		this.head_matrixI.rotate(-180 - head, 0, 1, 0);
		this.head_matrixI.translate(-pos.x(), -pos.y(), -pos.z());

		this.aim_matrix.identity();
		this.aim_matrix.translate(pos);
		this.aim_matrix.rotate(aim + 180, 0, 1, 0);
	}

	/**
	 * Setting look, aim and head together leaves no pending turn or bank.
	 */
	public void setHead(float angle) {
		look = angle;
		aim = angle;
		head = angle;

		rotation.identity();
		rotation.rotate(head + 180, 0, 1, 0);

		translation.identity();
		translation.translate(pos);
		translation.multiply(this.head_matrix, rotation);

		this.head_matrixI.identity();
		this.head_matrixI.rotate(-180 - head, 0, 1, 0);
		this.head_matrixI.translate(-pos.x(), -pos.y(), -pos.z());

		this.aim_matrix.identity();
		this.aim_matrix.translate(pos);
		this.aim_matrix.rotate(aim + 180, 0, 1, 0);
	}

	public float getSpeed() {
		return speed;
	}

	public Vector getForwardVector() {
		return forward_vec;
	}

	public float getRoll() {
		return roll;
	}

	public float getThrust() {
		return thrust;
	}

	public void computeMovement(float elapsed) {
		if (this.do_uturn) {
			this.uturn.moveTo(this.uturn_dest);
			this.uturn.compute(elapsed, null);
		}

		// Thrust ramps by 0.0006 per elapsed unit toward the target. It snaps to the target once
		// within 0.0012 per unit, two steps.
		if (target_thrust > thrust) {
			thrust += 0.0006f * elapsed;
		} else {
			thrust -= 0.0006f * elapsed;
		}

		// With elapsed 16 the step is 0.0096 and the snap threshold is 0.0192.
		if (Math.abs(target_thrust - thrust) < 0.0012f * elapsed) thrust = target_thrust;

		// For example, thrust 0.5 gives 0.008 per elapsed unit; thrust 0 still gives 0.003, so the
		// aircraft never stops.
		speed = (0.3f + this.thrust) * 0.01f;
		this.look += this.dLook * 0.3f * elapsed * this.inertia;

		while (look < -180) {
			look += 360;
		}
		while (look > 180) {
			look -= 360;
		}

		// The difference is wrapped so the turn takes the short way, for example look 170 and aim
		// -170 give 340, which becomes -20.
		float dangle = look - aim;

		while (dangle < -180) {
			dangle += 360;
		}
		while (dangle > 180) {
			dangle -= 360;
		}

		if (dangle > 60) {
			dangle = 60;
		} else if (dangle < -60) {
			dangle = -60;
		}

		// A lower thrust banks harder: dangle 60 gives roll -90 at thrust 0 and -30 at thrust 1.
		roll = 0 - dangle * (1.5f - thrust);

		// The remaining roll is measured before the target moves, and a further 360 is added only
		// when less than half a turn is left, so holding a roll key does not queue many turns.
		float new_do_roll_angle = do_roll_dest_angle - do_roll_angle;
		if (do_roll_right) {
			if (Math.abs(new_do_roll_angle) < 180) do_roll_dest_angle += 360;
		} else if (do_roll_left) {
			if (Math.abs(new_do_roll_angle) < 180) do_roll_dest_angle -= 360;
		}

		while (new_do_roll_angle < -720) {
			new_do_roll_angle += 360;
		}
		while (new_do_roll_angle > 720) {
			new_do_roll_angle -= 360;
		}

		// Clamping to 60 limits the barrel roll to 0.36 degrees per elapsed unit at inertia 1.
		if (new_do_roll_angle > 60) {
			new_do_roll_angle = 60;
		} else if (new_do_roll_angle < -60) {
			new_do_roll_angle = -60;
		}

		do_roll_angle += new_do_roll_angle * elapsed * 0.006f * this.inertia;

		if (falling) {
			aim -= elapsed * 0.01f * this.inertia;
		} else {
			// Turning follows the bank: a positive dangle gives a negative roll, so aim grows
			// toward look.
			aim -= (0 + roll) * elapsed * 0.002f * this.inertia;
		}

		while (aim < -180) {
			aim += 360;
		}
		while (aim > 180) {
			aim -= 360;
		}
		head = aim;

		rotation.identity();
		rotation.rotate(head + 180, 0, 1, 0);
		rotation.rotate(roll + this.do_roll_angle, 0, 0, 1);
		rotation.multiply(this.forward_vec, Vector.k);

		float abs_speed = Math.abs(speed) * elapsed;

		// Only the x and z of the forward vector are used; altitude changes only while falling.
		this.new_pos.set(pos.x() + this.forward_vec.x() * abs_speed, pos.y(), pos.z() + this.forward_vec.z() * abs_speed);
		
		if (falling) new_pos.y(new_pos.y() - 0.003f * elapsed);

		translation.identity();
		translation.translate(this.new_pos);
		translation.multiply(new_pos_matrix, rotation);

		
		if (db.resolveCollision(aircraft.getCrushable(), this.new_pos, 0.6f) < 0) {
			aircraft.getCrushable().crush();
		}

		// An inaccessible area sets do_uturn, which steers from the next frame on, but this move
		// is still applied.
		if (ObjectDatabase.getDB().isAreaAccessible(aircraft, this.new_pos, this.forward_vec, this.size)) do_uturn = false; else do_uturn = true;

		this.pos.set(this.new_pos);
		
		this.bv_visibility.move(this.pos);

		head_matrix.set(new_pos_matrix);

		// The inverse applies the negated rotations in reverse order, then the negated
		// translation.
		this.head_matrixI.identity();
		this.head_matrixI.rotate(-roll - this.do_roll_angle, 0, 0, 1);
		this.head_matrixI.rotate(-180 - head, 0, 1, 0);
		this.head_matrixI.translate(-pos.x(), -pos.y(), -pos.z());

		this.aim_matrix.identity();
		this.aim_matrix.translate(pos);
		this.aim_matrix.rotate(aim + 180, 0, 1, 0);
		// The aim matrix carries the banking roll but not the barrel roll.
		this.aim_matrix.rotate(roll, 0, 0, 1);
		
	}

	public boolean isBlocked() {
		return blocked;
	}

	public float getLook() {
		return look;
	}

	public float getAim() {
		return aim;
	}

	public float getHead() {
		return head;
	}
}
