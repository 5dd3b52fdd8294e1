/*
 * A ground vehicle with a spinning turret and scrolling track texture that can be driven, damaged
 * and destroyed but never fires. Movement is delegated to VehicleMoveHelper and damage to
 * DestructibleDestroyer. Both are handed the same pos, forward_vec, matrix and aim_matrix objects
 * this class reads back when it draws. Each compute call advances the turret angle, movement,
 * damage and track scroll, then picks a fire effect from the remaining life. Draw switches to a
 * separate wreck model once the unit is destroyed.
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
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;
import lorvimex.FireHelper;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PrimitiveList;
import mermaid.PseudoRandom;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class UnitInterdictor
	extends DefaultObject
	implements Unit, Drawable,
	SimpleDestructibleCrushable, Radarable {

	public UnitInterdictor(GL11 gl, boolean _static, boolean check_visibility) {
		is_static = _static;
		check_compute_visibility = check_visibility;

		mesh = MeshManager.getMeshManager().allocateMesh("objects/units/interdictor/interdictor");
		turret = MeshManager.getMeshManager().allocateMesh("objects/units/interdictor/turret");
		texture = TextureManager.getTextureManager().allocateTexture("objects/units/interdictor/interdictor", gl);
		track = MeshManager.getMeshManager().allocateMesh("objects/units/interdictor/track");

		// The oriented box shares matrix and matrixI with the move helper, so whatever the helper
		// writes into those matrices is what the box and the draw calls see.
		bv = new BVOOBB("objects/units/interdictor/bv", matrix, matrixI);
		bv_visibility = new BVSphere(
			bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(),
			pos.y() + bv.getRadius());

		// pos, forward_vec, bv_visibility and the matrices are passed by reference; getPosition
		// and getForwardVector return these same objects rather than copies held here.
		move_helper = new VehicleMoveHelper(
			this,
			new BVSphere("objects/units/interdictor/bv_front"),
			new BVSphere("objects/units/interdictor/bv_back"),
			pos,
			forward_vec,
			bv_visibility,
			matrix,
			matrixI,
			aim_matrix,
			0.7f,
			0.5f);
		// Life, impacts and the overlay all come from this helper, which is why getLife,
		// getDestructible and getCrushable all route to it.
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0, bv.getRadius());
		fx_manager = FXManager.getFXManager();
		destroyed = new PrimitiveList();
		destroyed.load("objects/units/interdictor/destroyed", gl);
	}

	////////////////////////////// GAMEOBJECT //////////////////////////////////////////////

	public Point getSpotColor() { return color; }
	public float getSpotSize() { return 1; }

	public void respawn() {
		setState(true, true, false, true, true);
	}
	public boolean isStatic() { return is_static; }
	
	public boolean hasPrimaryFire() { return false; }
	public boolean hasSecondaryFire() { return false; }
	public boolean hasTertiaryFire() { return false; }
	public float getShield() { return 0; }
	public boolean isFiring() { return false; }

	public CollisionSolver.CrushableType getCrushableType() { return CollisionSolver.CrushableType.INTERDICTOR; }
	public DamageSolver.DestructibleType getDestructibleType() { return DamageSolver.DestructibleType.INTERDICTOR; }

	public BV getVisibilityBV() { return bv_visibility; }

	public Destructible getDestructible() { return destructible_helper; }
	public Crushable getCrushable() { return destructible_helper; }

	public Computable getComputable() { return this; }
        public Drawable getDrawable() { return this; }
	public Radarable getRadarable() { return this; }
	public Transferable getTransferable() { return null; }
	public Capturable getCapturable() { return null; }	
	
	public float getLife() { return destructible_helper.getLife(); }

	///////////////////////////////// MOVEABLE /////////////////////////////////////////////////

	public void lookAt(float ang, float scale) {
		// A destroyed vehicle ignores steering and movement input; stop is not guarded, so it can
		// still halt a wreck.
		if (isDestroyed())
			return;

		move_helper.lookAt(ang, scale);
	}

	public void move(float ang, float scale) {
		if (isDestroyed())
			return;

		move_helper.move(ang, scale);
	}

	public void stop() {
		move_helper.stop();
	}

	public void fire1(boolean fire) {
		if (isDestroyed())
			return;
	}
	public void fire2(boolean fire) { }
	public void fire3(boolean fire) { }

	public float getSpeed() { return move_helper.getSpeed(); }
	public float getLook() { return move_helper.getLook(); }
	public float getAim() { return move_helper.getAim(); }
	public float getHead() { return move_helper.getHead(); }
	
	public Point getPosition() { return pos; }
	public Vector getForwardVector() { return forward_vec; }
	public void setPosition(Point pos) {
		move_helper.setPosition(pos);
	}
	public void setHead(float angle) {
		move_helper.setHead(angle);
	}

	///////////////////////////////// COMPUTABLE ///////////////////////////////////////////

	public void compute(float elapsed_time, Point cam_pos) {
		// Negative time steps are dropped so the angles below never run backwards.
		if (elapsed_time < 0)
			return;

		if (check_compute_visibility) {
			float distance2 = cam_pos.distance2(pos);
			// Squared distances avoid a square root: a camera 15 units away gives 225, which
			// exceeds 196, so nothing is updated, not even damage.
			if (distance2 > 14*14)
				return;
		}

		// The turret turns at 0.1 degrees per unit of elapsed time and wraps past 360 to keep the
		// angle small.
		turret_rot+=0.1f * elapsed_time;
		if (turret_rot > 360)
			turret_rot -= 360;
		 
		move_helper.computeMovement(elapsed_time);
		destructible_helper.compute(elapsed_time);

		gatling_matrix.set(aim_matrix);
		gatling_matrix.translate(weapon_pos);
		// The track offset shrinks in proportion to speed; at speed 10 with 16 units elapsed it
		// moves by 12.8. The while loops wrap it into -360..360 even after a very long step.
		track_rot-=move_helper.getSpeed() * elapsed_time * 0.08f;
		while (track_rot < -360)
			track_rot += 360;
		while (track_rot > 360)
			track_rot -= 360;

		fire_helper.compute(elapsed_time);
		// Life bands select the fire effect: below 25 the first flag is set, from 25 to under 50
		// the second, from 50 to under 75 neither. At 75 or more no fire is rendered, so a life of
		// 40 takes the middle branch.
		if (getLife() < 25) {
			fire_helper.set(true, false);
			fire_helper.render(matrix);
		} else if (getLife() < 50) {
			fire_helper.set(false, true);
			fire_helper.render(matrix);
		} else if (getLife() < 75) {
			fire_helper.set(false, false);
			fire_helper.render(matrix);
		}
	}

//////////////////////////// DRAWABLE ///////////////////////////////////////

	public void draw(GL11 gl, Matrix world) {
		// A destroyed unit draws only the wreck primitives under its position matrix; turret and
		// track are skipped.
		if (isDestroyed()) {
			gl.glPushMatrix();
			matrix.multiply(gl);
			destroyed.draw(gl);
			gl.glPopMatrix();
		} else {
			// POSITION MATRIX /////////////////////////
			texture.bind(gl);
			gl.glPushMatrix();
			matrix.multiply(gl);

			mesh.draw(gl);

			// The track is scrolled by translating the texture matrix along its second coordinate.
			// It is reset to identity before returning to modelview, so later meshes are not drawn
			// with shifted textures.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
				gl.glTranslatef(0, track_rot, 0);
				track.draw(gl);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);

			// The rotation is applied after the body and track are drawn, so it turns only the
			// turret; the final pop discards both the rotation and the position.
			gl.glRotatef(turret_rot, 0, 1, 0);
			turret.draw(gl);
			gl.glPopMatrix(); // say goodbye to position matrix
		}
	}

	public void drawShadowFront(GL11 gl, Matrix shadow) {
		// Wrecks cast no shadow.
		if (isDestroyed())
			return;

		// SHADOW MATRIX ////////////////////////////
		gl.glPushMatrix();
		shadow.multiply(gl);

		// POSITION MATRIX /////////////////////////
		matrix.multiply(gl);
		mesh.draw(gl);

		// The shadow omits the track mesh and uses the shadow matrix before the position matrix,
		// so the whole placed unit is projected.
		gl.glRotatef(turret_rot, 0, 1, 0);
		turret.draw(gl);
		gl.glPopMatrix(); // say goodbye to shadow matrix
	}

	public void drawShadowBack(GL11 gl) { }

	////////////////////////// OVERLAY //////////////////////////////////////////////////

	public void drawOverlay(GL11 gl) {
		destructible_helper.drawOverlay(gl);
	}

	//////////////////// DESTROYABLE /////////////////////////////////////////

	public void hit() {
		// The impact point and angle are read back from the damage helper, so this must run after
		// that helper has recorded the hit.
		fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	public void burn() {
		fire_helper.render(matrix);
	}

	public void explode() { }

	public void destroy(boolean dirty) {
		// The guard keeps a second call from replaying the explosion.
		if (isDestroyed())
			return;

		// Stopping first halts the move helper before the state flags change.
		stop();
		setState(true, false, true, false, false);
		fx_manager.startExplosion1(pos, true);
	}

	public boolean capture() {
		return false;
	}

	//////////////////// MEMBERS ////////////////////////////////

	// Geometry
	private Mesh mesh, turret, track;
	private BVOOBB bv;
	private BVSphere bv_visibility;

	// Matrixes
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	private Matrix aim_matrix = new Matrix();
	private Matrix gatling_matrix = new Matrix();

	// State
	private Point pos = new Point();
	private Vector forward_vec = new Vector();
	private Point weapon_pos = new Point(0,0.371f,1.039f);
	/**
	 * Each instance starts at a random turret angle between 0 and 100 degrees, so several
	 * interdictors do not turn in step.
	 */
	private float turret_rot = PseudoRandom.random() * 100;
	private float track_rot;
	private Point color = new Point(1,1,0.2f);
		
	// Appearance
	private Texture texture;
	
	// Helpers
	private FXManager fx_manager;
	private VehicleMoveHelper move_helper;
	private DestructibleDestroyer destructible_helper;
	private PrimitiveList destroyed;
	/**
	 * Fire effects are computed every frame but rendered only when life falls below 75.
	 */
	private FireHelper fire_helper = new FireHelper(true, false, false, false);
	private boolean check_compute_visibility;
	
	// Configuration
	private boolean is_static = false;
}
