/*
 * Runs a rapid-fire hitscan weapon fixed to a mount matrix. While firing is set, compute makes a
 * ray-damage query through the shared object database whenever the time counter passes 150, aiming
 * along the matrix's forward axis with a small random jitter. drawNoShadow2 draws a muzzle flash
 * during the first 100 units after each shot. Both methods share the time counter: a shot resets
 * it to 0, and it is parked at 10000 when idle or when the shot is avoided, which hides the flash.
 * A repeating sound plays on each landed shot and stops whenever the counter is parked.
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
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL10;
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

public class WeaponGatling extends DefaultObject implements Weapon, Drawable
{
	private boolean firing = false;
	/**
	 * Starting at 10000 means the first compute after firing begins already exceeds 150 and shoots
	 * at once, while the flash test time < 100 stays false until then.
	 */
	private float time = 10000f;
	private Point pos = new Point();
	private Vector dir = new Vector();
	private float range = 7f;
	private float angle;
	private float size;
	private float size2;
	
	private Destructible source;
	private Matrix matrix;
	private float wsize;
	
	private Texture part_texture;
	private Mesh fire1, fire2;
	
	private ObjectDatabase db = ObjectDatabase.getDB();
	/**
	 * The radius of 7 matches the default range, and compute recentres the sphere on the muzzle at
	 * each shot.
	 */
	private BVSphere bv_visibility = new BVSphere(0f, 0f, 0f, 7f);
	
	private SoundRepeat sound;
	
	public WeaponGatling(GL11 gl, Destructible source, Matrix matrix, float wsize, float range)
	{
		super();
		
		this.range = range;
		
		this.source = source;
		this.matrix = matrix;
		this. wsize = wsize;
		
		this.part_texture = TextureManager.getTextureManager().allocateTexture("particles/part1", gl);
		this.fire1 = MeshManager.getMeshManager().allocateMesh("particles/fire1");
		this.fire2 = MeshManager.getMeshManager().allocateMesh("particles/fire2");
		
		sound = SoundManager.getSoundManager().allocateSoundRepeat("audio/gatling", 1891f);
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

	public void setAimMatrix(Matrix matrix) 
	{
		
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
		if (firing == false)
		{
			// Parking the counter hides the flash and makes the next firing frame shoot
			// immediately.
			time = 10000f;
			sound.stop();
			return;
		}
		
		time += dt;
		
		if (time > 150f)
		{
			time = 0f;
			// A random value r becomes (2r - 1) * 40 degrees of flash roll, so r = 0.75 gives 20.
			angle = (PseudoRandom.random() * 2f - 1f) * 40f;
			size = ((PseudoRandom.random() + 0.2f) / 4f);
			size2 = ((PseudoRandom.random() ) / 2f / 4f);
			
			// Per-axis jitter is added to the forward direction, for example r = 0.5 gives 0 and r
			// = 1 gives 0.05.
			float x = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			float y = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			float z = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			
			// The muzzle point is the mount matrix applied to the origin, and the ray direction is
			// the matrix applied to the k axis.
			matrix.multiply(this.pos, Point.o);
			matrix.multiply(dir, Vector.k);
			dir.add(x, y, z);
			
			bv_visibility.move(this.pos);
			
			// An AVOIDED result parks the counter, so this shot shows no flash and its sound is
			// stopped.
			if (db.rayDamage(source, DamageSolver.WeaponType.GATLING, this.pos, dir, range) == DamageSolver.DamageResult_AVOIDED)
			{
				time = 10000f;
				sound.stop();
			}
			else
				sound.play(this.pos, 1f, 1f);
		}
	}
	
	@Override
	public void drawNoShadow2(GL11 gl) 
	{
		if (time < 100f)
		{
			gl.glPushMatrix();

			gl.glEnable(GL10.GL_BLEND);
			gl.glDepthMask(false);
			
			part_texture.bind(gl);
			
			matrix.multiply(gl);
			gl.glScalef(wsize, wsize, wsize);

			// time_normal rises from 0 to 1 across the flash, so the flash grows from scale 0.05,
			// for example size 0.2 at time 50 gives 0.15.
			float time_normal = time / 100f;
			float size3 = size * time_normal + 0.05f;
			gl.glPushMatrix();
			gl.glScalef(size3, size3, size3);
			gl.glRotatef(angle, 0, 0, 1);
			// The same mesh is drawn twice, first alpha-blended and then additively to brighten
			// it.
			gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			fire1.draw(gl);
			gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			fire1.draw(gl);
			gl.glPopMatrix();
			
			// A second, counter-rotated mesh appears only in the middle window from 25 to 75.
			if (time > 25f && time < 75f)
			{
				gl.glPushMatrix();
				size3 = size2 * time_normal + 0.175f;
				gl.glScalef(size3, size3, size3);
				gl.glRotatef(-angle, 0, 0, 1);
				gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				fire2.draw(gl);
				gl.glPopMatrix();
			}

			// Depth writes and blending are restored so that later draws are unaffected.
			gl.glDepthMask(true);
			gl.glDisable(GL10.GL_BLEND);
			
			gl.glPopMatrix();
		}
	}
}
