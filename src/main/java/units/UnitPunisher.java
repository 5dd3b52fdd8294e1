/*
 * A walking combat unit that loads an armature, four animations and bounding volumes, and
 * registers a gatling gun, four rockets and an EMP weapon with the object database. Each compute
 * tick eases speed and strafe toward the targets set by move. It then turns look, aim and body
 * heading, and tests one of two collision spheres. The new position is kept only when it is not
 * blocked, and the tick then rebuilds the placement matrices, picks an animation and derives the
 * weapon matrices from the gatling bone. The matrices handed to the weapons at construction are
 * only changed in place and never reassigned. The draw methods read matrix and matrix_unscaled,
 * which are last written by compute or setPosition.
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
import mermaid.Mesh;
import mermaid.MeshManager;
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
import weapons.WeaponEmp;
import weapons.WeaponGatling;
import weapons.WeaponRocket;

/**
 * Destructible and Crushable are both served by one DestructibleDestroyer, so damage and collision
 * share one life and shield state.
 */
public class UnitPunisher extends DefaultObject implements Unit, Drawable, SimpleDestructibleCrushable, Radarable {
	/**
	 * Once the unit has moved, y is 0, because new_pos is always built with y set to 0.
	 */
	private Point pos=new Point();
	private Point new_pos=new Point();
	private Vector forward_vec=new Vector();
	/**
	 * Placement scaled by 0.25, used for drawing and given to the EMP weapon; matrix_unscaled is
	 * the same placement without scale and is shared with bv.
	 */
	private Matrix matrix=new Matrix();
	private Matrix matrixI=new Matrix();
	private Matrix new_pos_matrix=new Matrix();
	private Matrix matrix_unscaled=new Matrix();
	private Matrix matrixI_unscaled=new Matrix();

	/**
	 * Angles are in degrees and are wrapped into -180..180; look is the wanted heading, aim trails
	 * look, and head is the body heading that trails both.
	 */
	private float dLook=0.0f;
	private float look=0.0f;
	private float aim=0.0f;
	private float head=0.0f;
	private float dspeed=0.0f;
	private float speed=0.0f;
	private float dstrafe=0.0f;
	private float strafe=0.0f;

	/**
	 * Result of resolveCollision, refreshed on every second tick; a negative value holds the unit
	 * in place.
	 */
	private float blocked=0.0f;

	private Matrix walkrot=new Matrix();
	private Vector forward=new Vector();

	/**
	 * Offset added to weapon_matrix_transf only after the rocket matrices are copied from it, so
	 * only the gatling gets it.
	 */
	private Point weapon_pos=new Point(-0.46f, 0.299f, 0.442f);
	/**
	 * Hysteresis flag: set when the aim-to-body gap passes 60 degrees, cleared only once it is
	 * under 15.
	 */
	private boolean rotating=false;

	private Matrix head_matrix=new Matrix();
	private Matrix weapon_matrix_transf=new Matrix();
	private boolean firing=false;
	private Matrix scale_matrix=new Matrix();

	private Point color=new Point(1.0f, 1.0f, 0.2f);

	/**
	 * Bias of 0.0005 while the strafe animation is chosen, so forward speed must beat strafe by
	 * that margin before walking is picked again.
	 */
	private float hist=0.0f;

	private Point rocket_pos[]={
		new Point(0.2f, 0.4f, 0.0f), 
		new Point(-0.2f, 0.4f, 0.0f), 
		new Point(0.3f, 0.4f, 0.0f),
		new Point(-0.3f, 0.4f, 0.0f)
	};
	private Weapon rocket[]=new Weapon[4];
	private Matrix rocket_matrix[]=new Matrix[4];

	/**
	 * Tick counter for running the collision test on even ticks; it wraps to 0 after 100000.
	 */
	private int round=0;

	private boolean is_static;
	private AnimationArmaturePlayer animation_idle;
	private AnimationArmaturePlayer animation_walk;
	private AnimationArmaturePlayer animation_destroyed;
	private AnimationArmaturePlayer animation_straferight;

