/*
 * Loads a placement matrix, allocates a mesh named after the object and the fixed markings texture
 * through the shared managers, then reads a visibility radius. The matrix translation, flattened
 * onto the ground, centres the visibility sphere. draw applies the stored matrix and renders the
 * mesh with alpha test and blending, ignoring the matrix it is passed.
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

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

// Ground marking drawn from a shared mesh and the shared markings texture,
// placed by its own matrix.
public class MarkingShared extends DefaultObject implements GameObject, ObjectLoadable, Drawable {

	private Mesh mesh;
	private Texture texture;
	
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private float radius;
	private BVSphere bv_visibility;


	public void load(MermaidStream stream, GL11 gl, String folder, String name) {
		// Stream order is fixed: matrix first, radius last.
		stream.readMatrix(matrix);
		mesh = MeshManager.getMeshManager().allocateMesh("objects/grounds/" + name);
		texture = TextureManager.getTextureManager().allocateTexture("objects/grounds/markings1", gl);
		matrix.extractTranslation(pos);
		// Height is zeroed so the visibility sphere sits on the ground whatever the matrix
		// translation says; a translation of (5, 2, 7) gives a sphere centred at (5, 0, 7).
		pos.y(0);
		radius = stream.readFloat();
		bv_visibility = new BVSphere(pos.x(), 0, pos.z(), radius);
	}

	
	public boolean isStatic() {
		return true;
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

	public Destructible getDestructible() {
		return null;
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

	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	public void draw(GL11 gl, Matrix matrix_unused) {
		
		// Fragments with alpha below 0.001 are discarded and the rest blend by source alpha.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.001f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		
		// Positions the mesh by the matrix read in load, not by the parameter.
		matrix.multiply(gl);
		
		texture.bind(gl);
		mesh.draw(gl);
		
		gl.glPopMatrix();
		// Alpha test and blending are switched off again so later draws start without them; the
		// alpha and blend functions stay as set.
		gl.glDisable(GL11.GL_ALPHA_TEST);
		gl.glDisable(GL11.GL_BLEND);

	}
}
