/*
 * Sprays water as a pool of 15 particles: setFire records the nozzle position and launch velocity
 * from the shared matrix, and compute emits at most one idle particle per interval from that
 * state, so setFire is expected to be called before compute each frame. Every call also advances
 * all particles and applies water damage around the young ones.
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

public class WeaponWaterjet extends DefaultObject implements Weapon, Drawable
{
	private Matrix matrix = new Matrix();
	private boolean firing = false;
	private float time = 10000;
	private Point pos = new Point();
	private Vector speed = new Vector();
	/**
	 * Fixed pool; when all 15 are in flight, emission waits for one to stop.
	 */
	private ParticleHelper[] part = new ParticleHelper[15];
	private Texture part1;
	private BVSphere bv_visibility;
	private ObjectDatabase db;
	private Destructible source;

	public WeaponWaterjet(GL11 gl, Destructible source, Matrix matrix)
	{
		this.matrix = matrix;

		AnimationParticle ap = new AnimationParticle();
		ap.load("particles/waterjet");
		ap.setBlend(true);

		for (int i = 0; i < part.length; i++)
			part[i] = new ParticleHelper(ap, new Vector(0, 0, 0));

		part1 = TextureManager.getTextureManager().allocateTexture(
				"particles/part1", gl);
		
		bv_visibility = new BVSphere(0, 0, 0, 7);
		db = ObjectDatabase.getDB();
		this.source = source;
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
	
	/*
	 * Sets the origin and speed of the next particles fired
	 */
	public void setFire(Vector pspeed)
	{
		matrix.multiply(pos, Point.o);
		matrix.multiply(speed, Vector.k);
		// The nozzle z axis scaled by 1/300, plus pspeed, gives the launch velocity.
		speed.multiply(1 / 300.0f);
		speed.add(pspeed);
		
		bv_visibility.move(pos);
	}

	@Override
	public void compute(float dt, Point camera_pos)
	{
		// Particles advance even when not firing, so drops in flight finish their arc and keep
		// doing damage.
		for (int i = 0; i < part.length; i++)
		{
			ParticleHelper p = part[i];
			p.compute(dt);
			if (!p.isStopped())
			{
				Point pp = p.getPosition();

				// Damages only while life is below 0.8 and the particle isn't halted.
				if (p.getParticleLife() + 0.2f < 1.0f && !p.isHalted())
					db.sphereDamage(source, DamageSolver.WeaponType.WATER, pp, 0.5f);
			}
		}

		if (!firing)
		{
			// The high value makes the first emission happen on the next firing call.
			time = 10000;
			return;
		}

		time += dt;
		if (time > 80)
		{
			for (int i = 0; i < part.length; i++)
			{
				ParticleHelper p = part[i];
				if (p.isStopped())
				{
					p.start(pos, speed);
					break;
				}
			}

			// Randomized restart: with random() in 0..1, the next emission comes 50 to 80 time
			// units later.
			time = PseudoRandom.random() * 30;
		}
	}

	@Override
	public void drawNoShadow2(GL11 gl)
	{
		part1.bind(gl);
		gl.glPushMatrix();

		Camera cam = ObjectDatabase.getDB().getPlayer().getCamera();
		for (ParticleHelper p : part)
		{
			p.draw(gl, cam);
		}

		// Alpha test is set up after the particles are drawn, so it applies to whatever is drawn
		// next.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.05f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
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