	private Armature armature;
	private ObjectDatabase db;
	private PrimitiveArmature primitive_armature;

	private float fps;
	private Texture light_texture;
	private Texture lights;

	private BVOOBB bv;
	private BVSphere bv_visibility;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	private Matrix weapon_matrix;
	private Weapon weapon_gatling;
	private BVSphere colliderf;
	private BVSphere colliderb;
	private WeaponEmp emp;
	private Mesh light;
	private Mesh emit;

	private SoundRepeat sound;

	/**
	 * In night mode the light textures and meshes are loaded; otherwise those fields stay null.
	 * destructible_helper is built before the weapons because each weapon receives
	 * getDestructible().
	 */
	public UnitPunisher(GL11 gl, boolean is_static, boolean withSound) {
		this.is_static=is_static;

		animation_idle=new AnimationArmaturePlayer();
		animation_walk=new AnimationArmaturePlayer();
		animation_destroyed=new AnimationArmaturePlayer();
		animation_straferight=new AnimationArmaturePlayer();

		armature=new Armature();
		armature.load("objects/units/punisher/punisher");
		db=ObjectDatabase.getDB();
		if (db.isNightMode()) {
			primitive_armature=new PrimitiveArmature(armature, false);
		} else {
			primitive_armature=new PrimitiveArmature(armature, true);
		}
		primitive_armature.load("objects/units/punisher/punisher", gl);
		animation_idle.load("objects/units/punisher/punisher_idle");
		animation_walk.load("objects/units/punisher/punisher_walk");
		animation_destroyed.load("objects/units/punisher/punisher_destroyed");
		animation_straferight.load("objects/units/punisher/punisher_straferight");
		fps=animation_walk.getFps();

		// The torso bone takes head_matrix by reference, so rotating head_matrix in compute turns
		// the torso.
		armature.getBone("torso").setTransformMatrix(head_matrix);
		animation_idle.setCyclic(true);
		animation_walk.setCyclic(true);
		animation_destroyed.setCyclic(false);
		animation_straferight.setCyclic(true);
		armature.initAnimation(animation_idle);

		if (db.isNightMode()) {
			light_texture=TextureManager.getTextureManager().allocateTexture("objects/units/punisher/punisher_lights", gl);
			lights=TextureManager.getTextureManager().allocateTexture("particles/lights", gl);
		}

		bv=new BVOOBB("objects/units/punisher/bv", matrix_unscaled, matrixI_unscaled);
		bv_visibility=new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y()+bv.getRadius()*1.5f);
		destructible_helper=new DestructibleDestroyer(gl, this, bv, pos, true, 0.9f, 1.7f, 0.0f, bv.getRadius()+0.5f);
		fx_manager=FXManager.getFXManager();

		weapon_matrix=armature.getBone("gatling").getMatrix();
		weapon_gatling=new WeaponGatling(gl, getDestructible(), weapon_matrix_transf, 1.0f, 7.0f);
		ObjectDatabase.getDB().addObject(weapon_gatling, false);

		scale_matrix.scale(0.25f, 0.25f, 0.25f);

		colliderf=new BVSphere("objects/units/punisher/punisher_colliderf");
		colliderb=new BVSphere("objects/units/punisher/punisher_colliderb");

		for (int i=0; i<rocket.length; i++) {
			rocket_matrix[i]=new Matrix();
			// The fourth argument grows by 300 per rocket: 0, 300, 600 and 900.
			rocket[i]=new WeaponRocket(gl, getDestructible(), rocket_matrix[i], 300.0f*(float)i, 1000.0f);
			ObjectDatabase.getDB().addObject(rocket[i], false);
		}
		emp=new WeaponEmp(gl, getDestructible(), matrix);
		ObjectDatabase.getDB().addObject(emp, false);

