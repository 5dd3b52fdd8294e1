/*
 * Models a six-wheeled armored unit with a turning gatling turret, an air-bomb call and a radar
 * spot. The constructor hands pos, forward_vec, matrix, matrixI and aim_matrix to a
 * VehicleMoveHelper, and this class never writes them itself, so the move helper owns their values
 * while the oriented BV and the drawing code read the same instances. Each compute step advances
 * the fire, damage and movement helpers, then rebuilds gatling_matrix from aim_matrix so the
 * weapon follows the turret. Drawing switches between the wreck and the full vehicle. destroy
 * stops engine, movement and weapon before switching state.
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
import weapons.WeaponGatling;

public class UnitArmor extends DefaultObject implements Unit, Drawable, Radarable, SimpleDestructibleCrushable {
	
	/*
	 * In the world 
	 */
	private Point			pos = new Point();
	/**
	 * Shared with the move helper and returned as the same instance by getForwardVector.
	 */
	private	Vector			forward_vec = new Vector();
	/**
	 * Hull transform and its inverse; the same instances go to the oriented BV and the move
	 * helper, so replacing either object would leave those helpers on the old one.
	 */
	private Matrix			matrix = new Matrix();
	private	Matrix			matrixI = new Matrix();
	/*
	 * Gathling matrix 
	 */
	private Matrix			aim_matrix = new Matrix();
	/**
	 * Given to the weapon at construction, so it is updated in place rather than reassigned.
	 */
	private Matrix			gatling_matrix = new Matrix();
	/**
	 * Muzzle offset in turret space, translated onto the aim_matrix copy to give gatling_matrix.
	 */
	private	Point			weapon_pos = new Point(0.0f, 0.5f, 0.405f);
	/*
	 * firing
	 */
	private boolean			firing = false;
	/**
	 * Burning effect, advanced in compute and rendered by burn with the hull matrix.
	 */
	private FireHelper		fire_helper = new FireHelper(true, false, false, false);
	/**
	 * Three launch points 0.8 behind the hull origin, 0.1 apart sideways; spawn indexes this
	 * array, so only 0, 1 and 2 are valid.
	 */
	private Point []		spawn_position = {new Point(0.1f, 0.0f, -0.8f),
											  new Point(0.0f, 0.0f, -0.8f),
											  new Point(-0.1f, 0.0f, -0.8f)};
	/**
	 * Scratch point reused by every spawn call for the world-space launch point.
	 */
	private	Point			spawn_position_transf = new Point();
	/*
	 * decal color
	 */
	private Point			color = new Point(1.0f, 1.0f, 0.2f);
	private boolean			is_static = false;
	/*
	 * Air bomb 
	 */
	private Point			air_bomb_pos = new Point();
	private Vector			dir = new Vector();
	/* visibility */
	private boolean			check_compute_visibility;
	/* graphical main elements */
	private Mesh			light;
	/**
	 * Like light, only allocated when night mode is on at construction; otherwise it stays null.
	 */
	private Mesh			emit;
	private Mesh			mesh;
	private Mesh			turret;
	private Mesh			wheel;
	private Texture			texture;
	
	/**
	 * Wreck mesh and texture drawn instead of the hull once destroyed.
	 */
	private Mesh			mesh_destroyed;
	private Texture			texture_destroyed;
	
	/* helpers */
	private	BVOOBB			bv;
	/**
	 * Sphere for visibility tests, built from the body BV and moved to pos every compute.
	 */
	private	BVSphere		bv_visibility;
	private	VehicleMoveHelper move_helper;
	private	DestructibleDestroyer destructible_helper;
	private	FXManager		fx_manager; 
	private	Weapon			weapon;
	private	UnitAirbomb		air_bomb;
	private SoundRepeat 	sound_engine;
	
	/**
	 * is_static is only reported back by isStatic; check_compute_visibility enables the distance
	 * cut-off in compute; destructible selects which parameter set the damage helper receives.
	 */
	public UnitArmor(GL11 gl, boolean is_static, boolean check_compute_visibility, boolean destructible) {
		
		this.check_compute_visibility = check_compute_visibility;
		this.is_static = is_static;
		
		if(ObjectDatabase.getDB().isNightMode()) {
			light = MeshManager.getMeshManager().allocateMesh("objects/units/armor/armor_light");
			emit = MeshManager.getMeshManager().allocateMesh("objects/units/armor/armor_emit");
		}
			
		this.mesh = MeshManager.getMeshManager().allocateMesh("objects/units/armor/armor");
		this.turret = MeshManager.getMeshManager().allocateMesh("objects/units/armor/turret");
		this.wheel = MeshManager.getMeshManager().allocateMesh("objects/units/armor/wheel");
		this.texture = TextureManager.getTextureManager().allocateTexture("objects/units/armor/armor2", gl);
		
		this.mesh_destroyed = MeshManager.getMeshManager().allocateMesh("objects/units/armor/armor_destroyed");
		this.texture_destroyed = TextureManager.getTextureManager().allocateTexture("objects/buildings/destroyed", gl);
		
		bv = new BVOOBB("objects/units/armor/bv", matrix, matrixI);
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y()+bv.getRadius());
		
		// The front and back spheres plus every shared transform go to the move helper; 0.7 and
		// 1.0 are passed through unchanged.
		move_helper = new VehicleMoveHelper(this, new BVSphere("objects/units/armor/bv_front"), new BVSphere("objects/units/armor/bv_back"), pos, forward_vec, bv_visibility, matrix, matrixI, aim_matrix, 0.7f, 1.0f);
		
		if(destructible) {
			destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, true, 0.8f, 0.9f, 0, bv.getRadius());
		} else
			destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1.0f, -1.0f, 0, bv.getRadius());
			
		fx_manager = FXManager.getFXManager();
		
		// Uses getDestructible(), so it must follow the destructible_helper assignment above or
		// the weapon would receive null.
		weapon = new WeaponGatling(gl, getDestructible(), gatling_matrix, 0.7f, 7.0f);
		// The weapon and the air bomb are registered as separate database objects, not drawn or
		// computed by this class.
		ObjectDatabase.getDB().addObject(weapon, false);
		
		air_bomb = new UnitAirbomb(gl);
		ObjectDatabase.getDB().addObject(air_bomb, false);
		
		sound_engine = SoundManager.getSoundManager().allocateSoundRepeat("audio/engine", 2800.0f);
	}

	public Point getSpotColor() {
		return color;
	}

	/**
	 * Places the unit at launch point i transformed by the hull matrix, e.g. i = 1 gives the point
	 * 0.8 behind the hull along its current heading, then registers it.
	 */
	public void spawn(Unit unit, int i) {
		matrix.multiply(spawn_position_transf, spawn_position[i]);
		unit.setPosition(spawn_position_transf);
		ObjectDatabase.getDB().addObject(unit, false);
	}

	/**
	 * Resets damage through the helper, then restores the object state flags.
	 */
	public void respawn() {
		destructible_helper.respawn();
		setState(true, true, false, true, true);
	}
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.ARMOR;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.ARMOR;
	}
	
	public Destructible getDestructible() {
		return destructible_helper;
	}
	
	public Crushable getCrushable() {
		return destructible_helper;
	}
	
	public boolean isStatic() {
		return is_static;
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	public float getLife() {
		return destructible_helper.getLife();
	}
	
	public float getShield() {
		return destructible_helper.getShield();
	}

	/**
	 * Steering and moving are ignored once destroyed.
	 */
	public void lookAt(float x, float z) {
		if(isDestroyed())
			return;
		move_helper.lookAt(x, z);
	}

	public void move(float x, float z) {
		if(isDestroyed())
			return;
		move_helper.move(x, z);
	}

	/**
	 * Silences the engine, halts movement and forces the weapon off; destroy relies on this.
	 */
	public void stop() {
		if(sound_engine != null)
			sound_engine.stop();
		move_helper.stop();	
		firing = false;
		weapon.fire(false);
	}
	
	/**
	 * When destroyed the weapon is forced off, but firing keeps its previous value.
	 */
	public void fire1(boolean f) {
		if(isDestroyed()) {
			weapon.fire(false);
			return;
		}
		weapon.fire(f);
		firing = f;
	}

	public void fire2(boolean f) {
	}

	/**
	 * Acts only on press: the bomb target is pos plus Vector.k transformed by aim_matrix, so it
	 * lies along the turret's direction.
	 */
	public void fire3(boolean f) {
		if(f) {
			aim_matrix.multiply(dir, Vector.k);
			air_bomb_pos.set(pos);
			air_bomb_pos.add(dir);
			air_bomb.bomb(air_bomb_pos);
		}
	}
	
	public boolean isFiring() {
		return firing;
	}

	public float getSpeed() {
		return move_helper.getSpeed();
	}

	public float getLook() {
		return move_helper.getLook();
	}

	public float getAim() {
		return move_helper.getAim();
	}

	public float getHead() {
		return move_helper.getHead();
	}

	public Point getPosition() {
		return pos;
	}

	public Vector getForwardVector() {
		return forward_vec;
	}

	/**
	 * Delegates to the move helper, which holds this same pos instance.
	 */
	public void setPosition(Point pos) {
		move_helper.setPosition(pos);
	}

	public void setHead(float head) {
		move_helper.setHead(head);
	}

	/**
	 * Negative dt is ignored. With the visibility check on, 196 is 14 squared, so a unit farther
	 * than 14 from the viewer is not updated at all. Movement runs before the sphere move and the
	 * gatling rebuild so both use this step's position and aim.
	 */
	public void compute(float dt, Point viewer_pos) {
		if(dt < 0.0f)
			return;
		if(check_compute_visibility) {
			if(viewer_pos.distance2(this.pos) > 196.0f)
				return;
		}
		
		fire_helper.compute(dt);
		destructible_helper.compute(dt);
		move_helper.computeMovement(dt);
		
		bv_visibility.move(pos);
		
		gatling_matrix.set(aim_matrix);
		gatling_matrix.translate(weapon_pos);
		
		sound_engine.play(pos, 1.0f, 1.0f);
	}

	/**
	 * The wreck is a single mesh; the intact vehicle is the hull with six wheels nested in its
	 * transform, plus a turret drawn outside it.
	 */
	public void draw(GL11 gl, Matrix visibility_m) {
		
		if(isDestroyed()) {
			texture_destroyed.bind(gl);
			
			gl.glPushMatrix();
			matrix.multiply(gl);
			mesh_destroyed.draw(gl);
			gl.glPopMatrix();
		} else {
			texture.bind(gl);
			
			gl.glPushMatrix();
			matrix.multiply(gl);
			mesh.draw(gl);
			
			// Wheels sit at x = ±0.192; the front pair (z 0.376) turns by the wheel angle, the
			// rear pair (z -0.44) by its negative, and the middle pair (z -0.151) never turns.
			gl.glPushMatrix();
			gl.glTranslatef(0.192f, 0.108f, 0.376f);
			gl.glRotatef(move_helper.getWheelAngle(), 0, 1.0f, 0);
			wheel.draw(gl);
			gl.glPopMatrix();
			
			gl.glPushMatrix();
			gl.glTranslatef(0.192f, 0.108f, -0.151f);
			wheel.draw(gl);
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(0.192f, 0.108f, -0.44f);
			gl.glRotatef(-move_helper.getWheelAngle(), 0, 1.0f, 0);
			wheel.draw(gl);
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(-0.192f, 0.108f, 0.376f);
			gl.glRotatef(move_helper.getWheelAngle(), 0, 1.0f, 0);
			wheel.draw(gl);
			gl.glPopMatrix();
			
			gl.glPushMatrix();
			gl.glTranslatef(-0.192f, 0.108f, -0.151f);
			wheel.draw(gl);
			gl.glPopMatrix();

			gl.glPushMatrix();
			gl.glTranslatef(-0.192f, 0.108f, -0.44f);
			gl.glRotatef(-move_helper.getWheelAngle(), 0, 1.0f, 0);
			wheel.draw(gl);
			gl.glPopMatrix();
			
			gl.glPopMatrix();
			
			// aim_matrix is applied on its own, not inside the hull transform, so it must be a
			// complete turret transform.
			gl.glPushMatrix();
			aim_matrix.multiply(gl);
			turret.draw(gl);
			gl.glPopMatrix();
		}
	}

	/**
	 * Each part gets visibility_m applied before its own transform; wheels are left out of the
	 * shadow.
	 */
	public void drawShadowFront(GL11 gl, Matrix visibility_m) {
		if(isDestroyed())
			return;
		gl.glPushMatrix();
		visibility_m.multiply(gl);
		matrix.multiply(gl);
		mesh.draw(gl);
		gl.glPopMatrix();
		
		gl.glPushMatrix();
		visibility_m.multiply(gl);
		aim_matrix.multiply(gl);
		turret.draw(gl);
		gl.glPopMatrix();
	}
	
	public void drawOverlay(GL11 gl) {
		destructible_helper.drawOverlay(gl);
	}
	
	public void drawNoShadow(GL11 gl) {
		destructible_helper.drawNoShadow(gl);
	}

	/**
	 * Uses the night-only light mesh, drawn with the hull transform.
	 */
	public void drawLight(GL11 gl) {
		if(isDestroyed())
			return;
		gl.glPushMatrix();
		matrix.multiply(gl);
		light.draw(gl);
		gl.glPopMatrix();
	}

	public void drawEmit(GL11 gl) {
		if(isDestroyed())
			return;
		gl.glPushMatrix();
		matrix.multiply(gl);
		emit.draw(gl);
		gl.glPopMatrix();
	}

	/**
	 * Starts the impact effect at the point and angle recorded by the destructible helper.
	 */
	public void hit(){
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	public void burn() {
		fire_helper.render(matrix);
	}
	
	public void explode() {
	}
	
	/**
	 * The guard keeps a second call from exploding again; stop runs first so sound and weapon halt
	 * before the state change.
	 */
	public void destroy(boolean unit_kill_credit) {
		if(isDestroyed())
			return;
		stop();
		setState(true, false, true, false, false);
		fx_manager.startExplosion1(pos,	true);
	}
	
	public Capturable getCapturable() {
		return null;
	}

	public Computable getComputable() {
		return this;
	}

	public Drawable getDrawable() {
		return this;
	}

	public float getSpotSize() {
		return 0.75f;
	}

	public boolean hasPrimaryFire() {
		return true;
	}

	public boolean hasSecondaryFire() {
		return false;
	}

	/**
	 * Tertiary fire is fire3, the air bomb; secondary fire2 does nothing.
	 */
	public boolean hasTertiaryFire() {
		return true;
	}

	public Radarable getRadarable() {
		return this;
	}

}
