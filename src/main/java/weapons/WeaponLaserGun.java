/*
 * Runs a rapid-fire energy hitscan weapon on the same cycle as the gatling. While firing, compute
 * makes a ray-damage query each time the time counter passes 150, and drawNoShadow2 shows an
 * energy flash for the first 100 units after each shot. The range is 7, or 15 when built with
 * upgrade set. The shared time counter resets to 0 on a shot and is parked at 10000 when idle or
 * avoided, and parking also stops the repeating sound.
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

public class WeaponLaserGun extends DefaultObject implements Weapon, Drawable
{
	private boolean firing = false;
	private float time = 10000f;
	private Point pos = new Point();
	private Vector dir = new Vector();
	/**
	 * Stays 7 unless the constructor's upgrade flag raises it to 15.
	 */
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
	 * The radius stays 7 even when the upgraded range is 15.
	 */
	private BVSphere bv_visibility = new BVSphere(0f, 0f, 0f, 7f);
	
	private SoundRepeat sound;
	
	public WeaponLaserGun(GL11 gl, Destructible source, Matrix matrix, float wsize, boolean upgrade)
	{
		super();
		
		if (upgrade == true)
			this.range = 15f;
		
		this.source = source;
		this.matrix = matrix;
		this. wsize = wsize;
		
		this.part_texture = TextureManager.getTextureManager().allocateTexture("particles/part2", gl);
		this.fire1 = MeshManager.getMeshManager().allocateMesh("particles/energy1");
		this.fire2 = MeshManager.getMeshManager().allocateMesh("particles/energy2");
		
		sound = SoundManager.getSoundManager().allocateSoundRepeat("audio/lasergun", 1891f);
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
			// Parking the counter hides the flash and lets the next firing frame shoot
			// immediately.
			time = 10000f;
			sound.stop();
			return;
		}
		
		time += dt;
		
		// Shots come each time the accumulated dt passes 150, and the flash occupies the first 100
		// of those units.
		if (time > 150f)
		{
			time = 0f;
			// A random value r gives a roll of (2r - 1) * 40 degrees, for example r = 1 gives 40.
			angle = (PseudoRandom.random() * 2f - 1f) * 40f;
			size = ((PseudoRandom.random() + 0.2f) / 4f);
			size2 = ((PseudoRandom.random() ) / 2f / 4f);
			
			float x = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			float y = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			float z = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			
			// The ray starts at the transformed origin and runs along the transformed k axis with
			// up to 0.05 jitter per axis.
			matrix.multiply(this.pos, Point.o);
			matrix.multiply(dir, Vector.k);
			dir.add(x, y, z);
			
			bv_visibility.move(this.pos);
			
			// AVOIDED cancels the flash and stops the sound for this shot.
			if (db.rayDamage(source, DamageSolver.WeaponType.LASERGUN, this.pos, dir, range) == DamageSolver.DamageResult_AVOIDED)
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

			// For example, size 0.25 at time 40 gives 0.25 * 0.4 + 0.05 = 0.15.
			float time_normal = time / 100f;
			float size3 = size * time_normal + 0.05f;
			gl.glPushMatrix();
			gl.glScalef(size3, size3, size3);
			gl.glRotatef(angle, 0, 0, 1);
			// The energy mesh is drawn alpha-blended and then additively to brighten it.
			gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			fire1.draw(gl);
			gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			fire1.draw(gl);
			gl.glPopMatrix();
			
			// The second mesh, with opposite rotation, shows only from 25 to 75.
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

			// Depth writes and blending are restored for later draws.
			gl.glDepthMask(true);
			gl.glDisable(GL10.GL_BLEND);
			
			gl.glPopMatrix();
		}
	}
}
