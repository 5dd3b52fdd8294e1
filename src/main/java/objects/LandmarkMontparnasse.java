/*
 * Places a static landmark scene from a stream record and draws it in several render passes. It
 * reports UNDESTRUCTIBLE for damage and BUILDING for crushing. load reads a placement matrix and a
 * shadow-name suffix. It then builds four primitive lists (main building, ground, surrounding
 * buildings, trees), a shadow mesh and a visibility sphere of fixed radius 40 around the placed
 * origin. The draw passes only read state set in load, so load has to run before any pass, and
 * only the Drawable role is exposed while the other role getters give null.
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
import gameengine.ObjectLoadable;
import gameengine.Transferable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PrimitiveList;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class LandmarkMontparnasse extends DefaultObject implements GameObject, ObjectLoadable, Drawable {

	private PrimitiveList building;
	private PrimitiveList buildings;
	private BVSphere bv_visibility;
	private PrimitiveList ground;
	private Mesh mesh_shadow;
	private PrimitiveList trees;
	
	/**
	 * Translation part of the placement matrix, filled by load; the visibility sphere and both
	 * shadow passes are placed at this point.
	 */
	private Point pos = new Point();

	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	private Point center = new Point(0, 1, 0);
	private Point tempV = new Point(0, 1, 0);
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.UNDESTRUCTIBLE;
	}
	
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}

	public void load(MermaidStream reader, GL11 gl, String key, String prefix) {
		
		// The record holds the matrix first and then the suffix string, so these two reads must
		// stay in this order to match the stream.
		reader.readMatrix(matrix);
		String suffix_shadow = reader.readString();

		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		building = new PrimitiveList();
		// replace drops every "lm_" in prefix, so a prefix of "lm_tower" loads
		// "objects/landmarks/tower" here and "objects/landmarks/tower_ground" and the like below,
		// while the shadow mesh keeps the full prefix.
		building.load("objects/landmarks/" + prefix.replace("lm_", ""), gl);
		ground = new PrimitiveList();
		ground.load("objects/landmarks/" + prefix.replace("lm_", "") + "_ground", gl);
		trees = new PrimitiveList();
		trees.load("objects/landmarks/" + prefix.replace("lm_", "") + "_trees", gl);
		buildings = new PrimitiveList();
		buildings.load("objects/landmarks/" + prefix.replace("lm_", "") + "_buildings", gl);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + prefix + suffix_shadow);
		
		matrix.invert(matrix_inv);

		bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), 40f);
		
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	public void draw(GL11 gl, Matrix model) {
		
		// Push and pop leave the caller's modelview as it was; only the placement matrix is
		// applied here and model is not used.
		gl.glPushMatrix();
		matrix.multiply(gl);

		building.draw(gl);
		ground.draw(gl);
		buildings.draw(gl);

		// Fragments with alpha below 0.5 are discarded, giving hard-edged tree cutouts; alpha
		// testing is switched off right after so later draws are not clipped.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		trees.draw(gl);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		
		gl.glPopMatrix();
		
	}
	
	/**
	 * Draws nothing in the lightmap pass.
	 */
	public void drawLightmap(GL11 gl) {
		;
	}

	public void drawShadowFront(GL11 gl, Matrix model) {

		gl.glPushMatrix();
		// Here the model matrix goes under the placement matrix, and only the
		// surrounding-buildings list goes into the shadow front pass.
		model.multiply(gl);
		matrix.multiply(gl);
		
		buildings.draw(gl);

		gl.glPopMatrix();
		
		gl.glPushMatrix();
		// The shadow mesh is moved by pos alone, with no rotation or scale from the placement
		// matrix.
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

	public void destroy() {
	}

	public void explode() {
	}

	public void burn() {
	}

	public void hit() {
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
