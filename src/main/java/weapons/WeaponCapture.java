/*
 * Runs a continuous capture beam. While fire is held, compute builds scroll time and, each time
 * more than 150 dt units have built up, reads the muzzle position and direction from the matrix.
 * It then calls rayCapture over 7 units and replays the looping beam sound. Releasing fire zeroes
 * the scroll time and stops the sound. drawNoShadow2 draws the ray mesh scaled by wsize and length
 * twice with additive blending, once with a scrolling texture and once without.
 */
package weapons;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.ObjectDatabase;
import gameengine.Transferable;

import lorvimex.SoundManager;
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponCapture extends DefaultObject implements Weapon, Drawable {

	private boolean firing = false;
	/**
	 * Texture scroll offset, growing by dt / 1000 per tick while firing and reset to 0 whenever
	 * fire is released.
	 */
	private float time = 10000.0f; 
	private Point pos = new Point();
	private Vector dir = new Vector();
	/**
	 * Length of the drawn beam and also the number of texture repeats along it.
	 */
	private float length = 6.0f;
	/**
	 * Throttles rayCapture to one call after each span of more than 150 dt units. It is not reset
	 * on release, so a new press can capture almost at once.
	 */
	private float hit_t = 0.0f;	

	private Capturable source;
	private Matrix matrix;
	private float wsize;
	private Texture part_texture;
	private Mesh ray;

	private ObjectDatabase db;

	private BVSphere bv_visibility;
	
	private SoundRepeat sound_beam;

	public WeaponCapture(Capturable source, GL11 gl, Matrix matrix, float wsize) {
		super();

		this.source = source;
		this.matrix = matrix;
		this.wsize = wsize;

		part_texture = 
			TextureManager.getTextureManager().allocateTexture("particles/part1", gl);
		ray = 
			MeshManager.getMeshManager().allocateMesh("particles/ray");

		db = ObjectDatabase.getDB();
		
		bv_visibility = new BVSphere(0.0f, 0.0f, 0.0f, 7.0f);
		
		sound_beam = SoundManager.getSoundManager().allocateSoundRepeat("audio/beam2", 3700.0f);
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void fire(boolean firing) {
		this.firing = firing;
	}

	public void compute(float dt, Point camera_position) {

		if (!firing) {
			time = 0.0f;
			sound_beam.stop();
			return;
		}

		time += dt / 1000.0f;

		hit_t += dt;

		if (hit_t > 150.0f) {
			hit_t = 0.0f;
			matrix.multiply(pos, Point.o);
			matrix.multiply(dir, Vector.k);
			bv_visibility.move(pos);
			// The capture range here is 7 units.
			db.rayCapture(source, pos, dir, 7.0f);
			
			sound_beam.play(pos, 1.0f, 1.0f);
		}
	}

	public void drawNoShadow2(GL11 gl) {
		if (!firing) return;

		gl.glPushMatrix();
		gl.glEnable(GL11.GL_BLEND);
		gl.glDepthMask(false);
		part_texture.bind(gl);
		matrix.multiply(gl);

		// The texture matrix shifts by -time to scroll the pattern along the beam, and is scaled
		// by length so the texture repeats once per unit of beam.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(-time, 0.0f, 0.0f);
		gl.glScalef(length, 1.0f, 1.0f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		// The mesh is stretched to wsize across and length along its local z axis, which the
		// matrix maps to the aim direction.
		gl.glScalef(wsize, wsize, length);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 0.5f);
		ray.draw(gl);

		// Clearing the texture matrix before the second pass draws an unscrolled copy and stops
		// the scroll from leaking into later draws.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		ray.draw(gl);
		Screen.resetColors(gl);
		gl.glPopMatrix();
		gl.glDepthMask(true);
		gl.glDisable(GL11.GL_BLEND);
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
}
