/*
 * Models a Rafale jet unit that flies, fires two missiles, takes damage, plays engine sounds and
 * draws itself. The constructor loads the mesh and texture assets and builds the bounding volumes.
 * It then gives the same pos, matrix, matrixI and aim_matrix instances to the damage helper and
 * the flight helper. Each frame, compute runs damage, movement, the crash check, the missile mount
 * update, fire effects and sound, in that order. Drawing takes two passes: draw renders the
 * textured body, and drawNoShadow renders the additive exhaust and afterburner glow.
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

import weapons.WeaponMissile;

public class UnitRafale extends DefaultObject implements Unit, Drawable, Radarable, SimpleDestructibleCrushable {
	/**
	 * getPosition returns this instance and both helpers receive it at construction, so replacing
	 * the field would split them from the unit.
	 */
	private Point pos = new Point();
	/**
	 * Flicker phase, kept in [0, 0.5) by compute; drawNoShadow uses it for the exhaust alpha and
	 * the afterburner length.
	 */
	private float exhaust_t = 0;
	/**
	 * Transform used by draw, drawNoShadow and the fire effects; the bounding box and flight
	 * helper receive this same instance.
	 */
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	/**
	 * Aiming frame given to the flight helper; compute copies it into each missile mount.
	 */
	private Matrix aim_matrix = new Matrix();
	/**
	 * Each WeaponMissile keeps its own entry, so compute must overwrite these in place. Only
	 * indices below weapon.length are allocated.
	 */
	private Matrix[] weapon_matrix = new Matrix[4];
	/**
	 * Launcher offsets in the aim frame, mirrored in x; index i feeds weapon[i], so the two arrays
	 * must stay the same length.
	 */
	private Point[] weapon_pos = { new Point(0.3f, 0.0f, -0.34f), new Point(-0.3f, 0.0f, -0.34f) };
	private WeaponMissile[] weapon = new WeaponMissile[2];
	private boolean firing = false;
	private Point color = new Point(1, 1, 0.2f);

	private FireHelper fire_helper = new FireHelper(false, false, true, false);

	/**
	 * Selects flight height: 3 when true, 12 otherwise. setPosition and the crash check in compute
	 * both branch on it.
	 */
	private boolean ground;

	private Texture rafale_texture;
	private Mesh rafale;
	private Texture part;
	private Mesh afterburner;
	private Mesh exhaust;

	private BVOOBB bv;
	private BVSphere bv_visibility;
	private DestructibleDestroyer destructible_helper;
	private AircraftMoveHelper move_helper;
	private FXManager fx_manager;
	private SoundRepeat sound;
	private SoundRepeat sound_engine;

	/**
	 * The bounding box is built before the helpers because both take bv. setPosition runs last
	 * because it delegates to move_helper. The ground and disruptor flags pass through to each
	 * missile.
	 */
	public UnitRafale(GL11 gl, boolean ground, boolean disruptor, boolean air) {
		this.ground = ground;

		rafale_texture = TextureManager.getTextureManager().allocateTexture("objects/units/rafale/rafale", gl);
		rafale = MeshManager.getMeshManager().allocateMesh("objects/units/rafale/rafale");

		part = TextureManager.getTextureManager().allocateTexture("particles/part1", gl);
		afterburner = MeshManager.getMeshManager().allocateMesh("objects/units/rafale/afterburner");
		exhaust = MeshManager.getMeshManager().allocateMesh("objects/units/rafale/exhaust");

	    // Bounding box
		bv = new BVOOBB("objects/units/rafale/bv", matrix, matrixI);

		// Sphere de visibilité
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius());

		// Moteur de calcul de dégâts et de destruction
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0, bv.getRadius());
		move_helper = new AircraftMoveHelper(this, pos, bv_visibility, matrix, matrixI, aim_matrix, 0.7f, 1.0f);

		fx_manager = FXManager.getFXManager();

		// Each missile gets its own mount matrix and a value of i * 300 (0, then 300), and is
		// registered in the object database on its own.
		for (int i = 0; i < weapon.length; i++) {
			weapon_matrix[i] = new Matrix();
			weapon[i] = new WeaponMissile(gl, getDestructible(), weapon_matrix[i], i * 300.0f, ground, disruptor);
			ObjectDatabase.getDB().addObject(weapon[i], false);
		}

		// setPosition forces the height again, so only x and z of these points matter.
		if (ground) {
			setPosition(new Point(0.0f, 3.0f, 0.0f));
		} else {
			setPosition(new Point(0.0f, 12.0f, 0.0f));
		}

		// compute and destroy both null-check these before use.
		sound = SoundManager.getSoundManager().allocateSoundRepeat("audio/afterburner", 2750.0f);
		sound_engine = SoundManager.getSoundManager().allocateSoundRepeat("audio/jetengine", 2750.0f);
	}

	@Override
	public Point getSpotColor() {
		return color;
	}

	/**
	 * Resets flight first, then damage, then re-enables the object.
	 */
	public void respawn() {
		move_helper.respawn();
		destructible_helper.respawn();
		setState(true, true, false, true, true);
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.RAFALE;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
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

	/**
	 * Steering input is ignored once destroyed.
	 */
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
	 * Has no isDestroyed guard, so destroy can call it after changing state to halt movement and
	 * both missiles.
	 */
	public void stop() {
		move_helper.stop();
		firing = false;
		for (WeaponMissile w : weapon) {
			w.fire(false);
		}
	}

	/**
	 * Both launchers fire or cease together.
	 */
	public void fire1(boolean fire) {
		if (isDestroyed())
			return;
		for (WeaponMissile w : weapon) {
			w.fire(fire);
		}
		firing = fire;
	}

	/**
	 * Roll input is passed on even when destroyed.
	 */
	@Override
	public void fire2(boolean fire) {
		move_helper.roll_left(fire);
	}

	@Override
	public void fire3(boolean fire) {
		move_helper.roll_right(fire);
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

	/**
	 * Overwrites y on the caller's Point before passing it on, so the argument is changed.
	 */
	@Override
	public void setPosition(Point pos) {
		if (ground) {
			pos.y(3);
		} else {
			pos.y(12.0f);
		}

		move_helper.setPosition(pos);
	}

	@Override
	public void setHead(float head) {
        move_helper.setHead(head);
	}

	/**
	 * Negative steps are dropped. Damage is computed before movement, so the crash check and
	 * mounts see the new position.
	 */
	@Override
	public void compute(float delta, Point eyepos) {
		if (delta < 0)
			return;

		// Example: exhaust_t 0.45 with delta 2 gives 0.55 % 0.5 = 0.05, so the flicker wraps.
		exhaust_t = (exhaust_t + 0.05f * delta) % 0.5f;

		// Calcul des dégâts
		destructible_helper.compute(delta);

		move_helper.computeMovement(delta);

		// Le sol nous arrête
		if (!ground)
			if (pos.y() < 8) {
				// Only high-flying units check this. Dropping below 8 from the usual 12 sets the
				// same state as an immediate destroy and starts an air explosion.
				setState(false, false, true, false, false);
				fx_manager.startAirExplosion(pos);
			}

		// Mise à jour de la matrice d'arme
		for (int i = 0; i < weapon.length; i++) {
			// Copy then translate, so each launcher sits at its offset in the current aim frame.
			weapon_matrix[i].set(aim_matrix);
			weapon_matrix[i].translate(weapon_pos[i]);
		}

		fire_helper.compute(delta);

		if (isDestroyed()) {
			if (sound_engine != null) {
				sound_engine.stop();
			}
			if (sound != null) {
			    sound.stop();
			}
		} else {
			if (sound_engine != null) {
				// The third argument runs from 0.5 at zero thrust to 1.3 at full thrust.
				sound_engine.play(pos, 1.0f, move_helper.getThrust() * 0.8f + 0.5f);
			}
			// The afterburner only sounds above 0.7 thrust. Its argument maps 0.7 to 1.0 onto 0 to
			// 1; for example, 0.85 gives 0.5.
			if (move_helper.getThrust() > 0.7f) {
				if (sound != null) {
					sound.play(pos, 1.0f, (move_helper.getThrust() - 0.7f) / 0.3f);
				}
			}
		}
	}

	public void draw(GL11 gl, Matrix m) {
		rafale_texture.bind(gl);

		// Push and pop keep this unit's transform from carrying over to the next drawn object.
		gl.glPushMatrix();
		matrix.multiply(gl);
		rafale.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public void drawNoShadow(GL11 gl) {
		part.bind(gl);

		gl.glPushMatrix();
		matrix.multiply(gl);
		// Additive blending with depth writes off lets the glow brighten what lies behind it
		// without blocking later transparent geometry.
		gl.glEnable(GL11.GL_BLEND);
		gl.glDepthMask(false);
		// Moves the origin to the tail nozzle.
		gl.glTranslatef(0.0f, 0, -0.7f);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		// Alpha ranges from 0.5 up to just under 1.0, following exhaust_t.
		gl.glColor4f(1, 1, 1, exhaust_t + 0.5f);
		exhaust.draw(gl);
		// The scale is applied after the exhaust is drawn, so only the afterburner stretches.
		// Example: thrust 1 and exhaust_t 0.3 give length 0.9.
		gl.glScalef(1.0f, 1.0f, move_helper.getThrust() * (1.0f - exhaust_t / 3.0f));
		afterburner.draw(gl);
		// Resets the colour so later draws are not tinted or faded.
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
	 * Shows the impact effect at the damage helper's last hit point and angle, then renders fire
	 * on the current transform. hit and burn do the same.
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
	 * Repeat calls do nothing. Sounds stop first in both cases.
	 */
	public void destroy(boolean immediate) {
		if (isDestroyed())
			return;
		if (sound != null) {
	        sound.stop();
		}
		if (sound_engine != null) {
			sound_engine.stop();
		}
		if (immediate) {
			// The unit vanishes in place.
			setState(false, false, true, false, false);
			stop();
			fx_manager.startAirExplosion(pos);
		} else {
			// Keeps the first two state flags on, unlike the immediate case, and hands the wreck
			// to the flight helper to fall.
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

	/**
	 * This unit cannot be captured.
	 */
	@Override
	public Capturable getCapturable() {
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
		return true;
	}

	@Override
	public boolean hasTertiaryFire() {
		return true;
	}
}
