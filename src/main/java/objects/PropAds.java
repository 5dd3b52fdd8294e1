/*
 * Loads a static billboard prop from a sector stream, animates its advert panel by sliding the
 * texture in quarter steps, and collapses the prop when it is destroyed. load reads the placement
 * matrix and allocates the support, advert and wreck meshes named after the type. It also builds
 * the box bound and a DestructibleDestroyer, which serves as both the Destructible and the
 * Crushable. compute either scrolls the texture matrix or, once destroy has set falling, lowers
 * the structure. draw renders the support and the wreck, and drawNoShadow renders the advert with
 * the texture matrix loaded.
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
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class PropAds extends DefaultObject implements GameObject, ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable {

	public Drawable getDrawable() {
		return this;
	}

	@Override
	public Computable getComputable() {
		return this;
	}

	@Override
	public Radarable getRadarable() {
		return null;
	}

	@Override
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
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

	
	
	@Override
	public void compute(float elapsed, Point view) {

		// Beyond a distance2 of 196 from the viewer, neither the scroll nor the fall advances.
		if (view.distance2(center) > 196.0f) return;

		if (falling) {
			// falling_t goes from 0 to -1 at 0.0012 per unit, which takes about 833 elapsed units;
			// it is the downward offset used when drawing.
			falling_t += elapsed * (-0.0012f);
			if (falling_t < -1.0f) {
				falling_t = -1.0f;
				setState(true, false, true, false, false);
			}

		} else {

			time += elapsed;

			// Each frame holds for 10000 units, then slides: tr grows by 0.0001 per unit and
			// reaches 0.25 after 2500 units.
			if (time > 10000.0f) {

				tr += elapsed * (0.0001f);
				// At the end of a slide the quarter step is folded into tx, and tr and the timer
				// restart; for example, tx 0.5 becomes 0.75 with tr back at 0.
				if (tr > 0.25f) {
					tr = 0.25f;
					time = 0;
					tx += 0.25f;
					if (tx > 1) tx -= 1;
					tr = 0.0f;
				}

				// The texture matrix is rebuilt only during a slide; between slides it keeps the
				// last offset.
				texture_matrix.identity();
				texture_matrix.translate(tx+tr, 0, 0);
			}
		}

	}

	@Override
	public void draw(GL11 gl, Matrix view) {

		// The wreck mesh appears as soon as the fall starts, beneath the sinking support, and
		// stays after destruction.
		if (falling  || isDestroyed()) {


			texture_destroyed.bind(gl);
			gl.glPushMatrix();
			matrix.multiply(gl);
			support_destroyed.draw(gl);
			gl.glPopMatrix();

		}

		if (isDestroyed()) return;


		texture.bind(gl);

		gl.glPushMatrix();
		// Translating before the placement matrix lowers the support along world y, by up to one
		// unit.
		if (falling) gl.glTranslatef(0, falling_t, 0);
		matrix.multiply(gl);
		support.draw(gl);
		gl.glPopMatrix();	


	}

	@Override
	public void drawShadowFront(GL11 gl, Matrix view) {
		if (isDestroyed()) return;
		if (falling) return;

		gl.glPushMatrix();
		view.multiply(gl);
		matrix.multiply(gl);
		if (falling) gl.glTranslatef(0, falling_t, 0);
		support.draw(gl);
		ads.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public void drawShadowBack(GL11 gl) {

	}

	@Override
	public void drawNoShadow(GL11 gl) {
		if (isDestroyed()) return;

		// Loading the texture matrix shifts the advert UVs by tx+tr. It is reset to identity
		// afterwards so the textures of other objects are not offset.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		texture_matrix.load(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glColor4f(1, 1, 1, 1);
		texture.bind(gl);

		gl.glPushMatrix();
		matrix.multiply(gl);
		if (falling) gl.glTranslatef(0, falling_t, 0);
		ads.draw(gl);
		gl.glPopMatrix();	


		Screen.resetColors(gl);
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}

	@Override
	public void explode() {
	}

	@Override
	public void hit() {
	}

	public void vaporize() {
	}

	@Override
	public void burn() {
	}

	@Override
	public void destroy(boolean chain_reaction) {
		// compute finishes the state change once falling_t reaches -1.
		falling = true;
		FXManager.getFXManager().startCollapse(matrix);
		setState(true, true, false, false, false);
	}

	@Override
	public void load(MermaidStream is, GL11 gl, String sector_name, String type) {

		is.readMatrix(matrix);

		texture = TextureManager.getTextureManager().allocateTexture("objects/props/props1", gl);
		texture_destroyed  = TextureManager.getTextureManager().allocateTexture("objects/buildings/destroyed", gl);

		// A type such as "prop_sign" yields "objects/props/sign"; "_ads" and "_destroyed" are
		// appended for the other two meshes, and the box bound uses the same name.
		String mesh_name = "objects/props/" + type.replace("prop_", "");
		
		support = MeshManager.getMeshManager().allocateMesh(mesh_name);
		ads = MeshManager.getMeshManager().allocateMesh(mesh_name + "_ads");
		support_destroyed = MeshManager.getMeshManager().allocateMesh(mesh_name + "_destroyed");
		
		
		matrix.extractTranslation(pos);
		// The inverse is passed to the box bound together with the matrix.
		matrix.invert(matrixI);

		bv = new BVOOBB(mesh_name, matrix, matrixI);

		// One random value seeds both the timer and the first frame: 0.6 gives a time of 6000, so
		// the first slide starts after 4000 more units, and a tx of 0.5.
		float rand = (float) Math.random();
		time = 10000.0f * rand;

		if (rand < 0.25f) {
			tx = 0.0f;
		} else if (rand < 0.5f) {
			tx = 0.25f;
		} else if (rand < 0.75f) {
			tx = 0.5f;
		} else {
			tx = 0.75f;
		}

		texture_matrix.identity();
		texture_matrix.translate(tx, 0, 0);

		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0, bv.getRadius());

		Point c = bv.getPosition();
		// The radius adds the bound's height to its radius: a c.y() of 2 with a radius of 1.5
		// gives 3.5.
		bv_visibility = new BVSphere(c.x(), c.y(), c.z(), c.y() + bv.getRadius());

		center = bv.getPosition();
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	public Transferable getTransferable() {
		return null;
	}

	
	private Mesh ads;
	private Mesh support;
	private Mesh support_destroyed;
	private Texture texture;
	private Texture texture_destroyed;

	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	private BVOOBB bv;
	private DestructibleDestroyer destructible_helper;
	private BVSphere bv_visibility;

	private Matrix texture_matrix = new Matrix();
	private float tx = 0;
	private float tr = 0;
	private float time;

	private boolean falling = false;

	private float falling_t = 0.0f;

	private Point center;
}
