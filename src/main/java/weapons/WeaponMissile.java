/*
 * Launches one straight-flying missile at a time: while fire is on, compute waits wait time units
 * and for the cooldown, then takes position and heading from the aim matrix and advances the
 * missile each call, testing sphere damage and the ground. explode ends the flight and starts an
 * effect, and drawNoShadow2 renders the mesh through the matrix compute rebuilds each step. The
 * ground flag selects a diving aim, a shorter cooldown, no launch sound and a ground explosion.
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
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class WeaponMissile extends DefaultObject implements Weapon, Drawable
{
	private Matrix matrix = new Matrix();
	private Matrix rotate = new Matrix();
	private Matrix translate = new Matrix();
	private Destructible source;
	private Matrix aim_matrix;
	private boolean firing = false;
	private Point pos = new Point(0, 100, 0);
	private Vector forward = new Vector();
	private Vector side = new Vector();
	private Vector up = new Vector();
	private boolean ground, highspeed_fire;
	
	/**
	 * True from launch until explode; it gates flight updates, drawing and further launches.
	 */
	private boolean launched = false;
	
	private float distance = 0;
	private float cool_t = 0;
	private float wait_t = 0;
	private float wait;
	private Vector aim_vector = new Vector();
	private SmokeTrailHelper smoke_helper = new SmokeTrailHelper();
	private Texture part_texture;
	private ObjectDatabase db;
	private FXManager fx_manager;
	
	private BVSphere bv_visibility;
	private Mesh missile;
	private Mesh exhaust;
	private SoundSimple sound;

	public WeaponMissile(GL11 gl, Destructible source, Matrix aim_matrix, float wait, boolean ground, boolean highspeed_fire)
	{
		this.source = source;
		this.aim_matrix = aim_matrix;
		this.ground = ground;
		this.highspeed_fire = highspeed_fire;
		
		part_texture = TextureManager.getTextureManager().allocateTexture("particles/part1", gl);		
		missile = MeshManager.getMeshManager().allocateMesh("particles/missile");
		exhaust = MeshManager.getMeshManager().allocateMesh("particles/mexhaust");
		
		db = ObjectDatabase.getDB();
		fx_manager = FXManager.getFXManager();
		
		this.wait = wait;

		// Ground mode aims along (0,-1,1) normalized, between the aim frame's z axis and its
		// negative y axis, 45 degrees from each.
		if (ground)
		{
			aim_vector.set(new Point(0, -1, 1));
			aim_vector.normalize();
		}
		else
			aim_vector.set(Vector.k);
		
		bv_visibility = new BVSphere(0, 0, 0, 7);
		
		if (!ground)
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
			// wait_t stops growing once past wait and is cleared at each launch, so every launch
			// needs a fresh wait while firing.
			if (wait_t <= wait)
					wait_t += dt;

			if (cool_t<=0 && wait_t > wait)
			{
				aim_matrix.multiply(pos, Point.o);
				bv_visibility.move(pos);
				aim_matrix.multiply(forward, aim_vector);
				launched = true;
				
				if (sound != null)
					sound.play(pos);
				
				// Cooldown keeps counting down during flight, so 500 or 1000 units must pass from
				// one launch to the next.
				if (ground || highspeed_fire)
					cool_t = 500;
				else
					cool_t = 1000;
				
				wait_t = 0;
				smoke_helper.start(0);
			}
		}
			
		if (launched)
		{
			final float speed = 0.03f;
			
			// Flight runs on scaled time: distance 30 at 0.03 per unit is 1000 time units, so a
			// missile that hits nothing explodes after that long.
			dt *= speed;
			distance += dt;
			
			if (distance > 30)
			{
				explode();
				return;
			}
			
			pos.add(forward.x()*dt, forward.y()*dt, forward.z()*dt);
			smoke_helper.update(pos, distance);
			
			boolean destruct = db.sphereDamage(source, DamageSolver.WeaponType.MISSILE, pos, 0.5f);
			
			// Reaching the ground counts as a hit even when no object was damaged.
			if (pos.y()<=0)
				destruct = true;
			
			if (destruct)
			{
				explode();
			}
			else
			{
				// The helper axis is i or j, whichever is less aligned with forward, so the cross
				// products below don't collapse toward zero.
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
				
				forward.cross(up, side);
				forward.normalize();
				
				up.cross(side, forward);
				
				// matrix becomes translate times rotate, placing the mesh at pos facing forward
				// for drawNoShadow2.
				rotate.lookAt(forward, side, up);
				
				translate.identity();
				translate.translate(pos);
				
				translate.multiply(matrix, rotate);
			}
		}
	}

	public void explode()
	{
		// Repeated calls do nothing after the first, since launched is cleared here.
		if (!launched)
			return;
		
			launched = false;
			distance = 0;
			// Clamps the effect to ground level for shots that went below it.
			if (pos.y()<0)
				pos.y(0);
			if (ground)
				fx_manager.startExplosion1(pos, true);
			else
				fx_manager.startAirExplosion(pos);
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
		
		// The exhaust is additive and skips depth writes so it glows without hiding what lies
		// behind it.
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
