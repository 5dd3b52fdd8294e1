/*
 * Draws an indestructible landmark made of three models: the building, its ground and a layer of
 * trees. Unlike the other landmarks, load reads only one suffix string after the matrix, which
 * names the shadow mesh. It then sets a visibility sphere of fixed radius 40 around the placement
 * position. The damage hooks do nothing and getDestructible returns null, so the object only
 * renders: draw applies the placement matrix, and the shadow passes translate to pos.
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

public class LandmarkDefense extends DefaultObject implements GameObject, ObjectLoadable, Drawable {

	private PrimitiveList building;
	private PrimitiveList ground;
	private PrimitiveList trees;
	private Mesh mesh_shadow;
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	private BVSphere bv_visibility;
	private Point center = new Point(0, 1, 0);
	private Point tempV = new Point(0, 1, 0);
	

	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.UNDESTRUCTIBLE;
	}
	
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	@Override
	public void load(MermaidStream content, GL11 gl, String prefab, String name) {
		
		content.readMatrix(matrix);
		
		// Only one string follows the matrix for this object, so its stream record is shorter than
		// those of landmarks that also read a lightmap suffix.
		String shadow_texture = content.readString();
		
		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		building = new PrimitiveList();
		building.load("objects/landmarks/" + name.replace("lm_", ""), gl);
		
		ground = new PrimitiveList();
		// The ground and trees models share the building's path without lm_, with _ground and
		// _trees appended.
		ground.load("objects/landmarks/" + name.replace("lm_", "") + "_ground", gl);
		
		trees = new PrimitiveList();
		trees.load("objects/landmarks/" + name.replace("lm_", "") + "_trees", gl);
		
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + name + shadow_texture);
		
		matrix.invert(matrix_inv);
		
		// A fixed radius of 40 is used because this class loads no bounding box to derive one
		// from.
		bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), 40);
	}


	@Override
	public void draw(GL11 gl, Matrix viewMatrix) {
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		building.draw(gl);
		ground.draw(gl);
		// The alpha test discards tree texels whose alpha is below 0.5. It is enabled only around
		// trees.draw, so the building and ground are drawn untested and later draws are
		// unaffected.
		gl.glAlphaFunc(GL11.GL_GEQUAL,0.5f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		trees.draw(gl);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		
		gl.glPopMatrix();
	}


	@Override
	public void drawShadowFront(GL11 gl, Matrix lightvp) {

		
		gl.glPushMatrix();
		
		// The shadow mesh is placed by pos only, so rotation in the placement matrix does not
		// apply to it.
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		
		mesh_shadow.draw(gl);
		
		gl.glPopMatrix();
	}

	@Override
	public void drawShadowBack(GL11 gl) {
		gl.glPushMatrix();
		
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		mesh_shadow.draw(gl);
		gl.glPopMatrix();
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
	
	/**
	 * The damage hooks are empty, so hits, burning, explosions and destruction have no effect.
	 */
	public void hit() {}
	
	public void burn() {}
	
	public void explode() {}
	
	public void destroy() {}

	@Override
	public boolean isStatic() {
		return true;
	}

}
