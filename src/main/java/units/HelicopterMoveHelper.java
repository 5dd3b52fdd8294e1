/*
 * Helicopter movement model that moves a Unit by writing into the position, sphere and matrices
 * the caller passes in. Unlike the fixed-wing helper it has signed forward thrust, a separate
 * strafe axis and a pitch that follows thrust. computeMovement(elapsed) ramps thrust and strafe
 * toward their targets, turns the heading toward look, and moves along the forward and strafe
 * vectors. It then rebuilds the head, inverse-head and aim matrices. With ground set, a step into
 * an inaccessible area is refused; otherwise the move always happens, and an inaccessible area
 * triggers the u-turn behaviour.
 */
package units;

import behaviors.BehaviorUturn;

import gameengine.ObjectDatabase;

import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class HelicopterMoveHelper {
	// positions etc
	private Point pos;
	private BVSphere bv_visibility;
	private Matrix head_matrix;
	private Matrix head_matrixI;
	private Matrix aim_matrix;
	private Point new_pos = new Point();

	private float dLook = 0;
	private float look = 0;
	private float aim = 0;
	private float head = 0;
	private float strafe;
	private float thrust;
	private float speed = 0;
	private float speed_strafe = 0;
	private float target_thrust, target_strafe;

	private Matrix rotation = new Matrix();
	private Matrix translation = new Matrix();
	private Matrix new_pos_matrix = new Matrix();
	private Vector forward_vec = new Vector();
	private Vector strafe_vec = new Vector();
	private float size;
	private boolean blocked = false;
	private float inertia = 1.0f;
	private ObjectDatabase db;
	
	private boolean falling = false;
	private boolean ground;
	
	private Unit aircraft;
	
	private boolean do_uturn = false;
	private BehaviorUturn uturn;
	private Point uturn_dest = new Point(0, 0, 0);
	
	
	public HelicopterMoveHelper(Unit aircraft, Point pos, BVSphere bv_visibility, Matrix head_matrix, Matrix head_matrixI, Matrix aim_matrix, float size, float inertia, boolean ground) {
		this.ground = ground;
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
		// The u-turn speed is +0.5, the opposite sign to the fixed-wing helper.
		uturn.setSpeed( + 0.5f * 1.0f);
	}

	public void lookAt(float angle, float delta) {
		this.dLook = angle;
	}

	/**
	 * The targets take delta and angle raw, so both can be negative; both ramp at 0.0006 per
	 * elapsed unit.
	 */
	public void move(float angle, float delta) {
		this.target_thrust = delta;
		this.target_strafe = angle;
	}

	public void stop() {
		this.dLook = 0;
		this.speed = 0;
		this.speed_strafe = 0;
	}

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

	public float getThrust() {
		return thrust;
	}


	public void respawn() {
		falling = false;
	}
	
	public void fall() {
		falling = true;
	}
	
	public void computeMovement(float elapsed) {
		if (this.do_uturn) {
			this.uturn.moveTo(this.uturn_dest);
			this.uturn.compute(elapsed, null);
		}
		
		if (target_thrust > thrust) {
			thrust += 0.0006f * elapsed;
		} else {
			thrust -= 0.0006f * elapsed;
		}

		if (Math.abs(target_thrust - thrust) < 0.0012f * elapsed) thrust = target_thrust;
		// Speed keeps its sign, so negative thrust flies backwards, for example thrust -0.5 at
		// inertia 1 gives -0.005.
		speed = thrust * 0.01f * this.inertia;
		
		if (target_strafe > strafe) {
			strafe += 0.0006f * elapsed;
		} else {
			strafe -= 0.0006f * elapsed;
		}

		if (Math.abs(target_strafe - strafe) < 0.0012f * elapsed) strafe = target_strafe;
		// Strafe speed is negated, so a positive strafe input moves along negative Vector.i.
		speed_strafe = 0 - strafe * 0.01f * this.inertia;

		look += dLook * 0.3f * elapsed * inertia;

		while (look < -180) {
			look += 360;
		}
		while (look > 180) {
			look -= 360;
		}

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

		// r is -2 × dangle, for example dangle 30 gives -60; the turn uses r alone, so the
		// helicopter turns even at zero thrust.
		float r = 0 - dangle * 2;
		// The visible roll scales with thrust: r -60 at thrust 1 and inertia 1 gives -30, and
		// hovering shows no roll.
		float roll =   r * thrust * inertia * 0.5f;
		// The forward pitch is 20 degrees at full thrust and inertia 1, and tilts back when thrust
		// is negative.
		float forward_roll = 20 * thrust * inertia;
				
		if (falling) {
			// While falling, aim spins at 0.1 per elapsed unit regardless of input.
			aim -= elapsed * 0.1f * inertia;
		} else {
			aim -= r * elapsed * 0.002f * inertia;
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
		rotation.rotate(roll, 0, 0, 1);
		rotation.rotate(forward_roll, 1, 0, 0);
		rotation.multiply(this.forward_vec, Vector.k);
		rotation.multiply(this.strafe_vec, Vector.i);

		// Unlike the fixed-wing helper, the speeds are not made absolute, so the sign sets the
		// direction.
		float abs_speed = speed * elapsed;
		float abs_strafe_speed = speed_strafe * elapsed;

		this.new_pos.set(pos.x() + this.forward_vec.x() * abs_speed + this.strafe_vec.x() * abs_strafe_speed, pos.y(), pos.z() + this.forward_vec.z() * abs_speed + this.strafe_vec.z() * abs_strafe_speed);
		if (falling) new_pos.y(new_pos.y() - 0.003f * elapsed);

		if (db.resolveCollision(aircraft.getCrushable(), this.new_pos, 0.6f) < 0) {
			aircraft.getCrushable().crush();
		}
		
		if (this.ground) {
			// A ground unit keeps its old position when the area is not accessible and never
			// starts a u-turn.
			if (ObjectDatabase.getDB().isAreaAccessible(aircraft, this.new_pos, this.forward_vec, this.size)) {
				this.pos.set(this.new_pos);
				this.bv_visibility.move(this.pos);
			}
		} else {
			if (ObjectDatabase.getDB().isAreaAccessible(aircraft, this.new_pos, this.forward_vec, this.size)) do_uturn = false; else do_uturn = true;

			this.pos.set(this.new_pos);
			this.bv_visibility.move(this.pos);
		}
		
		// The translation uses pos, not new_pos, so the matrices of a blocked ground unit stay at
		// its old spot.
		translation.identity();
		translation.translate(this.pos);
		translation.multiply(new_pos_matrix, rotation);
		head_matrix.set(new_pos_matrix);
		
		// The inverse undoes pitch, roll and heading in reverse order, then the translation.
		this.head_matrixI.identity();
		this.head_matrixI.rotate(-forward_roll, 1, 0, 0);
		this.head_matrixI.rotate(-roll, 0, 0, 1);
		this.head_matrixI.rotate(-180 - head, 0, 1, 0);
		this.head_matrixI.translate(-pos.x(), -pos.y(), -pos.z());

		this.aim_matrix.identity();
		this.aim_matrix.translate(pos);
		this.aim_matrix.rotate(aim + 180, 0, 1, 0);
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
