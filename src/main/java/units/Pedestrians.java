/*
 * Spawns four pedestrian units that walk along parallel lanes inside a rectangle read from the
 * stream, and can switch all of them to panic once. A group with autopanic off has a name, and
 * code outside this class panics it through panic(). An autopanic group instead checks each frame
 * whether the player is near either of two opposite corners of the rectangle. load registers each
 * behavior, each pedestrian and the group itself with the ObjectDatabase.
 */
package units;

import behaviors.BehaviorPedestrian;
import behaviors.Player;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.Named;
import gameengine.ObjectDatabase;
import gameengine.ObjectLoadable;
import gameengine.Transferable;

import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;
import mermaid.types.Point;

public class Pedestrians extends DefaultObject implements GameObject, ObjectLoadable, Computable, Named
{
	private Point center;
	private BehaviorPedestrian[] behaviors;
	private ObjectDatabase db;
	private float p_sx,p_sz;
	private float p_x,p_z;
	private Point panic_pos1,panic_pos2;
	private float panic_size;
	private Player player;
	private Point pos;
	private SoundSimple sound_panic;
	private UnitPedestrian[] pedestrians;
	private float sx,sz;
	private float x,z;
	
	private int nb;
	private boolean panic;
	private boolean vertical;
	private boolean autopanic;

	private String name;
	
	public Pedestrians()
	{
		// The group size is fixed at 4, and both arrays are sized from it.
		nb = 4;
		behaviors = new BehaviorPedestrian[nb];
		pedestrians = new UnitPedestrian[nb];
		panic = false;
		vertical = false;
		autopanic = false;
		name = null;
	}
	
	public String getName()
	{
		return name;
	}
	
	@Override
	public void load(MermaidStream ms, GL11 gl, String folder, String name)
	{
		db = ObjectDatabase.getDB();
		player = db.getPlayer();
		// Each flag is stored as a short; only 1 means true.
		if (ms.readShort() == 1)
			vertical = true;
		else
			vertical = false;
		if (ms.readShort() == 1)
			autopanic = true;
		else
			autopanic = false;
		// Only groups without autopanic have a name in the stream; autopanic groups keep name as
		// null.
		if (! autopanic)
			this.name = ms.readString();
		x = ms.readFloat();
		z = ms.readFloat();
		sx = ms.readFloat();
		sz = ms.readFloat();
		// The p_ values are passed unchanged to every BehaviorPedestrian.
		p_x = ms.readFloat();
		p_z = ms.readFloat();
		p_sx = ms.readFloat();
		p_sz = ms.readFloat();
		
		pos = new Point(x + sx / 2, 0.0f, z + sz / 2);
		panic_pos1 = new Point(x, 0.0f, z);
		panic_pos2 = new Point(x + sx, 0.0f, z + sz);
		// The threshold is (0.75 times the longer side) squared; with sx=8 and sz=4 it is 9*64/16
		// = 36, which compute compares against distance2 values.
		if (sx > sz)
		{
			panic_size = 9 * sx * sx / 16;
		}
		else
		{
			panic_size = 9 * sz * sz / 16;
		}
		
		for (int i = 0; i < nb; ++i)
		{
			pedestrians[i] = new UnitPedestrian(gl);
			boolean dir;
			// Even-indexed pedestrians start in one direction and odd-indexed ones in the other.
			if (i%2 == 0)
				dir = true;
			else
				dir = false;
			if (vertical)
			{
				// Lanes sit at fixed x values spaced sx/nb apart and span z to z+sz; with x=0 and
				// sx=8 they lie at 0, 2, 4 and 6, and each pedestrian starts at a random point on
				// its lane.
				float px = x + i * sx / nb;
				Point init = new Point(px, 0.0f, z + sz * (float) Math.random());
				behaviors[i] = new BehaviorPedestrian(pedestrians[i], new Point(px, 0.0f, z), new Point(px, 0.0f, z + sz), dir, init, player, p_x, p_sx, p_z, p_sz);
			}
			else
			{
				float pz = z + i * sz / nb;
				Point init = new Point(x + sx * (float) Math.random(), 0.0f, pz);
				behaviors[i] = new BehaviorPedestrian(pedestrians[i], new Point(x, 0.0f, pz), new Point(x + sx, 0.0f, pz), dir, init, player, p_x, p_sx, p_z, p_sz);
			}
			db.addBehavior(behaviors[i]);
			db.addObject(pedestrians[i], false);
		}

		// The group registers itself so that compute runs every frame.
		db.addObject(this, false);
		
		sound_panic = SoundManager.getSoundManager().allocateSoundSimple("audio/crowd");
		
		center = new Point(x + sx / 2, 0.0f, z+sz / 2);
	}

	@Override
	public void compute(float time, Point eye)
	{
		if (time < 0.0f) return;

		if (autopanic)
		{
			// test if far
			if (eye.distance2(center) > 196.0f) return;
			// Only the two opposite corners of the rectangle are tested, not its whole area.
			float d1 = player.distance2(panic_pos1);
			float d2 = player.distance2(panic_pos2);
			if (d1 < panic_size || d2 < panic_size)
			{
				panic();
			}
		}
	}
	
	public void panic()
	{
		// Only the first call switches the behaviors and plays the crowd sound; later calls change
		// nothing.
		if (! panic)
		{
			for (int i = 0; i < nb; ++i)
			{
				behaviors[i].setPanic(true);
			}
			sound_panic.play(pos);
		}
		panic = true;
	}

	@Override
	public Computable getComputable(){return this;}

	@Override
	public Capturable getCapturable() {
		return null;
	}
	@Override
	public Crushable getCrushable() {
		return null;
	}
	@Override
	public Destructible getDestructible() {
		return null;
	}
	@Override
	public Drawable getDrawable() {
		return null;
	}
	@Override
	public Radarable getRadarable() {
		return null;
	}
	
	public Transferable getTransferable(){return null;}
	
}
