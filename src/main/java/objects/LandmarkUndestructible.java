/*
 * Static landmark that cannot be destroyed but shows impact effects. load reads a placement matrix
 * and two suffixes, loads the building, lightmap and shadow meshes and an oriented box, then
 * builds a DestructibleDestroyer helper around that box and takes the shared FX manager.
 * getDestructible hands out the helper rather than this object, and burn and hit ask the FX
 * manager to start a building impact at the point and angle the helper holds. destroy and explode
 * do nothing, so the landmark itself is left unchanged.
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
import gameengine.DestructibleDestroyer;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.ObjectLoadable;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;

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

public class LandmarkUndestructible extends DefaultObject implements GameObject, ObjectLoadable, Drawable, SimpleDestructibleCrushable {

	private PrimitiveList building;
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	private Mesh mesh_shadow;
	private Mesh mesh_lightmap;
	private Texture lm;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private Point center = new Point(0, 1, 0);
	private Point tempV = new Point(0, 1, 0);
	private FXManager fx_manager;
	private DestructibleDestroyer destructible_helper;
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.UNDESTRUCTIBLE;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}

	/**
	 * Returns null until load has created the helper.
	 */
	public Destructible getDestructible() {
		return destructible_helper;
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	public void burn() {
		// Reads the impact point and angle from the helper; both the helper and fx_manager are set
		// only in load, so a call before load throws NullPointerException.
		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	public void destroy(boolean gives_points) {
		
	}

	public void explode() {
		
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

	public Drawable getDrawable() {
		return this;
	}

	public Radarable getRadarable() {
		return null;
	}

	public Transferable getTransferable() {
		return null;
	}

	public void hit() {
		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	
	public void load(MermaidStream stream, GL11 gl, String folder, String name) {
		
		// The stream order is fixed: matrix, then the shadow suffix, then the lightmap suffix.
		stream.readMatrix(matrix);

		String shadow_ext = stream.readString();
		String lightmap_ext = stream.readString();
		
		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		building = new PrimitiveList();
		// Building and box paths drop the "lm_" prefix, but the lightmap and shadow paths keep it,
		// so name "lm_tower" loads "objects/landmarks/tower" and "maps/shadows/lm_tower" plus its
		// suffix.
		building.load("objects/landmarks/" + name.replace("lm_",""), gl);
		
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + name + lightmap_ext);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + name + shadow_ext);
	
		// The inverse must exist before the box is built, since BVOOBB takes both matrices.
		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/" + name.replace("lm_",""));
		
		Point bv_pos = bv.getPosition();
		
		// The sphere radius is the box centre height plus the box radius; centre y 2 and radius 6
		// give radius 8.
		bv_visibility = new BVSphere(bv_pos.x(), bv_pos.y(), bv_pos.z(), bv_pos.y() + bv.getRadius());
	
		// The helper takes the box, its centre and its radius, so it can only be created after
		// bv.load has filled them.
		destructible_helper = new DestructibleDestroyer(gl, this, bv, bv_pos, false, -1.0f, -1.0f, 0.0f, bv.getRadius());
		
		fx_manager = FXManager.getFXManager();
	}

	
	public boolean isStatic() {
		return true;
	}
	
	public void draw(GL11 gl, Matrix matrix) {
				
		gl.glPushMatrix();
		
		// Applies the stored placement matrix; the parameter is not read.
		this.matrix.multiply(gl);

		building.draw(gl);

		gl.glPopMatrix();
		
	}

	public void drawLightmap(GL11 gl) {
		
		gl.glPushMatrix();
		
		matrix.multiply(gl);

		// Scales the lightmap mesh up by 1% about the local origin before drawing it with the
		// gradient texture.
		gl.glScalef(1.01f, 1.01f, 1.01f);
		
		lm.bind(gl);
		
		mesh_lightmap.draw(gl);
		
		gl.glPopMatrix();

	}
	
	public void drawShadowFront(GL11 gl, Matrix light_matrix) {
        
		gl.glPushMatrix();
		
		// Shadow placement uses only the translation, and light_matrix is not read.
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
	
}
