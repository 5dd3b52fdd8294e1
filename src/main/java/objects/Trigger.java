/*
 * Loads a named face list from the map and reports whether the player's current unit stands over
 * it. It does this by casting a ray along Vector.mj from the unit's position with y raised to 100.
 */
package objects;

import behaviors.Player;

import gameengine.Named;
import gameengine.ObjectDatabase;
import gameengine.ObjectLoadable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.filesystem.MermaidStream;
import mermaid.types.Const;
import mermaid.types.FaceList;
import mermaid.types.Point;
import mermaid.types.Vector;

import units.Unit;

// a trigger that can be put in a map ...
public class Trigger implements ObjectLoadable, Named {

	private String name;
	private FaceList fl;
	private Point pos;
	private boolean enable = true;
	private Player player;

	public Trigger() {
		fl = new FaceList();
		pos = new Point();
		// The player is fetched only once here, so the database must already hold it when triggers
		// are created.
		player = ObjectDatabase.getDB().getPlayer();
	}

	@Override
	public void load(MermaidStream stream, GL11 gl, String map_filename,
			String object_name) {
		name = stream.readString();

		fl.load(stream);
	}

	public void init() {
		// nothing
	}

	@Override
	public String getName() {
		return name;
	}

	public void enable(boolean b) {
		enable = b;
	}

	public boolean isActive() {
		if (!enable)
			return false;

		// check active
		Unit unit = player.getUnit();
		if (unit == null)
			return false;

		pos.set(unit.getPosition());

		pos.y(100f);

		return fl.rayIntersection(pos, Vector.mj, false) < Const.INFINITY;
	}
}
