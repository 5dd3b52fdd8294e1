/*
 * A static, indestructible pond prop: it has no destructible or crushable handler, and its compute
 * does nothing. load reads a transform, loads the support geometry and a water mesh named after
 * the prop, and builds an oriented box from the support asset to size a visibility sphere. The
 * support is drawn in the regular draw pass. The water is drawn separately in drawColor with its
 * own texture, and is skipped there once the object is destroyed. The shadow, mask and second
 * colour passes draw nothing.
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
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class PropPond extends DefaultObject implements GameObject,
		ObjectLoadable, Drawable, Computable {

	private PrimitiveList support;
	private Mesh water_mesh;

	private BVSphere bv_visibility;
	private BVOOBB bv;

	private Texture water_texture;

	private Point pos = new Point();

	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();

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
		return DamageSolver.DestructibleType.PROP;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.PROP;
	}

	@Override
	public void load(MermaidStream s, GL11 gl2, String map_name, String name) {
		s.readMatrix(matrix);

		// For "prop_pond" this gives "objects/props/pond" for the support and
		// "objects/props/pond_water" for the water mesh below.
		name = name.replace("prop_", "");
		name = "objects/props/" + name;

		support = new PrimitiveList();
		support.load(name, gl2);

		water_mesh = MeshManager.getMeshManager().allocateMesh(name + "_water");
		water_texture = TextureManager.getTextureManager().allocateTexture(
				"objects/grounds/water4", gl2);

		matrix.extractTranslation(pos);
		// The inverse is computed before the box is built, because the box takes both matrices.
		matrix.invert(matrixI);

		bv = new BVOOBB(name, matrix, matrixI);

		Point position = bv.getPosition();
		// The radius is the box position's height plus the box radius, as for the other props.
		bv_visibility = new BVSphere(position.x(), position.y(), position.z(), position.y()
				+ bv.getRadius());
	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	@Override
	public void draw(GL11 gl2, Matrix mvm) {
		gl2.glPushMatrix();
		matrix.multiply(gl2);
		support.draw(gl2);
		gl2.glPopMatrix();
	}

	@Override
	public void drawShadowFront(GL11 gl2, Matrix mvm) {

	}

	public void hit() {

	}

	public void explode() {

	}

	public void burn() {

	}

	@Override
	public void drawShadowBack(GL11 gl2) {

	}

	@Override
	public void compute(float dt, Point eye_position) {

	}

	@Override
	public void drawColor(GL11 gl2) {
		if (isDestroyed())
			return;

		// The water texture is bound before the mesh is drawn so the water uses it rather than
		// whatever was bound last.
		water_texture.bind(gl2);
		gl2.glPushMatrix();
		matrix.multiply(gl2);
		water_mesh.draw(gl2);
		gl2.glPopMatrix();
	}

	@Override
	public void drawMask(GL11 gl2) {

	}

	@Override
	public void drawColor2(GL11 gl2) {

	}

}
