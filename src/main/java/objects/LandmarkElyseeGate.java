/*
 * Represents a destructible gate landmark that sinks away once destroyed. load reads the placement
 * matrix and two name suffixes. It then builds the intact and rubble models, the lightmap and
 * shadow meshes, an oriented box and a DestructibleDestroyer helper, which is returned as both the
 * Destructible and the Crushable. destroy adds 10 to the building score, starts one or two
 * collapse effects and sets collapsing. compute then lowers offset_y with growing speed until it
 * passes -4 and sets collapsed, and the draw methods read those flags to show rubble, a sinking
 * model or nothing.
 */
package objects;

import com.telrafen.destroy.Config;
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

public class LandmarkElyseeGate extends DefaultObject implements GameObject, ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable {

	private PrimitiveList building;
	private PrimitiveList destroyed;
	private Texture lm;
	private Mesh mesh_shadow;
	private Mesh mesh_lightmap;
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	/**
	 * Downward shift of the intact model, shadow and lightmap during the sink, reset to zero when
	 * collapsed is set.
	 */
	private float offset_y = 0.0f;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	/**
	 * The state runs from intact to sinking (collapsing) to gone (collapsed as well). Neither flag
	 * is ever cleared.
	 */
	private boolean collapsing = false;
	private boolean collapsed = false;
	private float speed = 0.0f;
	/**
	 * compute's distance test uses this field, which stays at its initial value because load
	 * declares a local of the same name.
	 */
	private Point center = new Point(0, 1, 0);
	private Point tempV = new Point(0, 1, 0);
	/**
	 * Chosen by the constructor. When true, destroy fires effects at two offset matrices instead
	 * of one at the placement matrix.
	 */
	private boolean double_explosion = false;
	private Matrix matrix_explosion1 = new Matrix();
	private Matrix matrix_explosion2 = new Matrix();
	
	
	public LandmarkElyseeGate(boolean double_explosion) {
		this.double_explosion = double_explosion;
	}
	
	
	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.BUILDING;
	}
	
	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}
	
	@Override
	public Destructible getDestructible() {
		return destructible_helper;
	}
	
	/**
	 * The same helper serves collision, so crushing and damage both go through one
	 * DestructibleDestroyer.
	 */
	@Override
	public Crushable getCrushable() {
		return destructible_helper;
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
		// Model paths drop lm_ from the name. The rubble model uses the same path with _des
		// appended.
		building.load("objects/landmarks/" + name.replace("lm_", ""), gl);

		destroyed = new PrimitiveList();
		destroyed.load("objects/landmarks/" + name.replace("lm_", "") + "_des", gl);
		
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + name + lightmap_texture);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + name + shadow_texture);
		
		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/" + name.replace("lm_", ""));
		
		// The helper is built from this object, the box, pos and the box radius, and it supplies
		// the impact point and angle that hit uses.
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0.0f, bv.getRadius());
		
		fx_manager = FXManager.getFXManager();
		
		Point center = bv.getPosition();
		
		// The visibility radius adds the box centre height to the box radius, so a height of 4
		// with radius 12 gives 16.
		bv_visibility = new BVSphere(center.x(), center.y(), center.z(), center.y() + bv.getRadius()); 
		
		// Copies of the placement matrix shifted one unit along z each way, for the two effects of
		// a double explosion.
		matrix_explosion1.set(matrix);
		matrix_explosion1.translate(0, 0, -1);
		
		matrix_explosion2.set(matrix);
		matrix_explosion2.translate(0, 0, 1);
	}
	
	@Override
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public Computable getComputable() {
		return this;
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
	public void compute(float delta, Point cameraPosition) {
		
		// 196 equals 14 squared. Beyond that distance the sink is frozen until the camera comes
		// back.
		if(cameraPosition.distance2(center) > 196)
			return;
		
		if(!collapsing || collapsed)
			return;
		
		// Because speed begins at zero and gains delta times 1e-6 per call, the first call moves
		// nothing. At a constant delta of 16, offset_y first drops below -4 (about -4.03) on the
		// 178th call.
		offset_y -= delta * speed;
		
		speed += delta * 0.000001f;
		
		if(offset_y < -4) {
			
			// The offset reset is invisible because collapsed stops the intact model and its
			// meshes from drawing, while collapsing keeps the rubble visible.
			offset_y = 0.0f;
			
			collapsing = true;
			collapsed = true;
			
			this.setState(true, false, true, false, false);
		}
	}

	@Override
	public void draw(GL11 gl, Matrix viewMatrix) {
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		// The rubble is drawn before the translation, so only the intact model is shifted down.
		if(collapsing)
			destroyed.draw(gl);
		
		if(!collapsed) {
			gl.glTranslatef(0, offset_y, 0);
			
			building.draw(gl);
		}
		
		gl.glPopMatrix();
	}

	@Override
	public void drawLightmap(GL11 gl) {
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		// Enlarges the lightmap mesh by 1% about the model origin and binds the gradient texture
		// before drawing it.
		gl.glScalef(1.01f, 1.01f, 1.01f);
		lm.bind(gl);
		
		
		if(!collapsed) {
			gl.glTranslatef(0, offset_y, 0);
			mesh_lightmap.draw(gl);
		}
		
		gl.glPopMatrix();
	}

	@Override
	public void drawShadowFront(GL11 gl, Matrix lightvp) {

		
		gl.glPushMatrix();
		
		// The shadow passes translate to pos without the matrix's rotation and add offset_y while
		// the gate is still visible.
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		
		
		if(!collapsed) {
			gl.glTranslatef(0, offset_y, 0);
			mesh_shadow.draw(gl);
		}
		
		gl.glPopMatrix();
	}

	@Override
	public void drawShadowBack(GL11 gl) {
		gl.glPushMatrix();
		
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		
		if(!collapsed) {
			gl.glTranslatef(0, offset_y, 0);
			mesh_shadow.draw(gl);
		}
		
		
		gl.glPopMatrix();
	}
	
	
	public void hit() {
		
		// No impact effect plays once a collapse has begun.
		if(collapsing || collapsed)
			return;
		
		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	public void burn() {
	}
	
	public void explode() {
	}
	
	public void destroy(boolean explode) {
		
		// destroy runs only once, so the 10 points are not counted again on later calls.
		if(collapsing || collapsed)
			return;
		
		Config.score_building += 10;
		
		if(double_explosion) {
			fx_manager.startBuildingCollapse(matrix_explosion1);
			fx_manager.startBuildingCollapse(matrix_explosion2);
		}
		else fx_manager.startBuildingCollapse(matrix);
		
		collapsing = true;
	}
	
}
