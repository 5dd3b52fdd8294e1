/*
 * Drives a pedestrian cop that walks, shoots, burns, dies or is captured, and sends each frame's
 * work to exactly one helper chosen by its flags. HumanFactory fills the animation, sound and
 * texture-matrix fields through set before the constructor builds the helpers from them. The move
 * and shoot helpers each keep their own heading; fire1 passes that heading across whenever firing
 * starts or stops. destroy, burn and capture share the same guard, so the first of them to run
 * scores the pedestrian and the others then return early until respawn clears burning and
 * captured.
 */
package units;

import com.telrafen.destroy.Config;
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
import weapons.WeaponGun;

public class UnitCop extends DefaultObject implements Unit, Drawable, Destructible, Radarable, Crushable, Capturable {

	/*
	 * animation frames, sounds and texture matrix,
	 * filled in by HumanFactory
	 */
	private AnimationFrames anim_dead;
	private AnimationFrames anim_panic;
	private AnimationFrames anim_run;
	private AnimationFrames anim_shoot;
	private AnimationFrames anim_walk;

	private SoundSimple burn_death;

	private SoundSimple human_crush;

	private SoundSimple scream;

	private Matrix texture_matrix;

	private Point pos = new Point();

	private Vector forward_vec = new Vector();

	private Matrix matrix = new Matrix();

	private float look = 0;

	private boolean burning = false;
	private boolean captured = false;
	private boolean firing = false;

	private Point weapon_pos = new Point(-0.04f, 0.42f, 0.21f);
	private Matrix aim_matrix = new Matrix();

	private Point color = new Point(1.0f, 1.0f, 0.2f);

	private boolean is_static;

	private BVAABB bv;
	private BVSphere bv_visibility;

	private HumanMoveHelper move_helper;
	private HumanBurnHelper burn_helper;
	private HumanDestroyHelper destroy_helper;
	private HumanCaptureHelper capture_helper;
	private HumanShootHelper shoot_helper;

	private Weapon weapon;

	public UnitCop(GL11 gl, boolean is_static) {
		this.is_static = is_static;

		// Must run before the helpers are built, because they receive texture_matrix and the
		// animation fields that this call fills in.
		HumanFactory.makeCop(this);

		bv = new BVAABB("objects/units/pedestrians/bv");
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius());

		move_helper = new HumanMoveHelper(matrix, texture_matrix, pos, bv, bv_visibility, anim_walk, anim_run, anim_shoot);
		burn_helper = new HumanBurnHelper(matrix, texture_matrix, pos, bv, bv_visibility, anim_panic, anim_dead);
		destroy_helper = new HumanDestroyHelper(matrix, texture_matrix, anim_dead, false);
		capture_helper = new HumanCaptureHelper(texture_matrix, pos, anim_run);

		shoot_helper = new HumanShootHelper(matrix, texture_matrix, pos, bv, anim_shoot);

		// The weapon fires along aim_matrix, which fire1 refreshes only while fire is requested.
		weapon = new WeaponGun(gl, getDestructible(), aim_matrix, 0.6f);

