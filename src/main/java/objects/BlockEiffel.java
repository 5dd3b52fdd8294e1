/*
 * A static scenery block that also acts as an air obstacle. load reads the placement matrix, loads
 * one primitive list and builds two spheres: a wide visibility sphere at ground level and a small
 * obstacle sphere returned by getBV. draw and drawShadowFront always run with alpha testing. The
 * shadow pass draws textured, so texture alpha can discard fragments there too. Through
 * getCrushable the block reports itself with type AIROBSTACLE, and crush leaves it unchanged.
 */
package objects;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.CollisionSolver;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.ObjectLoadable;
import gameengine.Transferable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.PrimitiveList;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class BlockEiffel extends DefaultObject implements GameObject, ObjectLoadable, Drawable, Crushable {
	private PrimitiveList list;
	private Matrix matrix;
	private BVSphere bv_visilibity;
	private BV bv_obstacle;
	private Point position;
	
	public BlockEiffel() {
		matrix = new Matrix();
		position = new Point();
	}
	
	public BV getBV() {
		return bv_obstacle;
	}

	public void load(MermaidStream stream, GL11 gl, String category, String name) {
		stream.readMatrix(matrix);
		matrix.extractTranslation(position);
		position.y(0);

		list = new PrimitiveList();
		list.load("objects/blocks/" + name, gl);
		
		bv_visilibity = new BVSphere(position.x(), 1.7f, position.z(), 22.0f);
		// The obstacle sphere has radius 0.6 and is centred 12 units up and 1.2 units along z from
		// the base position. For example, base (10, 0, 5) gives centre (10, 12, 6.2).
		bv_obstacle = new BVSphere(position.x(), 12.0f, position.z() + 1.2f, 0.6f);
	}

	public void draw(GL11 gl, Matrix matrix_view) {
		// Fragments with alpha below 0.5 are discarded. Unlike Block, there is no flag here, so
		// the test is on for every draw.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		list.draw(gl);

		gl.glPopMatrix();
		
		gl.glDisable(GL11.GL_ALPHA_TEST);
	}

	public void drawShadowBack(GL11 gl) {
	}

	public void drawShadowFront(GL11 gl, Matrix matrix) {
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		
		gl.glPushMatrix();
		
		matrix.multiply(gl);
		// The caller's matrix is applied first, then the object's own. this.matrix is needed
		// because the parameter shadows the field.
		this.matrix.multiply(gl);

		gl.glEnable(GL11.GL_TEXTURE_2D);
		
		list.draw(gl);

		gl.glDisable(GL11.GL_TEXTURE_2D);

		gl.glPopMatrix();
		
		gl.glDisable(GL11.GL_ALPHA_TEST);
	}

	public Capturable getCapturable() {
		return null;
	}

	public Computable getComputable() {
		return null;
	}

	public Crushable getCrushable() {
		return this;
	}

	public boolean isStatic() {
		return true;
	}

	public Transferable getTransferable() {
		return null;
	}

	public Destructible getDestructible() {
		return null;
	}

	public Drawable getDrawable() {
		return this;
	}

	public Radarable getRadarable() {
		return null;
	}

	public void crush() {
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.AIROBSTACLE;
	}

	public BV getVisibilityBV() {
		return bv_visilibity;
	}
}
