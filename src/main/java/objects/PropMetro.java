/*
 * A static, destructible metro-entrance prop. load reads its transform and loads three primitive
 * lists: the intact body, its fences and the wreck. It also builds an oriented box from the metro
 * asset using the transform and its inverse. destroy switches the prop into a falling state,
 * scores it, and starts collapse and explosion effects. compute then sinks the body by lowering
 * falling_t from 0 to -1, and the draw passes translate the body and fences by that amount.
 * Shadows are cast only while the prop is intact, and the wreck is drawn from the moment the fall
 * begins.
 */
package objects;

import com.telrafen.destroy.Config;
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
import gameengine.GameObject;
import gameengine.ObjectLoadable;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.PrimitiveList;
import mermaid.Screen;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class PropMetro extends DefaultObject implements GameObject,
		ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable {

	private PrimitiveList metro;

	private PrimitiveList fences;

	private PrimitiveList destroyed;

	private BVSphere bv_visibility;
	private BVOOBB bv;

	private Point pos = new Point();

	private Matrix matrix = new Matrix();
	/**
	 * Inverse of matrix, handed to the oriented box together with matrix itself.
	 */
	private Matrix matrixI = new Matrix();

	private DestructibleDestroyer destructible_helper;

	private Point center;

	@Override
	public Destructible getDestructible() {
		return destructible_helper;
	}

	@Override
	public Crushable getCrushable() {
		return destructible_helper;
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.PROP;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.PROP;
	}

	@Override
	public void load(MermaidStream s, GL11 gl2, String map_name, String name) {
		s.readMatrix(matrix);

		metro = new PrimitiveList();
		metro.load("objects/props/metro", gl2);

		fences = new PrimitiveList();
		fences.load("objects/props/metro2", gl2);

		destroyed = new PrimitiveList();
		destroyed.load("objects/props/metro_destroyed", gl2);

		matrix.extractTranslation(pos);
		// Flattened to ground level so the visibility sphere and the destroyer sit at y = 0.
		pos.y(0.0f);

		matrix.invert(matrixI);

		bv = new BVOOBB("objects/props/metro", matrix, matrixI);

		// Fixed radius of 1 at ground level, not derived from the box.
		bv_visibility = new BVSphere(pos.x(), 0.0f, pos.z(), 1.0f);

		destructible_helper = new DestructibleDestroyer(gl2, this, bv, pos,
				false, -1, -1, 0, bv.getRadius());

		center = bv.getPosition();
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
	public Drawable getDrawable() {
		return this;
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	@Override
	public Radarable getRadarable() {
		return null;
	}

	public Transferable getTransferable() {
		return null;
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	@Override
	public void compute(float dt, Point eye_position) {
		if (eye_position.distance2(center) > 14 * 14)
			return;

		if (!falling)
			return;

		// At 0.0012 per unit of dt, the sink from 0 to -1 takes about 833 units of accumulated dt,
		// for example about 52 calls with dt = 16; it only advances while the eye is within 14
		// units.
		falling_t -= dt * 0.0012f;

		// Clamped to exactly -1 before the state change so the final sunken pose stays fixed.
		if (falling_t < -1) {
			falling_t = -1.0f;
			setState(true, false, true, false, false);
		}
	}

	@Override
	public void draw(GL11 gl2, Matrix mvm) {
		if (isDestroyed())
			return;

		gl2.glPushMatrix();
		matrix.multiply(gl2);

		// The sink offset is applied after the prop's transform, so the body moves along its own
		// local y axis.
		if (falling)
			gl2.glTranslatef(0, falling_t, 0);

		metro.draw(gl2);
		gl2.glPopMatrix();
	}

	@Override
	public void drawShadowFront(GL11 gl2, Matrix mvm) {
		// Shadows stop as soon as the fall begins.
		if (falling || isDestroyed())
			return;

		gl2.glPushMatrix();
		mvm.multiply(gl2);
		matrix.multiply(gl2);

		if (falling)
			gl2.glTranslatef(0, falling_t, 0);

		metro.draw(gl2);
		gl2.glPopMatrix();
	}

	@Override
	public void hit() {

	}

	@Override
	public void explode() {

	}

	@Override
	public void burn() {

	}

	@Override
	public void drawShadowBack(GL11 gl2) {

	}

	/**
	 * falling is set only by destroy; falling_t is the vertical offset, 0 while intact and -1 when
	 * fully sunk.
	 */
	private boolean falling = false;
	private float falling_t = 0.0f;

	@Override
	public void drawNoShadow(GL11 gl2) {
		// The wreck is drawn unmoved beneath the sinking body, and stays drawn after destruction,
		// when the body and fences are no longer drawn.
		if (falling || isDestroyed()) {
			gl2.glPushMatrix();
			matrix.multiply(gl2);
			destroyed.draw(gl2);
			gl2.glPopMatrix();
		}

		if (isDestroyed())
			return;

		gl2.glPushMatrix();
		matrix.multiply(gl2);

		if (falling)
			gl2.glTranslatef(0, falling_t, 0);

		// The colour is forced to opaque white for the fences, then handed back to
		// Screen.resetColors before the matrix is popped.
		gl2.glColor4f(1, 1, 1, 1);
		fences.draw(gl2);
		Screen.resetColors(gl2);

		gl2.glPopMatrix();
	}

	@Override
	public void drawTransparentShadow(GL11 gl2, Matrix mvm) {
		if (falling || isDestroyed())
			return;

		gl2.glPushMatrix();
		mvm.multiply(gl2);
		matrix.multiply(gl2);

		if (falling)
			gl2.glTranslatef(0, falling_t, 0);

		fences.draw(gl2);
		gl2.glPopMatrix();
	}

	@Override
	public void destroy(boolean force) {
		if (isDestroyed())
			return;

		// With both guards, scoring and effects happen only once per prop.
		if (falling)
			return;

		Config.score_building++;
		falling = true;

		// The collapse effect takes the full transform, while the explosion takes only the ground
		// position.
		FXManager.getFXManager().startCollapse(matrix);

		FXManager.getFXManager().startExplosion2(pos, false);

		setState(true, true, false, false, false);
	}

}
