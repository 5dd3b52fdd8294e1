/*
 * Fires one homing rocket at a time at a ground point: at launch compute picks a target 4.5 units
 * ahead along the aim's z axis, flattened to y 0 and jittered in x and z. Each later call bends
 * the heading toward that point, moves the rocket, and explodes it on range, ground, target
 * proximity or a sphere hit. explode adds a wider damage pass, and drawNoShadow2 draws through the
 * matrix built in compute.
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

public class WeaponRocket extends DefaultObject implements Weapon, Drawable
{
	private Matrix matrix = new Matrix();
	private Matrix rotate = new Matrix();
	private Matrix translate = new Matrix();
	private Destructible source;
	private Matrix aim_matrix;
	private boolean firing = false;
	private Point pos = new Point();
	private Vector forward = new Vector();
	private Vector side = new Vector();
	private Vector up = new Vector();
	private Point target = new Point();
	/**
	 * Unit vector from the rocket to its target, recomputed every step.
	 */
	private Vector target_forward = new Vector();
	
	private boolean launched = false;
	
	private float distance = 0;
	private float cool_t = 0;
	private float wait_t = 0;
	/**
	 * wait is the delay while firing before a launch; cooling is the cooldown loaded at each
	 * launch.
	 */
	private float wait, cooling;
	private SmokeTrailHelper smoke_helper = new SmokeTrailHelper();
	private Texture part_texture;
	private ObjectDatabase db;
	private FXManager fx_manager;
	
	private BVSphere bv_visibility;
	private Mesh missile, exhaust;
	private SoundSimple sound;

	public WeaponRocket(GL11 gl, Destructible source, Matrix aim_matrix, float wait, float cooling)
	{
		this.source = source;
		this.aim_matrix = aim_matrix;
		
		part_texture = TextureManager.getTextureManager().allocateTexture("particles/part1", gl);		
		missile = MeshManager.getMeshManager().allocateMesh("particles/missile");
		exhaust = MeshManager.getMeshManager().allocateMesh("particles/mexhaust");
		
		db = ObjectDatabase.getDB();
		fx_manager = FXManager.getFXManager();
		
		this.wait = wait;
		
		bv_visibility = new BVSphere(0, 0, 0, 7);
		this.cooling = cooling;
		sound = SoundManager.getSoundManager().allocateSoundSimple("audio/missile");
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

	@Override
	public void compute(float dt, Point camera_pos)
	{		
		if (cool_t > 0)
			cool_t -= dt;
		
		if (firing && !launched)
		{
			if (wait_t <= wait)
					wait_t += dt;

			if (cool_t<=0 && wait_t > wait)
			{
				aim_matrix.multiply(pos, Point.o);
				aim_matrix.multiply(forward, Vector.k);
				
				// target = pos + 4.5 times the aim z axis; a launcher at the origin aiming along
				// +z gets (0,0,4.5), then y is set to 0 and, with random() in 0..1, x and z shift
				// by up to 0.5.
				aim_matrix.multiply(target, Vector.k);
				target.multiply(4.5f);
				target.add(pos);
				target.set(target.x() + (1-PseudoRandom.random()*2)*0.5f,
						0,
						target.z() + (1-PseudoRandom.random()*2)*0.5f);
				
				sound.play(pos);
				
				launched = true;
				cool_t = cooling;
				wait_t = 0;
				smoke_helper.start(0);
			}
		}
			
		if (launched)
		{
			target_forward.set(target);
			target_forward.substract(pos);
			target_forward.normalize();
			
			// Steers by blending forward with the target direction; with dt 16, lerp is 0.048, so
			// each step moves about 5% of the way.
			float lerp = 0.003f*dt;
			forward.set(forward.x()*(1-lerp)+target_forward.x()*lerp,
					forward.y()*(1-lerp)+target_forward.y()*lerp,
					forward.z()*(1-lerp)+target_forward.z()*lerp);
			
			// Range 7 at 0.008 per time unit is 875 time units of flight.
			final float speed = 0.008f;
			
			dt *= speed;
			distance += dt;
			
			if (distance > 7)
			{
				explode();
				return;
			}
			
			pos.add(forward.x()*dt, forward.y()*dt, forward.z()*dt);
			smoke_helper.update(pos, distance);
			
			if (pos.y()<0)
			{
				explode();
				return;
			}
			
			// Squared distance under 0.25 means within 0.5 units of the target.
			float dist_sqr = target.distance2(pos);
			if (dist_sqr < 0.25f)
			{
				explode();
				return;
			}
				
			// The visibility sphere is moved only once the rocket survives this step's checks.
			bv_visibility.move(pos);
			
			boolean destruct = db.sphereDamage(source, DamageSolver.WeaponType.ROCKET, pos, 0.5f);
			
			if (destruct)
			{
				explode();
			}
			else
			{
				float gx = Math.abs(forward.dotProduct(Vector.i));
				float gy = Math.abs(forward.dotProduct(Vector.j));
				if (gy > gx)
				{
					side.set(Vector.i);
				}
				else
				{
					side.set(Vector.j);
				}
				
				// Renormalizes forward, which the blend above can shorten, and derives an
				// orthogonal frame from the helper axis picked above.
				forward.cross(up, side);
				forward.normalize();
				
				up.cross(side, forward);
				
				rotate.lookAt(forward, side, up);
				
				translate.identity();
				translate.translate(pos);
				
				translate.multiply(matrix, rotate);
			}
		}
	}

	public void explode()
	{
		if (!launched)
			return;
		
			// Clearing launched stops drawing and lets the next launch start once cooled.
			launched = false;
			distance = 0;
			fx_manager.startExplosion1(pos, true);
			// A second, larger damage pass at radius 0.9 acts as splash after the 0.5 contact
			// test.
			db.sphereDamage(source, DamageSolver.WeaponType.ROCKET, pos, 0.9f);
	}

	@Override
	public void drawNoShadow2(GL11 gl)
	{
		if (!launched)
			return;
		gl.glPushMatrix();
		
		part_texture.bind(gl);
		
		matrix.multiply(gl);

		missile.draw(gl);
		
		// The exhaust is drawn additively without depth writes, so it glows over the mesh.
		gl.glEnable(GL11.GL_BLEND);
		gl.glDepthMask(false);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

		exhaust.draw(gl);
		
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
