/*
 * A soldier pedestrian that walks, shoots with a rocket or machine gun, and can be captured, set
 * on fire or killed. A group of helpers each owns one behaviour (moving, shooting, burning, dying,
 * being captured), and they share this object's matrix, texture_matrix, pos and bounding volumes.
 * The flags captured, burning and firing, together with isDestroyed, select which single helper
 * computes, draws and casts the shadow each frame. Transitions between helpers hand over the
 * current look angle so the soldier keeps facing the same way. Any hit, explosion or crush kills
 * outright, since life is only ever 0 or 100.
 */
package units;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.CollisionSolver;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DamageSolver;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.ObjectDatabase;
import gameengine.Transferable;

import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.types.BV;
import mermaid.types.BVAABB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponMachineGun;
import weapons.WeaponRocket;

public class UnitMilitary
	extends DefaultObject
	implements Unit, Drawable, Destructible, Radarable, Crushable, Capturable {

	public UnitMilitary(GL11 gl, boolean rocket, boolean _static, boolean check_visibility) {
		check_compute_visibility = check_visibility;
		is_static = _static;

		// The helpers below take texture_matrix and the animation frames by reference when built.
		// These fields are assigned only in set, so they must be filled before this point.
		HumanFactory.makeMilitary(this, rocket);

		bv = new BVAABB("objects/units/pedestrians/bv");
		bv_visibility = new BVSphere(
			bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(),
			pos.y() + bv.getRadius());
		move_helper = new HumanMoveHelper(
			matrix, texture_matrix, pos,
			bv, bv_visibility, anim_walk, anim_run, anim_shoot);
		burn_helper = new HumanBurnHelper(
			matrix, texture_matrix, pos,
			bv, bv_visibility, anim_panic, anim_dead);
		destroy_helper = new HumanDestroyHelper(
			matrix, texture_matrix, anim_dead, false);
		capture_helper = new HumanCaptureHelper(texture_matrix, pos, anim_run);
		shoot_helper = new HumanShootHelper(matrix, texture_matrix, pos, bv, anim_shoot);
		
		if (rocket) {
			// The weapon reports back to this object as its owner and fires from aim_matrix, which
			// fire1 updates. It is registered with the database as a separate object so it is
			// computed on its own.
			weapon = new WeaponRocket(gl, getDestructible(), aim_matrix, 0, 3000);
		} else {
			weapon = new WeaponMachineGun(gl, getDestructible(), aim_matrix, 0.6f);
		}
		ObjectDatabase.getDB().addObject(weapon, false);
	}

	////////////////////////////// GAMEOBJECT //////////////////////////////////////////////

	public Point getSpotColor() { return color; }
	public float getSpotSize() { return 0.5f; }

	public void respawn() {
		// Clearing the flags and resetting every helper puts the soldier back into the default
		// walking branch of compute and draw.
		burning = false;
		captured = false;
		capture_helper.respawn();
		destroy_helper.respawn();
		burn_helper.respawn();
		setState(true, true, false, true, true);
	}
	public boolean isStatic() { return is_static; }

	public boolean hasPrimaryFire() { return false; }
	public boolean hasSecondaryFire() { return false; }
	public boolean hasTertiaryFire() { return false; }
	public float getShield() { return 0; }
        public float getSpeed() { return 0; }
	public boolean isFiring() { return firing; }

	public CollisionSolver.CrushableType getCrushableType() { return CollisionSolver.CrushableType.PEDESTRIAN; }
	public DamageSolver.DestructibleType getDestructibleType() { return DamageSolver.DestructibleType.PEDESTRIAN; }

	public BV getVisibilityBV() { return bv_visibility; }

	public Destructible getDestructible() { return this; }
	public Crushable getCrushable() { return this; }

	public Computable getComputable() { return this; }
        public Drawable getDrawable() { return this; }
	public Radarable getRadarable() { return this; }
	public Transferable getTransferable() { return null; }
	public Capturable getCapturable() { return this; }

	///////////////////////////////// MOVEABLE /////////////////////////////////////////////////

	public void lookAt(float ang, float scale) {
		// While firing, the shoot helper owns the facing, so steering goes to whichever helper is
		// active.
		if (firing) {
			shoot_helper.lookAt(ang, scale);
		} else {
			move_helper.lookAt(ang, scale);
		}
	}

	public void move(float ang, float scale) {
		move_helper.move(ang, scale);
	}

	public void stop() {
		if (firing) {
			shoot_helper.stop();
		} else {
			move_helper.stop();
		}

		// The weapon is released on every stop, whichever helper was active.
		weapon.fire(false);
	}

	public void fire1(boolean fire) {
		// A burning, dead or captured soldier is forced out of firing regardless of the request.
		if (burning || isDestroyed() || captured) {
			firing = false;
		} else {
			// On a rising edge the shoot helper starts from the walker's look angle; on a falling
			// edge the walker resumes from the shooter's, so facing carries over both ways.
			if (!firing && fire) {
				shoot_helper.start(move_helper.getLook());
			}
			if (firing && !fire) {
				move_helper.start(shoot_helper.getLook());
			}
			firing = fire;
		}

		// The muzzle matrix is rebuilt from the body matrix plus weapon_pos whenever fire is
		// requested, before the weapon is told whether to fire.
		if (fire) {
			aim_matrix.set(matrix);
			aim_matrix.translate(weapon_pos);
		}
		weapon.fire(firing);
	}

	public void fire2(boolean fire) { }
	public void fire3(boolean fire) { }

	/**
	 * getLook, getAim and getHead all report the active helper's look angle; this unit has no
	 * separate aim or head angle.
	 */
	public float getLook() {
		if (firing)
			return shoot_helper.getLook();
		else
			return move_helper.getLook();
	}
	public float getAim() {
		if (firing)
			return shoot_helper.getLook();
		else
			return move_helper.getLook();
	}
	public float getHead() {
		if (firing)
			return shoot_helper.getLook();
		else
			return move_helper.getLook();
	}

	public Point getPosition() { return pos; }
	public Vector getForwardVector() { return forward_vec; }
	public void setPosition(Point pos) {
		// pos is copied into rather than replaced, because the helpers hold references to this
		// same Point.
		this.pos.set(pos);
		bv.move(pos);
		bv_visibility.move(pos);
		
		// A zero time step lets the move helper recompute from the new position without advancing
		// time.
		move_helper.compute(0);
	}
	public void setHead(float angle) {
		// Both helpers get the heading so it survives a later switch between walking and shooting.
		move_helper.setHead(angle);
		shoot_helper.setHead(angle);
	}

	///////////////////////////////// COMPUTABLE ///////////////////////////////////////////

	public void compute(float elapsed_time, Point cam_pos) {
		if (elapsed_time < 0)
			return;

		if (check_compute_visibility) {
			float distance2 = cam_pos.distance2(pos);
			if (distance2 > 14*14)
				return;
		}
		
		// Once the capture sequence has ended, the state is set so the unit stops; this is checked
		// before captured so it takes priority.
		if (capture_helper.isEnded()) {
			setState(false, false, true, false, false);
		} else if (captured) {
			capture_helper.compute(elapsed_time);
		} else if (burning) {
			// burning is tested before isDestroyed, so a burning soldier stays with burn_helper
			// whatever isDestroyed reports.
			burn_helper.compute(elapsed_time);
		} else if (isDestroyed()) {
			destroy_helper.compute(elapsed_time);
		} else if (firing) {
			shoot_helper.compute(elapsed_time);
		} else {
			move_helper.compute(elapsed_time);
		}
	}

//////////////////////////// DRAWABLE ///////////////////////////////////////

	public void draw(GL11 gl, Matrix world) {
		if (captured) {
			capture_helper.draw(gl);
		} else if (burning) {
			burn_helper.draw(gl);
		} else if (isDestroyed()) {
			destroy_helper.draw(gl);
		} else if (firing) {
			shoot_helper.draw(gl);
		} else {
			move_helper.draw(gl);
		}
	}

	public void drawShadowFront(GL11 gl, Matrix shadow) {
		if (captured) {
			capture_helper.drawShadowFront(gl, shadow);
		} else if (burning) {
			burn_helper.drawShadowFront(gl, shadow);
		} else if (isDestroyed()) {
			destroy_helper.drawShadowFront(gl, shadow);
		} else if (firing) {
			shoot_helper.drawShadowFront(gl, shadow);
		} else {
			move_helper.drawShadowFront(gl, shadow);
		}
	}

	public void drawShadowBack(GL11 gl) { }

	//////////////////// DESTRUCTIBLE ////////////////////////

	public BV getBV() { return bv; }

	public float getLife() {
		if (isDestroyed())
			return 0;

		return 100;
	}

	public void heal(float life, boolean check_only) { }
        public void computeImpact(Point pos, Vector direction, float damage) { }
	public void crush() {
		if (isDestroyed())
			return;

		destroy();
		human_crush.play(pos);
	}
	/**
	 * The life argument is ignored, so a single hit or explosion kills regardless of damage.
	 */
	public void hit(float life) { destroy(); }
	public void burn(float life) { burn(); }
	public void explode(float life) { destroy(); }


	public void capture() {
		if (isDestroyed() || burning || captured)
			return;

		// Capture also clears firing and releases the weapon, so a captured soldier cannot keep
		// shooting.
		scream.play(pos);

		captured = true;
		setState(true, true, false, false, false);
		capture_helper.start();
		firing = false;
		weapon.fire(false);
	}

	public void destroy() {
		// Destruction, burning and capture exclude one another; whichever happens first wins and
		// the later calls return early.
		if (isDestroyed() || burning || captured)
			return;

		setState(true, true, true, false, false);
		destroy_helper.start();
		firing = false;
	}

	public void burn() {
		if (isDestroyed() || burning || captured)
			return;

		burn_death.play(pos);
		burning = true;
		setState(true, true, true, false, false);
		// getLook is read while firing is still set, so a soldier set alight mid-shot starts
		// burning facing the shoot helper's angle.
		burn_helper.start(getLook());
		firing = false;
	}

	//////////////////// SETTINGS ///////////////////////

	public void set(Matrix texture_matrix,
		AnimationFrames anim_walk, AnimationFrames anim_run, AnimationFrames anim_panic,
		AnimationFrames anim_dead, AnimationFrames anim_shoot,
		SoundSimple burn_death, SoundSimple human_crush, SoundSimple scream) {
		// These references are stored as given and are the ones the helpers receive in the
		// constructor.
		this.texture_matrix = texture_matrix;
		this.anim_walk = anim_walk;
		this.anim_run = anim_run;
		this.anim_panic = anim_panic;
		this.anim_dead = anim_dead;
		this.anim_shoot = anim_shoot;
		this.burn_death = burn_death;
		this.human_crush = human_crush;
		this.scream = scream;
	}

	//////////////////////// MEMBERS ///////////////////////////////

	// 3D
	private BVAABB bv;
	private BVSphere bv_visibility;
	private Matrix texture_matrix;

	// Animations
	private AnimationFrames anim_walk, anim_run, anim_panic, anim_dead, anim_shoot;

	// Sounds
	private SoundSimple scream, burn_death, human_crush;

	// Helpers
	private HumanMoveHelper move_helper;
	private HumanBurnHelper burn_helper;
	private HumanDestroyHelper destroy_helper;
	private HumanCaptureHelper capture_helper;
	private HumanShootHelper shoot_helper;

	// State
	private Weapon weapon;
	private Point pos = new Point();
	private Vector forward_vec = new Vector();
	private Matrix matrix = new Matrix();
	private boolean firing = false;
	private float look = 0;
	private Point weapon_pos = new Point(-0.04f, 0.42f, 0.21f);
	private Matrix aim_matrix = new Matrix();
	private boolean burning = false, captured = false;
	private Point color = new Point(1,1,0.2f);
	
	// Config
	private boolean check_compute_visibility, is_static;
}
