/*
 * Loads a named trigger zone from the stream and, each frame, checks whether the player's unit
 * stands over it. On the first hit it calls trigger() once on each registered MapTriggerable and
 * then stays latched. load must run first to set the zone and its center, and init must run before
 * compute because compute reads the player that init fetches from the ObjectDatabase. Listeners
 * register through add(), which MapUnit and MapUnitCurve call from their own init().
 */
package units;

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
import gameengine.ObjectInitable;
import gameengine.ObjectLoadable;
import gameengine.Transferable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;
import mermaid.types.Const;
import mermaid.types.FaceList;
import mermaid.types.MermaidList;
import mermaid.types.Point;
import mermaid.types.Vector;

public class MapTrigger extends DefaultObject implements ObjectLoadable, Named, GameObject, Computable, ObjectInitable
{
	private Point center;
	private String name;
	private Player player;
	private FaceList zone;
	private MermaidList<MapTriggerable>triggerables;
	private boolean triggered;
	private Point pos;
	
	public MapTrigger()
	{
		triggerables = new MermaidList<MapTriggerable>();
		triggered = false;
		pos = new Point();
	}
	
	@Override
	public void load(MermaidStream ms, GL11 gl, String folder, String name)
	{
		this.name = ms.readString();
		zone = new FaceList();
		zone.load(ms);
		// The center of the zone's bounding sphere is the reference point for the distance test in
		// compute.
		center = zone.getBVSphere().getCenter();
	}

	public String getName()
	{
		return name;
	}
	
	@Override
	public void init()
	{
		player = ObjectDatabase.getDB().getPlayer();
	}
	
	public void add(MapTriggerable triggerable)
	{
		triggerables.add(triggerable);
	}

	@Override
	public void compute(float time, Point eye)
	{
		// test if far
		if (eye.distance2(center) > 196.0f) return;
		
		// if already on, ignore
		if (triggered) return;
		
		// trigger?
		Unit pa = player.getUnit();
		if (pa == null) return;
		// The player position is copied into the reused pos, so no Point is allocated per frame.
		pos.set(pa.getPosition());
		// Lifting y to 100 casts the downward ray from above the zone; a player at (5,0,3) is
		// tested with a ray from (5,100,3) along negative Y, and any result below Const.INFINITY
		// counts as inside.
		pos.y(100.0f);
		if (zone.rayIntersection(pos, Vector.negUnitY, false) < Const.INFINITY)
		{
			// The latch is set before the listeners fire, and compute never clears it, so each
			// listener fires at most once.
			triggered = true;
			// MermaidList iterates through its own cursor: init() rewinds it, then hasNext/next
			// walk the entries.
			for (triggerables.init(); triggerables.hasNext();)
			{
				MapTriggerable mu = triggerables.next();
				mu.trigger();
			}
		}
	}
	
	/**
	 * The computable facet is the only one this object exposes; all the other facet getters return
	 * null.
	 */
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
