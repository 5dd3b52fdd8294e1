/*
 * Builds a shop from a base matrix plus an offset, gives it one cell of a shared shop texture
 * atlas, and wraps its oriented box in a DestructibleDestroyer. destroy plays the shop sound and
 * the explosion effect once, then switches the object state. Drawing uses the stored texture
 * matrix, and an extra light mesh is drawn when Config.extra_fx is set.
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
import gameengine.ObjectDatabase;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;
import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

// A shop that explodes when hits by something
public class Shop extends DefaultObject implements GameObject, Drawable,
		SimpleDestructibleCrushable {

	private Point position = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();

	private Texture texture;
	private Mesh shop;

	private Mesh light;

	private BVOOBB bv;

	private DestructibleDestroyer destructible_helper;

	private SoundSimple sound;

	/**
	 * These static counters are shared by all shops: each new shop takes the next of eight atlas
	 * cells, four rows per column across two columns.
	 */
	private static int tx_i = 0, ty_i = 0;
	
	private Matrix texture_matrix = new Matrix();
	
	private BVSphere bv_visibility;

	public Shop(GL11 gl, Matrix m, float dx, float dy, float dz) {
		texture = TextureManager.getTextureManager().allocateTexture(
				"objects/buildings/shops", gl);

		shop = MeshManager.getMeshManager().allocateMesh(
				"objects/buildings/shop");

		// load sound
		sound = SoundManager.getSoundManager().allocateSoundSimple(
				"audio/shop");

		// The light mesh is allocated only in night mode.
		if (ObjectDatabase.getDB().isNightMode()) {
			light = MeshManager.getMeshManager().allocateMesh(
					"objects/buildings/shop_light");
		}

		// init
		matrix.set(m);
		matrix.translate(dx, dy, dz);
		matrix.invert(matrix_inv);
		// The world position is the origin transformed by the final matrix, after the offset has
		// been applied.
		matrix.multiply(position, Point.o);

		bv = new BVOOBB("objects/buildings/shop", 
				matrix,
				matrix_inv);

		// ---
		
		float tx = 0.00f, ty = 0.00f;
		if (tx_i == 0) tx = 0.00f;
		else tx = 0.50f;
		
		if (ty_i == 0) ty = 0.00f;
		else if (ty_i == 1) ty = 0.25f;
		else if (ty_i == 2) ty = 0.50f;
		else ty = 0.75f;
		
		// cycle through the shop textures for the next shop
		ty_i++;
		// Example: after the fourth shop ty_i wraps and tx_i becomes 1, so the fifth shop gets
		// (0.50, 0); after the eighth shop both counters wrap, so the ninth gets (0, 0) again.
		if (ty_i > 3) {
			ty_i = 0;
			tx_i++;
			
			if (tx_i > 1) {
				tx_i = 0;
			}
		}
		
		texture_matrix.identity();
		texture_matrix.translate(tx, ty, 0f);
		
		// auto destruction ;-)
		destructible_helper = new DestructibleDestroyer(gl, this, bv, position, false, -1f, -1f, 0f, bv.getRadius()); //boundaryRadius
		
		//visibility BV
		Point pos = bv.getPosition();
		// This is the same visibility sphere as the statue's: centred on the box, with a radius of
		// its height plus the box radius.
		bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y() + bv.getRadius());
	}

	// ----------

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.PROP;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.PROP;
	}

	@Override
	public Computable getComputable() {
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

	@Override
	public Capturable getCapturable() {
		return null;
	}

	/**
	 * Unlike the statue, no crushable part is reported here, even though the helper exists.
	 */
	@Override
	public Crushable getCrushable() {
		return null;
	}

	@Override
	public Destructible getDestructible() {
		return destructible_helper;
	}

	@Override
	public boolean isStatic() {
		return true;
	}
	
	public Transferable getTransferable() {
		return null;
	}
	
	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	// ---

	@Override
	public void hit() {
	}

	// flammable
	@Override
	public void burn() {
	}

	@Override
	public void destroy(boolean by_explosion) {
		// The guard keeps the sound and explosion effect from repeating once the state marks the
		// shop destroyed.
		if (isDestroyed())
			return;		
		
		// explode
		sound.play(position);

		FXManager.getFXManager().startShopExplode(matrix);

		setState(false, false, true, false, false);
	}

	@Override
	public void explode() {
	}

	public void compute(float dt) {
	}

	@Override
	public void drawNoShadow(GL11 gl) {
		gl.glColor4f(1f, 1f, 1f, 1f);

		gl.glMatrixMode(GL11.GL_TEXTURE);
		// load replaces the texture matrix outright, so no push is needed; it is reset to identity
		// below so that later draws are not offset.
		texture_matrix.load(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		
		texture.bind(gl);
		shop.draw(gl);

		gl.glPopMatrix();
		
		
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		Screen.resetColors(gl);

	}

	@Override
	public void drawLight(GL11 gl) {
		
		if (Config.extra_fx) {
			gl.glPushMatrix();
			matrix.multiply(gl);
			light.draw(gl);
	
			gl.glPopMatrix();
		}
		
	}
	
	public void render_impact(Point point, float radius) {
		
	}

	public void vaporize() {
	}
}
