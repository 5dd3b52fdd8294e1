/*
 * Simulates a hitscan gun firing in bursts: compute steps through fixed intervals of elapsed time
 * and, on four intervals out of each sixteen, reads muzzle and aim from the shared matrix, jitters
 * the aim and applies ray damage. Each shot also randomizes the flash that drawNoShadow2 renders
 * early in its interval; fire only toggles the flag compute reads.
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

public class WeaponMachineGun extends DefaultObject implements Weapon, Drawable
{
	private boolean firing = false;
	/**
	 * Starts above the 150 threshold so the first firing call shoots at once.
	 */
	private float time = 10000;
	private Point pos = new Point();
	private Vector dir = new Vector();
	private float angle;
	private float size;
	private float size2;
	private int shot_count = 0;
	private Destructible source;
	private Matrix matrix;
	private float wsize;
	private Texture part_texture;
	private Mesh fire1, fire2;
	private ObjectDatabase db;
	private BVSphere bv_visibility;
	private SoundSimple sound;

	public WeaponMachineGun(GL11 gl, Destructible source, Matrix matrix, float wsize)
	{
		this.source = source;
		this.matrix = matrix;
		this.wsize = wsize;
		part_texture = TextureManager.getTextureManager().allocateTexture("particles/part1", gl);
		fire1 = MeshManager.getMeshManager().allocateMesh("particles/fire1");
		fire2 = MeshManager.getMeshManager().allocateMesh("particles/fire2");
		db = ObjectDatabase.getDB();
		bv_visibility = new BVSphere(0, 0, 0, 7);
		sound = SoundManager.getSoundManager().allocateSoundSimple("audio/machine_gun");
	}
	
	@Override
	public BV getVisibilityBV()
	{
		return bv_visibility;
	}

	@Override
	public void fire(boolean on)
	{
		firing = on;
	}

	public void setAimMatrix(Matrix m)
	{
	}

	@Override
	public void compute(float dt, Point camera_pos)
	{
		if (!firing)
		{
			// Resetting high also hides the flash and makes the next firing call shoot
			// immediately.
			time = 10000;
			return;
		}
		
		time += dt;
		if (time > 150)
		{
			shot_count++;
			time = 0;

			// Example: shot_count 1 to 4 fire, 5 to 15 skip, and 16 wraps to 0 so the next
			// interval is shot 1 again, giving four shots then twelve quiet intervals.
			if (shot_count < 5)
			{
				angle = (PseudoRandom.random() * 2 - 1) * 40;
				// With random() in 0..1, size ends in 0.05..0.3 and size2 in 0..0.125.
				size = 0.2f + PseudoRandom.random();
				size /= 4;
				size2 = PseudoRandom.random() / 2;
				size2 /= 4;

				float offx = (PseudoRandom.random() * 2 - 1) * 0.05f;
				float offy = (PseudoRandom.random() * 2 - 1) * 0.05f;
				float offz = (PseudoRandom.random() * 2 - 1) * 0.05f;

				// Muzzle and aim are recomputed each shot from the matrix origin and z axis, so
				// the gun follows its carrier.
				matrix.multiply(pos, Point.o);
				matrix.multiply(dir, Vector.k);

				dir.add(offx, offy, offz);

				bv_visibility.move(pos);
				int hit = db.rayDamage(source, DamageSolver.WeaponType.GUN, pos, dir, 7);
				// An avoided shot restarts the burst: time 10000 hides the flash and triggers shot
				// 1 on the next call.
				if (hit == DamageSolver.DamageResult_AVOIDED)
				{
					time = 10000;
					shot_count = 0;
				}
				else
				{
					// Sound plays once per burst, on its first shot.
					if (shot_count == 1)
						sound.play(pos);
				}
			}

			if (shot_count > 15)
				shot_count = 0;
		}
	}

	@Override
	public void drawNoShadow2(GL11 gl)
	{
		// The flash shows only during the first 100 time units of a firing interval.
		if (time >= 100 || shot_count < 1 || shot_count >= 5)
			return;

		gl.glPushMatrix();
		gl.glEnable(GL11.GL_BLEND);
		gl.glDepthMask(false);

		part_texture.bind(gl);

		matrix.multiply(gl);
		gl.glScalef(wsize, wsize, wsize);

		// t runs 0..1 over that window, so the flash grows from 0.05 to size + 0.05; it is drawn
		// once alpha-blended and once additive.
		float t = time / 100;
		float s = size * t + 0.05f;

		gl.glPushMatrix();
		gl.glScalef(s, s, s);
		gl.glRotatef(angle, 0, 0, 1);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		fire1.draw(gl);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		fire1.draw(gl);
		gl.glPopMatrix();

		// The second flame shows only mid-flash, from 25 to 75, counter-rotated.
		if (time > 25 && time < 75)
		{
			gl.glPushMatrix();
			s = size2 * t + 0.175f;
			gl.glScalef(s, s, s);
			gl.glRotatef(-angle, 0, 0, 1);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			fire2.draw(gl);
			gl.glPopMatrix();
		}

		gl.glDepthMask(true);
		gl.glDisable(GL11.GL_BLEND);

		gl.glPopMatrix();
	}

	@Override
	public Drawable getDrawable()
	{
		return this;
	}

	@Override
	public boolean isStatic()
	{
		return false;
	}

	@Override
	public Capturable getCapturable()
	{
		return null;
	}

	public Transferable getTransferable()
	{
		return null;
	}

	@Override
	public Computable getComputable()
	{
		return this;
	}

	@Override
	public Radarable getRadarable()
	{
		return null;
	}

	@Override
	public Destructible getDestructible()
	{		
		return null;
	}

	@Override
	public Crushable getCrushable()
	{
		return null;
	}
}
