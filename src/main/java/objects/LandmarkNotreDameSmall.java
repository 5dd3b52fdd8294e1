/*
 * Places a static building that has a lightmap pass. load reads the placement matrix, a shadow
 * suffix and a lightmap suffix. It then builds the building list, the gradient texture, the
 * lightmap and shadow meshes, and an oriented bounding box from which the visibility sphere is
 * derived. draw and drawLightmap render in the placed frame, while the shadow passes draw the
 * shadow mesh moved to pos only, and nothing changes after load, so load has to run before any
 * pass.
 */
package objects;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DamageSolver;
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
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class LandmarkNotreDameSmall extends DefaultObject implements GameObject, ObjectLoadable, Drawable {

	private PrimitiveList building;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private Texture lm;
	private Mesh mesh_lightmap;
	private Mesh mesh_shadow;
	
	private Point pos = new Point();

	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	private Point center = new Point(0, 1, 0);
	private Point tempV = new Point(0, 1, 0);
	
	public DamageSolver.DestructibleType getType() {
		return DamageSolver.DestructibleType.BUILDING;
	}
	
	public void load(MermaidStream reader, GL11 gl, String key, String prefix) {
		
		reader.readMatrix(matrix);
		String suffix_shadow = reader.readString();
		// The suffixes are read shadow first and then lightmap, and this order must match the
		// stream record.
		String suffix_lightmap = reader.readString();

		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		building = new PrimitiveList();
		// With a prefix of "lm_abc", the model and box load from "objects/landmarks/abc", while
		// the meshes use "maps/shadows/lm_abc" and "maps/diffuses/lm_abc" plus their suffixes.
		building.load("objects/landmarks/" + prefix.replace("lm_", ""), gl);
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + prefix + suffix_lightmap);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + prefix + suffix_shadow);
		
		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/" + prefix.replace("lm_", ""));

		Point pos_visibility = bv.getPosition();
		// Radius is box-centre height plus box radius, e.g. centre y 3 and radius 5 give 8.
		bv_visibility = new BVSphere(pos_visibility.x(), pos_visibility.y(), pos_visibility.z(), pos_visibility.y() + bv.getRadius());
		
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	public void draw(GL11 gl, Matrix model) {
		
		gl.glPushMatrix();
		matrix.multiply(gl);

		building.draw(gl);

		gl.glPopMatrix();
		
	}
	
	public void drawLightmap(GL11 gl) {
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		// The gradient texture is bound before the lightmap mesh so that mesh draws with it,
		// inside the placement frame.
		lm.bind(gl);
		
		// mesh lightmapped
		mesh_lightmap.draw(gl);

		gl.glPopMatrix();
		
	}

	public void drawShadowFront(GL11 gl, Matrix model) {

		gl.glPushMatrix();
		// Translated by pos only; neither the model argument nor the placement rotation is
		// applied.
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		mesh_shadow.draw(gl);
		gl.glPopMatrix();
		
	}
	
	public void drawShadowBack(GL11 gl) {
		
		gl.glPushMatrix();
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		mesh_shadow.draw(gl);
		gl.glPopMatrix();
		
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
	
}
