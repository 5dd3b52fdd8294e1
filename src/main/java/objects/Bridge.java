/*
 * Static bridge scenery with reflection, lightmap and shadow passes. load reads the placement
 * matrix and two suffix strings, then loads the primitive list from the buildings folder, a
 * gradient texture, and two meshes whose paths join the object name with the first suffix. draw
 * and drawReflection render the list under the full matrix. drawLightmap binds the gradient before
 * drawing the lightmap mesh, and both shadow passes draw the same shadow mesh.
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
import mermaid.PrimitiveList;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class Bridge extends DefaultObject  implements GameObject, ObjectLoadable, Drawable {
	private PrimitiveList list;
	private Texture lm;
	private Mesh mesh_lightmap;
	private Mesh mesh_shadow;
	private Point pos;
	private Matrix matrix;
	private Point center;
	private Point tempV;
	private BVSphere bv_visibility;
	
	public Bridge() {
		pos = new Point();
		matrix = new Matrix();
		center = new Point(0f, 1f, 0f);
		tempV = new Point(0f, 1f, 0f);
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	public void load(MermaidStream stream, GL11 gl, String category, String name) {
		stream.readMatrix(matrix);
		// This suffix is appended to the name for both map meshes. For example, name bridge with
		// suffix _a gives maps/diffuses/bridge_a and maps/shadows/bridge_a.
		String suffix = stream.readString();
		// the second suffix is read but not used
		stream.readString();
		
		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		list = new PrimitiveList();
		list.load("objects/buildings/" + name, gl);
		
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + name + suffix);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + name + suffix);

		// Unlike the blocks, pos.y is not zeroed, but the sphere uses the fixed height 1.7 anyway,
		// with radius 10.
		bv_visibility = new BVSphere(pos.x(), 1.7f, pos.z(), 10.0f);
	}
	
	public void draw(GL11 gl, Matrix matrix_view) {
		gl.glPushMatrix();
		matrix.multiply(gl);
		list.draw(gl);
		Screen.resetColors(gl);
		gl.glPopMatrix();
	}

	public void drawReflection(GL11 gl) {
		// Scaling y by -1 mirrors the geometry and reverses triangle winding. The front face is
		// therefore switched to clockwise for the reflection and set back to counter-clockwise
		// afterwards; without this the wrong faces would be culled.
		gl.glFrontFace(GL11.GL_CW);
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		// Translate followed by scale means each vertex's y becomes -y - 4 in object space. For
		// example, a vertex at y 1 lands at y -5.
		gl.glTranslatef(0f, -4f, 0f);
		gl.glScalef(1f, -1f, 1f);
		list.draw(gl);
		gl.glPopMatrix();

		gl.glFrontFace(GL11.GL_CCW);
	}

	public void drawLightmap(GL11 gl) {
		gl.glPushMatrix();
		matrix.multiply(gl);
		lm.bind(gl);
		mesh_lightmap.draw(gl);
		gl.glPopMatrix();
	}

	public void drawShadowFront(GL11 gl, Matrix matrix) {
		gl.glPushMatrix();
		// The shadow passes use matrix.translate rather than the full multiply used by draw, and
		// the matrix passed in is not used here.
		this.matrix.translate(gl);
		mesh_shadow.draw(gl);
		gl.glPopMatrix();
	}

	public void drawShadowBack(GL11 gl) {
		gl.glPushMatrix();
		matrix.translate(gl);
		mesh_shadow.draw(gl);
		gl.glPopMatrix();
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
