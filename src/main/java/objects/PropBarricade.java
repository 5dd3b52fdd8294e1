/*
 * Loads a static barricade prop from a sector stream, shows fires that grow as its life drops, and
 * collapses it when it is destroyed. load reads the placement and loads the intact and wreck
 * meshes. It then builds the box bound, plus a DestructibleDestroyer that tracks life and serves
 * as the Destructible and the Crushable, and places the fire offsets. The constructor must set the
 * large flag first, because load and compute both branch on it. compute updates the helper, drives
 * the fire helpers from the current life, and lowers the mesh once destroy has started the fall.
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
import gameengine.DestructibleDestroyer;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.ObjectLoadable;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;
import lorvimex.FireHelper;

import javax.microedition.khronos.opengles.GL11;

import mermaid.PrimitiveList;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class PropBarricade extends DefaultObject implements GameObject, ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable, Capturable {

	public Drawable getDrawable() {
		return this;
	}

	@Override
	public Computable getComputable() {
		return this;
	}

	@Override
	public Radarable getRadarable() {
		return null;
	}

	@Override
	public Capturable getCapturable() {
		// Returns itself even though capture does nothing.
		return this;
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
	public Destructible getDestructible() {
		return destructible_helper;
	}

	@Override
	public Crushable getCrushable() {
		return destructible_helper;
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.BARRICADE;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BARRICADE;
	}

	
	
	@Override
	public void compute(float elapsed, Point view) {

		if (view.distance2(center) > 196.0f) return;

		// Updated first, so that getLife reflects this frame before the fires are chosen.
		destructible_helper.compute(elapsed);

		float life = destructible_helper.getLife();

		// Once life reaches zero, no fire is updated.
		if (life > 0) {

			// Large barricades run all four fire helpers whenever life is above zero, however much
			// damage was taken.
			if (large) {
				fire_helper2.render(fire_matrix2);
				fire_helper3.render(fire_matrix3);
				fire_helper4.render(fire_matrix4);

				fire_helper1.render(matrix);
				fire_helper2.render(matrix);
				fire_helper3.render(matrix);
				fire_helper4.render(matrix);
				
				fire_helper1.compute(elapsed);
				fire_helper2.compute(elapsed);
				fire_helper3.compute(elapsed);
				fire_helper4.compute(elapsed);
			} else {

				// Small barricades light their fires in stages: helper1 below 99, helper2 below 90
				// and helper3 below 70, each with two further set calls at lower thresholds. At a
				// life of 85, helper1 runs after set(false, true), helper2 runs with no set call
				// yet, and helper3 stays off.
				if (life < 99) {
					if (life < 90) {
						fire_helper1.set(false, true);
					}
					if (life < 50) {
						fire_helper1.set(true, false);
					}
					fire_helper1.render(matrix);
					fire_helper1.compute(elapsed);
				}
				
				if (life < 90) {
					if (life < 80) {
						fire_helper2.set(false, true);
					}
					if (life < 15) {
						fire_helper2.set(true, false);
					}
					fire_helper2.render(fire_matrix2);
					fire_helper2.compute(elapsed);
				}
				
				if (life < 70) {
					if (life < 60) {
						fire_helper3.set(false, true);
					}
					if (life < 25) {
						fire_helper3.set(true, false);
					}
					fire_helper3.render(fire_matrix3);
					fire_helper3.compute(elapsed);
				} 
				
			}
		}

		if (falling) {
			// falling_t goes from 0 to -1 in about 833 elapsed units, after which the state is
			// switched.
			falling_t += elapsed * (-0.0012f);
			if (falling_t < -1.0f) {
				falling_t = -1.0f;
				setState(true, false, true, false, false);
			}

		} 

	}

	@Override
	public void draw(GL11 gl, Matrix view) {

		if (falling  || isDestroyed()) {
			gl.glPushMatrix();
			matrix.multiply(gl);
			support_destroyed.draw(gl);
			gl.glPopMatrix();

		}

		if (isDestroyed()) return;

		gl.glPushMatrix();
		// Translating first lowers the barricade along world y while falling_t runs toward -1.
		if (falling) gl.glTranslatef(0, falling_t, 0);
		matrix.multiply(gl);
		support.draw(gl);
		gl.glPopMatrix();	


	}

	@Override
	public void drawOverlay(GL11 gl) {
		destructible_helper.drawOverlay(gl);
	}

	@Override
	public void drawShadowFront(GL11 gl, Matrix view) {
		if (isDestroyed()) return;
		if (falling) return;

		gl.glPushMatrix();
		view.multiply(gl);
		matrix.multiply(gl);
		if (falling) gl.glTranslatef(0, falling_t, 0);
		support.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public void drawShadowBack(GL11 gl) {

	}

	@Override
	public void explode() {
	}

	@Override
	public void hit() {
	}

	public void vaporize() {
	}

	@Override
	public void burn() {
	}

	@Override
	public void destroy(boolean chain_reaction) {
		// Calls after destruction are ignored, so the collapse effect and the fall are not
		// restarted.
		if (isDestroyed()) return;

		falling = true;
		FXManager.getFXManager().startCollapse(matrix);
		setState(true, true, false, false, false);
	}

	@Override
	public void load(MermaidStream is, GL11 gl, String sector_name, String type) {

		is.readMatrix(matrix);

		// A type such as "prop_wall" yields "objects/props/wall", and "_destroyed" names the wreck
		// mesh.
		String mesh_name = "objects/props/" + type.replace("prop_", "");

		support = new PrimitiveList();
		support.load(mesh_name, gl);

		support_destroyed = new PrimitiveList();
		support_destroyed.load(mesh_name + "_destroyed", gl);

		matrix.extractTranslation(pos);
		matrix.invert(matrixI);

		bv = new BVOOBB(mesh_name, matrix, matrixI);

		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0, 1.0f);

		// The two base fire points sit on either side of the origin, shifted along Vector.i and
		// Vector.mi in the barricade's local frame.
		fire_matrix2.set(matrix);
		fire_matrix2.translate(Vector.i);
		fire_matrix3.set(matrix);
		fire_matrix3.translate(Vector.mi);

		// Large barricades shift those points by -0.2 and 0.1, and place fire_matrix4 one more
		// Vector.i step plus 0.2 beyond fire_matrix2. fire_matrix4 and fire_helper4 exist only in
		// this case, and compute uses them only in its large branch.
		if (large) {
			fire_matrix2.translate(new Vector(-0.2f, 0, 0));
			fire_matrix3.translate(new Vector(0.1f, 0, 0));
			fire_matrix4 = new Matrix();
			fire_matrix4.set(fire_matrix2);
			fire_matrix4.translate(Vector.i);
			fire_matrix4.translate(new Vector(0.2f, 0, 0));
			
			fire_matrix7 = new Matrix();
			fire_matrix7.set(fire_matrix3);
			fire_matrix7.translate(Vector.mi);
			fire_matrix7.translate(new Vector(-0.2f, 0, 0));

		}

		Point c = bv.getPosition();
		// A c.y() of 2 with a radius of 1.5 gives a visibility radius of 3.5.
		bv_visibility = new BVSphere(c.x(), c.y(), c.z(), c.y() + bv.getRadius());

		center = bv.getPosition();
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	@Override
	public void capture() {
	}

	public Transferable getTransferable() {
		return null;
	}
	
	/**
	 * large must be fixed here because load builds extra fire matrices from it; each size passes
	 * different flags to its FireHelper instances.
	 */
	public PropBarricade(boolean large) {
		
		this.large = large;
		
		if (large == true) {
			fire_helper1 = new FireHelper(true, false, false, true);
			fire_helper2 = new FireHelper(false, false, false, false);
			fire_helper3 = new FireHelper(false, true, false, false);
			fire_helper4 = new FireHelper(false, true, false, false);
		} else {
			fire_helper1 = new FireHelper(false, false, false, true);
			fire_helper2 = new FireHelper(false, false, false, false);
			fire_helper3 = new FireHelper(false, false, false, false);
		}
	}
	
	private PrimitiveList support;
	private PrimitiveList support_destroyed;

	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	private BVOOBB bv;
	private DestructibleDestroyer destructible_helper;
	private BVSphere bv_visibility;

	private Matrix fire_matrix2 = new Matrix();
	private Matrix fire_matrix4;
	private Matrix fire_matrix3 = new Matrix();
	private Matrix fire_matrix7;
	
	private boolean falling = false;
	private float falling_t = 0.0f;
	private Point center;
	private boolean large = false;
	private FireHelper fire_helper1;
	private FireHelper fire_helper2;
	private FireHelper fire_helper3;
	private FireHelper fire_helper4;

}
