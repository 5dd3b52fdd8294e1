/*
 * A static, destructible street-lamp prop placed from a map stream. load reads the prop's
 * transform, loads its fall animation and, in night mode, its light and glow meshes, and builds a
 * thin upright box as its collision and damage volume. destroy starts a one-way fall: it counts
 * the building in the score, plays a collapse sound and sets falling. After that, compute advances
 * the animation parameter t toward 1, and drawLight and drawEmit stop rendering. The main and
 * shadow passes both draw the animation at the current t, so the standing and fallen poses come
 * from the same frames.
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
import gameengine.ObjectLoadable;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVAABB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class PropLamp extends DefaultObject implements GameObject,
		ObjectLoadable, Drawable, Computable, SimpleDestructibleCrushable {

	/**
	 * Glow and light meshes, allocated in load only when the object database reports night mode.
	 */
	private Mesh emit;
	private Mesh light;

	private BVSphere bv_visibility;
	private BVAABB bv;

	private SoundSimple sound;

	private AnimationFrames anim;
	private Texture texture;

	private Point pos = new Point();

	private Matrix matrix = new Matrix();

	private DestructibleDestroyer destructible_helper;

	private Point center;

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
	public void load(MermaidStream s, GL11 gl2, String map_name, String name) {
		s.readMatrix(matrix);

		// The map name becomes an asset path by dropping "prop_" and adding the props folder, so
		// "prop_lamp" would become "objects/props/lamp".
		name = name.replace("prop_", "");

		name = "objects/props/" + name;

		texture = TextureManager.getTextureManager().allocateTexture(
				"objects/props/props1", gl2);

		anim = new AnimationFrames();
		anim.load(name);

		matrix.extractTranslation(pos);
		// The translation is flattened to ground level so the box below starts at y = 0 whatever
		// height the map gave.
		pos.y(0.0f);

		// A 0.2 by 0.2 footprint, 1.2 high, centred on the lamp; for a lamp at x = 5, z = 3 the
		// box spans x 4.9 to 5.1, y 0 to 1.2 and z 2.9 to 3.1.
		bv = new BVAABB(pos.x() - 0.1f, pos.x() + 0.1f, 0.0f, 1.2f,
				pos.z() - 0.1f, pos.z() + 0.1f);

		// pos is replaced with the box's own position, which the destroyer and the collapse sound
		// then use.
		pos = bv.getPosition();

		if (ObjectDatabase.getDB().isNightMode()) {
			light = MeshManager.getMeshManager().allocateMesh(name + "_light");
			emit = MeshManager.getMeshManager().allocateMesh(name + "_emit");
		}

		destructible_helper = new DestructibleDestroyer(gl2, this, bv, pos,
				false, -1, -1, 0, bv.getRadius());

		sound = SoundManager.getSoundManager().allocateSoundSimple(
				"audio/tiny_collapse");

		Point position = bv.getPosition();
		// The sphere's radius is the box position's height plus the box radius.
		bv_visibility = new BVSphere(position.x(), position.y(), position.z(), position.y()
				+ bv.getRadius());
		center = bv.getPosition();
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

	public void render_impact(Point impact, float strength) {

	}

	@Override
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	/**
	 * Animation parameter passed to anim.draw; it is 0 while standing and is clamped to 1 once the
	 * fall ends.
	 */
	private float t = 0.0f;
	private boolean falling = false;

	@Override
	public void compute(float dt, Point eye_position) {
		// Distance is compared squared against 14 * 14 = 196, so the lamp only animates while the
		// eye is within 14 units; a fall started farther away pauses until the camera comes close.
		if (eye_position.distance2(center) > 14 * 14)
			return;

		if (!falling)
			return;

		// The step scales with frame time and the animation's own rate; if anim.inc * dt adds 0.25
		// per call, the fall finishes on the fourth call.
		t += anim.inc * dt;

		if (t > 1) {
			t = 1;
			// Clamping before the state change keeps every later draw on exactly t = 1.
			setState(true, false, true, false, false);
		}
	}

	@Override
	public void draw(GL11 gl2, Matrix mvm) {
		texture.bind(gl2);
		gl2.glPushMatrix();
		matrix.multiply(gl2);
		anim.draw(gl2, t);
		gl2.glPopMatrix();
	}

	@Override
	public void drawShadowFront(GL11 gl2, Matrix mvm) {
		gl2.glPushMatrix();
		mvm.multiply(gl2);
		matrix.multiply(gl2);
		anim.draw(gl2, t);
		gl2.glPopMatrix();
	}

	@Override
	public void hit() {

	}

	@Override
	public void explode() {

	}

	@Override
	public void burn() {

	}

	@Override
	public void drawShadowBack(GL11 gl2) {

	}

	@Override
	public void drawLight(GL11 gl2) {
		// The light is hidden as soon as the fall starts, not only once the lamp is destroyed.
		if (isDestroyed())
			return;

		if (falling)
			return;

		gl2.glPushMatrix();

		matrix.multiply(gl2);
		light.draw(gl2);

		gl2.glPopMatrix();
	}

	@Override
	public void drawEmit(GL11 gl2) {
		if (isDestroyed())
			return;

		if (falling)
			return;

		gl2.glPushMatrix();

		matrix.multiply(gl2);
		emit.draw(gl2);

		gl2.glPopMatrix();
	}

	@Override
	public void destroy(boolean force) {
		// Together these guards make destroy run once: a second call during or after the fall adds
		// no score and plays no sound.
		if (isDestroyed())
			return;

		if (falling)
			return;

		Config.score_building++;
		falling = true;
		setState(true, true, false, false, false);
		sound.play(pos);
	}

}
