/*
 * A pedestrian soldier unit that acts as its own Destructible, Crushable and Capturable. Its
 * behaviour is split among move, shoot, burn, destroy and capture helpers that share its matrix,
 * texture_matrix and pos. The flags captured, burning, destroyed and firing select which helper
 * computes and draws, checked in that priority order. The helpers receive the animation fields
 * right after HumanFactory.makeTrooper, so those fields must already be assigned by then, which
 * set can do. One gatling beam weapon fires from aim_matrix; any hit or explosion kills outright,
 * while burn starts a separate burning track.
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
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVAABB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponGatlingBeam;

public class UnitTrooper extends DefaultObject implements
Unit, Drawable, Destructible, Radarable, Crushable,
Capturable {
	// Basic
	private Point pos = new Point();
	private Vector forward_vec = new Vector();
	/**
	 * texture_matrix is not created here; it arrives through set.
	 */
	private Matrix matrix = new Matrix(), texture_matrix;
	private float look = 0;
	/**
	 * captured and burning are terminal tracks until respawn; firing chooses between the shoot and
	 * move helpers.
	 */
	private boolean burning = false, captured = false, firing = false;
	// Fire
	private Point weapon_pos = new Point(-0.04f, 0.49f, 0.21f);
	private Matrix aim_matrix = new Matrix();
	// Spot
	private Point color = new Point(0.2f, 1, 0.2f);
	// Animation
	private AnimationFrames anim_walk, anim_run, anim_panic, anim_dead, anim_shoot;
	// Sound
	private SoundSimple burn_death, human_crush, scream;
	// Lights
	private Texture lights = null;
	// Options
	private boolean is_static, check_compute_visibility;
	private BVAABB bv;
	private BVSphere bv_visibility;
	// This track
	private HumanMoveHelper move_helper;
	// This burn
	private HumanBurnHelper burn_helper;
	// This destroy
	private HumanDestroyHelper destroy_helper;
	// This capture
	private HumanCaptureHelper capture_helper;
	// This shoot
	private HumanShootHelper shoot_helper;
	// This fire
	private Weapon weapon;

	/**
	 * is_static is reported by isStatic, and check_compute_visibility enables the distance cull in
	 * compute.
	 */
	public UnitTrooper(GL11 gl, boolean is_static, boolean check_compute_visibility) {
		this.is_static = is_static;
		this.check_compute_visibility = check_compute_visibility;
		// Static data
		HumanFactory.makeTrooper(this);
		// Bounding volume
		bv = new BVAABB("objects/units/pedestrians/bv");
		// pos is still at the origin, so the sphere radius equals the box radius.
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius());
		// Move track
		move_helper = new HumanMoveHelper(matrix, texture_matrix, pos, bv, bv_visibility, anim_walk, anim_run, anim_shoot);
		// Burn track
		burn_helper = new HumanBurnHelper(matrix, texture_matrix, pos, bv, bv_visibility, anim_panic, anim_dead);
		// Die track
		destroy_helper = new HumanDestroyHelper(matrix, texture_matrix, anim_dead, true);
		//Capture track
		capture_helper = new HumanCaptureHelper(texture_matrix, pos, anim_run);
		//Shoot track
		shoot_helper = new HumanShootHelper(matrix, texture_matrix, pos, bv, anim_shoot);
		// Weapon
		weapon = new WeaponGatlingBeam(gl, getDestructible(), aim_matrix, 0.3f, 8);
		// The weapon shares aim_matrix, so fire1 moving that matrix repositions the beam.
		ObjectDatabase.getDB().addObject(weapon, false);
		// Lights
		if (ObjectDatabase.getDB().isNightMode()) lights = TextureManager.getTextureManager().allocateTexture("particles/lights", gl);
	}

	@Override
	public void respawn() {
		// Clears the burning and captured tracks and resets three helpers before re-enabling the
		// unit.
		burning = false;
		captured = false;
		capture_helper.respawn();
		destroy_helper.respawn();
		burn_helper.respawn();

		setState(true, true, false, true, true);
	}

	@Override
	public Point getSpotColor() {
		return color;
	}

	/**
	 * Stores shared animation, sound and texture references; must be called before the helpers are
	 * built in the constructor.
	 */
	public void set(Matrix texture_matrix, AnimationFrames anim_walk, AnimationFrames anim_run, AnimationFrames anim_panic, AnimationFrames anim_dead, AnimationFrames anim_shoot,
			SoundSimple burn_death, SoundSimple human_crush, SoundSimple scream) {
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
	public void capture() {
		// Capture is refused while dead, burning or already captured, so repeated calls do
		// nothing.
		if (isDestroyed() || burning || captured) return;
		// Sound
		scream.play(pos);
		// Capture
		captured = true;
		// Firing is turned off so compute and draw fall through to the capture helper alone.
		setState(true, true, false, false, false);
		capture_helper.start();
		firing = false;
		weapon.fire(false);
	}

	@Override
	public float getLife() {
		// No damage model: life is 100 until any hit destroys the unit, then 0.
		return isDestroyed() ? 0 : 100;
	}

	@Override
	public float getShield() {
		return 0;
	}

	@Override
	public void lookAt(float lookX, float lookY) {
		// Aim goes to whichever helper currently owns the pose.
		if (firing) shoot_helper.lookAt(lookX, lookY);
		else move_helper.lookAt(lookX, lookY);
	}

	@Override
	public void move(float dx, float dy) {
		move_helper.move(dx, dy);
	}

	@Override
	public void stop() {
		if (firing) shoot_helper.stop();
		else move_helper.stop();
		weapon.fire(false);
	}

	@Override
	public void fire1(boolean firing) {
		// When blocked the unit is forced not to fire. Otherwise, on a false to true change the
		// shoot helper starts from the move helper's angle, and on true to false the reverse, so
		// the facing carries over.
		if (burning || isDestroyed() || captured) {
			this.firing = false;
		} else {
			if (!this.firing && firing) shoot_helper.start(move_helper.getLook());
			if (this.firing && !firing) move_helper.start(shoot_helper.getLook());
			this.firing = firing;
		}
		// Place the weapon at the hands
		if (firing) {
			// The aim matrix is placed from the body matrix whenever fire is requested, even if
			// firing was forced off above.
			aim_matrix.set(matrix);
			aim_matrix.translate(weapon_pos);
		}
		weapon.fire(this.firing);
	}

	@Override
	public void fire2(boolean firing) {
	}

	@Override
	public void fire3(boolean firing) {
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
	public boolean isFiring() {
		return firing;
	}

	@Override
	public float getSpeed() {
		return 0;
	}

	@Override
	public float getLook() {
		// Look, aim and head all return the same angle, taken from the active helper.
		return firing ? shoot_helper.getLook() : move_helper.getLook();
	}

	@Override
	public float getAim() {
		return firing ? shoot_helper.getLook() : move_helper.getLook();
	}

	@Override
	public float getHead() {
		return firing ? shoot_helper.getLook() : move_helper.getLook();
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
		// The point is copied into pos, both bounds move, and compute(0) rebuilds the matrix with
		// zero elapsed time.
		pos.set(new_pos);
		bv.move(new_pos);
		bv_visibility.move(new_pos);

		move_helper.compute(0); // Update matrix
	}

	@Override
	public void setHead(float head) {
		move_helper.setHead(head);
		shoot_helper.setHead(head);
	}

	@Override
	public void compute(float time, Point viewer) {
		// Negative time skips the frame; with the visibility check on, units farther than 14 units
		// from the viewer (squared distance above 196) are not updated.
		if (time < 0) return;
		// Check if computable
		if (check_compute_visibility && viewer.distance2(pos) > 14 * 14) return;
		// Compute state
		if (captured) capture_helper.compute(time);
		else if (burning) burn_helper.compute(time);
		else if (isDestroyed()) destroy_helper.compute(time);
		else if (firing) shoot_helper.compute(time);
		else move_helper.compute(time);
	}	

	@Override
	public void draw(GL11 gl, Matrix parent_matrix) {
		// With a lights texture (night mode) normal drawing is skipped and drawEmit draws the unit
		// instead.
		if (lights != null) return;
		// Draw state
		if (captured) capture_helper.draw(gl);
		else if (burning) burn_helper.draw(gl);
		else if (isDestroyed()) destroy_helper.draw(gl);
		else if (firing) shoot_helper.draw(gl);
		else move_helper.draw(gl);
	}

	/**
	 * Picks the same helper as draw, then binds the lights texture.
	 */
	@Override
	public void drawEmit(GL11 gl) {
		// Draw state
		if (captured) capture_helper.draw(gl);
		else if (burning) burn_helper.draw(gl);
		else if (isDestroyed()) destroy_helper.draw(gl);
		else if (firing) shoot_helper.draw(gl);
		else move_helper.draw(gl);
		// Bind lights texture
		lights.bind(gl);
	}

	/**
	 * Shadows follow the same helper priority as draw.
	 */
	@Override
	public void drawShadowFront(GL11 gl, Matrix parent_matrix) {
		// Draw state
		if (captured) capture_helper.drawShadowFront(gl, parent_matrix);
		else if (burning) burn_helper.drawShadowFront(gl, parent_matrix);
		else if (isDestroyed()) destroy_helper.drawShadowFront(gl, parent_matrix);
		else if (firing) shoot_helper.drawShadowFront(gl, parent_matrix);
		else move_helper.drawShadowFront(gl, parent_matrix);
	}

	@Override
	public void drawShadowBack(GL11 gl) {
	}

	@Override
	public Capturable getCapturable() {
		return this;
	}

	@Override
	public Computable getComputable() {
		return this;
	}

	@Override
	public Destructible getDestructible() {
		return this;
	}

	@Override
	public Drawable getDrawable() {
		return this;
	}

	@Override
	public Radarable getRadarable() {
		return this;
	}

	@Override
	public Crushable getCrushable() {
		return this;
	}
	
	@Override
	public float getSpotSize() {
		return 0.5f;
	}

	@Override
	public BV getBV() {
		return bv;
	}

	@Override
	public void explode(float damage) {
		// Damage amounts are ignored; any explosion or hit kills outright through destroy.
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
	public void computeImpact(Point impact_point, Vector impact_dir, float damage) {
	}

	@Override
	public void heal(float amount, boolean force) {
	}

	@Override
	public void crush() {
		// The crush sound plays whenever the unit was not yet destroyed, even if destroy then
		// refuses because it is burning or captured.
		if (isDestroyed()) return;
		destroy();
		// Sound
		human_crush.play(pos);
	}
	
	public void destroy() {
		// Dead, burning and captured units cannot be killed again, so each death path starts only
		// once.
		if (isDestroyed() || burning || captured) return;

		// State
		setState(true, true, true, false, false);

		// Death animation
		destroy_helper.start();
		// Cleared so the destroy helper, not the shoot helper, takes over compute and draw.
		firing = false;
	}
	
	public void burn() {
		if (isDestroyed() || burning || captured) return;

		// State
		setState(true, true, true, false, false);

		// Die sound
		burn_death.play(pos);
		// Burn
		burning = true;
		// getLook is read while firing may still be true, so burning starts from the shoot
		// helper's angle in that case.
		burn_helper.start(getLook());
		firing = false;
	}
	
	public Transferable getTransferable() {
		return null;
	}

}
