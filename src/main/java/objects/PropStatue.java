/*
 * Places a destructible statue prop from map data: load reads its transform and a lightmap suffix,
 * picks its meshes and textures, and builds its bounding volumes. A DestructibleDestroyer built on
 * the oriented box handles both damage and crushing for it. While the statue is intact, compute
 * slowly slides the texture matrix from one quarter-width atlas column to the next. Once it is
 * vaporized, a falling flag makes compute lower falling_t, and the draw methods sink the intact
 * mesh while the rubble mesh is shown. compute returns early when the player is more than 14 units
 * from the centre, so both animations pause out of range.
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
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class PropStatue extends DefaultObject implements GameObject,
		ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable {

	private Mesh mesh;
	private Texture texture;

	private Mesh mesh_destroyed;
	private Texture texture_destroyed;

	private Texture lm;
	private Mesh mesh_lightmap;
	
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	
	private Matrix matrixI = new Matrix(); //inverse matrix
	private Matrix texture_matrix = new Matrix();

	/**
	 * tx is the current atlas column offset (0, 0.25, 0.5 or 0.75 at load), and tr is the extra
	 * slide, from 0 to 0.25, toward the next column.
	 */
	private float tx = 0f;
	private float tr = 0f;

	private BVOOBB bv;
	private BVSphere bv_visibility;
	
	private DestructibleDestroyer destructible_helper;

	/**
	 * falling_t runs from 0 down to -1 and is the vertical offset applied to the intact mesh while
	 * falling.
	 */
	private boolean falling = false;
	private float falling_t = 0f;

	private float time;
	
	private Point center;

	public PropStatue() {
	}

	@Override
	public Destructible getDestructible() {
		return destructible_helper;
	}

	@Override
	public Crushable getCrushable() {
		return destructible_helper;
	}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.PROP;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.PROP;
	}

	// ----------
	@Override
	public void load(MermaidStream stream, GL11 gl, String map_filename,
			String object_name) {
		stream.readMatrix(matrix);
		String sLightmap = stream.readString();

		texture = TextureManager.getTextureManager().allocateTexture(
				"objects/props/props1", gl);

		texture_destroyed = TextureManager.getTextureManager()
				.allocateTexture("objects/buildings/destroyed", gl);

		// Strips the prop_ prefix, so an object named prop_a maps to objects/statues/a and
		// objects/statues/a_destroyed.
		String a = "objects/statues/" + object_name.replace("prop_", "");
		mesh = MeshManager.getMeshManager().allocateMesh(a);
		mesh_destroyed = MeshManager.getMeshManager().allocateMesh(
				a + "_destroyed");
		// The lightmap mesh keeps the full object name and appends the suffix read from the
		// stream.
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh(
				"maps/diffuses/" + object_name + sLightmap);
		lm = TextureManager.getTextureManager().allocateTexture(
				"utils/gradient", gl);

		// The inverse must be computed after the matrix is read, because the oriented box below
		// takes both matrices.
		matrix.extractTranslation(pos);
		matrix.invert(matrixI);

		bv = new BVOOBB(a, 
				matrix, matrixI);

		// the same random value sets the start time and the texture column
		float r = (float) Math.random();
		// Example: r = 0.6 gives time 6000 and column 0.50, so the first slide starts after
		// another 4000 units of dt.
		time = 10000f * r;

		if (r < 0.25f)
			tx = 0.00f;
		else if (r < 0.50f)
			tx = 0.25f;
		else if (r < 0.75f)
			tx = 0.50f;
		else
			tx = 0.75f;
		
		texture_matrix.identity();
		texture_matrix.translate(tx, 0f, 0f);
		
		// ---
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1f, -1f, 0f, bv.getRadius()); //boundaryRadius
		

		//visibility BV
		Point pos = bv.getPosition();
		// The radius is the box centre height plus the box radius, so the sphere centred on the
		// box reaches that radius below y = 0.
		bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y() + bv.getRadius());
		
		//center (for culling)
		center = bv.getPosition();
	}
	
	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	// ----------
	@Override
	public boolean isStatic() {
		return true;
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
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public Radarable getRadarable() {
		return null;
	}
	
	public Transferable getTransferable() {
		return null;
	}


	// ---------------------------------------------------------------------------
	
	// ----- destuctible

	@Override
	public void destroy(boolean by_explosion) {
		vaporize();
	}

	public void vaporize() {
		if (falling)
			return;

		// The falling guard makes repeated destroy or vaporize calls add to the score and start
		// the effect only once.
		Config.score_building++;

		falling = true;
		FXManager.getFXManager().startShopExplode(matrix);
		setState(true, true, false, false, false);
	}


	// --------------------------------------------------------------------------

	@Override
	public void hit() {
	}

	@Override
	public void burn() {
	}

	@Override
	public void explode() {
	}

	// --------------------------------------------------------------------------

	@Override
	public void compute(float dt, Point player_pos) {
		// 196 is 14 squared, so the check compares squared distances without taking a square root.
		if (player_pos.distance2(center) > 196f)
			return;
		
		if (falling) {
			// At 0.0012 per unit of dt, the sink reaches -1 after about 833 units; after that
			// falling_t stays clamped at -1 and setState is repeated on each later call.
			falling_t -= dt * 0.0012f;

			if (falling_t < -1f) {
				falling_t = -1f;
				setState(true, false, true, false, false);
			}
		} else {
			// animation des textures

			time += dt;
			if (time > 10000f) {
				// After the 10000 wait, tr grows by 0.0001 per unit of dt, so the slide to the
				// next column takes 2500 units; then tx advances one column, tr and time reset,
				// and the wait starts again.
				tr += dt * 0.0001f;
				if (tr > 0.25f) {
					// change vers une autre texture
					tr = 0.25f;
					time = 0f;
					tx += 0.25f;
					if (tx > 1f)
						tx -= 1f;
					tr = 0f;
				}

				// update
				texture_matrix.identity();
				// The texture matrix is rebuilt only during a slide; between slides it keeps the
				// last column translation.
				texture_matrix.translate(tx + tr, 0f, 0f);
			}
		}
	}

	// -----
	@Override
	public void draw(GL11 gl, Matrix matrix_ambient) {
		// While falling, both the rubble and the sinking intact mesh are drawn; once destroyed,
		// only the rubble remains.
		if (falling || isDestroyed()) {
			texture_destroyed.bind(gl);

			gl.glPushMatrix();
			matrix.multiply(gl);

			mesh_destroyed.draw(gl);

			gl.glPopMatrix();
		}

		// normal texture
		if (isDestroyed())
			return;

		texture.bind(gl);

		gl.glMatrixMode(GL11.GL_TEXTURE);
		// The texture matrix is pushed here and popped at the end, so the column offset applies
		// only to this mesh.
		gl.glPushMatrix();
		gl.glLoadIdentity();
		texture_matrix.multiply(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		gl.glPushMatrix();

		// The translation is issued before the model matrix, so the offset applies in the parent
		// frame rather than the statue's rotated local frame.
		if (falling)
			gl.glTranslatef(0f, falling_t, 0f);

		matrix.multiply(gl);

		mesh.draw(gl);

		gl.glPopMatrix();

		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glPopMatrix();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}

	@Override
	public void drawLightmap(GL11 gl) {
		if (isDestroyed())
			return;
		
		lm.bind(gl);

		gl.glPushMatrix();

		if (falling) {
			gl.glTranslatef(0f, falling_t, 0f);
		}

		matrix.multiply(gl);

		// The 3 percent scale in model space puts the lightmap shell just outside the statue
		// surface.
		gl.glScalef(1.03f, 1.03f, 1.03f);
		
		mesh_lightmap.draw(gl);

		gl.glPopMatrix();
	}
	
	@Override
	public void drawShadowFront(GL11 gl, Matrix shmatrix_a) {
		if (isDestroyed() || falling)
			return;
		
		gl.glPushMatrix();
		shmatrix_a.multiply(gl);
		matrix.multiply(gl);
		
		if (falling) {
			gl.glTranslatef(0f, falling_t, 0f);
		}
		
		mesh.draw(gl);
		
		gl.glPopMatrix();
	}

}
