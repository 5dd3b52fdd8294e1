/*
 * Runs a continuous beam weapon. While firing, compute recasts a ray from the mount every 150
 * units of dt to find how far the beam reaches, clips it at the y = 0 ground plane and may start a
 * ground-impact effect. drawNoShadow2 stretches the beam meshes to that length and scrolls their
 * texture using the time counter. time accumulates dt / 1000, and once it passes 1, cool_t is set
 * to 1000, which forces firing off on later computes until cool_t falls to 100 or below.
 * fire(true) is then needed again before the beam returns. A repeating sound plays on every firing
 * frame.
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
import lorvimex.SoundManager;
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PseudoRandom;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponGatlingBeam extends DefaultObject implements Weapon, Drawable
{
	private boolean firing = false;
	/**
	 * Counts dt / 1000, so it reaches 1 after 1000 units of dt, and it also serves as the texture
	 * scroll offset.
	 */
	private float time = 10000f;
	private Point pos = new Point();
	private Vector dir = new Vector();
	private float length = 0f;
	/**
	 * Set to 1000 while idle so that the first firing frame casts a ray at once.
	 */
	private float hit_t = 0f;
	private Point target = new Point();
	private float cool_t = 0;
	
	private Destructible source;
	private Matrix matrix;
	private float wsize;
	
	private Texture part_texture;
	private Mesh beam, beam2;
	
	private ObjectDatabase db = ObjectDatabase.getDB();
	private BVSphere bv_visibility;
	
	private SoundRepeat sound_beam;
	private float max_length;
	
	public WeaponGatlingBeam(GL11 gl, Destructible source, Matrix matrix, float wsize, float max_length)
	{
		super();
		
		this.source = source;
		this.matrix = matrix;
		this. wsize = wsize;
		
		this.part_texture = TextureManager.getTextureManager().allocateTexture("particles/part2", gl);
		this.beam = MeshManager.getMeshManager().allocateMesh("particles/beam");
		this.beam2 = MeshManager.getMeshManager().allocateMesh("particles/beam2");
		
		// The visibility sphere radius equals the maximum beam length.
		bv_visibility = new BVSphere(0f, 0f, 0f, max_length);
		sound_beam = SoundManager.getSoundManager().allocateSoundRepeat("audio/beam", 4967f);
		
		this.max_length = max_length;
	}

	@Override
	public boolean isStatic() 
	{
		return false;
	}

	@Override
	public BV getVisibilityBV() 
	{
		return bv_visibility;
	}

	@Override
	public void fire(boolean firing) 
	{
		this.firing = firing;
	}
	
	@Override
	public Crushable getCrushable()
	{
		return null;
	}

	public Radarable getRadarable()
	{
		return null;
	}
	
	public Capturable getCapturable()
	{
		return null;
	}
	
	public Transferable getTransferable()
	{
		return null;
	}
	
	@Override
	public Destructible getDestructible() 
	{
		return null;
	}

	@Override
	public Computable getComputable() 
	{
		return this;
	}

	@Override
	public Drawable getDrawable() 
	{
		return this;
	}
	
	@Override
	public void compute(float dt, Point pos) 
	{
		// With dt 16, time passes 1 after 63 frames and cool_t becomes 1000. On the next frame
		// cool_t is 984, which is above 100, so firing is cleared. It stays forced off for 57
		// frames, until 1000 - 16n is no more than 100.
		if (cool_t > 0f)
			cool_t -= dt;
		
		if (cool_t > 100f)
			firing = false;
		
		if (firing == false)
		{
			length = 0f;
			time = 0f;
			hit_t = 1000f;
			sound_beam.stop();
			return;
		}
		
		time += dt / 1000f;
		hit_t += dt;
		
		if (time > 1f)
			cool_t = 1000f;
		
		if (hit_t > 150f)
		{
			hit_t = 0f;
			
			matrix.multiply(this.pos, Point.o);
			matrix.multiply(dir, Vector.k);
			
			bv_visibility.move(this.pos);
			
			// On SUCCESS the beam ends at the hit distance reported by getLastRay. Any other
			// result gives the full max_length.
			int result = db.rayDamage(source, DamageSolver.WeaponType.GATLINGBEAM, this.pos, dir, max_length);
			if (result == DamageSolver.DamageResult_SUCCESS)
				length = db.getLastRay();
			else
				length = max_length;
			
			// target is the beam end, pos + dir * length. Below ground, the length is scaled by
			// similar triangles, for example a muzzle at y 2, an end at y -2 and length 10 give 5.
			target.set(dir);
			target.multiply(length);
			target.add(this.pos);
			
			// Clip the beam where it goes below the ground plane
			if (target.y() < 0f)
				length = length * this.pos.y() / (this.pos.y() - target.y());
			
			// Pulls the end back by 0.2. Both the drawn beam and the recomputed impact point below
			// use this shortened length.
			length -= 0.2f;

			// The impact effect starts only when the ray hit nothing and the beam reached the
			// ground. The point is recomputed from the clipped length, so it lies just short of y
			// = 0, and it is used only if the database reports the area as accessible.
			if (target.y() < 0f && result == DamageSolver.DamageResult_FAILED)
			{
				target.set(dir);
				target.multiply(length);
				target.add(this.pos);
				
				if (db.isAreaAccessible(target))
					FXManager.getFXManager().startGroundImpact(target, PseudoRandom.random() * 360f);
			}
		}
		
		// Plays on every firing frame, not only on frames that cast a ray.
		sound_beam.play(this.pos, 1f, 1f);
	}
	
	@Override
	public void drawNoShadow2(GL11 gl) 
	{
		if (firing == true)
		{
			gl.glColor4f(1f, 1f, 1f, 1f);
			gl.glPushMatrix();

			gl.glEnable(GL10.GL_BLEND);
			gl.glDepthMask(false);
			
			part_texture.bind(gl);
			
			matrix.multiply(gl);
			
			// Translating the texture matrix by time scrolls the texture along the beam, and
			// scaling by length repeats it rather than stretching it as the beam grows.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(time, 0f, 0f);
			gl.glScalef(length, 1f, 1f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			
			// Stretches the mesh along the local z axis, the same axis as the Vector.k direction
			// used for the ray.
			gl.glScalef(wsize, wsize, length);
			
			gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1f, 1f, 1f, 1f);
			beam.draw(gl);
			
			gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			gl.glColor4f(1f, 1f, 1f, 0.5f);
			beam2.draw(gl);
			Screen.resetColors(gl);
			
			gl.glDepthMask(true);
			gl.glDisable(GL10.GL_BLEND);
			
			gl.glPopMatrix();
			
			// glPopMatrix above acted only on the modelview stack, so the texture matrix is reset
			// here to keep the scroll off later textured draws.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			Screen.resetColors(gl);
		}
	}
}
