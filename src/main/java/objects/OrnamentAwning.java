/*
 * Breakable awning prop built from a parent matrix and a local offset rather than loaded from a
 * stream. Any hit, burn or explosion sets it falling. While the point given to compute is within
 * 14 units, each step lowers and spins it, and once it has dropped a full unit falling is cleared
 * and setState is called. draw picks a texture column from a shared counter and, while falling,
 * fades the awning out as it drops.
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

public class OrnamentAwning extends DefaultObject implements GameObject, Drawable, Computable, Destructible {

	/**
	 * Shared by every instance and only ever increased, so successive awnings cycle through 8
	 * texture columns.
	 */
	private static int count = 0;
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private float offset_y = 0;
	private float rot = 0;
	private float rotspeed = 0;
	private boolean falling = false;
	private Matrix texture_matrix = new Matrix();
	private PrimitiveList list;
	private BVSphere bv;
	private Point center;
	
	private BVSphere bv_visibility;
	
	public BV getVisibilityBV() {
	
		return bv_visibility;
	}
	
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.PROP;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.PROP;
	}
	
	public BV getBV() {
		return bv;
	}
	
	public OrnamentAwning(GL11 gl, Matrix m, float x, float y, float z) {
		// If PseudoRandom.random() returns 0.25, rotspeed is (1 - 0.5) / 20 = 0.025, and the sign
		// of 1 - 2r decides the spin direction.
		rotspeed = (1 - 2*PseudoRandom.random()) / 20.0f;
		texture_matrix.identity();
		// Shifts texture coordinates along x by an eighth per awning; the tenth awning made (count
		// 9) gets 9 % 8 / 8 = 0.125.
		texture_matrix.translate((count % 8) / 8.0f, 0, 0);
		count++;
		matrix.set(m);
		matrix.translate(x, y, z);
		// pos becomes the world position of the local origin under the combined matrix, and both
		// spheres are centred on it.
		matrix.multiply(pos, Point.o);
		list = new PrimitiveList();
		list.load("objects/ornaments/awning1", gl);
		bv = new BVSphere(pos.x(), pos.y(), pos.z(), 0.5f);
		// The visibility radius is the height plus 0.5, so an awning at y 3 gets a sphere of
		// radius 3.5.
		bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y() + bv.getRadius());
		center = bv.getCenter();
	}
	
	public void burn(float impact) {
		falling = true;
	}

	
	public void compute(float dt, Point pos) {
		
		// Skip awnings farther than 14 units from the given point.
		if (pos.distance2(center) > 14.0f * 14.0f)
			return;
		
		// Because the distance check comes first, a falling awning more than 14 units away pauses
		// mid-fall until the point comes closer.
		if (!falling)
			return;
		
		// offset_y grows by 0.001 per unit of dt, so with dt 16 per step it passes 1.0 after 63
		// steps.
		offset_y += 0.001f * dt;
		rot += dt * rotspeed;
		
		// Past one unit of drop, falling is cleared so compute stops moving it and draw returns to
		// its non-falling branch.
		if (offset_y > 1.0f) {
			falling = false;
			setState(false, false, true, false, false);
		}
	}

	public void computeImpact(Point pos, Vector dir, float force) {
		
	}

	public void explode(float impact) {
		falling = true;
	}

	public void heal(float percent, boolean limit) {
		
	}

	public void hit(float impact) {
		falling = true;
	}

	public Capturable getCapturable() {
		return null;
	}

	public Computable getComputable() {
		return this;
	}

	public Crushable getCrushable() {
		return null;
	}

	public Destructible getDestructible() {
		return this;
	}

	public Drawable getDrawable() {
		return this;
	}

	public Radarable getRadarable() {
		return null;
	}

	public Transferable getTransferable() {
		return null;
	}

	
	public void draw(GL11 gl, Matrix m) {
		// Loads the column offset into the texture matrix, which is reset to identity at the end
		// so later objects are not shifted.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		texture_matrix.load(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		if (falling) {
			gl.glPushMatrix();
			matrix.multiply(gl);
			gl.glTranslatef(0, -offset_y, 0);
			gl.glRotatef(rot, 1, 0, 0);
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			// Alpha is 1 - offset_y, so the awning fades from opaque to transparent over its
			// one-unit drop.
			Screen.setColor(gl, 1.0f - offset_y);
			list.draw(gl);
			gl.glDisable(GL11.GL_BLEND);
			Screen.resetColors(gl);
			gl.glPopMatrix();
		} else {
			gl.glPushMatrix();
			matrix.multiply(gl);
			list.draw(gl);
			gl.glPopMatrix();				
		}
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}

	public boolean isStatic() {
		return true;
	}

	
}
