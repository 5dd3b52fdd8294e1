/*
 * Loads a ground piece from the map directory and draws it as a primitive list with no texture of
 * its own. load reads the mesh name, the x and z position and the radius, and builds a visibility
 * sphere from them. draw only replays the list, so the list must already be in world coordinates.
 */
package objects;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.ObjectLoadable;
import gameengine.Transferable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.PrimitiveList;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

/**
 * 
 * The basic implementation of a ground, so a static PrimitiveList
 * ground without particular texture
 * 
 */
public class Ground extends DefaultObject implements GameObject, ObjectLoadable, Drawable {
	
	private BVSphere bv_visibility;
	private PrimitiveList list;
	private Point pos = new Point();
	private float radius;
		
	public Capturable getCapturable() {
		return null;
	}
	
	public Computable getComputable() {
		return null;
	}
	
	public Crushable getCrushable() {
		return null;
	}
	
	public Destructible getDestructible() {
		return null;
	}
	
	public Drawable getDrawable() {
		return this;
	}
	
	public Radarable getRadarable() {
		return null;
	}
	
	public Transferable getTransferable() {
		return null;
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public boolean isStatic() {
		return true;
	}
	
	/**
	 * 
	 * Load the primitive list, load the BV that will be used to test this
	 * object visibility
	 * 
	 */
	public void load(MermaidStream stream, GL11 gl, String map_name, String object_name) {
					
		String mesh_name = stream.readString();
		float chunk_x = stream.readFloat();
		float chunk_z = stream.readFloat();
		
		// Height is forced to zero, so the ground is only placed on the x–z plane.
		pos.set(chunk_x, 0.0f, chunk_z);
				
		list = new PrimitiveList();
		// The list is loaded before the radius is read, but this does not change the stream order:
		// name, x, z, then radius.
		list.load(map_name + "/" + mesh_name, gl);
		
		radius = stream.readFloat();
		
		// pos.y() is always 0 here, so the radius is exactly the value read from the stream.
		bv_visibility = new BVSphere(pos.x(), 0.0f, pos.z(), pos.y() + radius);
		
	}
	
	public void draw(GL11 gl, Matrix m) {
		list.draw(gl);
	}
	
}
