/*
 * A static landmark that can be destroyed and collapses. load builds its body, neon and wing
 * lists, a lightmap and a shadow mesh, and a destroyed model. It also builds an oriented bounding
 * box from which a DestructibleDestroyer helper and a visibility sphere are made. Once destroy has
 * set collapsing, compute spins the wings and lowers offset_y each step until it passes -4, then
 * marks the object collapsed. The passes read angle, offset_y and both flags: intact shows the
 * whole model, collapsing shows the sinking body together with the destroyed model, and collapsed
 * shows the destroyed model alone.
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
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class LandmarkMoulin extends DefaultObject implements GameObject, ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable {
	
	/**
	 * Wing rotation in degrees, advanced by compute and pulled back by one 360 subtraction per
	 * call.
	 */
	private float angle;

	private BVOOBB bv;
	private BVSphere bv_visibility;
	private PrimitiveList destroyed;
	private DestructibleDestroyer destructible_helper;

	private FXManager fx_manager;

	private PrimitiveList list;
	private Texture lm;
	
	private Mesh mesh_lightmap;
	private Mesh mesh_shadow;
	
	private PrimitiveList neons;
	
	private PrimitiveList wings;
	
	private Point pos = new Point();

	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	/**
	 * Vertical sink of the intact body: 0 while intact, falling past -4 during the collapse, then
	 * set back to 0.
	 */
	private float offset_y = 0;

	/**
	 * destroy sets collapsing and compute sets collapsed; neither flag is cleared in this class,
	 * so a collapse runs once.
	 */
	private boolean collapsing = false;
	private boolean collapsed = false;
	private float speed = 0;
	private Point center = new Point(0, 1, 0);
	private Point tempV = new Point(0, 1, 0);
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.BUILDING;
	}
	
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}

	public Destructible getDestructible() {
		return destructible_helper;
	}
	
	public void load(MermaidStream reader, GL11 gl, String key, String prefix) {
		
		reader.readMatrix(matrix);
		String suffix_shadow = reader.readString();
		String suffix_lightmap = reader.readString();

		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		list = new PrimitiveList();
		list.load("objects/landmarks/moulin", gl);
		neons = new PrimitiveList();
		neons.load("objects/landmarks/moulin_neons", gl);
		wings = new PrimitiveList();
		wings.load("objects/landmarks/moulin_wings", gl);
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + prefix + suffix_lightmap);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + prefix + suffix_shadow);
		destroyed = new PrimitiveList();
		destroyed.load("objects/landmarks/moulin_des", gl);
		
		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/" + prefix.replace("lm_", ""));
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1f, -1f, 0.0f, bv.getRadius());
		
		fx_manager = FXManager.getFXManager();
		
		Point pos_visibility = bv.getPosition();
		// Sphere radius is box-centre height plus box radius, e.g. centre y 3 and radius 5 give
		// radius 8.
		bv_visibility = new BVSphere(pos_visibility.x(), pos_visibility.y(), pos_visibility.z(), pos_visibility.y() + bv.getRadius());

	}
	
	/**
	 * Returns early when camera.distance2(center) exceeds 196 (14 squared), so wing spin and a
	 * running collapse both pause while the camera is away. load turns center into the placed
	 * position of the local (0,1,0).
	 */
	public void compute(float dt, Point camera) {
		
		if (camera.distance2(center) > 196)
			return ;
		
		// At dt 16 the wings turn 0.4 degrees per call.
		angle += dt / 40f;
		if (angle > 360)
			angle -= 360f;
		
		if (collapsing && !collapsed) {
			
			// The offset uses the speed from before this step, so the first step moves nothing; at
			// dt 16 speed rises 0.000016 per call and offset_y passes -4 on the 178th call.
			offset_y -= dt * speed;
			speed += dt * 0.000001f;

			if (offset_y < -4.f) {

				collapsing = true;
				collapsed = true;
				// Once collapsed, the body, lightmap and shadow are no longer drawn, so resetting
				// offset_y leaves only the destroyed model visible.
				offset_y = 0.0f;
				
			}
			
		}
		
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	public void draw(GL11 gl, Matrix model) {
		
		if (!collapsed) {
		
			gl.glColor4f(1, 1, 1, 1);
			gl.glPushMatrix();
			matrix.multiply(gl);
			gl.glTranslatef(0, offset_y, 0);
			list.draw(gl);
			gl.glPopMatrix();
			Screen.resetColors(gl);
		
		}
	
		// The destroyed model is drawn without offset_y, so it stays put while the body sinks
		// through it.
		if (collapsing || collapsed) {
			
			gl.glPushMatrix();
			matrix.multiply(gl);
			destroyed.draw(gl);
			gl.glPopMatrix();
			
		}
		
	}
	
	public void drawNoShadow(GL11 gl) {
		
		if (!collapsed) {
		
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1, 1, 1, 1);
	
			gl.glPushMatrix();
			matrix.multiply(gl);
			gl.glTranslatef(0, offset_y, 0);
			neons.draw(gl);
			// Moves to (0.36, 2.9, 0) in the body frame so the wing rotation turns about that
			// point.
			gl.glTranslatef(0.36f, 2.9f, 0);
			// The axis is (offset_y, 0, 1): plain z while intact, tilting as the body sinks, e.g.
			// (-2, 0, 1) at offset_y -2.
			gl.glRotatef(-angle, offset_y, 0, 1);
			gl.glTranslatef(offset_y / 4f, 0, -offset_y / 4f);
			// Wing alpha is offset_y / 4 + 1, giving 1 when intact, 0.5 at -2 and 0 at -4, so the
			// wings fade out as they sink.
			gl.glColor4f(1, 1, 1, offset_y / 4f + 1);
	
			wings.draw(gl);
			gl.glPopMatrix();
			
			Screen.resetColors(gl);
			gl.glDisable(GL11.GL_BLEND);
		
		}
		
	}
	
	public void drawLightmap(GL11 gl) {
		
		if (!collapsed) {
			
			gl.glPushMatrix();
			matrix.multiply(gl);
			
			lm.bind(gl);
			
			gl.glTranslatef(0, offset_y, 0);
			// mesh lightmapped
			mesh_lightmap.draw(gl);
	
			gl.glPopMatrix();
			
		}
		
	}

	public void drawShadowFront(GL11 gl, Matrix model) {

		if (!collapsed) {
		
			gl.glPushMatrix();
			gl.glTranslatef(pos.x(), pos.y(), pos.z());
			// The shadow follows the body down by offset_y and disappears once collapsed; model is
			// not used.
			gl.glTranslatef(0, offset_y, 0);
			mesh_shadow.draw(gl);
			gl.glPopMatrix();
			
		}

	}
	
	public void drawShadowBack(GL11 gl) {

		if (!collapsed) {
		
			gl.glPushMatrix();
			gl.glTranslatef(pos.x(), pos.y(), pos.z());
			gl.glTranslatef(0, offset_y, 0);
			mesh_shadow.draw(gl);
			gl.glPopMatrix();
			
		}

	}

	public void destroy(boolean noeffect) {

		// The collapsing guard makes the score bonus and the collapse effect happen at most once;
		// noeffect is not read.
		if (collapsing || isDestroyed())
			return;
		
		Config.score_building += 10;
		
		fx_manager.startBuildingCollapse(matrix);
		collapsing = true;
			
	}

	public void burn() {
	}

	public void explode() {
	}

	public void hit() {
		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	public boolean isStatic() {
		return true;
	}

	public Capturable getCapturable() {
		return null;
	}

	public Computable getComputable() {
		return this;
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
	
}
