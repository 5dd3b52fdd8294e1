/*
 * Places a static scenery block read from a level stream and renders it with OpenGL ES. load reads
 * the placement matrix, derives a ground-level position for the visibility sphere and loads two
 * primitive lists: the named one and its "g" companion. draw and drawShadowFront then reuse these
 * lists. A per-instance transparent flag, set from the name, turns alpha testing on around both
 * draw paths. Only the Drawable role is exposed; every other capability getter returns null.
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

public class Block extends DefaultObject implements GameObject, ObjectLoadable, Drawable {
	private PrimitiveList list;
	private PrimitiveList listg;
	private Matrix matrix;
	private BVSphere bv_visibility;
	private Point position;
	private boolean transparent;
	
	public Block() {
		matrix = new Matrix();
		position = new Point();
		transparent = false;
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void load(MermaidStream stream, GL11 gl, String category, String name) {
		// Names starting with block3, block4, block5, block6 or block11 are drawn with alpha
		// testing. The prefix test also matches longer names such as block30.
		if (name.startsWith("block3") || name.startsWith("block4") || name.startsWith("block5") || name.startsWith("block6") || name.startsWith("block11")) {
			transparent = true;
		}
		
		stream.readMatrix(matrix);
		matrix.extractTranslation(position);
		// Y is zeroed so the visibility sphere sits at the fixed height 1.7, whatever the height
		// in the matrix.
		position.y(0);

		list = new PrimitiveList();
		list.load("objects/blocks/" + name, gl);
		
		listg = new PrimitiveList();
		listg.load("objects/blocks/" + name + "g", gl);

		bv_visibility = new BVSphere(position.x(), 1.7f, position.z(), 22.0f);
	}

	public void draw(GL11 gl, Matrix matrix_view) {
		if (transparent) {
			// The alpha test passes fragments with alpha >= 0.5 and discards the rest. It is
			// disabled again after drawing so objects drawn later are not affected.
			gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
			gl.glEnable(GL11.GL_ALPHA_TEST);
		}
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		list.draw(gl);
		listg.draw(gl);

		gl.glPopMatrix();
		
		if (transparent) {
			gl.glDisable(GL11.GL_ALPHA_TEST);
		}
	}
	
	public void compute(float delta) {
	}

	public void drawShadowBack(GL11 gl) {
	}

	public void drawShadowFront(GL11 gl, Matrix matrix) {
		if (transparent) {
			gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
			gl.glEnable(GL11.GL_ALPHA_TEST);
		}
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		// The caller's matrix is applied first, then the block's own. The parameter shadows the
		// field, hence this.matrix.
		this.matrix.multiply(gl);

		// Transparent blocks switch texturing on so the alpha test has texture alpha to work on;
		// opaque ones use drawUntextured instead.
		if (transparent) {
			gl.glEnable(GL11.GL_TEXTURE_2D);
			list.draw(gl);
			gl.glDisable(GL11.GL_TEXTURE_2D);
		} else {
			list.drawUntextured(gl);
		}

		gl.glPopMatrix();
		
		if (transparent) {
			gl.glDisable(GL11.GL_ALPHA_TEST);
		}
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