		if (ObjectDatabase.getDB().isNightMode()) {
			light=MeshManager.getMeshManager().allocateMesh("objects/units/punisher/punisher_light");
			emit=MeshManager.getMeshManager().allocateMesh("objects/units/punisher/punisher_emit");
		}

		if (withSound) {
			// Without sound this field stays null, and stop then skips it.
			sound=SoundManager.getSoundManager().allocateSoundRepeat("audio/punisher", 3700.0f);
		}
	}

	@Override
	public void respawn() {
		setState(true, true, false, true, true);
	}

	public DamageSolver.DestructibleType getDestructibleType() {return DamageSolver.DestructibleType.PUNISHER;}
	public CollisionSolver.CrushableType getCrushableType() {return CollisionSolver.CrushableType.PUNISHER;}
	public Destructible getDestructible() {return destructible_helper;}
	public Crushable getCrushable() {return destructible_helper;}
	public boolean hasPrimaryFire() {return true;}
	public boolean hasSecondaryFire() {return true;}
	public boolean hasTertiaryFire() {return true;}
	public Transferable getTransferable() {return null;}
	public Computable getComputable() {return this;}
	public Drawable getDrawable() {return this;}
	public Radarable getRadarable() {return this;}
	public Capturable getCapturable() {return null;}

	public boolean isStatic() {return is_static;}
	public Point getSpotColor() {return color;}
	public float getSpotSize() {return 1.0f;}
	public BV getVisibilityBV() {return bv_visibility;}

	public float getLife() {
		return destructible_helper.getLife();
	}

	public float getShield() {
		return destructible_helper.getShield();
	}

	/**
	 * The rate is applied in compute as look += dLook*0.3*time, so dLook 1 over time 16 turns look
	 * by 4.8 degrees.
	 */
	public void lookAt(float dLook, float dAim) {
		this.dLook=dLook;
	}

	/**
	 * Full input 1 gives a target speed of 0.002 and a strafe of 0.002*0.56 = 0.00112.
	 */
	public void move(float dStrafeInput, float dSpeedInput) {
		this.dspeed=dSpeedInput*0.002f;
		this.dstrafe=dStrafeInput*0.002f*0.7f*0.8f;
	}

	/**
	 * Both the targets and the current values are zeroed, so the unit halts at once instead of
	 * easing down, and every trigger is released.
	 */
	public void stop() {
		if (sound!=null) sound.stop();

		dspeed=0.0f;
		speed=0.0f;
		dstrafe=0.0f;
		strafe=0.0f;
		dLook=0.0f;
		firing=false;

		weapon_gatling.fire(false);
		for (Weapon weapon:rocket) {
			weapon.fire(false);
		}
		emp.fire(false);
	}
	public void explode() {}

	/**
	 * While destroyed the gun is forced off and the firing flag keeps its last value.
	 */
	public void fire1(boolean firing) {
		if (isDestroyed()) {
			weapon_gatling.fire(false);
		} else {
			weapon_gatling.fire(firing);
			this.firing=firing;
		}
	}
	public void fire2(boolean firing) {
		if (isDestroyed()) {
			for (Weapon weapon:rocket) {
				weapon.fire(false);
			}
		} else {
			for (Weapon weapon:rocket) {
				weapon.fire(firing);
			}
		}
	}
	public void fire3(boolean firing) {
		emp.fire(firing);
	}
	public boolean isFiring() {return firing;}
	public boolean capture() {return false;}

	public float getSpeed() {return speed;}
	public float getLook() {return look;}
	public float getAim() {return aim;}
	public float getHead() {return head;}

	public Point getPosition() {return pos;}
	public Vector getForwardVector() {return forward_vec;}

	/**
	 * Calls compute with time 0 and the unit's own position as the player position, so the
	 * distance test passes. When the unit is not destroyed, the matrices are rebuilt with scale,
	 * and nothing moves because the displacement is scaled by time.
	 */
	public void setPosition(Point p) {
		pos.set(p);
		bv_visibility.move(pos);
		matrix.identity();
		matrix.translate(pos);
		matrix.rotate(head+180.0f, 0.0f, 1.0f, 0.0f);
		compute(0.0f, pos);
	}
	/**
	 * Setting all three angles equal means no turning follows until look changes.
	 */
	public void setHead(float look) {
		this.look=this.aim=this.head=look;
	}

	/**
	 * Negative time is ignored. Past 14 units from the player (compared squared against 196)
	 * nothing updates, including damage.
	 */
	public void compute(float time, Point player_position) {
		if (time<0.0f) return;

		if (player_position.distance2(pos)>14.0f*14.0f) return;

		destructible_helper.compute(time);

		// smooth out movement
		if (isDestroyed()) {
			armature.setAnimation(animation_destroyed);
			armature.compute(time);
			// After the non-cyclic destroyed animation ends, setState is called on each later
			// tick.
			if (!animation_destroyed.isPlaying()) {
				setState(true, false, true, false, false);
			}
			return;
		} else {
			// Speed eases toward its target by 0.000004 per time unit and snaps to it within four
			// steps. For example, at time 16 the step is 0.000064 and speed snaps within 0.000256.
			if (dspeed==0.0f) {
				if (dspeed>speed) {
					speed+=time*0.000004f;
				} else {
					speed-=time*0.000004f;
				}
				if (Math.abs(speed-dspeed)<time*0.000016f) {
					speed=dspeed;
				}
			} else {
				if (dspeed>speed) {
					speed+=time*0.000004f;
				} else {
					speed-=time*0.000004f;
				}
				if (Math.abs(speed-dspeed)<time*0.000016f) {
					speed=dspeed;
				}
			}

			if (dstrafe==0.0f) {
				if (dstrafe>strafe) {
					strafe+=time*0.000004f;
				} else {
					strafe-=time*0.000004f;
				}
				if (Math.abs(strafe-dstrafe)<time*0.000016f) {
					strafe=dstrafe;
				}
			} else {
				if (dstrafe>strafe) {
					strafe+=time*0.000004f;
				} else {
					strafe-=time*0.000004f;
				}
				if (Math.abs(strafe-dstrafe)<time*0.000016f) {
					strafe=dstrafe;
				}
			}

			look+=dLook*0.3f*time;

			while (look<-180.0f) look+=360.0f;
			while (look>180.0f) look-=360.0f;

			// Aim moves 0.4% of the gap per time unit, with the gap capped at 60; for a 90-degree
			// gap at time 16, aim gains 60*0.004*16 = 3.84.
			float aimd=look-aim;
			while(aimd<-180.0f) aimd+=360.0f;
			while(aimd>180.0f) aimd-=360.0f;

			if(aimd>60.0f)
				aimd=60.0f;
			else if(aimd<-60.0f)
				aimd=-60.0f;

			aim+=time*aimd*0.004f;

			while (aim<-180.0f) aim+=360.0f;
			while (aim>180.0f) aim-=360.0f;

			// The body-to-aim gap decides rotating; the body-to-look gap, clamped to 60, drives
			// the body turn.
			float head_fire=aim-head;
			while(head_fire<-180.0f) head_fire+=360.0f;
			while(head_fire>180.0f) head_fire-=360.0f;

			float head_look=look-head;
			while(head_look<-180.0f) head_look+=360.0f;
			while(head_look>180.0f) head_look-=360.0f;

			if(head_look>60.0f)
				head_look=60.0f;
			else if (head_look<-60.0f)
				head_look=-60.0f;

			float abs_speed=Math.abs(speed);
			float abs_strafe=Math.abs(strafe);
			float abs_all=abs_speed+abs_strafe;
			// Each sign is read only in an animation branch where its magnitude is nonzero.
			float sign_speed=speed/abs_speed;
			float sign_strafe=strafe/abs_strafe;

			if (head_fire>60.0f||head_fire<-60.0f) {
				rotating=true;
			} else if (head_fire>-15.0f&&head_fire<15.0f) {
				rotating=false;
			}

			// When not rotating and forward motion dominates, the turn rate scales with speed. For
			// head_look 30, speed 0.002 and time 16, head turns 0.96 degrees. Otherwise fixed
			// rates apply. With negative speed both cases are subtracted, so head still moves
			// toward look. With speed 0 and not rotating, head stays put.
			float head_speed;
			if (!rotating && abs_speed-hist>abs_strafe) {
				head_speed=head_look*speed;
			} else if (speed>=0.0f) {
				head_speed=head_look*0.002f;
			} else {
				head_speed=-head_look*0.004f;
			}
			if (speed>0.0f||(rotating&&speed==0.0f)) {
				head+=head_speed*time;
			} else if (speed<0.0f) {
				head-=head_speed*time;
			}

			while (head<-180.0f) head+=360.0f;
			while (head>180.0f) head-=360.0f;

			// Local displacement, with strafe on x and forward on -z, rotated by the body heading.
			forward_vec.set(strafe*time, 0.0f, -speed*time);
			walkrot.identity();
			walkrot.rotate(head, 0.0f, 1.0f, 0.0f);
			walkrot.multiply(forward, forward_vec);
			new_pos.set(pos.x()+forward.x(), 0.0f, pos.z()+forward.z());

			round++;
			if (round>100000) {
				round=0;
			}
			// The front sphere is used when rotating or moving forward, the back sphere otherwise.
			// new_pos_matrix still holds the previous tick's placement here, because it is rebuilt
			// below.
			if (rotating || speed>0.0f) {
				if (round%2==0) {
					colliderf.transform(new_pos_matrix);
					blocked=db.resolveCollision(getCrushable(), colliderf.getCenter(), colliderf.getRadius());
				}
			} else {
				if (round%2==0) {
					colliderb.transform(new_pos_matrix);
					blocked=db.resolveCollision(getCrushable(), colliderb.getCenter(), colliderb.getRadius());
				}
			}

			if (isPlayer()) {
				if (speed>0.0f || speed<0.0f) {
					sound.play(pos, Math.abs(speed*1000.0f)+0.5f, 1.0f);
				} else {
					sound.stop();
				}
			}

			// Normalized only after new_pos is built, so forward serves just as a direction for
			// the accessibility test.
			forward.normalize();

			// If either test fails, pos stays put and the matrices below are rebuilt at the old
			// spot.
			if (blocked>=0.0f&&ObjectDatabase.getDB().isAreaAccessible(this, new_pos, forward, 0.8f)) {
				pos.set(new_pos);
				bv_visibility.move(pos);
			}

			new_pos_matrix.identity();
			new_pos_matrix.translate(pos);
			new_pos_matrix.rotate(head+180.0f, 0.0f, 1.0f, 0.0f);

			matrix_unscaled.set(new_pos_matrix);
			matrix.set(matrix_unscaled);
			matrix.scale(0.25f, 0.25f, 0.25f);

			// Rotating by -(180+head) and then translating by -pos undoes the
			// translate-then-rotate placement.
			matrixI_unscaled.identity();
			matrixI_unscaled.rotate(-180.0f-head, 0.0f, 1.0f, 0.0f);
			matrixI_unscaled.translate(-pos.x(), -pos.y(), -pos.z());

			scale_matrix.multiply(matrixI, matrixI_unscaled);

			// The torso turns by aim minus head, relative to the body.
			head_matrix.identity();
			head_matrix.rotate(aim-head, 0.0f, 1.0f, 0.0f);

			// Playback rate scales with the fps ratio to a base speed of 0.0014: moving at 0.002
			// plays at about 1.43 times the loaded fps. Turning in place uses that fixed 0.002
			// rate, and strafing divides by 0.7 more.
			if (abs_speed==0.0f&&abs_strafe==0.0f) {
				if (rotating) {
					animation_walk.setFps(fps*0.002f/0.0014f);
					armature.setAnimation(animation_walk);
				} else {
					armature.setAnimation(animation_idle);
				}
			} else if (rotating) {
				animation_walk.setFps(fps*0.002f/0.0014f);
				armature.setAnimation(animation_walk);
			} else if (abs_strafe==0.0f||abs_speed-hist>abs_strafe) {
				animation_walk.setFps(fps*sign_speed*abs_all/0.0014f);
				armature.setAnimation(animation_walk);
				hist=0.0f;
			} else {
				animation_straferight.setFps(fps*sign_strafe*abs_all/0.0014f/0.7f);
				armature.setAnimation(animation_straferight);
				hist=0.0005f;
			}
			armature.compute(time);

			// World gatling placement is matrix times the bone, tilted 12 degrees; scale 4 cancels
			// the 0.25 body scale.
			weapon_matrix_transf.identity();
			matrix.multiply(weapon_matrix_transf, weapon_matrix);
			weapon_matrix_transf.rotate(12.0f, 1.0f, 0.0f, 0.0f);
			weapon_matrix_transf.scale(4.0f, 4.0f, 4.0f);

			for (int i=0; i<rocket.length; i++) {
				rocket_matrix[i].set(weapon_matrix_transf);
				rocket_matrix[i].translate(0.0f, 0.0f, -0.24f);
				rocket_matrix[i].rotate(-15.0f, 1.0f, 0.0f, 0.0f);
				rocket_matrix[i].translate(rocket_pos[i]);
			}

			weapon_matrix_transf.translate(weapon_pos);
		}
	}
	/**
	 * Drawn only outside night mode; a destroyed unit has its colors scaled to 0.4.
	 */
	public void draw(GL11 gl, Matrix m) {
		if (!db.isNightMode()) {
			gl.glPushMatrix();
				matrix.multiply(gl);
				if (isDestroyed()) {
					Screen.scaleColors(gl, 0.4f);
					primitive_armature.draw(gl);
					Screen.resetColors(gl);
				} else {
					primitive_armature.draw(gl);
				}
			gl.glPopMatrix();
		}
	}
	/**
	 * Applies the caller's matrix m before the unit placement.
	 */
	public void drawShadowFront(GL11 gl, Matrix m) {
		gl.glPushMatrix();
			m.multiply(gl);
			matrix.multiply(gl);
			primitive_armature.drawUntextured(gl);
		gl.glPopMatrix();
	}
	public void drawNoShadow(GL11 gl) {
		destructible_helper.drawNoShadow(gl);
	}
	public void drawOverlay(GL11 gl) {
		destructible_helper.drawOverlay(gl);
	}
	/**
	 * light is loaded only in night mode.
	 */
	public void drawLight(GL11 gl) {
		if (isDestroyed()) return;
		gl.glPushMatrix();
			matrix_unscaled.multiply(gl);
			light.draw(gl);
		gl.glPopMatrix();
	}
	/**
	 * Draws emit, then the untextured armature with the unit light texture, and leaves the
	 * particle lights texture bound. All three resources are loaded only in night mode.
	 */
	public void drawEmit(GL11 gl) {
		gl.glPushMatrix();
			matrix_unscaled.multiply(gl);
			emit.draw(gl);
		gl.glPopMatrix();

		light_texture.bind(gl);
		gl.glPushMatrix();
			matrix.multiply(gl);
			if (isDestroyed()) {
				Screen.scaleColors(gl, 0.4f);
				primitive_armature.drawUntextured(gl);
				Screen.resetColors(gl);
			} else {
				primitive_armature.drawUntextured(gl);
			}
		gl.glPopMatrix();
		lights.bind(gl);
	}
	/**
	 * Same impact effect as burn.
	 */
	public void hit() {
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}
	public void burn() {
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}
	/**
	 * The guard keeps a repeat call from exploding twice; stop then zeroes motion and releases
	 * every weapon.
	 */
	public void destroy(boolean explode) {
		if (isDestroyed()) return;
		setState(true, true, true, false, false);
		stop();
		fx_manager.startExplosion1(pos, true);
	}
}
