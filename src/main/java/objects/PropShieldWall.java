/*
 * A static energy-shield wall made of a textured support and a scrolling, additively blended
 * shield. load reads a name and then a transform from the stream, and builds an oriented box that
 * serves both for crushing and for sizing a visibility sphere. compute scrolls the shield texture
 * horizontally while the eye is within 14 units, and drawNoShadow applies that scroll through the
 * GL texture matrix. off() turns the shield off: drawNoShadow then skips it, while the support is
 * still drawn and getBV still returns the box.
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
import gameengine.Named;
import gameengine.ObjectLoadable;
import gameengine.Transferable;

import javax.microedition.khronos.opengles.GL10;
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

public class PropShieldWall extends DefaultObject implements GameObject,
		ObjectLoadable, Drawable, Computable, Crushable, Named {

	private Mesh support;
	private Mesh shield;

	private BVSphere bv_visibility;
	private BV bv;

	private Texture texture;
	private Texture texture_shield;

	private Point pos = new Point();

	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();

	/**
	 * Horizontal texture offset, kept between 0 and 1 by compute.
	 */
	private float tx = 0;
	private Matrix texture_matrix = new Matrix();
	/**
	 * Cleared only by off, and nothing in this class sets it back.
	 */
	private boolean enabled = true;

	/**
	 * Name read from the stream, distinct from the load parameter of the same name.
	 */
	private String name;

	@Override
	public String getName() {
		return name;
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
	public Crushable getCrushable() {
		return this;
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
	public boolean isStatic() {
		return true;
	}

	@Override
	public Radarable getRadarable() {
		return null;
	}

	public Transferable getTransferable() {
		return null;
	}

	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.SHIELDWALL;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.SHIELDWALL;
	}

	private Point center;

	@Override
	public void load(MermaidStream s, GL11 gl2, String map_name, String name) {
		// The name string precedes the matrix in the stream, so these two reads must stay in this
		// order.
		this.name = s.readString();
		s.readMatrix(matrix);

		texture = TextureManager.getTextureManager().allocateTexture(
				"objects/props/props1", gl2);
		texture_shield = TextureManager.getTextureManager().allocateTexture(
				"particles/part2", gl2);

		// Here name is the load parameter, so the mesh paths come from the object's type name, not
		// from the name just read.
		name = name.replace("prop_", "");
		name = "objects/props/" + name;

		shield = MeshManager.getMeshManager().allocateMesh(name);
		support = MeshManager.getMeshManager().allocateMesh(name + "_support");

		matrix.extractTranslation(pos);
		matrix.invert(matrixI);

		bv = new BVOOBB(name, matrix, matrixI);

		Point position = bv.getPosition();
		bv_visibility = new BVSphere(position.x(), position.y(), position.z(), position.y()
				+ bv.getRadius());

		// Starts with no scroll, so a drawNoShadow before any compute uses offset 0.
		texture_matrix.identity();
		texture_matrix.translate(tx, 0, 0);

		center = bv.getPosition();
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void off() {
		enabled = false;

		setState(true, false, false, false, false);
	}

	@Override
	public BV getBV() {
		return bv;
	}

	@Override
	public void compute(float dt, Point eye_position) {
		if (eye_position.distance2(center) > 14 * 14) {
			return;
		}

		// With dt = 16, tx grows by 0.16 per call and wraps on the seventh call from 1.12 to 0.12;
		// subtracting instead of zeroing keeps the scroll continuous.
		tx += dt / 100.0f;
		if (tx > 1.0f) {
			tx -= 1.0f;
		}

		texture_matrix.identity();
		texture_matrix.translate(tx, 0, 0);
	}

	@Override
	public void draw(GL11 gl2, Matrix mvm) {
		texture.bind(gl2);
		gl2.glPushMatrix();
		matrix.multiply(gl2);
		support.draw(gl2);

		gl2.glPopMatrix();
	}

	@Override
	public void crush() {

	}

	@Override
	public void drawNoShadow(GL11 gl2) {
		if (!enabled)
			return;

		// The texture matrix is loaded first, and modelview is made current again so the push and
		// multiply below act on the model transform.
		gl2.glMatrixMode(GL10.GL_TEXTURE);
		texture_matrix.load(gl2);
		gl2.glMatrixMode(GL10.GL_MODELVIEW);

		// Additive blending with depth writes off lets the shield glow over what is behind it
		// without hiding later geometry; culling is off so both faces show.
		gl2.glEnable(GL10.GL_BLEND);
		gl2.glDepthMask(false);
		gl2.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		gl2.glDisable(GL10.GL_CULL_FACE);

		gl2.glColor4f(1, 1, 1, 1);

		gl2.glPushMatrix();
		matrix.multiply(gl2);

		texture_shield.bind(gl2);

		shield.draw(gl2);

		gl2.glPopMatrix();

		// Blend, depth writes and culling are restored to the states this method assumes on entry.
		gl2.glDisable(GL10.GL_BLEND);
		gl2.glDepthMask(true);

		gl2.glColor4f(1, 1, 1, 1);
		gl2.glEnable(GL10.GL_CULL_FACE);
		Screen.resetColors(gl2);

		// The texture matrix is reset to identity so later textured draws are not scrolled.
		gl2.glMatrixMode(GL10.GL_TEXTURE);
		gl2.glLoadIdentity();
		gl2.glMatrixMode(GL10.GL_MODELVIEW);
	}

}
