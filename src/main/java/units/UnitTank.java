/*
 * Implements a tracked tank unit. It loads its meshes, texture, bounding volumes, two weapons and
 * two looping sounds. Each frame a movement helper steers it and a destroyer helper tracks its
 * damage. The helpers and the bounding box are built around the same pos, forward_vec, matrix,
 * matrixI and aim_matrix objects, so the movement helper's updates reach collision, drawing and
 * weapon placement without copying. Once destroyed, input is ignored and only the wreck is drawn.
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
import mermaid.PrimitiveList;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponCannon;
import weapons.WeaponGatling;

public class UnitTank extends DefaultObject implements Unit, Drawable, SimpleDestructibleCrushable, Radarable {

	// position & direction
	private Point pos = new Point();
	private Vector forward_vec = new Vector();
	private Matrix matrix = new Matrix();
	/**
	 * Inverse partner of matrix; both are handed to the bounding box and the movement helper
	 * together, so all three see the same transform.
	 */
	private Matrix matrixI = new Matrix();

	// aim
	private Matrix aim_matrix = new Matrix();	

	// weaponary
	private Matrix cannon_matrix = new Matrix();	
	private Matrix gatling_matrix = new Matrix();	
	/**
	 * Muzzle offsets in the aim frame. Each frame, compute copies aim_matrix into cannon_matrix
	 * and gatling_matrix and translates by these. The weapons hold those matrix objects and so
	 * follow them.
	 */
	private Point weapon_cannon_pos = new Point(0,0.371f,1.039f);
	private Point weapon_gatling_pos = new Point(0.12f,0.38f,0.39f);
	/**
	 * Set only by the cannon trigger in fire1, so isFiring ignores the gatling.
	 */
	private boolean firing = false;
	private FireHelper fire_helper = new FireHelper(true,false,false,true);
	private Point color = new Point(1,1,0.2f);
	private boolean is_static = false;
	/**
	 * When true, compute does no work for a viewer beyond the distance cut-off.
	 */
	private boolean check_compute_visibility;

	// models, textures
	private Mesh light,emit;
	private Mesh mesh,turret, track;
	private Texture texture;
	private PrimitiveList destroyed;
	/**
	 * Scroll offset of the track texture, kept between -360 and 360 by the wrap loops in compute.
	 */
	private float track_rot;

	// bounding volume
	private BVOOBB bv;
	private BVSphere bv_visibility;

	// various helpers
	private VehicleMoveHelper move_helper;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	private Weapon weapon_cannon;
	private Weapon weapon_gatling;
	private SoundRepeat sound_engine, sound_tracks;

	public UnitTank(GL11 gl, boolean is_static, boolean check_compute_visibility)
	{
		this.check_compute_visibility = check_compute_visibility;
		this.is_static = is_static;
		// light and emit are allocated only in night mode; drawLight and drawEmit draw them.
		if(ObjectDatabase.getDB().isNightMode())
		{
			light = MeshManager.getMeshManager().allocateMesh("objects/units/tank/tank_light");
			emit = MeshManager.getMeshManager().allocateMesh("objects/units/tank/tank_emit");
		}
		mesh = MeshManager.getMeshManager().allocateMesh("objects/units/tank/tank");
		turret = MeshManager.getMeshManager().allocateMesh("objects/units/tank/turret");
		track = MeshManager.getMeshManager().allocateMesh("objects/units/tank/track");			
		texture = TextureManager.getTextureManager().allocateTexture("objects/units/tank/tank",gl);
		destroyed = new PrimitiveList();
		destroyed.load("objects/units/tank/tank_destroyed",gl);

		bv = new BVOOBB("objects/units/tank/bv",matrix,matrixI);
		// The visibility sphere starts at the bounding box centre, with radius pos.y() plus the
		// box radius, read before any movement has set pos.
		bv_visibility = new BVSphere(bv.getPosition().x(),bv.getPosition().y(),bv.getPosition().z(),pos.y()+bv.getRadius());

		// The movement helper receives the shared pos, forward_vec, visibility sphere, both hull
		// matrices and the aim matrix, and writes to them as the tank moves. The front and back
		// spheres are loaded from their own files.
		move_helper = new VehicleMoveHelper(this,new BVSphere("objects/units/tank/bv_front"),
				new BVSphere("objects/units/tank/bv_back"),pos,forward_vec,bv_visibility,matrix,matrixI,aim_matrix,0.7f,0.5f);

		destructible_helper = new DestructibleDestroyer(gl,this,bv,pos,false,-1,-1,0,bv.getRadius());

		fx_manager = FXManager.getFXManager();

		// The weapons are built after destructible_helper because getDestructible returns it. They
		// are registered with the object database separately from the tank.
		weapon_cannon = new WeaponCannon(gl,getDestructible(),cannon_matrix);
		weapon_gatling = new WeaponGatling(gl,getDestructible(),gatling_matrix,1,7);
		ObjectDatabase.getDB().addObject(weapon_cannon,false);
		ObjectDatabase.getDB().addObject(weapon_gatling,false);

		sound_engine = SoundManager.getSoundManager().allocateSoundRepeat("audio/engine",4850);
		sound_tracks = SoundManager.getSoundManager().allocateSoundRepeat("audio/tracks",2900);
	}

	/*
	 * Overriden class for unit
	 */

	public Point getSpotColor() { return color; }

	public void respawn()
	{
		destructible_helper.respawn();

		setState(true,true,false,true,true);
	}

	public DamageSolver.DestructibleType getDestructibleType() { return DamageSolver.DestructibleType.TANK; }
	public CollisionSolver.CrushableType getCrushableType() { return CollisionSolver.CrushableType.TANK; }
	public Destructible getDestructible() { return destructible_helper; }
	public Crushable getCrushable() { return destructible_helper; }
	public boolean isStatic() { return is_static; }
	public BV getVisibilityBV() { return bv_visibility; }
	public float getLife() { return destructible_helper.getLife(); }

	public void lookAt(float x, float y)
	{ 
		// Input is dropped once destroyed, so a wreck cannot be steered or aimed.
		if(isDestroyed()) return;
		move_helper.lookAt(x,y); 
	}

	public void move(float x, float y)
	{	
		if(isDestroyed()) return;
		move_helper.move(x,y); 
	}

	/**
	 * Clears movement, both triggers and both looping sounds. destroy calls this, so a wrecked
	 * tank falls silent and stops shooting.
	 */
	public void stop()
	{
		move_helper.stop();
		firing = false;
		weapon_cannon.fire(false);
		weapon_gatling.fire(false);
		if(sound_engine!=null) sound_engine.stop();
		if(sound_tracks!=null) sound_tracks.stop();
	}

	public void fire1(boolean firing) 
	{
		if(isDestroyed()) return;
		weapon_cannon.fire(firing); this.firing = firing; 
	}
	public void fire2(boolean firing) 
	{
		if(isDestroyed()) return;
		weapon_gatling.fire(firing); 
	}
	public void fire3(boolean firing) {}
	public boolean hasPrimaryFire() { return true; }
	public boolean hasSecondaryFire() { return true; }
	public boolean hasTertiaryFire() { return false; }
	public boolean isFiring() { return firing; }
	public float getShield() { return 0; }
	public float getSpeed() { return move_helper.getSpeed(); }
	public float getLook() { return move_helper.getLook(); }
	public float getAim() { return move_helper.getAim(); }
	public float getHead() { return move_helper.getHead(); }
	public float getSpotSize() { return 1.0f; }
	public Point getPosition() { return pos; }
	public Vector getForwardVector() { return forward_vec; }
	public void setPosition(Point position) { move_helper.setPosition(position); }
	public void setHead(float head) { move_helper.setHead(head); }
	public void setLook(float look) { move_helper.setLook(look); }

	/*
	 * Computable
	 */

	public void compute(float time, Point viewer)
	{		
		// A negative time step leaves the tank untouched.
		if(time < 0) return;

		// allow computing only when object is visible, or does not have to
		if(check_compute_visibility) if(viewer.distance2(pos) > 196) return;

		// Damage is updated before movement, and movement before the weapon matrices, so the
		// weapons fire from this frame's aim.
		destructible_helper.compute(time);
		move_helper.computeMovement(time);

		cannon_matrix.set(aim_matrix);
		cannon_matrix.translate(weapon_cannon_pos);	

		gatling_matrix.set(aim_matrix);
		gatling_matrix.translate(weapon_gatling_pos);	

		// The tracks scroll with speed. At speed 10 and time 50 the offset drops by 10*50*0.08 =
		// 40, and the loops then wrap it by whole turns of 360.
		track_rot -= move_helper.getSpeed()*time*0.08f;
		while(track_rot < -360) track_rot += 360;
		while(track_rot > 360) track_rot -= 360;

		fire_helper.compute(time);

		// Fire effects grow as life falls. Below 25 uses set(true,false), 25 up to 50 uses
		// set(false,true), and 50 up to 75 uses set(false,false); at 75 or more nothing is
		// rendered. A life of 40, for example, takes the middle branch.
		if(getLife() < 25)
		{
			fire_helper.set(true,false);
			fire_helper.render(matrix);
		}
		else if(getLife() < 50)
		{
			fire_helper.set(false,true);
			fire_helper.render(matrix);
		}
		else if(getLife() < 75)
		{
			fire_helper.set(false,false);
			fire_helper.render(matrix);
		}

		sound_engine.play(pos,0.6f,1.0f);
		// The engine sound plays on every computed frame; the track sound plays only while the
		// speed is non-zero.
		if(Math.abs(move_helper.getSpeed()) > 0) sound_tracks.play(pos,1.0f,1.0f); else sound_tracks.stop();
	}

	/** 
	 * Drawable 
	 */

	public void draw(GL11 gl, Matrix matrix_cam)
	{
		// A wreck is drawn as the destroyed primitive list under the hull matrix, with no texture
		// bound here.
		if(isDestroyed())
		{
			gl.glPushMatrix();
			matrix.multiply(gl);

			destroyed.draw(gl);

			gl.glPopMatrix();
		}
		else
		{
			texture.bind(gl);

			gl.glPushMatrix();
			matrix.multiply(gl);

			mesh.draw(gl);

			// Track scrolling is done on the texture matrix. That matrix is reset to identity and
			// the mode switched back to modelview before glPopMatrix; otherwise the pop would act
			// on the texture stack and the scroll would leak into later draws.
			gl.glMatrixMode(GL11.GL_TEXTURE);

			gl.glLoadIdentity();
			gl.glTranslatef(0,track_rot,0);
			track.draw(gl);

			gl.glLoadIdentity();
			gl.glMatrixMode(GL11.GL_MODELVIEW);

			gl.glPopMatrix();

			gl.glPushMatrix();
			// The turret uses aim_matrix on its own, not combined with the hull matrix.
			aim_matrix.multiply(gl);

			turret.draw(gl);

			gl.glPopMatrix();
		}
	}
	public void drawOverlay(GL11 gl) 
	{
		if(isDestroyed()) return;
		destructible_helper.drawOverlay(gl); 
	}
	public void drawShadowFront(GL11 gl,Matrix matrix_cam) 
	{
		if(isDestroyed()) return;

		gl.glPushMatrix();
		// The shadow pass multiplies in the camera matrix itself before the model matrix, which
		// draw does not do.
		matrix_cam.multiply(gl);
		matrix.multiply(gl);

		mesh.draw(gl);

		gl.glPopMatrix();

		gl.glPushMatrix();
		matrix_cam.multiply(gl);
		aim_matrix.multiply(gl);		

		turret.draw(gl);

		gl.glPopMatrix();		
	}
	public void drawShadowBack(GL11 gl) {}
	public void drawLight(GL11 gl) 
	{
		if(isDestroyed()) return;
		gl.glPushMatrix();
		matrix.multiply(gl);

		light.draw(gl);

		gl.glPopMatrix();
	}
	public void drawEmit(GL11 gl) 
	{
		if(isDestroyed()) return;
		gl.glPushMatrix();
		matrix.multiply(gl);

		emit.draw(gl);

		gl.glPopMatrix();
	}
	public Drawable getDrawable() { return this; }
	public Computable getComputable() { return this; }
	public Radarable getRadarable() { return this; }
	public Capturable getCapturable() { return null; }

	/*
	 * Damagable
	 */

	public void hit() 
	{		
		fx_manager.startUnitImpact(destructible_helper.getImpact(),destructible_helper.getImpactAngle());
	}

	/**
	 * Renders the fire effect with whichever state compute last set on the fire helper.
	 */
	public void burn() { fire_helper.render(matrix); }

	/**
	 * Runs once, since a second call returns at the first check. stop comes first, so sounds and
	 * weapons are shut off before the state changes to destroyed.
	 */
	public void destroy(boolean force) 
	{
		if(isDestroyed()) return;
		stop();
		setState(true,false,true,false,false);		
		fx_manager.startExplosion1(pos,true);
	}

	public void explode() {}
}
