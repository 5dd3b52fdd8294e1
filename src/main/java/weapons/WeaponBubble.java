/*
 * Fires one homing bubble at a time. While fire is held, compute counts up a wait delay, then
 * launches from the aim matrix toward a ground point about 7 units ahead, jittered slightly in x
 * and z. Each tick the bubble bends its heading toward that point, moves, updates its smoke trail
 * and rebuilds its render matrix. It explodes when it reaches its range, drops below y = 0, nears
 * the target or hits something. explode applies area damage and clears launched so the next shot
 * can start, and drawNoShadow2 draws only while a bubble is in flight.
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

import lorvimex.FXManager;
import lorvimex.SmokeTrailHelper;
import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PseudoRandom;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponBubble extends DefaultObject implements Weapon, Drawable {

	private Matrix matrix = new Matrix();
	private Matrix rotate = new Matrix();
	private Matrix translate = new Matrix();
	private boolean firing = false;
	private Point pos = new Point();
	private Vector forward = new Vector();
	private Vector side = new Vector();
	private Vector up = new Vector();
	private Point target = new Point();
	private Vector target_forward = new Vector();
	private boolean launched = false;
	private float distance = 0.0f;
	/**
	 * cool_t counts down the cooldown left after a launch, and wait_t counts up how long fire has
	 * been held before launching, both in dt units.
	 */
	private float cool_t = 0.0f, wait_t = 0.0f; 
	private SmokeTrailHelper smoke_helper = new SmokeTrailHelper();

	private Destructible source;
	private Matrix aim_matrix;
	private Texture part_texture;
	private Mesh missile;

	private ObjectDatabase db;
	private FXManager fx_manager;

	private float wait;
	private BVSphere bv_visibility;

	/**
	 * Loaded into cool_t at each launch, so it is the minimum gap between two launches.
	 */
	private float cooling; 	// cooling period between 2 shots
	
	private SoundSimple sound; 

	public WeaponBubble(GL11 gl, Destructible source, 
			Matrix aim_matrix, float wait, float cooling) {
		super();
		this.source = source;
		this.aim_matrix = aim_matrix;

		part_texture = 
			TextureManager.getTextureManager().allocateTexture("particles/part1", gl);
		missile = 
			MeshManager.getMeshManager().allocateMesh("particles/bubble3");

		db = ObjectDatabase.getDB();

		fx_manager = FXManager.getFXManager();
		
		this.wait = wait;
		
		bv_visibility = new BVSphere(0.0f, 0.0f, 0.0f, 7.0f);
		
		this.cooling = cooling;
		
		sound = SoundManager.getSoundManager().allocateSoundSimple("audio/bubble");
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void fire(boolean firing) {
		this.firing = firing;	
	}

	public void compute(float dt, Point camera_position) {

		// Serves both as the launch distance to the target and as the travel limit after which the
		// bubble explodes by itself.
		float size = 7.0f;

		// Blend factor used to steer the heading each tick; with dt = 16 it is 0.048, so the
		// heading moves about 4.8% toward the target per tick.
		float dist = 0.003f * dt;

		// cooling time
		if (cool_t > 0.0f) {
			cool_t -= dt;
		}

		// guided missile
		if (firing && !launched) {
			// wait_t stops growing once it passes wait, so the launch happens on the first tick
			// where the cooldown has also run out.
			if (wait_t <= wait) {
				wait_t += dt;
			}
			if (cool_t <= 0.0f && wait_t > wait) {	
				// set the position and direction
				aim_matrix.multiply(pos, Point.o); 
				aim_matrix.multiply(forward, Vector.k);
				// target = pos + forward * size, then x and z are offset by (1 - 2r) * 0.5 and y
				// is forced to 0, so the bubble aims at a point on the ground.
				aim_matrix.multiply(target, Vector.k);
				target.multiply(size);
				target.add(pos);
				target.set(target.x() +
						(1.0f - PseudoRandom.random() * 2.0f) * 0.5f , 0.0f, 
						target.z() +
						(1.0f - PseudoRandom.random() * 2.0f) * 0.5f);
				launched = true;

				sound.play(pos);
				
				cool_t = cooling;
				// Resetting wait_t makes every shot wait the full delay again while fire stays
				// held.
				wait_t = 0.0f;

				smoke_helper.start(0.0f);
			}
		}

		// rocket
		if (launched) {
			
			// The heading is lerped toward the unit vector to the target, and it is only
			// renormalized after the basis is rebuilt below.
			target_forward.set(target);
			target_forward.substract(pos);
			target_forward.normalize();
			forward.set(forward.x() * (1.0f - dist) + target_forward.x() * dist, 
					forward.y() * (1.0f - dist) + target_forward.y() * dist, 
					forward.z() * (1.0f - dist) + target_forward.z() * dist);

			// With dt = 16, d is 0.256 per tick, so reaching size 7 takes about 28 ticks.
			float d = 0.016f * dt;
			distance += d;
			// The range check runs before moving, so the position never advances past the travel
			// limit.
			if (distance > size) {
				explode();
				return;
			}

			pos.add(forward.x() * d, 
					forward.y() * d, 
					forward.z() * d);

			smoke_helper.update(pos, distance);

			if (pos.y() < 0.0f) {
				explode();
				return;
			}
			// Squared distance against 0.5 squared detects arrival within half a unit without a
			// square root.
			if (target.distance2(pos) < 0.5f * 0.5f) {
				explode();
				return;
			}

			// The visibility sphere follows the bubble so it stays in the visible set while
			// flying.
			bv_visibility.move(pos);
			// A true result means the sphere of radius 1 touched something, and the bubble then
			// explodes at once.
			if (db.sphereDamage(source, DamageSolver.WeaponType.BUBBLE, pos, 1.0f)) {
				explode();
				return;
			}

			// Picks whichever of i and j is less aligned with the heading as the side axis, so the
			// cross products below never use near-parallel vectors.
			float f = Math.abs(forward.dotProduct(Vector.i));
			if (Math.abs(forward.dotProduct(Vector.j)) > f) {
				side.set(Vector.i);
			} else {
				side.set(Vector.j);
			}
			forward.cross(up, side);
			forward.normalize();
			up.cross(side, forward);

			rotate.lookAt(forward, side, up);
			translate.identity();
			translate.translate(pos);
			// matrix = translate * rotate, which drawNoShadow2 applies to place and orient the
			// mesh.
			translate.multiply(matrix, rotate);
		}
	}

	public void explode() {
		// Only a bubble in flight can explode, so repeated calls do not apply damage twice.
		if (!launched) return;

		launched = false;
		distance = 0.0f;

		fx_manager.startExplosion2(pos, true);	

		// Area damage of radius 1.5 at the last position, on top of any hit already applied by
		// sphereDamage.
		db.rangeDamage(source, DamageSolver.WeaponType.BUBBLE, pos, 1.5f);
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

		if (!launched) return;

		gl.glPushMatrix();
		
		part_texture.bind(gl);
		matrix.multiply(gl);

		// Depth writes are off so the translucent mesh does not hide what is drawn after it. The
		// mesh is drawn once with alpha blending and again additively, and the blend state is
		// restored afterwards.
		gl.glDepthMask(false);	
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		missile.draw(gl);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		missile.draw(gl);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL11.GL_BLEND);
		gl.glDepthMask(true);	
		
		gl.glPopMatrix();
	}
}
