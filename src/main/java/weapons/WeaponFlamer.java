/*
 * Builds a flamethrower from a pool of 10 particle helpers that alternate between two flame
 * animations. setFire sets the emit point and start velocity from the matrix plus an impulse.
 * compute advances every particle each tick, so flames in flight finish after fire is released.
 * When check_target is set, compute also lets some particles apply damage. While firing, compute
 * starts one idle particle roughly every 100 dt units. drawNoShadow2 draws each particle using the
 * player's camera.
 */
package weapons;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DamageSolver;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.ObjectDatabase;
import gameengine.Transferable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationParticle;
import mermaid.Camera;
import mermaid.PseudoRandom;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponFlamer extends DefaultObject implements Weapon, Drawable {

	private Matrix matrix = new Matrix();
	private boolean firing = false;
	private float time = 10000.0f; 
	private Point pos = new Point();
	private Vector speed = new Vector();

	/**
	 * The pool size caps the number of live flames. When every helper is busy, that emission is
	 * skipped.
	 */
	private ParticleHelper[] part = new ParticleHelper[10];

	private boolean check_target = false;

	private Destructible source;
	private Texture part1;

	private ObjectDatabase db;
	private BVSphere bv_visibility;

	public WeaponFlamer(GL11 gl, Destructible source, Matrix matrix, boolean check_target) {
		super();

		this.check_target = check_target;

		this.source = source;
		this.matrix = matrix;

		AnimationParticle part_flame1 = new AnimationParticle();
		part_flame1.load("particles/flamer1");
		part_flame1.setBlend(true);

		AnimationParticle part_flame2 = new AnimationParticle();
		part_flame2.load("particles/flamer2");
		part_flame2.setBlend(true);

		for (int i = 0; i < part.length; i++) {
			if ((i % 2) == 0) {
				part[i] = 
					new ParticleHelper(part_flame2, new Vector(0.0f, 0.0016666667f, 0.0f));
			} else {
				part[i] = 
					new ParticleHelper(part_flame1, new Vector(0.0f, 0.0016666667f, 0.0f));
			}
		}

		part1 = 
			TextureManager.getTextureManager().allocateTexture("particles/part1", gl);

		db = ObjectDatabase.getDB();

		bv_visibility = new BVSphere(0.0f, 0.0f, 0.0f, 7.0f);
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void fire(boolean firing) {
		this.firing = firing;
	}

	public void setFire(Vector impulse) {

		matrix.multiply(pos, Point.o);
		matrix.multiply(speed, Vector.k);

		bv_visibility.move(pos);

		// Start velocity = aim direction * 0.0033 + impulse. For a unit aim direction that is
		// about 0.0033 per dt unit along the aim.
		speed.multiply(0.0033333334f);
		speed.add(impulse);
	}

	public void compute(float dt, Point camera_position) {
		Point p;

		for (int i = 0; i < part.length; i++) {
			part[i].compute(dt);
			if (check_target && !part[i].isStopped()) {
				p = part[i].getPosition();
				if ((part[i].getParticleLife() + 0.2f) < 1.0f) {
					if (!part[i].isHalted()) {
						// Only slots 0, 3, 6 and 9 query damage, and only while getParticleLife()
						// is below 0.8 and the particle has not been halted. A hit halts the
						// particle so it damages once.
						if ((i % 3) == 0) {
							if (db.sphereDamage(source, DamageSolver.WeaponType.FLAMER, p, 0.5f)) {
								part[i].halt();
							}
						}
					}
				}
			}
		}
		if (!firing) {
			// Setting time above 100 while idle makes the first tick of firing emit at once.
			time = 10000.0f;
			return;
		}

		// generate
		time += dt;
		if (time > 100.0f) {
			for (int i = 0; i < part.length; i++) {
				if (part[i].isStopped()) {
					part[i].start(pos, speed);
					break;
				}
			}
			// Restarting from a random value of up to 10 varies the spacing between emissions.
			time = (PseudoRandom.random() * 10.0f);
		}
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

	public Destructible getDestructible() {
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

	public boolean isStatic() {
		return false;
	}

	public void drawNoShadow2(GL11 gl) {
		part1.bind(gl);
		gl.glPushMatrix();
		Camera camera = ObjectDatabase.getDB().getPlayer().getCamera();
		for (ParticleHelper p : part) {
			p.draw(gl, camera);
		}
		// Alpha testing is left enabled with a 0.05 threshold after this draw.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.05f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		gl.glPopMatrix();
	}
}
