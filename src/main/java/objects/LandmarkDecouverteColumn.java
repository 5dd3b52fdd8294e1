/*
 * Draws a static landmark column that never changes after loading. Its compute, destructible and
 * crushable getters return null, so nothing updates, damages or crushes it. load reads the
 * placement matrix and two name suffixes, then loads the model named without its lm_ prefix, the
 * gradient texture, the lightmap and shadow meshes, and an oriented box that is used here only to
 * size the visibility sphere. draw renders the model under the placement matrix, while the
 * lightmap and shadow passes draw their meshes scaled by 1.01.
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

public class LandmarkDecouverteColumn extends DefaultObject implements GameObject, ObjectLoadable, Drawable {

	private PrimitiveList building;
	private Texture lm;
	private Mesh mesh_shadow;
	private Mesh mesh_lightmap;
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private Point center = new Point(0, 1, 0);
	private Point tempV = new Point(0, 1, 0);
	
	
	public DamageSolver.DestructibleType getType() {
		return DamageSolver.DestructibleType.BUILDING;
	}
	
	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	@Override
	public void load(MermaidStream content, GL11 gl, String prefab, String name) {
		
		content.readMatrix(matrix);
		
		String shadow_texture = content.readString();
		String lightmap_texture = content.readString();
		
		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		building = new PrimitiveList();
		// The model path drops the lm_ prefix, while the mesh paths below keep the full name and
		// append the suffix read from the stream.
		building.load("objects/landmarks/" + name.replace("lm_", ""), gl);

		
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + name + lightmap_texture);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + name + shadow_texture);
		
		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/" + name.replace("lm_", ""));
		
		// This local shadows the center field and holds the box position, which becomes the sphere
		// centre.
		Point center = bv.getPosition();
		
		// The radius is the box centre height plus the box radius, so a height of 2 with radius 8
		// gives 10.
		bv_visibility = new BVSphere(center.x(), center.y(), center.z(), center.y() + bv.getRadius()); 
		
	}

	@Override
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public Computable getComputable() {
		return null;
	}

	@Override
	public Crushable getCrushable() {
		return null;
	}

	@Override
	public Destructible getDestructible() {
		return null;
	}

	@Override
	public Drawable getDrawable() {
		return this;
	}

	@Override
	public Radarable getRadarable() {
		return null;
	}

	public Transferable getTransferable() {
		return null;
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	@Override
	public void draw(GL11 gl, Matrix viewMatrix) {
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		building.draw(gl);
		
		gl.glPopMatrix();
	}

	@Override
	public void drawLightmap(GL11 gl) {
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		// Scales the lightmap mesh up by 1% about the model origin before drawing it with the
		// gradient bound.
		gl.glScalef(1.01f, 1.01f, 1.01f);
		lm.bind(gl);
		mesh_lightmap.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public void drawShadowFront(GL11 gl, Matrix lightvp) {

		
		gl.glPushMatrix();
		
		// The shadow mesh is placed by pos alone and scaled by 1.01, without the rotation held in
		// the placement matrix.
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		gl.glScalef(1.01f, 1.01f, 1.01f);
		mesh_shadow.draw(gl);

		gl.glPopMatrix();
	}

	@Override
	public void drawShadowBack(GL11 gl) {
		gl.glPushMatrix();
		
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		gl.glScalef(1.01f, 1.01f, 1.01f);
		mesh_shadow.draw(gl);
		gl.glPopMatrix();
	}
	
}
