/*
 * Simulates and draws a three-legged heavy walker unit. The constructor loads a tripod skeleton
 * with a heavywalker mesh, four animations, an oriented box and a visibility sphere, three weapons
 * registered with the object database, and four collider spheres. Control calls (lookAt, move,
 * fire1 to fire3, stop) only store targets. compute eases speed and strafe toward them, turns
 * look, aim and head, checks colliders, and moves the position. It then rebuilds the body,
 * inverse, head-bone and weapon matrices and picks an animation. The box, head bone and weapons
 * are handed these matrix objects, which compute updates in place.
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
import gameengine.DestructibleDestroyer;
import gameengine.Drawable;
import gameengine.ObjectDatabase;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;
import lorvimex.SoundManager;
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationArmaturePlayer;
import mermaid.Armature;
import mermaid.PrimitiveArmature;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponBeam;
import weapons.WeaponBubble;
import weapons.WeaponCapture;

public class UnitHeavyWalker extends DefaultObject implements Unit, Drawable, SimpleDestructibleCrushable, Radarable {

	/*** Positioning ***/
	private Point pos;
	/**
	 * Displacement for one tick in the unit's own frame, before rotation by head. getForwardVector
	 * returns it.
	 */
	private Vector forward_vec;
	/**
	 * Candidate position for this tick. It is copied into pos only when no collider is blocked and
	 * the area is accessible.
	 */
	private Point new_pos;
	private Matrix matrix;
	private Matrix matrixI;
	/**
	 * Pose built at the end of compute. The colliders are transformed by it on the next call, so
	 * they sit at the pose the previous call left.
	 */
	private Matrix new_pos_matrix;

	/*** Movement variables ***/
	private float dLook;
	/**
	 * Desired heading in degrees, kept in [-180, 180]. aim and head both chase it at their own
	 * rates.
	 */
	private float look;
	private float aim;
	private float head;
	private float pitch;
	private float dspeed;
	private float speed;
	private float dstrafe;
	private float strafe;
	/**
	 * Last resolveCollision result. A negative value keeps the unit from moving; checks only run
	 * on even rounds, so the value carries over between them.
	 */
	private float blocked;
	private Matrix walkrot;
	private Vector forward;
	private Point weapon_pos;
	/**
	 * Hysteresis flag: set when aim and head differ by more than 70 degrees, cleared once they are
	 * within 15.
	 */
	private boolean rotating;

	/*** Animation variables ***/
	private Matrix head_matrix;
	private Matrix weapon_matrix_transf;
	private boolean firing;
	/**
	 * Extra margin, 0 or 0.0005, that |speed| must beat before the walk animation replaces the
	 * strafe animation.
	 */
	private float hist;

	/*** Miscellanea ***/
	private Point color;
	/**
	 * Tick counter whose parity decides when collisions are checked. It wraps to 0 after 100000.
	 */
	private int round;
	private boolean is_static;
	private boolean check_compute_visibility;

	/*** Units main pointers ***/
	private ObjectDatabase db;

	/*** Textures ***/
	private Texture light_texture;
	private Texture lights;

	/*** Mermaid objects ***/
	private AnimationArmaturePlayer animation_idle;
	private AnimationArmaturePlayer animation_walk;
	private AnimationArmaturePlayer animation_straferight;
	private AnimationArmaturePlayer animation_destroyed;
	private Armature armature;
	private PrimitiveArmature primitive_armature;
	private float fps;

	/*** Collision detection ***/
	private BVOOBB bv;
	private BVSphere bv_visibility;
	/**
	 * Holds life, shield, impact and respawn state, and serves as both the Destructible and the
	 * Crushable.
	 */
	private DestructibleDestroyer destructible_helper;

	/*** Visual effects ***/
	private FXManager fx_manager;

	/*** Weapons ***/
	private Matrix weapon_matrix;
	private Weapon weapon_bubble;
	private Weapon weapon_capture;
	private Weapon weapon_beam;

	/*** Collision avoidance ***/
	private BVSphere collider1;
	private BVSphere collider2;
	private BVSphere collider3;
	private BVSphere collider4;

	/*** Sound ***/
	private SoundRepeat sound;

	/**
	 * Main constructor
	 */
	public UnitHeavyWalker(GL11 gl, boolean is_static, boolean check_compute_visibility, boolean with_sound) {

		/*** Default unit states ***/
		this.pos = new Point();
		this.forward_vec = new Vector();
		this.new_pos = new Point();
		this.matrix = new Matrix();
		this.matrixI = new Matrix();
		this.new_pos_matrix = new Matrix();
		this.dLook = 0.0f;
		this.look = 0.0f;
		this.aim = 0.0f;
		this.head = 0.0f;
		this.pitch = 0.0f;
		this.dspeed = 0.0f;
		this.speed = 0.0f;
		this.dstrafe = 0.0f;
		this.strafe = 0.0f;
		this.blocked = 0.0f;
		this.walkrot = new Matrix();
		this.forward = new Vector();
		// Muzzle offset, applied after the head bone transform and an 18 degree tilt.
		this.weapon_pos = new Point(0.0f, 0.685f, -0.278f);
		this.rotating = false;
		this.head_matrix = new Matrix();
		this.weapon_matrix_transf = new Matrix();
		this.firing = false;
		this.hist = 0.0f;
		this.color = new Point(0.2f, 1.0f, 0.2f);
		this.round = 0;

		/*** Constructor variables ***/
		this.is_static = is_static;
		this.check_compute_visibility = check_compute_visibility;

		/*** Main pointers ***/
		this.db = ObjectDatabase.getDB();

		/*** Textures ***/
		if (db.isNightMode()) {
			// Emissive and light textures are allocated only in night mode. drawEmit binds them.
			light_texture = TextureManager.getTextureManager().allocateTexture("objects/units/heavywalker/heavywalker_lights", gl);
			lights = TextureManager.getTextureManager().allocateTexture("particles/lights", gl);
		}

		/*** Load mermaid ***/
		this.animation_idle = new AnimationArmaturePlayer();
		this.animation_walk = new AnimationArmaturePlayer();
		this.animation_straferight = new AnimationArmaturePlayer();
		this.animation_destroyed = new AnimationArmaturePlayer();
		this.armature = new Armature();
		this.armature.load("objects/units/tripod/tripod");
		if (db.isNightMode()) {
			this.primitive_armature = new PrimitiveArmature(armature, false);
		} else {
			this.primitive_armature = new PrimitiveArmature(armature, true);
		}
		// The mesh is skinned on the tripod skeleton loaded above, so it shares that rig's bones
		// and animations.
		this.primitive_armature.load("objects/units/heavywalker/heavywalker", gl);
		this.animation_idle.load("objects/units/tripod/tripod_idle");
		this.animation_walk.load("objects/units/tripod/tripod_walk");
		this.animation_straferight.load("objects/units/tripod/tripod_straferight");
		this.animation_destroyed.load("objects/units/tripod/tripod_destroyed");
		// Base playback rate. compute scales it by movement: for example, speed 0.0016 with no
		// strafe gives fps * 0.0016 / 0.0007, about 2.29 times the base.
		this.fps = animation_walk.getFps() * 0.8f;

		/*** Animation bones ***/
		this.armature.getBone("head").setTransformMatrix(this.head_matrix);

		/*** Setup animations ***/
		this.animation_idle.setCyclic(true);
		this.animation_walk.setCyclic(true);
		this.animation_straferight.setCyclic(true);
		this.animation_destroyed.setCyclic(false);
		this.armature.initAnimation(this.animation_idle);

		/*** Collision ***/
		this.bv = new BVOOBB(matrix, matrixI, -0.3f, 0.3f, 0.0f, 3.0f, -0.7f, 0.7f);
		// pos is still the origin here, so the sphere's last argument works out to 1.5 times the
		// box radius.
		this.bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius() * 1.5f);
		this.destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, true, 1.0f, 2.2f, 0.0f, bv.getRadius());

		/*** Visual effects ***/
		this.fx_manager = FXManager.getFXManager();

		/*** Weapons ***/
		this.weapon_matrix = this.armature.getBone("head").getMatrix();
		// All three weapons share weapon_matrix_transf, which compute rebuilds from the body
		// matrix and the head bone.
		this.weapon_bubble = new WeaponBubble(gl, getDestructible(), weapon_matrix_transf, 0.0f, 2000.0f);
		this.weapon_capture = new WeaponCapture(getCapturable(), gl, weapon_matrix_transf, 1.0f);
		this.weapon_beam = new WeaponBeam(gl, getDestructible(), weapon_matrix_transf, 1.5f, 7.0f);
		db.addObject(weapon_beam, false);
		db.addObject(weapon_bubble, false);
		db.addObject(weapon_capture, false);

		/*** Avoidance ***/
		this.collider1 = new BVSphere("objects/units/tripod/tripod_collider1");
		this.collider2 = new BVSphere("objects/units/tripod/tripod_collider2");
		this.collider3 = new BVSphere("objects/units/tripod/tripod_collider3");
		this.collider4 = new BVSphere("objects/units/tripod/tripod_collider4");

		/*** Sound ***/
		if (with_sound) {
			// Without sound, this field stays null; stop checks for that before calling it.
			this.sound = SoundManager.getSoundManager().allocateSoundRepeat("audio/walker", 3100.0f);
		}
	}

	/**** Unit Methods ****/

	@Override
	public Point getSpotColor() {
		return color;
	}

	@Override
	public void respawn() {
		// Health and effects are reset by the helper first, then the object state flags are
		// restored.
		destructible_helper.respawn();
		setState(true, true, false, true, true);
	}

	/**** Collision Methods ****/

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.HEAVYWALKER;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.WALKER;
	}

	@Override
	public Destructible getDestructible() {
		return destructible_helper;
	}

	@Override
	public Crushable getCrushable() {
		return destructible_helper;
	}

	@Override
	public boolean isStatic() {
		return is_static;
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	/**** Destructible Methods ****/

	@Override
	public float getLife() {
		return destructible_helper.getLife();
	}

	@Override
	public float getShield() {
		return destructible_helper.getShield();
	}

	/**** Moving Methods ****/

	@Override
	public void lookAt(float dLook, float elevation) {
		this.dLook = dLook;
		// Maps elevation linearly onto pitch: 0 gives 0 degrees, 3 gives 45, and 6 gives 90.
		this.pitch = (elevation / 3.0f - 1.0f) * 45.0f + 45.0f;
	}

	@Override
	public void move(float strafe, float speed) {
		// Stores targets only. An input of 1 gives dspeed 0.0016 and dstrafe 0.00112, and compute
		// ramps toward them.
		this.dspeed = speed * 0.002f * 0.8f;
		this.dstrafe = strafe * 0.002f * 0.7f * 0.8f;
	}

	@Override
	public void stop() {
		if (sound != null) {
			sound.stop();
		}
		// Targets and current values are both zeroed, so the unit halts at once instead of ramping
		// down.
		this.dspeed = 0.0f;
		this.speed = 0.0f;
		this.dstrafe = 0.0f;
		this.strafe = 0.0f;
		this.dLook = 0.0f;
		this.firing = false;
		this.weapon_beam.fire(false);
		this.weapon_bubble.fire(false);
		this.weapon_capture.fire(false);
	}

	/**** Firing Methods ****/

	@Override
	public void fire1(boolean firing) {
		if (isDestroyed() == true) {
			this.weapon_beam.fire(false);
		} else {
			this.weapon_beam.fire(firing);
			// Only the beam sets firing, so isFiring reports the primary weapon alone.
			this.firing = firing;
		}
	}

	@Override
	public void fire2(boolean on) {
		if (isDestroyed() == true) {
			this.weapon_capture.fire(false);
		} else {
			this.weapon_capture.fire(on);
		}
	}

	@Override
	public void fire3(boolean on) {
		if (isDestroyed() == true) {
			this.weapon_bubble.fire(false);
		} else {
			this.weapon_bubble.fire(on);
		}
	}

	@Override
	public boolean isFiring() {
		return firing;
	}

	/**** Unit Methods ****/

	@Override
	public float getSpeed() {
		return this.speed;
	}

	@Override
	public float getLook() {
		return this.look;
	}

	@Override
	public float getAim() {
		return this.aim;
	}

	@Override
	public float getHead() {
		return this.head;
	}

	@Override
	public Point getPosition() {
		return this.pos;
	}

	@Override
	public Vector getForwardVector() {
		return this.forward_vec;
	}

	@Override
	public void setPosition(Point pos) {
		this.pos.set(pos);
		this.bv_visibility.move(pos);
		matrix.identity();
		matrix.translate(this.pos);
		// The extra 180 degrees matches the rotation compute applies, so the model faces along -Z
		// at head 0.
		matrix.rotate(head + 180.0f, 0.0f, 1.0f, 0.0f);
		// Passing pos as viewer makes the distance 0, so the visibility skip never applies. With
		// dt 0, nothing moves, but the matrices are rebuilt.
		compute(0.0f, pos);
	}

	@Override
	public void setHead(float look) {
		this.look = look;
		this.aim = look;
		this.head = look;
	}

	/**** Computable Methods ****/

	@Override
	public void compute(float dt, Point viewer) {
		if (dt < 0.0f) {
			return;
		}

		// Skip the update when the viewer is far away
		if (check_compute_visibility && viewer.distance2(pos) > 196.0f) {
			return;
		}
		// The helper updates every tick, even on a destroyed unit, so its effects keep running.
		destructible_helper.compute(dt);
		if (isDestroyed() == true) {
			// A destroyed unit only plays its non-cyclic destroyed animation. Movement, aiming and
			// matrices stay frozen.
			armature.setAnimation(this.animation_destroyed);
			armature.compute(dt);
			return;
		}

		// speed steps toward dspeed by 4e-6 per unit of dt. When the target is zero, the snap
		// window is 16e-6 * dt, four steps wide, so stopping lands exactly on zero. A nonzero
		// target uses the same window.
		if (dspeed == 0.0f) {
			if (dspeed > speed) {
				speed = speed + 4.0f * 0.000001f * dt;
			} else {
				speed = speed - 4.0f * 0.000001f * dt;
			}
			if (Math.abs(speed - dspeed) < 16.0f * 0.000001f * dt) {
				speed = dspeed;
			}
		} else {
			if (dspeed > speed) {
				speed = speed + 4.0f * 0.000001f * dt;
			} else {
				speed = speed - 4.0f * 0.000001f * dt;
			}
			if (Math.abs(speed - dspeed) < 16.0f * 0.000001f * dt) {
				speed = dspeed;
			}
		}
		if (dstrafe == 0.0f) {
			if (dstrafe > strafe) {
				strafe = strafe + 4.0f * 0.000001f * dt;
			} else {
				strafe = strafe - 4.0f * 0.000001f * dt;
			}

			if (Math.abs(strafe - dstrafe) < 16.0f * 0.000001f * dt) {
				strafe = dstrafe;
			}
		} else {
			if (dstrafe > strafe) {
				strafe = strafe + 4.0f * 0.000001f * dt;
			} else {
				strafe = strafe - 4.0f * 0.000001f * dt;
			}

			if (Math.abs(strafe - dstrafe) < 16.0f * 0.000001f * dt) {
				strafe = dstrafe;
			}
		}

		// For example, dLook 1 at dt 16 turns look by 4.8 degrees.
		look += dLook * 0.3f * dt;
		while (look < -180.0f) {
			look += 360.0f;
		}
		while (look > 180.0f) {
			look -= 360;
		}

		// The shortest signed angle from aim to look, clamped to ±60. At dt 16 and full clamp, aim
		// moves 60 * 16 * 0.002 = 1.92 degrees.
		float aim_delta = look - aim;
		while (aim_delta < -180.0f) {
			aim_delta += 360.0f;
		}
		while (aim_delta > 180.0f) {
			aim_delta -= 360.0f;
		}

		if (aim_delta > 60.0f) {
			aim_delta = 60.0f;
		} else if (aim_delta < -60.0f) {
			aim_delta = -60.0f;
		}

		float aim_change = aim_delta * dt * 0.004f * 0.5f;
		aim += aim_change;
		while (aim < -180.0f) {
			aim += 360.0f;
		}

		while (aim > 180.0f) {
			aim -= 360.0f;
		}

		float head_delta = look - head;
		while (head_delta < -180.0f) {
			head_delta += 360.0f;
		}

		while (head_delta > 180) {
			head_delta -= 360.0f;
		}

		if (head_delta > 60.0f) {
			head_delta = 60.0f;
		} else if (head_delta < -60.0f) {
			head_delta = -60.0f;
		}

		// The angle between the weapon and the body drives the rotating hysteresis below.
		float fire_delta = aim - head;
		while (fire_delta < -180.0f) {
			fire_delta += 360.0f;
		}

		while (fire_delta > 180.0f) {
			fire_delta -= 360.0f;
		}

		if (fire_delta > 70.0f || fire_delta < -70.0f) {
			rotating = true;
		} else if (fire_delta > -15.0f && fire_delta < 15.0f) {
			rotating = false;
		}

		float head_change = 0.0f;

		if (rotating == true) {
			if (speed >= 0.0f) {
				// While rotating, the body turns toward look even at zero speed. When reversing,
				// the sign flip combines with the subtraction below, so head still moves toward
				// look at twice the rate.
				head_change = head_delta * 0.002f;
			} else {
				head_change = -head_delta * 0.004f;
			}
		} else {
			// When not rotating, the body turns in proportion to speed. Negative speed is negated
			// again below, so a stationary walker keeps its heading while only aim follows look.
			head_change = head_delta * speed;
		}

		if (speed >= 0.0f) {
			head = head + head_change * dt;
		} else {
			head = head - head_change * dt;
		}

		while (head < -180.0f) {
			head += 360;
		}

		while (head > 180.0f) {
			head -= 360;
		}

		// Forward motion is along -Z. For example, speed 0.0016 at dt 16 gives a step of 0.0256
		// units before rotation by head.
		forward_vec.set(strafe * dt, 0.0f, -speed * dt);
		walkrot.identity();
		walkrot.rotate(head, 0.0f, 1.0f, 0.0f);
		walkrot.multiply(forward, forward_vec);

		// The candidate is kept on the ground plane: y is forced to 0.
		new_pos.set(pos.x() + forward.x(), 0.0f, pos.z() + forward.z());
		round++;
		if (round > 100000) {
			round = 0;
		}

		// Collisions are checked every other tick
		if (rotating == true) {
			// While turning in place, all four colliders are tested. The chain stops at the first
			// negative result.
			if (round % 2 == 0) {
				collider1.transform(new_pos_matrix);
				collider2.transform(new_pos_matrix);
				collider3.transform(new_pos_matrix);
				collider4.transform(new_pos_matrix);
				blocked = db.resolveCollision(getCrushable(), collider1.getCenter(), collider1.getRadius());
				if (blocked >= 0.0f) {
					blocked = db.resolveCollision(getCrushable(), collider2.getCenter(), collider2.getRadius());
				}
				if (blocked >= 0.0f) {
					blocked = db.resolveCollision(getCrushable(), collider3.getCenter(), collider3.getRadius());
				}
				if (blocked >= 0.0f) {
					blocked = db.resolveCollision(getCrushable(), collider4.getCenter(), collider4.getRadius());
				}
			}
		} else {
			// When walking straight, only colliders 1 and 2 are tested going forward, and only 3
			// and 4 going backward. At zero speed, blocked keeps its old value.
			if (speed > 0.0f) {
				if (round % 2 == 0) {
					collider1.transform(new_pos_matrix);
					collider2.transform(new_pos_matrix);
					blocked = db.resolveCollision(getCrushable(), collider1.getCenter(), collider1.getRadius());
					if (blocked >= 0.0f) {
						blocked = db.resolveCollision(getCrushable(), collider2.getCenter(), collider2.getRadius());
					}
				}
			} else if (speed < 0.0f) {
				if (round % 2 == 0) {
					collider3.transform(new_pos_matrix);
					collider4.transform(new_pos_matrix);
					blocked = db.resolveCollision(getCrushable(), collider3.getCenter(), collider3.getRadius());
					if (blocked >= 0.0f) {
						blocked = db.resolveCollision(getCrushable(), collider4.getCenter(), collider4.getRadius());
					}
				}
			}
		}

		// play the walking sound while the player unit moves,
		// stop it otherwise
		if (isPlayer() == true) {
			if ((speed > 0.0f) || (speed < 0.0f)) {
				// The second argument grows with |speed|: 0.0016 gives 2.1.
				sound.play(pos, Math.abs(speed * 1000.0f) + 0.5f, 1.0f);
			} else {
				sound.stop();
			}
		}

		// forward is normalized into a pure direction for the accessibility test; the step length
		// was already used for new_pos.
		forward.normalize();
		if (blocked >= 0.0f && ObjectDatabase.getDB().isAreaAccessible(this, new_pos, forward, 0.8f) == true) {
			pos.set(new_pos);
			bv_visibility.move(pos);
		}

		// Update matrices
		new_pos_matrix.identity();
		new_pos_matrix.translate(pos);
		new_pos_matrix.rotate(head + 180.0f, 0.0f, 1.0f, 0.0f);
		matrix.set(new_pos_matrix);
		// Built as the exact inverse of matrix: rotate by -(head + 180), then translate by -pos,
		// undoing translate-then-rotate.
		matrixI.identity();
		matrixI.rotate(-180.0f - head, 0.0f, 1.0f, 0.0f);
		matrixI.translate(-pos.x(), -pos.y(), -pos.z());

		// Update the bone matrices
		head_matrix.identity();
		// The head bone yaws by aim minus head, so the weapon turns relative to the body, then
		// pitches about -X.
		head_matrix.rotate(aim - head, 0.0f, 0.0f, 1.0f);
		head_matrix.rotate(pitch, -1.0f, 0.0f, 0.0f);

		float abs_speed = Math.abs(speed);
		float abs_strafe = Math.abs(strafe);
		float scale_factor = abs_speed + abs_strafe;

		float speed_fps_scale = speed / abs_speed;
		float strafe_fps_scale = strafe / abs_strafe;

		// Update mermaid animation
		this.armature.compute(dt);

		// A walker that is turning in place plays the walk cycle at a fixed rate of fps * 0.002 /
		// 0.0007.
		if ((abs_speed == 0.0f) && (abs_strafe == 0.0f)) {
			if (rotating == true) {
				animation_walk.setFps(fps * 0.002f / 0.0007f);
				armature.setAnimation(animation_walk);
			} else {
				armature.setAnimation(this.animation_idle);
			}
		} else if (rotating == true) {
			animation_walk.setFps(fps * 0.002f / 0.0007f);
			armature.setAnimation(animation_walk);
		} else if (abs_strafe == 0.0f || abs_speed - hist > abs_strafe) {
			animation_walk.setFps(fps * speed_fps_scale * scale_factor / 0.0007f);
			armature.setAnimation(animation_walk);
			hist = 0.0f;
		} else {
			// The extra division by 0.7 undoes the 0.7 strafe factor applied in move, so full
			// strafe plays as fast as full walk.
			animation_straferight.setFps(fps * strafe_fps_scale * scale_factor / 0.0007f / 0.7f);
			armature.setAnimation(animation_straferight);
			// Setting hist keeps strafe selected until |speed| exceeds |strafe| by 0.0005, which
			// stops the two animations from flickering.
			hist = 0.0005f;
		}

		weapon_matrix_transf.identity();
		// The weapon frame combines the body matrix with the head bone's world matrix, then tilts
		// 18 degrees and offsets to the muzzle.
		matrix.multiply(weapon_matrix_transf, weapon_matrix);
		weapon_matrix_transf.rotate(18.0f, 1.0f, 0.0f, 0.0f);
		weapon_matrix_transf.translate(weapon_pos);

	}

	/**** Drawable Methods ****/

	@Override
	public void draw(GL11 gl, Matrix matrix) {
		// In night mode, this pass draws nothing. The unit is shown through drawEmit instead.
		if (db.isNightMode() == false) {
			gl.glPushMatrix();
			this.matrix.multiply(gl);
			if (isDestroyed() == true) {
				Screen.scaleColors(gl, 0.4f);
				primitive_armature.draw(gl);
				Screen.resetColors(gl);
			} else {
				primitive_armature.draw(gl);
			}
			gl.glPopMatrix();
		}
	}

	@Override
	public void drawShadowFront(GL11 gl, Matrix matrix) {
		gl.glPushMatrix();
		// The caller's matrix is applied before the unit's own pose, unlike draw, which ignores
		// that parameter.
		matrix.multiply(gl);
		this.matrix.multiply(gl);
		primitive_armature.drawUntextured(gl);
		gl.glPopMatrix();
	}

	@Override
	public void drawNoShadow(GL11 gl) {
		destructible_helper.drawNoShadow(gl);
	}

	@Override
	public void drawOverlay(GL11 gl) {
		destructible_helper.drawOverlay(gl);
	}

	@Override
	public boolean hasPrimaryFire() {
		return true;
	}

	@Override
	public boolean hasSecondaryFire() {
		return true;
	}

	@Override
	public boolean hasTertiaryFire() {
		return true;
	}

	@Override
	public float getSpotSize() {
		return 1.0f;
	}

	@Override
	public void drawEmit(GL11 gl) {
		// light_texture is the one bound while the untextured mesh is drawn. Afterwards, the
		// shared lights texture is rebound for later drawing.
		light_texture.bind(gl);
		gl.glPushMatrix();
		matrix.multiply(gl);
		if (isDestroyed() == true) {
			Screen.scaleColors(gl, 0.4f);
			primitive_armature.drawUntextured(gl);
			Screen.resetColors(gl);
		} else {
			primitive_armature.drawUntextured(gl);
		}
		gl.glPopMatrix();
		lights.bind(gl);
	}

	@Override
	public Drawable getDrawable() {
		return this;
	}

	/**** Destructible Methods ****/

	@Override
	public void hit() {
		// The impact effect starts at the point and angle the helper recorded for the last hit.
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	@Override
	public void explode() {
	}

	@Override
	public void destroy(boolean visual_effects) {
		// already destroyed?
		if (isDestroyed() == true) {
			return;
		}

		// stop runs before the state change: it silences the weapons, sound and motion of the
		// wreck.
		stop();
		this.setState(true, true, true, false, false);

		fx_manager.startExplosion1(pos, true);
	}

	@Override
	public void burn() {
	}

	/**** Capturable Methods ****/

	public boolean capture() {
		return false;
	}

	/**** Radarable Methods ****/

	@Override
	public Radarable getRadarable() {
		return this;
	}

	@Override
	public Capturable getCapturable() {
		return null;
	}

	public Transferable getTransferable() {
		return null;
	}

	@Override
	public Computable getComputable() {
		return this;
	}

}
