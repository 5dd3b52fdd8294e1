/*
 * Simulates and draws a three-legged walking unit that is steered by input calls and advanced once
 * per frame by compute. move and lookAt only store target rates; compute eases speed and strafe
 * toward them, turns the look, aim and head angles, proposes a new position, tests sphere
 * colliders through the shared ObjectDatabase and commits the step only when it is allowed. After
 * that it rebuilds the world matrices, the head bone matrix, the animation choice and
 * weapon_matrix_transf, which both weapons share. Life, shield, damage effects and respawn go
 * through destructible_helper, and the constructor registers both weapons with the database.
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
import weapons.WeaponCapture;

public class UnitWalker extends DefaultObject implements Unit, Drawable, SimpleDestructibleCrushable, Radarable
{
	/**
	 * pos is the committed position and new_pos is the candidate for this frame; matrix maps model
	 * space to world, and matrixI is built as its inverse.
	 */
	private Point pos=new Point();
	private Vector forward_vec=new Vector();
	private Point new_pos=new Point();
	private Matrix matrix=new Matrix();
	private Matrix matrixI=new Matrix();
	private Matrix new_pos_matrix=new Matrix();
	
	/**
	 * look, aim and head are yaw angles in degrees that compute wraps into [-180, 180]; dspeed and
	 * dstrafe are targets that speed and strafe approach gradually.
	 */
	private float dLook=0.0f;
	private float look=0.0f;
	private float aim=0.0f;
	private float head=0.0f;
	private float pitch=0.0f;
	private float dspeed=0.0f;
	private float speed=0.0f;
	private float dstrafe=0.0f;
	private float strafe=0.0f;
	/**
	 * Last result of db.resolveCollision; a negative value blocks the move, and the value persists
	 * between frames where no collision test runs.
	 */
	private float blocked=0.0f;
	
	private Matrix walkrot=new Matrix();
	private Vector forward=new Vector();
	/**
	 * Offset in head space, applied after the 18-degree tilt when the weapon matrix is built.
	 */
	private Point weapon_pos=new Point(0.0f, 0.685f, -0.278f);
	/**
	 * Hysteresis flag: it turns on when aim and head differ by more than 70 degrees and off only
	 * below 15.
	 */
	private boolean rotating=false;
	private Matrix head_matrix=new Matrix();
	private Matrix weapon_matrix_transf=new Matrix();
	
	private boolean firing=false;
	
	/**
	 * Hysteresis for the walk or strafe animation choice: once strafing is shown, speed must
	 * exceed strafe by 0.0005 to switch back.
	 */
	private float hist=0.0f;
	
	private Point color=new Point(0.2f, 1.0f, 0.2f); // color of spot tracking this object
	
	/**
	 * Frame counter wrapped after 100000; its parity spreads collision tests over alternate
	 * frames.
	 */
	private int round=0;
	
	private boolean is_static;
	/**
	 * When set, compute skips the unit beyond 14 units from the eye, since 196 is 14 squared.
	 */
	private boolean check_compute_visibility;
	
	private ObjectDatabase db;
	private Texture light_texture;
	private Texture lights;
	private AnimationArmaturePlayer animation_idle;
	private AnimationArmaturePlayer animation_walk;
	private AnimationArmaturePlayer animation_straferight;
	private AnimationArmaturePlayer animation_destroyed;
	private Armature armature;
	private PrimitiveArmature primitive_armature;
	private float fps;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	private Matrix weapon_matrix; // head bone matrix the weapons follow
	private Weapon weapon_beam; // beam weapon
	private Weapon weapon_capture; // capture weapon
	
	private BVSphere collider1;
	private BVSphere collider2;
	private BVSphere collider3;
	private BVSphere collider4;
	
	private SoundRepeat sound;
	
	/**
	 * The armature must load before primitive_armature, which is built from it; the lights
	 * textures are allocated only in night mode.
	 */
	public UnitWalker(GL11 gl, boolean is_static, boolean check_compute_visibility, boolean withSound)
	{
		this.is_static=is_static;
		this.check_compute_visibility=check_compute_visibility;
		
		db=ObjectDatabase.getDB();
		if (db.isNightMode())
		{
			light_texture=TextureManager.getTextureManager().allocateTexture("objects/units/tripod/tripod_lights", gl);
			lights=TextureManager.getTextureManager().allocateTexture("particles/lights", gl);
		}
		
		// load 3d tripod objects
		this.animation_idle=new AnimationArmaturePlayer();
		this.animation_walk=new AnimationArmaturePlayer();
		this.animation_straferight=new AnimationArmaturePlayer();
		this.animation_destroyed=new AnimationArmaturePlayer();
		this.armature=new Armature();
		this.armature.load("objects/units/tripod/tripod");
		if (db.isNightMode()) primitive_armature=new PrimitiveArmature(armature, false);
		else primitive_armature=new PrimitiveArmature(armature, true);
		primitive_armature.load("objects/units/tripod/tripod", gl);
		this.animation_idle.load("objects/units/tripod/tripod_idle");
		this.animation_walk.load("objects/units/tripod/tripod_walk");
		this.animation_straferight.load("objects/units/tripod/tripod_straferight");
		this.animation_destroyed.load("objects/units/tripod/tripod_destroyed");
		// The walk clip's own rate is kept as the base that compute scales for walk and strafe
		// playback.
		this.fps=this.animation_walk.getFps();
		// Binds head_matrix to the head bone, so each write to head_matrix in compute turns the
		// head relative to the body.
		this.armature.getBone("head").setTransformMatrix(this.head_matrix);
		this.animation_idle.setCyclic(true);
		this.animation_walk.setCyclic(true);
		this.animation_straferight.setCyclic(true);
		this.animation_destroyed.setCyclic(false);
		
		// set default animation
		this.armature.initAnimation(this.animation_idle);
		
		// initialize tripod
		this.bv=new BVOOBB(this.matrix, this.matrixI, -0.3f, 0.3f, 0.0f, 3.0f, -0.7f, 0.7f);
		this.bv_visibility=new BVSphere(this.bv.getPosition().x(), this.bv.getPosition().y(), this.bv.getPosition().z(), 
				this.pos.y()+this.bv.getRadius());
		this.destructible_helper=new DestructibleDestroyer(gl, this, bv, this.pos, true, 1.0f, 2.2f, 0.0f, this.bv.getRadius());
		this.fx_manager=FXManager.getFXManager();
		// Head bone matrix, read after armature.compute to place the weapons.
		this.weapon_matrix=this.armature.getBone("head").getMatrix();
		
		// intialize weapons
		this.weapon_beam=new WeaponBeam(gl, this.getDestructible(), this.weapon_matrix_transf, 1.0f, 7.0f);
		this.weapon_capture=new WeaponCapture(this.getCapturable(), gl, this.weapon_matrix_transf, 1.0f);
		db.addObject(this.weapon_beam, false);
		db.addObject(this.weapon_capture, false);
		
		// initialize colliders for collision resolving
		this.collider1=new BVSphere("objects/units/tripod/tripod_collider1");
		this.collider2=new BVSphere("objects/units/tripod/tripod_collider2");
		this.collider3=new BVSphere("objects/units/tripod/tripod_collider3");
		this.collider4=new BVSphere("objects/units/tripod/tripod_collider4");
		
		// allocate loop sound
		if (withSound)
		{
			// Without withSound, sound stays null; stop checks for that.
			this.sound=SoundManager.getSoundManager().allocateSoundRepeat("audio/walker", 3100.0f);
		}
	}
	
	public Point getSpotColor()
	{
		return this.color;
	}
	
	public void respawn()
	{
		this.destructible_helper.respawn();
		this.setState(true, true, false, true, true);
	}
	
	public DamageSolver.DestructibleType getDestructibleType()
	{
		return DamageSolver.DestructibleType.WALKER;
	}
	
	public CollisionSolver.CrushableType getCrushableType()
	{
		return CollisionSolver.CrushableType.WALKER;
	}
	
	public Destructible getDestructible()
	{
		return this.destructible_helper;
	}
	
	public Crushable getCrushable()
	{
		return this.destructible_helper;
	}
	
	public boolean isStatic()
	{
		return this.is_static;
	}
	
	public BV getVisibilityBV()
	{
		return this.bv_visibility;
	}
	
	public float getLife()
	{
		return this.destructible_helper.getLife();
	}
	
	public float getShield()
	{
		return this.destructible_helper.getShield();
	}
	
	/**
	 * Maps the pitch input linearly to degrees: 0 gives 0, 3 gives 45, 6 gives 90; dLook is a turn
	 * rate applied in compute as dLook*0.3*dt.
	 */
	public void lookAt(float dLook, float pitch)
	{
		this.dLook=dLook;
		this.pitch=(pitch/3.0f-1.0f)*45.0f + 45.0f;
	}
	
	/**
	 * Sets targets only, e.g. speed 1 gives dspeed 0.002 and strafe 1 gives dstrafe 0.0014;
	 * compute approaches them gradually.
	 */
	public void move(float strafe, float speed)
	{
		this.dspeed=speed*0.002f;
		this.dstrafe=strafe*0.002f*0.7f;
	}
	
	/**
	 * Zeroes both targets and current values so there is no easing afterwards, and releases both
	 * triggers and the loop sound.
	 */
	public void stop()
	{
		this.dspeed=0.0f;
		this.speed=0.0f;
		this.dstrafe=0.0f;
		this.strafe=0.0f;
		this.dLook=0.0f;
		this.firing=false;
		this.weapon_beam.fire(false);
		this.weapon_capture.fire(false);
		if (this.sound!=null) this.sound.stop();
	}
	
	/**
	 * A destroyed unit always has its beam forced off, whatever mode is requested.
	 */
	public void fire1(boolean mode)
	{
		if (this.isDestroyed()) { this.weapon_beam.fire(false); this.firing=false; }
		else
		{
			this.weapon_beam.fire(mode);
			this.firing=mode;
		}
	}
	
	public void fire2(boolean mode)
	{
		if (this.isDestroyed()) this.weapon_capture.fire(false);
		else this.weapon_capture.fire(mode);
	}
	
	public void fire3(boolean mode)
	{
		// no third weapon
	}
	
	public boolean hasPrimaryFire()
	{
		return true;
	}
	
	public boolean hasSecondaryFire()
	{
		return true;
	}
	
	public boolean hasTertiaryFire()
	{
		return false;
	}
	
	public boolean isFiring()
	{
		return this.firing;
	}
	
	public float getSpeed()
	{
		return this.speed;
	}
	
	public float getLook()
	{
		return this.look;
	}
	
	public float getAim()
	{
		return this.aim;
	}
	
	public float getHead()
	{
		return this.head;
	}
	
	public Point getPosition()
	{
		return this.pos;
	}
	
	public Vector getForwardVector()
	{
		return this.forward_vec;
	}
	
	/**
	 * Calls compute with dt 0 and the eye at pos, so the range check passes and the step has zero
	 * length; this rebuilds the matrices, head bone and weapon placement at the new spot.
	 */
	public void setPosition(Point pos)
	{
		this.pos.set(pos);
		this.bv_visibility.move(pos);
		
		this.matrix.identity();
		this.matrix.translate(this.pos);
		this.matrix.rotate(this.head+180.0f, 0.0f, 1.0f, 0.0f);
		
		this.compute(0.0f, pos);
	}
	
	/**
	 * Setting all three angles together leaves no difference to turn through on the next compute.
	 */
	public void setHead(float head)
	{
		this.look=head;
		this.aim=head;
		this.head=head;
	}
	
	public void compute(float dt, Point eye_pos)
	{
		if (dt<0.0f) return;
		
		// don't compute if not in range
		if (this.check_compute_visibility && eye_pos.distance2(this.pos)>196.0f) return;
		
		// The helper is advanced before the destroyed check so its effects keep running after
		// destruction.
		this.destructible_helper.compute(dt);
		
		// stop moving if destroyed
		if (this.isDestroyed())
		{
			this.armature.setAnimation(this.animation_destroyed);
			this.armature.compute(dt);
			return;
		}
		
		// compute dspeed
		if (this.dspeed==0.0f)
		{
			if (this.dspeed>this.speed) this.speed+=dt*0.000004f;
			else this.speed-=dt*0.000004f;
			if (Math.abs(this.speed-this.dspeed)<dt*0.000016f) this.speed=this.dspeed;
		}
		else
		{
			if (this.dspeed>this.speed) this.speed+=dt*0.000004f;
			else this.speed-=dt*0.000004f;
			if (Math.abs(this.speed-this.dspeed)<dt*0.000016f) this.speed=this.dspeed;
		}
		
		// compute dstrafe
		if (this.dstrafe==0.0f)
		{
			if (this.dstrafe>this.strafe) this.strafe+=dt*0.000004f;
			else this.strafe-=dt*0.000004f;
			if (Math.abs(this.strafe-this.dstrafe)<dt*0.000016f) this.strafe=this.dstrafe;
		}
		else
		{
			if (this.dstrafe>this.strafe) this.strafe+=dt*0.000004f;
			else this.strafe-=dt*0.000004f;
			if (Math.abs(this.strafe-this.dstrafe)<dt*0.000016f) this.strafe=this.dstrafe;
		}
		
		// compute look (visual head orientation)
		this.look+=this.dLook*0.3f*dt;
		while (this.look<-180.0f) this.look+=360.0f;
		while (this.look>180.0f) this.look-=360.0f;
		
		// compute aim (visual rotation helper)
		float diff=this.look-this.aim;
		while (diff<-180.0f) diff+=360.0f;
		while (diff>180.0f) diff-=360.0f;
		if (diff>60.0f) diff=60.0f;
		else if (diff<-60.0f) diff=-60.0f;
		this.aim+=diff*dt*0.004f;
		while (this.aim<-180.0f) this.aim+=360.0f;
		while (this.aim>180.0f) this.aim-=360.0f;
		
		// compute head
		diff=this.look - this.head;
		while (diff<-180.0f) diff+=360.0f;
		while (diff>180.0f) diff-=360.0f;
		if (diff>60.0f) diff=60.0f;
		else if (diff<-60.0f) diff=-60.0f;
		
		// compute rotating
		float rot=this.aim - this.head;
		while (rot<-180.0f) rot+=360.0f;
		while (rot>180.0f) rot-=360.0f;
		if (rot>70.0f || rot<-70.0f) this.rotating=true;
		else if (rot>-15.0f && rot<15.0f) this.rotating=false;
		
		// update head
		if (this.rotating)
		{
			if (this.speed>=0.0f) rot=diff*0.002f;
			else rot=-diff*0.004f;
		}
		else
		{
			rot=diff*this.speed;
		}
		if (this.speed>=0.0f) this.head+=rot*dt;
		else this.head-=rot*dt;
		while (this.head<-180.0f) this.head+=360.0f;
		while (this.head>180.0f) this.head-=360.0f;
		
		// compute the new position
		forward_vec.set(strafe*dt, 0.0f, -speed*dt);
		walkrot.identity();
		walkrot.rotate(head, 0.0f, 1.0f, 0.0f);
		walkrot.multiply(forward, forward_vec);
		new_pos.set(pos.x()+forward.x(), 0.0f, pos.z()+forward.z());
		
		if (++this.round>100000) this.round=0;
		
		// resolve collision every second round (front or back colliders, all four while rotating)
		if (rotating)
		{
			if (round%2==0)
			{
				this.collider1.transform(this.new_pos_matrix);
				this.collider2.transform(this.new_pos_matrix);
				this.collider3.transform(this.new_pos_matrix);
				this.collider4.transform(this.new_pos_matrix);
				this.blocked=db.resolveCollision(this.getCrushable(), this.collider1.getCenter(), this.collider1.getRadius());
				if (this.blocked>=0.0f) this.blocked=db.resolveCollision(this.getCrushable(), this.collider2.getCenter(), this.collider2.getRadius());
				if (this.blocked>=0.0f) this.blocked=db.resolveCollision(this.getCrushable(), this.collider3.getCenter(), this.collider3.getRadius());
				if (this.blocked>=0.0f) this.blocked=db.resolveCollision(this.getCrushable(), this.collider4.getCenter(), this.collider4.getRadius());
			}
		}
		else if (this.speed>0.0f)
		{
			if (round%2==0)
			{
				this.collider1.transform(this.new_pos_matrix);
				this.collider2.transform(this.new_pos_matrix);
				this.blocked=db.resolveCollision(this.getCrushable(), this.collider1.getCenter(), this.collider1.getRadius());
				if (this.blocked>=0.0f) this.blocked=db.resolveCollision(this.getCrushable(), this.collider2.getCenter(), this.collider2.getRadius());
			}
		}
		else if (this.speed<0.0f)
		{
			if (round%2==0)
			{
				this.collider3.transform(this.new_pos_matrix);
				this.collider4.transform(this.new_pos_matrix);
				this.blocked=db.resolveCollision(this.getCrushable(), this.collider3.getCenter(), this.collider3.getRadius());
				if (this.blocked>=0.0f) this.blocked=db.resolveCollision(this.getCrushable(), this.collider4.getCenter(), this.collider4.getRadius());
			}
		}
		
		// control sound
		if (this.isPlayer())
		{
			if (this.speed>0.0f || this.speed<0.0f)
			{
				this.sound.play(this.pos, Math.abs(this.speed*1000.0f)+0.5f, 1.0f);
			}
			else this.sound.stop();
		}
		
		// The step is rebuilt and normalized so getForwardVector returns a direction; forward is
		// normalized for the accessibility test.
		this.forward_vec.set(strafe*dt, 0.0f, -speed*dt);
		this.forward_vec.normalize();
		this.forward.normalize();
		
		// The step is committed only if the last collision result was not negative and the area
		// check passes; otherwise pos stays put.
		if (this.blocked>=0.0f && ObjectDatabase.getDB().isAreaAccessible(this, this.new_pos, this.forward, 0.9f))
		{
			this.pos.set(this.new_pos);
			
			// update bv visibility (use pos, not new_pos)
			this.bv_visibility.move(this.pos);
		}
		
		// update pos/matrix/matrixI
		this.new_pos_matrix.identity();
		this.new_pos_matrix.translate(this.pos);
		this.new_pos_matrix.rotate(this.head+180.0f, 0.0f, 1.0f, 0.0f);
		this.matrix.set(this.new_pos_matrix);
		this.matrixI.identity();
		this.matrixI.rotate(-180.0f-this.head, 0.0f, 1.0f, 0.0f);
		this.matrixI.translate(-this.pos.x(), -this.pos.y(), -this.pos.z());
		
		// add head rotation
		this.head_matrix.identity();
		this.head_matrix.rotate(this.aim - this.head, 0.0f, 0.0f, 1.0f);
		this.head_matrix.rotate(this.pitch, -1.0f, 0.0f, 0.0f);
		
		// compute animation
		float abs_speed=Math.abs(this.speed);
		float abs_strafe=Math.abs(this.strafe);
		float abs=abs_speed+abs_strafe;
		float dir_speed=this.speed/abs_speed;
		float dir_strafe=this.strafe/abs_strafe;
		if (abs_speed==0.0f && abs_strafe==0.0f)
		{
			if (this.rotating)
			{
				this.animation_walk.setFps(this.fps*0.002f/0.0007f);
				this.armature.setAnimation(this.animation_walk);
			}
			else
			{
				this.armature.setAnimation(this.animation_idle);
			}
		}
		else
		{
			if (this.rotating)
			{
				this.animation_walk.setFps(this.fps*0.002f/0.0007f);
				this.armature.setAnimation(this.animation_walk);
			}
			else if (abs_speed-this.hist>abs_strafe || abs_strafe==0.0f)
			{
				this.animation_walk.setFps(this.fps*dir_speed*abs/0.0007f);
				this.armature.setAnimation(this.animation_walk);
				this.hist=0.0f;
			}
			else
			{
				// A full strafe of 0.0014 divided by 0.0007 and by 0.7 gives the same 2.86 times
				// fps as a full walk.
				this.animation_straferight.setFps(this.fps*dir_strafe*abs/0.0007f/0.7f);
				this.armature.setAnimation(this.animation_straferight);
				this.hist=0.0005f;
			}	
		}
		
		// update armature
		this.armature.compute(dt);
		
		// update weapons
		this.weapon_matrix_transf.identity();
		this.matrix.multiply(this.weapon_matrix_transf, this.weapon_matrix);
		this.weapon_matrix_transf.rotate(18.0f, 1.0f, 0.0f, 0.0f);
		this.weapon_matrix_transf.translate(this.weapon_pos);
	}
	
	public Computable getComputable()
	{
		return this;
	}
	
	public Drawable getDrawable()
	{
		return this;
	}
	
	public Radarable getRadarable()
	{
		return this;
	}
	
	public float getSpotSize()
	{
		return 0.75f;
	}
	
	public boolean capture()
	{
		return false;
	}
	
	public Capturable getCapturable()
	{
		return null;
	}

	public Transferable getTransferable()
	{
		return null;
	}
	
	/**
	 * Nothing is drawn in night mode; a destroyed unit is drawn at 0.4 color scale, and colors are
	 * reset afterward.
	 */
	public void draw(GL11 gl, Matrix camera)
	{
		if (db.isNightMode()) return; // don't draw in night mode
		
		// move to object
		if (this.isDestroyed())
		{
			Screen.scaleColors(gl, 0.4f);
			gl.glPushMatrix();
			this.matrix.multiply(gl);
			this.primitive_armature.draw(gl);
			gl.glPopMatrix();
			Screen.resetColors(gl);
		}
		else
		{
			gl.glPushMatrix();
			this.matrix.multiply(gl);
			this.primitive_armature.draw(gl);
			gl.glPopMatrix();
		}
	}

	/**
	 * The caller's matrix is applied before the object's own, and the untextured armature gives
	 * the shadow silhouette.
	 */
	public void drawShadowFront(GL11 gl, Matrix mat)
	{
		// move to camera
		gl.glPushMatrix();
		mat.multiply(gl);
		this.matrix.multiply(gl);
		
		// draw shadow
		this.primitive_armature.drawUntextured(gl);
		
		gl.glPopMatrix();
	}
	
	public void drawShadowBack(GL11 gl)
	{
	}
	
	public void drawNoShadow(GL11 gl)
	{
		this.destructible_helper.drawNoShadow(gl);
	}

	public void drawOverlay(GL11 gl)
	{
		this.destructible_helper.drawOverlay(gl);
	}
	
	/**
	 * Uses light_texture and lights, which the constructor allocates only in night mode, and ends
	 * by binding lights.
	 */
	public void drawEmit(GL11 gl)
	{
		this.light_texture.bind(gl);
		
		// move to object
		gl.glPushMatrix();
		this.matrix.multiply(gl);		
		
		// draw lights
		if (this.isDestroyed())
		{
			Screen.scaleColors(gl, 0.4f);
			this.primitive_armature.drawUntextured(gl);
			Screen.resetColors(gl);
		}
		else
		{
			this.primitive_armature.drawUntextured(gl);
		}
		gl.glPopMatrix();
		this.lights.bind(gl);
	}

	public void hit()
	{
		this.fx_manager.startUnitImpact(this.destructible_helper.getImpact(), this.destructible_helper.getImpactAngle());
	}
	
	/**
	 * Repeated calls are ignored; stop also clears motion, the triggers and the sound.
	 */
	public void destroy(boolean removed)
	{
		if (this.isDestroyed()) return;
		
		this.fx_manager.startExplosion1(this.pos, true);
		
		this.stop();
		this.setState(true, true, true, false, false);
	}
	
	public void burn()
	{
	}
	
	public void explode()
	{
	}
}
