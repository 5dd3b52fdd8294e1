/*
 * The simplest static block. load reads the placement matrix, loads one primitive list and builds
 * a visibility sphere of radius 14 at ground level; draw renders the list under that matrix. It
 * has no alpha test, and both shadow methods are empty, so it casts no shadow in either pass. Only
 * the Drawable role is returned; all other capability getters return null.
 */
package objects;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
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

public class BlockProp extends DefaultObject implements GameObject, ObjectLoadable, Drawable {
	private PrimitiveList list;
	private Matrix matrix;
	private BVSphere bv_visibility;
	private Point position;
	
	public BlockProp() {
		matrix = new Matrix();
		position = new Point();
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void load(MermaidStream stream, GL11 gl, String category, String name) {
		stream.readMatrix(matrix);
		matrix.extractTranslation(position);
		// Zeroing y puts the sphere centre at height 1.7 whatever the height in the matrix. The
		// radius of 14 is smaller than the 22 used by Block.
		position.y(0);

		list = new PrimitiveList();
		list.load("objects/blocks/" + name, gl);
		
		bv_visibility = new BVSphere(position.x(), 1.7f, position.z(), 14.0f);
	}

	public void draw(GL11 gl, Matrix matrix_view) {
		// Push and pop keep this object's transform from carrying over to whatever is drawn next.
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		list.draw(gl);

		gl.glPopMatrix();
	}
	
	public void compute(float delta) {
	}

	public void drawShadowBack(GL11 gl) {
	}

	public void drawShadowFront(GL11 gl, Matrix matrix) {
	}

	public Capturable getCapturable() {
		return null;
	}

	public Computable getComputable() {
		return null;
	}

	public Crushable getCrushable() {
		return null;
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
}
