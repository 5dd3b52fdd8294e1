/*
 * A ground-placed helicopter unit that hands movement and aiming to a HelicopterMoveHelper, and
 * damage and crushing to a DestructibleDestroyer. Both helpers share this unit's pos, matrix,
 * matrixI and aim_matrix. Each compute call advances the rotor angle, damage and movement, then
 * copies the fresh aim_matrix into the matrices held by two gatling and four rocket weapons, so
 * shots leave from the current pose. destroy stops weapons and sound and makes the move helper
 * fall; once pos.y drops below zero, compute starts a second explosion and changes state.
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

import lorvimex.FXManager;
import lorvimex.FireHelper;
import lorvimex.SoundManager;
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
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
import weapons.WeaponGatling;
import weapons.WeaponRocket;

public class UnitTigerGround extends DefaultObject implements
Unit, Drawable, Radarable,
SimpleDestructibleCrushable {
	// Basic
	private Point pos = new Point();
	/**
	 * Rotor angle in degrees, fed straight to glRotatef for both blades and rotor; compute adds
	 * elapsed time to it and wraps it at 360.
	 */
	private float blades_rot;
	// Draw
	private Point blades_pos = new Point(0, 0.338f, 0.188f);
	private Point rotor_pos = new Point(0.039f, 0.238f, -0.832f);
	/**
	 * matrix and matrixI are handed to the bounding box and the move helper, so their updates are
	 * seen here by draw and burn.
	 */
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	/**
	 * Written by the move helper during computeMovement and read in compute to place every weapon.
	 */
	private Matrix aim_matrix = new Matrix();
	// Weapon
	private Matrix[] weapon_matrix = new Matrix[2];
	/**
	 * Gatling muzzle offsets in the aim frame; index i matches weapon[i] and weapon_matrix[i].
	 */
	private Point[] weapon_pos = new Point[] {new Point(0.31f, 0.118f, 0.24f), new Point(-0.31f, 0.118f, 0.24f)};
	private Weapon[] weapon = new Weapon[2];
	private boolean firing = false;
	// Spot
	private Point color = new Point(1, 1, 0.2f);
	// Destroy
	private FireHelper fire_helper = new FireHelper(true, false, false, false);
	// Rocket
	private Point[] rocket_pos = new Point[] {new Point(0.2f, 0.4f, 0), new Point(-0.2f, 0.4f, 0), new Point(0.3f, 0.4f, 0), new Point(-0.3f, 0.4f, 0)};
	/**
	 * Rocket launchers; each is built with a different fourth argument (0, 300, 600, 900 for
	 * indices 0 to 3).
	 */
	private Weapon[] rocket = new Weapon[4];
	private Matrix[] rocket_matrix = new Matrix[4];
	// GL
	private Texture tiger_texture, blades_texture;
	private Mesh tiger, blades, rotor;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	// This track
	private HelicopterMoveHelper move_helper;
	// Destructible
	private DestructibleDestroyer destructible_helper;
	// Particle FX
	private FXManager fx_manager;
	// Sound
	private SoundRepeat sound;

	public UnitTigerGround(GL11 gl) {
		// Static data
		tiger_texture = TextureManager.getTextureManager().allocateTexture("objects/units/tiger/tiger", gl);
		blades_texture = TextureManager.getTextureManager().allocateTexture("objects/units/superfrelon/blades", gl);
		tiger = MeshManager.getMeshManager().allocateMesh("objects/units/tiger/tiger");
		blades = MeshManager.getMeshManager().allocateMesh("objects/units/tiger/blades");
		rotor = MeshManager.getMeshManager().allocateMesh("objects/units/tiger/rotor");
		// Bounding volume
		bv = new BVOOBB("objects/units/tiger/bv", matrix, matrixI);
		// The radius adds pos.y(), which is still 0 here, so the visibility sphere starts with
		// exactly the box radius.
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius());
		// Track
		move_helper = new HelicopterMoveHelper(this, pos, bv_visibility, matrix, matrixI, aim_matrix, 0.7f, 1.0f, true);
		// Destructible
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0, bv.getRadius());
		// Particle FX
		fx_manager = FXManager.getFXManager();
		// Weapon
		for (int i=0; i<weapon.length; i++) {
			// Each weapon owns one Matrix that compute overwrites every frame; the weapon keeps
			// the reference rather than a snapshot.
			weapon_matrix[i] = new Matrix();
			// getDestructible returns destructible_helper, so that helper must be constructed
			// before these loops or the weapons would get null.
			weapon[i] = new WeaponGatling(gl, getDestructible(), weapon_matrix[i], 1, 15);
			ObjectDatabase.getDB().addObject(weapon[i], false);
		}
		// Rocket
		for (int i=0; i<rocket.length; i++) {
			rocket_matrix[i] = new Matrix();
			rocket[i] = new WeaponRocket(gl, getDestructible(), rocket_matrix[i], i * 300, 1000);
			ObjectDatabase.getDB().addObject(rocket[i], false);
		}
		// Init
		setPosition(new Point(0, 3, 0));
		// Sound
		sound = SoundManager.getSoundManager().allocateSoundRepeat("audio/helicopter", 2750);

	}

	@Override
	public Point getSpotColor() {
		return color;
	}

	@Override
	public void respawn() {
		move_helper.respawn();
		destructible_helper.respawn();

		setState(true, true, false, true, true);
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.TIGER;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.TIGER;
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
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	@Override
	public float getLife() {
		return destructible_helper.getLife();
	}

	@Override
	public float getShield() {
		return destructible_helper.getShield();
	}

	@Override
	public void lookAt(float lookX, float lookY) {
		// Steering input is dropped once destroyed so the falling wreck cannot be flown.
		if (isDestroyed()) return;

		move_helper.lookAt(lookX, lookY);
	}

	@Override
	public void move(float dx, float dy) {
		if (isDestroyed()) return;

		move_helper.move(dx, dy);
	}

	@Override
	public void stop() {
		// Unlike the fire methods this has no destroyed check, which lets destroy call it to
		// silence all six weapons.
		move_helper.stop();
		firing = false;
		for (Weapon weapon : weapon) {
			weapon.fire(false);
		}
		for (Weapon rocket : rocket) {
			rocket.fire(false);
		}
	}

	@Override
	public void fire1(boolean firing) {
		if (isDestroyed()) return;

		for (Weapon weapon : weapon) {
			weapon.fire(firing);
		}
		// Only the gatlings drive the firing flag; rockets from fire2 leave isFiring unchanged.
		this.firing = firing;
	}

	@Override
	public void fire2(boolean firing) {
		if (isDestroyed()) return;

		for (Weapon rocket : rocket) {
			rocket.fire(firing);
		}
	}

	@Override
	public void fire3(boolean firing) {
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
		return false;
	}

	@Override
	public boolean isFiring() {
		return firing;
	}

	@Override
	public float getSpeed() {
		return move_helper.getSpeed();
	}

	@Override
	public boolean isStatic() {
		return false;
	}

	@Override
	public float getLook() {
		return move_helper.getLook();
	}

	@Override
	public float getAim() {
		return move_helper.getAim();
	}

	@Override
	public float getHead() {
		return move_helper.getHead();
	}

	@Override
	public Point getPosition() {
		return pos;
	}

	@Override
	public Vector getForwardVector() {
		return move_helper.getForwardVector();
	}

	@Override
	public void setPosition(Point new_pos) {
		// Mutates the caller's Point: y is overwritten with 1 before it is passed on.
		new_pos.y(1);
		move_helper.setPosition(new_pos);
	}

	@Override
	public void setHead(float head) {
		move_helper.setHead(head);
	}

	@Override
	public void compute(float time, Point eye) {
		// Negative time is treated as no frame and skips all updates.
		if (time < 0) return;

		// Blades
		blades_rot += time;
		// Wrap example: 358 plus a time of 5 gives 363, which becomes 3.
		while (blades_rot > 360) {
			blades_rot -= 360;
		}
		// Destroyed
		destructible_helper.compute(time);
		// After destroy, move_helper.fall lowers pos; dropping below ground level is what finishes
		// the wreck with an explosion.
		if (pos.y() < 0) {
			fx_manager.startExplosion1(pos, true);
			setState(false, false, true, false, false);
		}
		// Move
		move_helper.computeMovement(time);
		// Weapon
		for (int i=0; i<weapon.length; i++) {
			// Runs after computeMovement so the weapons use this frame's aim rather than the
			// previous one.
			weapon_matrix[i].set(aim_matrix);
			weapon_matrix[i].translate(weapon_pos[i]);
		}
		// Rocket
		for (int i=0; i<rocket.length; i++) {
			rocket_matrix[i].set(aim_matrix);
			// Shifts every rocket by -0.24 on z in the aim frame before its own offset.
			rocket_matrix[i].translate(0, 0, -0.24f); // Up aim
			rocket_matrix[i].translate(rocket_pos[i]);
		}
		// Fire
		fire_helper.compute(time);
		// Sound
		if (!isDestroyed()) sound.play(pos, 1, 1);
	}

	@Override
	public void draw(GL11 gl, Matrix parent_matrix) {
		tiger_texture.bind(gl);
		// The first pass draws the body in the current modelview without parent_matrix.
		gl.glPushMatrix();
		{
			matrix.multiply(gl);
			tiger.draw(gl);
			// Additive part
			gl.glDepthMask(false);
			// Blades and rotor are drawn additively with depth writes off, so they brighten what
			// is behind them without hiding later geometry.
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			blades_texture.bind(gl);
			gl.glPushMatrix();
			{
				blades_pos.translate(gl);
				gl.glRotatef(blades_rot, 0, 1, 0);
				blades.draw(gl);
			}
			gl.glPopMatrix();
			gl.glPushMatrix();
			{
				rotor_pos.translate(gl);
				gl.glRotatef(blades_rot, 1, 0, 0);
				rotor.draw(gl);
			}
			gl.glPopMatrix();
			// Restore depth writes and blending so later objects draw normally.
			gl.glDepthMask(true);
			gl.glDisable(GL10.GL_BLEND);
		}
		gl.glPopMatrix();
		// Blades shadow
		gl.glPushMatrix();
		{
			// The shadow pass applies parent_matrix before the unit matrix and draws the blades
			// again with normal alpha blending and a dark grey at half alpha.
			parent_matrix.multiply(gl);
			matrix.multiply(gl);
			gl.glColor4f(0.2f, 0.2f, 0.2f, 0.5f);
			gl.glDepthMask(false);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			blades_texture.bind(gl);
			gl.glPushMatrix();
			{
				blades_pos.translate(gl);
				gl.glRotatef(blades_rot, 0, 1, 0);
				blades.draw(gl);
			}
			gl.glPopMatrix();
			gl.glPushMatrix();
			{
				rotor_pos.translate(gl);
				gl.glRotatef(blades_rot, 1, 0, 0);
				rotor.draw(gl);
			}
			gl.glPopMatrix();
			gl.glDepthMask(true);
			gl.glDisable(GL10.GL_BLEND);
			// Resets the tint so the grey does not carry into the next draw.
			Screen.resetColors(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public void explode() {
	}

	@Override
	public void hit() {
		// Impact point and angle come from the destructible helper, which records them when damage
		// lands.
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	@Override
	public void burn() {
		// Fire effects are placed with the body matrix, so they follow the falling wreck.
		fire_helper.render(matrix);
	}

	@Override
	public void destroy(boolean instant) {
		if (isDestroyed()) return;

		// Order: silence the sound, mark destroyed, stop weapons and movement, explode, then start
		// the fall that compute finishes below ground.
		if (sound != null) sound.stop();
		setState(true, true, true, false, false);
		stop();
		fx_manager.startExplosion1(pos, true);
		move_helper.fall();
	}

	@Override
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public Computable getComputable() {
		return this;
	}

	@Override
	public float getComputeDistance() {
		// Very large distance so this unit is computed at any range.
		return 1e9f;
	}

	@Override
	public Drawable getDrawable() {
		return this;
	}

	@Override
	public void drawShadowFront(GL11 gl, Matrix parent_matrix) {
		// The body shadow is skipped once destroyed, while the blade shadow in draw is still
		// drawn.
		if (isDestroyed()) return;

		gl.glPushMatrix();
		{
			parent_matrix.multiply(gl);
			matrix.multiply(gl);
			tiger.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public void drawOverlay(GL11 gl) {
		destructible_helper.drawOverlay(gl);
	}

	@Override
	public Radarable getRadarable() {
		return this;
	}
	
	@Override
	public float getSpotSize() {
		return 0.75f;
	}

}