		// The weapon is registered with the object database as an object of its own, separately
		// from this unit.
		ObjectDatabase.getDB().addObject(weapon, false);
	}

	@Override
	public void respawn() {
		burning = false;
		captured = false;
		capture_helper.respawn();
		burn_helper.respawn();
		setState(true, true, false, true, true);
	}

	@Override
	public Point getSpotColor() {
		return color;
	}

	/**
	 * Receives the shared assets from HumanFactory; the crush parameter is stored as human_crush.
	 */
	public void set(Matrix texture_matrix, AnimationFrames anim_walk, AnimationFrames anim_run, AnimationFrames anim_panic,
			AnimationFrames anim_dead, AnimationFrames anim_shoot, SoundSimple burn_death, SoundSimple crush, SoundSimple scream) {
		this.texture_matrix = texture_matrix;
		this.anim_walk = anim_walk;
		this.anim_run = anim_run;
		this.anim_panic = anim_panic;
		this.anim_dead = anim_dead;
		this.anim_shoot = anim_shoot;
		this.burn_death = burn_death;
		this.human_crush = crush;
		this.scream = scream;
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.PEDESTRIAN;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.PEDESTRIAN;
	}

	@Override
	public boolean isStatic() {
		return is_static;
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	@Override
	public void computeImpact(Point impact, Vector move_vec, float time) {
	}

	@Override
	public float getLife() {
		// Life is binary: 0 once destroyed, otherwise a fixed 100, since any hit kills outright.
		if(isDestroyed()) {
			return 0;
		}
		return 100;
	}

	@Override
	public float getShield() {
		return 0;
	}
	
	@Override
	public void lookAt(float x, float z) {
		if (firing) {
			shoot_helper.lookAt(x, z);
		} else {
			move_helper.lookAt(x, z);
		}
	}

	@Override
	public void move(float dx, float dz) {
		move_helper.move(dx, dz);
	}

	@Override
	public void fire1(boolean fire) {
		// test if can fire or not

		if (!burning && !isDestroyed() && !captured && isVisible()) {
			// On a transition, the helper that takes over starts from the outgoing helper's
			// heading, so the cop keeps facing the same way when it switches between walking and
			// shooting.
			if (!firing && fire) {
				shoot_helper.start(move_helper.getLook());
			}

			if (firing && !fire) {
				move_helper.start(shoot_helper.getLook());
			}
			firing = fire;
		} else {
			// When the unit is burning, destroyed, captured or invisible, a fire request is forced
			// off, though aim_matrix is still updated below.
			firing = false;
		}

		// prepare weapon
		if (fire) {
			aim_matrix.set(matrix);
			aim_matrix.translate(weapon_pos);
		}

		weapon.fire(firing);
	}
	
	@Override
	public void fire2(boolean fire) {
	}
	
	@Override
	public void fire3(boolean fire) {
	}

	@Override
	public boolean isFiring() {
		return firing;
	}

	@Override
	public void stop() {
		if (firing) {
			shoot_helper.stop();
		} else {
			move_helper.stop();
		}
		weapon.fire(false);
	}

	@Override
	public float getLook() {
		if (firing) {
			return shoot_helper.getLook();
		} else {
			return move_helper.getLook();
		}
	}

	@Override
	public float getAim() {
		if (firing) {
			return shoot_helper.getLook();
		} else {
			return move_helper.getLook();
		}
	}

	@Override
	public float getHead() {
		if (firing) {
			return shoot_helper.getLook();
		} else {
			return move_helper.getLook();
		}
	}

	@Override
	public void setHead(float heading) {
	}

	@Override
	public Point getPosition() {
		return pos;
	}

	@Override
	public Vector getForwardVector() {
		return forward_vec;
	}

	@Override
	public void setPosition(Point new_pos) {
		pos.set(new_pos);

		bv.move(new_pos);
		bv_visibility.move(new_pos);

		// A zero-length step lets the move helper refresh from the new position without advancing
		// time.
		move_helper.compute(0);
	}

	@Override
	public void compute(float dt, Point cam_pos) {
		
		if(dt < 0) {
			return;
		}

		// skip when far from the camera
		if (cam_pos.distance2(pos) > 14 * 14) {
			return;
		}

		// The branches are checked in priority order: a finished capture removes the unit, then
		// captured, burning, destroyed, firing and finally walking, so a burning cop uses the burn
		// helper even after setState.
		if (capture_helper.isEnded()) {
			setState(false, false, true, false, false);
		} else if (captured) {
			capture_helper.compute(dt);
		} else if (burning) {
			burn_helper.compute(dt);
		} else if (isDestroyed()) {
			destroy_helper.compute(dt);
		} else if (firing) {
			shoot_helper.compute(dt);
		} else {
			move_helper.compute(dt);
		}
	}

	@Override
	public void draw(GL11 gl, Matrix projection) {
		// Drawing follows the same priority as compute, except for the capture-ended check.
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

	@Override
	public void drawShadowFront(GL11 gl, Matrix projection) {
		if (captured) {
			capture_helper.drawShadowFront(gl, projection);
		} else if (burning) {
			burn_helper.drawShadowFront(gl, projection);
		} else if (isDestroyed()) {
			destroy_helper.drawShadowFront(gl, projection);
		} else if (firing) {
			shoot_helper.drawShadowFront(gl, projection);
		} else {
			move_helper.drawShadowFront(gl, projection);
		}
	}

	@Override
	public void drawShadowBack(GL11 gl) {
	}

	@Override
	public BV getBV() {
		return bv;
	}

	@Override
	public void explode(float damage) {
		// The damage amount is ignored; any explosion or hit kills the cop.
		destroy();
	}

	@Override
	public void hit(float damage) {
		destroy();
	}

	@Override
	public void burn(float damage) {
		burn();
	}

	@Override
	public void crush() {
		if (isDestroyed()) {
			return;
		}
		// The crush sound plays even when destroy returns early because the cop is burning or
		// captured.
		destroy();
		human_crush.play(pos);
	}

	public void destroy() {
		if (isDestroyed() || burning || captured) {
			return;
		}
		Config.score_pedestrians++;

		setState(true, true, true, false, false);

		firing = false;

		destroy_helper.start();
	}

	public void burn() {
		if (isDestroyed() || burning || captured) {
			return;
		}
		setState(true, true, true, false, false);
		
		Config.score_pedestrians++;
		
		burn_death.play(pos);

		burning = true;

		// The heading is read before firing is cleared, because getLook picks a helper by firing;
		// a shooting cop therefore starts burning facing its aim direction.
		look = getLook();
		firing = false;

		burn_helper.start(look);
	}

	@Override
	public Drawable getDrawable() {
		return this;
	}

	@Override
	public Computable getComputable() {
		return this;
	}

	@Override
	public Crushable getCrushable() {
		return this;
	}

	@Override
	public Destructible getDestructible() {
		return this;
	}

	@Override
	public Capturable getCapturable() {
		return this;
	}

	@Override
	public Radarable getRadarable() {
		return this;
	}

	@Override
	public float getSpeed() {
		return 0;
	}

	@Override
	public float getSpotSize() {
		return 0.5f;
	}

	public Transferable getTransferable() {
		return null;
	}

	@Override
	public boolean hasPrimaryFire() {
		return false;
	}

	@Override
	public boolean hasSecondaryFire() {
		return false;
	}

	@Override
	public boolean hasTertiaryFire() {
		return false;
	}

	@Override
	public void heal(float amount, boolean repair) {
	}

	@Override
	public void capture() {
		if (isDestroyed() || burning || captured) {
			return;
		}
		Config.score_pedestrians++;
		
		scream.play(pos);

		captured = true;

		// The cop is flagged captured before the helper starts; the weapon is silenced directly,
		// because fire1 is not called on this path.
		setState(true, true, false, false, false);

		capture_helper.start();
		firing = false;
		weapon.fire(false);
	}
}
