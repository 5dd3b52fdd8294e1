/*
 * A pedestrian unit that walks, burns, dies or is captured, and hands each of those phases to its
 * own helper object. The helpers share this object's transform matrix, texture matrix, position
 * and bounding volumes. The flags captured and burning, together with isDestroyed(), pick which
 * helper computes, draws and casts the shadow. Each of capture, burn and destroy can fire only
 * once while the unit is alive and in neither phase, and each adds one to the pedestrian score.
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

public class UnitPedestrian extends DefaultObject implements Unit, Drawable,
		Destructible, Crushable, Capturable {
	
	private float look;
	/**
	 * first_compute lets the very first compute call run even when the camera is far away.
	 */
	private boolean burning, captured, first_compute;
	
	private Point pos;
	private Vector forward_vec;
	private Matrix matrix, texture_matrix;
	private BVAABB bv;
	private BVSphere bv_visibility;
	
	private AnimationFrames anim_walk, anim_run, anim_panic, anim_dead;
	private SoundSimple burn_death, human_crush, scream;
	
	private HumanMoveHelper move_helper;
	private HumanBurnHelper burn_helper;
	private HumanDestroyHelper destroy_helper;
	private HumanCaptureHelper capture_helper;
	
	/**
	 * Builds the shared state, lets HumanFactory configure the unit, then creates the bounding
	 * volumes and the four helpers that receive the shared objects.
	 */
	public UnitPedestrian(GL11 gl)
	{
		pos = new Point();
		forward_vec = new Vector();
		matrix = new Matrix();
		look = 0f;
		burning = false;
		captured = false;
		first_compute = true;
		
		// The helpers below take texture_matrix and the animation fields as they stand after this
		// call, so anything that fills those fields must run here and not later.
		HumanFactory.makePedestrian(this);
		
		bv = new BVAABB("objects/units/pedestrians/bv");
		// pos is still the origin here, so the fourth argument works out to the box's radius
		// alone.
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius());
		
		move_helper = new HumanMoveHelper(matrix, texture_matrix, pos, bv, bv_visibility, anim_walk, anim_panic, anim_walk);
		burn_helper = new HumanBurnHelper(matrix, texture_matrix, pos, bv, bv_visibility, anim_panic, anim_dead);
		destroy_helper = new HumanDestroyHelper(matrix, texture_matrix, anim_dead, false);
		capture_helper = new HumanCaptureHelper(texture_matrix, pos, anim_run);
	}

	@Override
	public void respawn() {
		burning = false;
		captured = false;
		burn_helper.respawn();
		setState(true, true, false, true, true);
	}

	/**
	 * Stores the shared texture matrix, animations and sounds. The helpers are built from these
	 * fields in the constructor, so a later call does not reach helpers that already exist.
	 */
	public void set(Matrix texture_matrix, AnimationFrames anim_walk, AnimationFrames anim_run, AnimationFrames anim_panic, AnimationFrames anim_dead, 
			SoundSimple burn_death, SoundSimple human_crush, SoundSimple scream)
	{
		this.texture_matrix = texture_matrix;
		this.anim_walk = anim_walk; 
		this.anim_run = anim_run;
		this.anim_panic = anim_panic;
		this.anim_dead = anim_dead;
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
	public BV getVisibilityBV()
	{
		return bv_visibility;
	}
	
	@Override
	public void capture() {
		// Ignored once the pedestrian is dead, burning or already captured, so the score goes up
		// at most once per life.
		if(isDestroyed() == false && burning == false && captured == false) {
			Config.score_pedestrians ++;
			scream.play(pos);

			captured = true;
			capture_helper.start();
		}
	}

	@Override
	public Radarable getRadarable() {return null;}

	
	@Override
	public float getLife() {
		return isDestroyed() ? 0f : 100f;
	}
	@Override
	public float getShield() {
		return 0f;
	}
	
	@Override
	public float getSpeed() {
		return 0f;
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
		return false;
	}
	
	@Override
	public void fire1(boolean enable) {}
	@Override
	public void fire2(boolean enabled) {}
	@Override
	public void fire3(boolean enabled) {}

	@Override
	public void heal(float amount, boolean shield) {}

	@Override
	public void lookAt(float x, float y) {
		move_helper.lookAt(x, y);
	}
	
	@Override
	public void setHead(float look) {}

	@Override
	public void move(float forward, float strafe) {
		move_helper.move(forward, strafe);
	}
	
	@Override
	public void stop() {
		move_helper.stop();
	}
	
	@Override
	public float getLook() {
		return move_helper.getLook();
	}
	
	/**
	 * Aim and head both report the movement helper's look angle, because a pedestrian has no
	 * separate turret or head.
	 */
	@Override
	public float getAim() {
		return move_helper.getLook();
	}
	@Override
	public float getHead() {
		return move_helper.getLook();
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
	public void setPosition(Point position) {
		pos.set(position);
		bv.move(position);
		bv_visibility.move(position);
		
		// A compute with zero elapsed time refreshes the helper's transform at the new spot
		// without advancing the animation.
		move_helper.compute(0f);
	}

	@Override
	public void computeImpact(Point impact, Vector direction, float distance) {}
	
	@Override
	public void compute(float elapsed, Point camera) {
		// Negative elapsed time is ignored entirely.
		if(elapsed < 0f) {
			return;
		}
		
		// After the first update, a pedestrian is frozen while camera.distance2(pos) exceeds 196.
		if(first_compute == false && camera.distance2(pos) > 196f) {
			return;
		}
		
		first_compute = false;
		
		// Priority order is finished capture, then capture, burning, destroyed and finally normal
		// movement. A finished capture calls setState instead of computing any helper.
		if(captured == true && capture_helper.isEnded()) {
			setState(false, false, true, false, false);
		} else if(captured == true) {
			capture_helper.compute(elapsed);
		} else if(burning == true) {
			burn_helper.compute(elapsed);
		} else if(isDestroyed() == true) {
			destroy_helper.compute(elapsed);
		} else {
			move_helper.compute(elapsed);
		}
	}

	@Override
	public void draw(GL11 gl, Matrix matrix) {
		// Uses the same priority as compute, but a finished capture still draws through the
		// capture helper.
		if(captured == true) {
			capture_helper.draw(gl);
		} else if(burning == true) {
			burn_helper.draw(gl);
		} else if(isDestroyed() == true) {
			destroy_helper.draw(gl);
		} else {
			move_helper.draw(gl);
		}
	}
	
	@Override
	public void drawShadowFront(GL11 gl, Matrix matrix)
	{
		if(captured == true) {
			capture_helper.drawShadowFront(gl, matrix);
		} else if(burning == true) {
			burn_helper.drawShadowFront(gl, matrix);
		} else if(isDestroyed() == true) {
			destroy_helper.drawShadowFront(gl, matrix);
		} else {
			move_helper.drawShadowFront(gl, matrix);
		}
	}
	
	@Override
	public void drawShadowBack(GL11 gl) {}
	
	@Override
	public boolean isStatic() {
		return false;
	}
	
	@Override
	public BV getBV() { return bv; }

	@Override
	public void explode(float power) {
		destroy();
	}
	
	@Override
	public void hit(float power) {
		destroy();
	}
	
	@Override
	public void burn(float power) {
		burn();
	}
	
	@Override
	public void crush() {
		// Only an already destroyed pedestrian stops the crush sound. The destroy call that
		// follows applies its own checks.
		if(isDestroyed() == true) {
			return;
		}
		
		destroy();
		human_crush.play(pos);
	}
	
	public void destroy() {
		// The same three checks as capture and burn keep the score increment to one per life.
		if(isDestroyed() == false && burning == false && captured == false) {
			Config.score_pedestrians ++;
			
			setState(true, true, true, false, false);
			destroy_helper.start();
		}
	}
	
	public void burn() {
		// burning is set before the helper starts, so the next compute and draw pass goes to the
		// burn helper. The current look angle is passed so the burn animation faces the same way.
		if(isDestroyed() == false && burning == false && captured == false) {
			Config.score_pedestrians ++;
			
			setState(true, true, false, false, false);
			burn_death.play(pos);
			burning = true;
			
			burn_helper.start(getLook());
		}
	}
	
	public Transferable getTransferable() {
		return null;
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
	public Drawable getDrawable() {
		return this;
	}

	@Override
	public Destructible getDestructible() {
		return this;
	}
	
	@Override
	public Crushable getCrushable() {
		return this;
	}
}
