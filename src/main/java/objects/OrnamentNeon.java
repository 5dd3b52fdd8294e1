/*
 * Places a static decorative sign mesh at an offset from a parent matrix, and lets the sign drop
 * and fade once it is damaged. The constructor combines the placement matrix with the offset and
 * picks a mesh through a counter shared by the whole class. It also builds a small collision
 * sphere and a taller visibility sphere. Any hit, burn or explosion sets the falling flag. compute
 * then advances the drop offset and the spin while the viewer is near, and drawNoShadow
 * translates, rotates and fades the mesh by those values until the drop completes and the state is
 * switched.
 */
package objects;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.CollisionSolver;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DamageSolver;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.Transferable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.PrimitiveList;
import mermaid.PseudoRandom;
import mermaid.Screen;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class OrnamentNeon extends DefaultObject implements GameObject, Drawable, Computable, Destructible {

	public OrnamentNeon(GL11 gl, Matrix m, float x, float y, float z, boolean game, boolean chase) {

		// With random() returning 0.25 this gives (1 - 0.5) / 20 = 0.025 degrees of tumble per
		// elapsed unit; the sign of the result picks the tumble direction.
		rotspeed = (1.0f - PseudoRandom.random()*2)/20.0f;

		matrix.set(m);
		matrix.translate(x, y, z);
		// pos becomes the world position of the local origin after the parent matrix and the
		// offset are combined; both spheres below are centred on it.
		matrix.multiply(pos, Point.o);

		// Each construction advances the shared neon_id, so which mesh an ornament gets depends on
		// how many ornaments were built before it.
		loadNeon(gl, game, chase);
		bv = new BVSphere(pos.x(), pos.y(), pos.z(), 0.5f);
		// The visibility radius grows with height: at pos.y() = 3 it is 3 + 0.5 = 3.5, so the
		// sphere reaches below y = 0.
		bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y() + bv.getRadius());
		// compute uses this point for its distance test against the viewer.
		center = bv.getCenter();

	}

	/**
	 * Picks the mesh by the static neon_id, which cycles through 0..17 when game is true and
	 * through 0..10 otherwise. The counter is shared by all instances and goes back to 0 only by
	 * wrapping.
	 */
	private void loadNeon(GL11 gl, boolean game, boolean chase) {

		PrimitiveList l = new PrimitiveList();
		list = l;

		if (chase) {
			if (game) {
				switch (neon_id) {
				case 0: l.load("objects/ornaments/front1", gl);break;
				case 1: l.load("objects/ornaments/neon1", gl);break;
				case 2: l.load("objects/ornaments/front2", gl);break;
				case 3: l.load("objects/ornaments/neon2", gl);break;
				case 4: l.load("objects/ornaments/front3", gl);break;
				case 5: l.load("objects/ornaments/front4", gl);break;
				case 6: l.load("objects/ornaments/neon3", gl);break;
				case 7: l.load("objects/ornaments/front5", gl);break;
				case 8: l.load("objects/ornaments/neon4", gl);break;
				case 9: l.load("objects/ornaments/front6", gl);break;
				case 10: l.load("objects/ornaments/neon5", gl);break;
				case 11: l.load("objects/ornaments/front8", gl);break;
				case 12: l.load("objects/ornaments/neon6", gl);break;
				case 13: l.load("objects/ornaments/neon7", gl);break;
				case 14: l.load("objects/ornaments/neon8", gl);break;
				case 15: l.load("objects/ornaments/front12", gl);break;
				case 16: l.load("objects/ornaments/neon9", gl);break;
				case 17: l.load("objects/ornaments/front13", gl);break;
				}

				// Wraps so that id 17 is followed by 0.
				neon_id++;
				if (neon_id > 17) neon_id = 0;
			} else {

				switch (neon_id) {
				case 0: l.load("objects/ornaments/front1", gl);break;
				case 1: l.load("objects/ornaments/front2", gl);break;
				case 2: l.load("objects/ornaments/neon4", gl);break;
				case 3: l.load("objects/ornaments/neon5", gl);break;
				case 4: l.load("objects/ornaments/front7", gl);break;
				case 5: l.load("objects/ornaments/front9", gl);break;
				case 6: l.load("objects/ornaments/neon7", gl);break;
				case 7: l.load("objects/ornaments/front10", gl);break;
				case 8: l.load("objects/ornaments/front11", gl);break;
				case 9: l.load("objects/ornaments/neon9", gl);break;
				case 10: l.load("objects/ornaments/front13", gl);break;
				}

				neon_id++;
				if (neon_id > 10) neon_id = 0;
			}

		} else {

			// only the neon ornaments are loaded here, fronts are skipped
			if (game) {
				// Ids that belong to fronts have no case here, so the list stays empty for them
				// while the counter still advances. The remaining ids map to the same neon meshes
				// as in the chase tables above.
				switch (neon_id) {
				case 1: l.load("objects/ornaments/neon1", gl);break;
				case 3: l.load("objects/ornaments/neon2", gl);break;
				case 6: l.load("objects/ornaments/neon3", gl);break;
				case 8: l.load("objects/ornaments/neon4", gl);break;
				case 10: l.load("objects/ornaments/neon5", gl);break;
				case 12: l.load("objects/ornaments/neon6", gl);break;
				case 13: l.load("objects/ornaments/neon7", gl);break;
				case 14: l.load("objects/ornaments/neon8", gl);break;
				case 16: l.load("objects/ornaments/neon9", gl);break;
				}

				neon_id++;
				if (neon_id > 17) neon_id = 0;
			} else {

				switch (neon_id) {
				case 2: l.load("objects/ornaments/neon4", gl);break;
				case 3: l.load("objects/ornaments/neon5", gl);break;
				case 6: l.load("objects/ornaments/neon7", gl);break;
				case 9: l.load("objects/ornaments/neon9", gl);break;
				}

				neon_id++;
				if (neon_id > 10) neon_id = 0;
			}

		}

	}

	@Override
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public BV getBV() {
		return bv;
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	@Override
	public Computable getComputable() {
		return this;
	}

	@Override
	public Crushable getCrushable() {
		return null;
	}

	@Override
	public void computeImpact(Point impact, Vector n, float damage_radius) {
	}

	@Override
	public Destructible getDestructible() {
		return this;
	}

	@Override
	public Drawable getDrawable() {
		return this;
	}

	@Override
	public Radarable getRadarable() {
		return null;
	}

	@Override
	public void compute(float elapsed, Point view) {

		// While the viewer's distance2 to the center exceeds 196 nothing advances, so a falling
		// sign that is far away pauses until the viewer comes back.
		if (view.distance2(center) > 196.0f) return;

		if (falling == false) return;

		// At 0.001 per elapsed unit the drop reaches 1.0 after 1000 units; the same value drives
		// the fade in drawNoShadow.
		offset_y += 0.001f * elapsed;
		rot += elapsed * rotspeed;

		// Past one unit the alpha would go negative, so the state change and the cleared flag end
		// the animation here.
		if (offset_y > 1.0f) {

			setState(false, false, true, false, false);
			falling = false;
		}

	}

	@Override
	public void drawNoShadow(GL11 gl) {

		// Blending is turned on for the fade and turned off again at the end, so later draws are
		// not blended.
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		if (falling) {


			gl.glPushMatrix();
			matrix.multiply(gl);
			// The translation and the rotation come after the placement matrix, so the drop and
			// the tumble about the x axis happen in the sign's local frame.
			gl.glTranslatef(0, -offset_y, 0);
			gl.glRotatef(rot, 1.0f, 0.0f, 0.0f);
			// Alpha falls linearly with the drop: an offset_y of 0.4 gives an alpha of 0.6.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - offset_y);
			list.draw(gl);
			gl.glPopMatrix();

		} else {

			gl.glPushMatrix();
			matrix.multiply(gl);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			list.draw(gl);
			gl.glPopMatrix();

		}

		Screen.resetColors(gl);
		gl.glDisable(GL11.GL_BLEND);

	}

	@Override
	public void explode(float radius) {
		// Every damage kind only starts the fall; no life is tracked, so the first hit decides.
		falling = true;
	}

	@Override
	public void hit(float damage_radius) {
		falling = true;
	}

	@Override
	public void burn(float damage_radius) {
		falling = true;
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.PROP;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.PROP;
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	@Override
	public void heal(float amount, boolean chain_reaction) {
	}

	public Transferable getTransferable() {
		return null;
	}
	
	/**
	 * Static, so that consecutive constructions walk through the mesh tables in loadNeon.
	 */
	private static int neon_id = 0;

	private PrimitiveList list;
	private Point pos = new Point();
	private Matrix matrix = new Matrix();

	private float offset_y = 0.0f;
	private float rot = 0.0f;
	private float rotspeed = 0.0f;

	private boolean falling = false;
	private BVSphere bv;
	private BVSphere bv_visibility;

	private Point center;
}
