/*
 * Models a map tree that can be crushed, shot, exploded or set on fire. Every damage path ends in
 * destroy, which starts the collapse effect and sets the falling flag. compute then shrinks the
 * vertical scale until the tree lies fallen; for a burning tree it instead runs down burn_t and
 * the fire helper until it calls destroy itself. The draw methods read scale and burn_t to squash
 * the leaves, tilt the trunk and darken the colours. As with the statue, compute returns early
 * when the player is more than 14 units away.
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

import lorvimex.FXManager;
import lorvimex.FireHelper;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

//un arbre
public class Tree extends DefaultObject implements GameObject, ObjectLoadable,
		Drawable, Computable, Destructible, Crushable {
	private Mesh leaves;
	private Mesh trunk;
	private Texture texture;
	private BVSphere bv;
	private BVSphere bv_visibility;
	private Point pos = new Point();
	private Matrix matrix = new Matrix();

	private float scale = 1f;

	/**
	 * falling starts the collapse, and falled marks it finished, at which point scale is held at
	 * 0.3.
	 */
	private boolean falling = false;
	private boolean falled = false;

	private boolean burning = false;
	/**
	 * burn_t runs from 1 to 0 and scales the leaf colours while the tree burns.
	 */
	private float burn_t = 1f;

	private FireHelper fire_helper;
	
	private Point center;

	public Tree() {
		// vide
	}

	// ---------- Interfaces ----------
	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.TREE;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.TREE;
	}

	// -------------
	@Override
	public void load(MermaidStream stream, GL11 gl, String map_filename,
			String mesh_filename) {
		stream.readMatrix(matrix);
		String a = "objects/trees/" + mesh_filename;

		texture = TextureManager.getTextureManager().allocateTexture(
				"objects/props/props2", gl);
		leaves = MeshManager.getMeshManager().allocateMesh(a);

		// ajouter un tronc pour certison mesh
		if (a.contains("tree1")) {
			trunk = MeshManager.getMeshManager().allocateMesh(a + "_trunk");
		} else {
			trunk = null;
		}

		matrix.extractTranslation(pos);
		// The collision sphere always comes from the tree1 asset and is moved to the tree's
		// position, whatever mesh was loaded.
		bv = new BVSphere("objects/trees/tree1");
		bv.move(pos);

		//helpers
		fire_helper = new FireHelper(true, false, false, true);
		
		//visibility BV
		Point pos = bv.getPosition();
		bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y() + bv.getRadius());
		
		//center (for culling)
		center = bv_visibility.getCenter();
	}
	
	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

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
	public Radarable getRadarable() {
		return null;
	}

	@Override
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public Crushable getCrushable() {
		return this;
	}

	@Override
	public Destructible getDestructible() {
		return this;
	}

	public Transferable getTransferable() {
		return null;
	}

	// ---------- Comportements de l'arbre ----------

	@Override
	public void compute(float dt, Point player_pos) {
		if (player_pos.distance2(center) > 196f)
			return;
		
		if (falling && !falled) {
			// Scale drops by 0.001 per unit of dt, so going from 1 to 0.3 takes 700 units.
			scale -= dt * 0.001f;
			if (scale < 0.3f) {
				scale = 0.3f;
				falled = true;
				setState(true, false, true, false, false);
			}
		} else if (burning) {
			// burn_t loses 1 per 3000 units of dt, so a full burn lasts 3000 units before the tree
			// collapses.
			burn_t -= dt / 3000f;
			if (burn_t <= 0f) {
				burn_t = 0f;
				destroy();
			} else {
				fire_helper.render(matrix);
				fire_helper.compute(dt);
			}
		}

	}

	// ---------- Destructible ----------
	@Override
	public void crush() {
		destroy();
	}

	@Override
	public void explode(float size) {
		destroy();
	}

	@Override
	public void hit(float amount) {
		// balle...voir explosion...
		destroy();
	}

	@Override
	public BV getBV() {
		return bv;
	}

	@Override
	public void burn(float amount) {
		burning = true;
	}

	@Override
	public void heal(float amount, boolean sound_on) {
		// impossible
	}

	@Override
	public void computeImpact(Point point, Vector vector, float strength) {
	}

	// ---------- implémentation propre à l'arbre ----------
	private void destroy() {
		// The guard makes repeated hits, crushes or explosions start the collapse effect only
		// once.
		if (falling || falled)
			return;

		// arrêter
		setState(true, true, true, false, false);
		falling = true;
		FXManager.getFXManager().startTreeCollapse(matrix);
	}

	@Override
	public void drawNoShadow(GL11 gl) {
		// Dessine l'arbre avec un transform
		gl.glAlphaFunc(GL11.GL_GREATER, 0.5f);

		texture.bind(gl);

		gl.glPushMatrix();
		matrix.multiply(gl);

		gl.glPushMatrix();

		// Only the Y axis is scaled, so the leaves flatten toward their base as scale drops.
		gl.glScalef(1f, scale, 1f);

		// normal texture
		Screen.scaleColors(gl, burn_t);

		leaves.draw(gl);

		Screen.resetColors(gl);

		gl.glPopMatrix();

		// trunk rotate
		if (trunk != null) {
			// The trunk sits outside the scaled block, so it is rotated rather than squashed:
			// scale 1 gives 0 degrees and scale 0.3 gives 63 degrees about -Z.
			gl.glRotatef(90f - scale * 90f, 0f, 0f, -1f);
			trunk.draw(gl);
		}

		gl.glPopMatrix();

		gl.glAlphaFunc(GL11.GL_GREATER, 0.05f);
	}

	// transparent
	@Override
	public void drawTransparentShadow(GL11 gl, Matrix shmatrix_a) {
		gl.glAlphaFunc(GL11.GL_GREATER, 0.5f);
		
		texture.bind(gl);

		gl.glPushMatrix();
		// The shadow matrix is multiplied in before the tree matrix, so the tree geometry is
		// projected by it; colours are not scaled here.
		shmatrix_a.multiply(gl);
		matrix.multiply(gl);

		gl.glPushMatrix();

		gl.glScalef(1f, scale, 1f);

		leaves.draw(gl);

		gl.glPopMatrix();

		// trunk rotate
		if (trunk != null) {
			gl.glRotatef(90f - scale * 90f, 0f, 0f, -1f);
			trunk.draw(gl);
		}

		gl.glPopMatrix();
		
		gl.glAlphaFunc(GL11.GL_GREATER, 0.05f);
	}

}
