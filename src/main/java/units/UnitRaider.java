/*
 * Models a Raider aircraft unit with one air beam weapon, an engine sound and a two-layer exhaust
 * glow. Its structure matches the Rafale: the constructor builds assets, bounding volumes and
 * helpers that share pos, matrix, matrixI and aim_matrix. compute then advances damage, movement,
 * the crash check, fire effects and sound each frame. Unlike the Rafale, it always flies at height
 * 12, so the crash check applies in every mode, and it has only primary fire.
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

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponAirBeam;

public class UnitRaider extends DefaultObject implements Unit, Drawable, Radarable, SimpleDestructibleCrushable {
	private Point pos = new Point();
	/**
	 * Flicker phase in [0, 0.5); drives exhaust alpha and stretch in drawNoShadow.
	 */
	private float exhaust_t = 0;
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	private Matrix aim_matrix = new Matrix();
	private boolean firing = false;
	/**
	 * Colour of the radar spot.
	 */
	private Point color = new Point(0.2f, 1.0f, 0.2f);

	private FireHelper fire_helper = new FireHelper(false, false, true, false);

	private Texture raider_texture;
	private Mesh raider;
	private Texture part;
	private Mesh exhaust;

	private BVOOBB bv;
	private BVSphere bv_visibility;
	private DestructibleDestroyer destructible_helper;
	private AircraftMoveHelper move_helper;
	private FXManager fx_manager;
	private Weapon weapon;
	private SoundRepeat sound_engine;

	/**
	 * Builds the bounding box before the helpers that take it, and calls setPosition only after
	 * move_helper exists.
	 */
	public UnitRaider(GL11 gl, boolean ground, boolean placeholder) {
		raider_texture = TextureManager.getTextureManager().allocateTexture("objects/units/raider/raider", gl);
		raider = MeshManager.getMeshManager().allocateMesh("objects/units/raider/raider");

		part = TextureManager.getTextureManager().allocateTexture("particles/part2", gl);
		exhaust = MeshManager.getMeshManager().allocateMesh("objects/units/raider/exhaust");

	    // Bounding box
		bv = new BVOOBB("objects/units/raider/bv", matrix, matrixI);

		// Sphere de visibilité
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius());

		// Moteur de calcul de dégâts et de destruction
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0, bv.getRadius());
		move_helper = new AircraftMoveHelper(this, pos, bv_visibility, matrix, matrixI, aim_matrix, 0.7f, 1.0f);

		fx_manager = FXManager.getFXManager();

		// The beam is given aim_matrix itself, so it follows the aim with no launcher offset and
		// needs no per-frame mount update.
		weapon = new WeaponAirBeam(gl, getDestructible(), aim_matrix, 1.0f, 15.0f);

		ObjectDatabase.getDB().addObject(weapon, false);

		// Both branches end at height 12, because setPosition always overwrites y.
		if (ground) {
			setPosition(new Point(0.0f, 3.0f, 0.0f));
		} else {
			setPosition(new Point(0.0f, 12.0f, 0.0f));
		}

		sound_engine = SoundManager.getSoundManager().allocateSoundRepeat("audio/spaceship", 2650.0f);
	}

	@Override
	public Point getSpotColor() {
		return color;
	}

	public void respawn() {
		move_helper.respawn();
		destructible_helper.respawn();
		setState(true, true, false, true, true);
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.RAIDER;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		// Shares its crushable type with the Rafale but has its own destructible type.
		return CollisionSolver.CrushableType.RAFALE;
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

	public void lookAt(float x, float y) {
		if (isDestroyed())
			return;
		move_helper.lookAt(x, y);
	}

	public void move(float x, float y) {
		if (isDestroyed())
			return;
		move_helper.move(x, y);
	}

	/**
	 * Has no destroyed guard, so destroy can use it to halt the beam.
	 */
	public void stop() {
		move_helper.stop();
		firing = false;
		weapon.fire(false);
	}

	/**
	 * Trigger input is ignored once destroyed; firing mirrors the last accepted state.
	 */
	public void fire1(boolean fire) {
		if (isDestroyed())
			return;
		weapon.fire(fire);
		firing = fire;
	}

	/**
	 * These do nothing, which matches hasSecondaryFire and hasTertiaryFire returning false.
	 */
	public void fire2(boolean fire) {
	}

	public void fire3(boolean fire) {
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
	public void setPosition(Point pos) {
		// Changes the caller's Point and always uses height 12, whatever the ground flag was.
		pos.y(12.0f);

		move_helper.setPosition(pos);
	}

	@Override
	public void setHead(float head) {
        move_helper.setHead(head);
	}

	@Override
	public void compute(float delta, Point eyepos) {
		if (delta < 0)
			return;

		// Example: 0.48 plus 0.05 * 1 gives 0.53 % 0.5 = 0.03.
		exhaust_t = (exhaust_t + 0.05f * delta) % 0.5f;

		// Calcul des dégâts
		destructible_helper.compute(delta);

		move_helper.computeMovement(delta);

		// Le sol nous arrête

		if (pos.y() < 8) {
			setState(false, false, true, false, false);
			fx_manager.startAirExplosion(pos);
		}

		fire_helper.compute(delta);

		if (sound_engine != null) {
			if (isDestroyed()) {
				sound_engine.stop();
			} else {
				// The third argument is 0.5 at zero thrust and 1.3 at full thrust. There is no
				// separate afterburner sound.
				sound_engine.play(pos, 1.0f, move_helper.getThrust() * 0.8f + 0.5f);
			}
		}
	}

	public void draw(GL11 gl, Matrix m) {
		raider_texture.bind(gl);

		gl.glPushMatrix();
		matrix.multiply(gl);
		raider.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public void drawNoShadow(GL11 gl) {
		part.bind(gl);
		gl.glPushMatrix();
		matrix.multiply(gl);
		// Additive blending with depth writes off, as in the Rafale glow.
		gl.glEnable(GL11.GL_BLEND);
		gl.glDepthMask(false);
		gl.glTranslatef(0.0f, 0, -0.7f);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		gl.glColor4f(1, 1, 1, exhaust_t + 0.5f);

		// The inner push and pop keep the half-length scale from affecting the second layer.
		gl.glPushMatrix();
		gl.glScalef(1.0f, 1.0f, 0.5f);
		exhaust.draw(gl);
		gl.glPopMatrix();

		// The second exhaust copy stretches with thrust. Example: thrust 0.5 and exhaust_t 0 give
		// length 0.5.
		gl.glScalef(1.0f, 1.0f, move_helper.getThrust() * (1.0f - exhaust_t / 3.0f));
		exhaust.draw(gl);
		gl.glColor4f(1, 1, 1, 1);

		gl.glDepthMask(true);
		gl.glDisable(GL11.GL_BLEND);
		gl.glPopMatrix();
	}

	@Override
	public void drawOverlay(GL11 gl) {
		destructible_helper.drawOverlay(gl);
	}

	/**
	 * Impact effect at the last hit point and angle, then fire rendered on the current transform;
	 * hit and burn do the same.
	 */
	public void explode() {
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
		fire_helper.render(matrix);
	}

	public void hit() {
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
		fire_helper.render(matrix);
	}

	public void burn() {
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
		fire_helper.render(matrix);
	}

	/**
	 * Repeat calls do nothing. The immediate case removes the unit in place; the other keeps two
	 * state flags on and lets the flight helper drop the wreck.
	 */
	public void destroy(boolean immediate) {
		if (isDestroyed())
			return;
		if (sound_engine != null) {
			sound_engine.stop();
		}
		if (immediate) {
			setState(false, false, true, false, false);
			stop();
			fx_manager.startAirExplosion(pos);
		} else {
			setState(true, true, true, false, false);
			stop();
			fx_manager.startAirExplosion(pos);
			move_helper.fall();
		}
	}

	@Override
	public Radarable getRadarable() {
		return this;
	}

	@Override
	public Capturable getCapturable() {
		// Raiders cannot be captured.
		return null;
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
	public boolean isStatic() {
		return false;
	}

	@Override
	public float getComputeDistance() {
		return 1000000000.0f;
	}

	@Override
	public float getSpotSize() {
		return 0.75f;
	}

	@Override
	public boolean hasPrimaryFire() {
		return true;
	}

	@Override
	public boolean hasSecondaryFire() {
		return false;
	}

	@Override
	public boolean hasTertiaryFire() {
		return false;
	}
}
