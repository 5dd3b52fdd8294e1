/*
 * Runs a slow single-shot hitscan weapon. While firing, compute makes one ray-damage query with
 * fixed range 7 each time the time counter passes 1500, aiming along the mount matrix's forward
 * axis with random jitter. drawNoShadow2 draws a muzzle flash for the first 100 units after each
 * shot. The shared time counter links the two: 0 marks a fresh shot, and 10000 (idle or avoided)
 * hides the flash. A one-shot sound plays on each landed shot.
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

public class WeaponGun extends DefaultObject implements Weapon, Drawable
{
	private boolean firing = false;
	/**
	 * Starting at 10000 makes the first firing frame shoot at once and keeps the flash hidden
	 * before any shot.
	 */
	private float time = 10000f;
	private Point pos = new Point();
	private Vector dir = new Vector();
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
	 * The radius of 7 matches the fixed range passed to rayDamage, and the sphere follows the
	 * muzzle on each shot.
	 */
	private BVSphere bv_visibility = new BVSphere(0f, 0f, 0f, 7f);
	
	private SoundSimple sound;
	
	public WeaponGun(GL11 gl, Destructible source, Matrix matrix, float wsize)
	{
		super();
		
		this.source = source;
		this.matrix = matrix;
		this. wsize = wsize;
		
		this.part_texture = TextureManager.getTextureManager().allocateTexture("particles/part1", gl);
		this.fire1 = MeshManager.getMeshManager().allocateMesh("particles/fire1");
		this.fire2 = MeshManager.getMeshManager().allocateMesh("particles/fire2");
		
		sound = SoundManager.getSoundManager().allocateSoundSimple("audio/gun");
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
		if (firing == false)
		{
			// Only the counter is parked here; this weapon's sound is started per shot and has no
			// stop call.
			time = 10000f;
			return;
		}
		
		time += dt;
		
		// A 1500 gap between shots against a 100-unit flash means the flash is visible for about
		// one fifteenth of the cycle.
		if (time > 1500f)
		{
			time = 0f;
			// A random value r becomes (2r - 1) * 40 degrees of flash roll, so r = 0.25 gives -20.
			angle = (PseudoRandom.random() * 2f - 1f) * 40f;
			size = ((PseudoRandom.random() + 0.2f) / 4f);
			size2 = ((PseudoRandom.random() ) / 2f / 4f);
			
			float x = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			float y = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			float z = (PseudoRandom.random() * 2f - 1f) * 0.05f;
			
			// The muzzle point is the matrix applied to the origin, and the direction is the
			// matrix applied to the k axis, then jittered by up to 0.05 per axis.
			matrix.multiply(this.pos, Point.o);
			matrix.multiply(dir, Vector.k);
			dir.add(x, y, z);
			
			bv_visibility.move(this.pos);
			
			// AVOIDED parks the counter, so that shot gets neither flash nor sound.
			if (db.rayDamage(source, DamageSolver.WeaponType.GUN, this.pos, dir, 7f) == DamageSolver.DamageResult_AVOIDED)
			{
				time = 10000f;
			}
			else
				sound.play(this.pos);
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

			// For example, size 0.3 at time 80 gives time_normal 0.8 and scale 0.29.
			float time_normal = time / 100f;
			float size3 = size * time_normal + 0.05f;
			gl.glPushMatrix();
			gl.glScalef(size3, size3, size3);
			gl.glRotatef(angle, 0, 0, 1);
			// Drawn once alpha-blended and once additively for a brighter core.
			gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			fire1.draw(gl);
			gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			fire1.draw(gl);
			gl.glPopMatrix();
			
			// The counter-rotated second mesh appears only from 25 to 75.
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

			gl.glDepthMask(true);
			gl.glDisable(GL10.GL_BLEND);
			
			gl.glPopMatrix();
		}
	}
}
