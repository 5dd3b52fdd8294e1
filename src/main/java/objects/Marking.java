/*
 * Ground marking loaded from a stream and drawn with alpha blending. load reads a mesh name, an x
 * and z position and a visibility radius, loads the mesh from the given folder, and builds a
 * ground-level sphere for visibility. draw renders the geometry without any transform of its own,
 * so the mesh's own coordinates decide where it appears.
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

public class Marking extends DefaultObject implements GameObject, ObjectLoadable, Drawable {

	private PrimitiveList list;
	private Point pos = new Point();
	private float radius;
	private BVSphere bv_visibility;


	public void load(MermaidStream stream, GL11 gl, String folder, String name) {
		String mesh_name = stream.readString();
		float x = stream.readFloat();
		float z = stream.readFloat();
		// Height is forced to 0, so the position always lies on the ground plane.
		pos.set(x, 0, z);
		
		list = new PrimitiveList();
		list.load(folder + "/" + mesh_name, gl);
		
		// The radius is read after the mesh name and position, matching the fixed stream order
		// name, x, z, radius.
		radius = stream.readFloat();
		
		// The sphere sits at height 0 around (x, 0, z); a radius of 4 covers 4 units in every
		// direction from there.
		bv_visibility = new BVSphere(pos.x(), 0, pos.z(), radius);
	}

	
	public boolean isStatic() {
		return true;
	}
	
	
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
	
	public void draw(GL11 gl, Matrix matrix) {
		// Alpha test drops fragments with alpha below 0.001, and blending mixes by source alpha;
		// both switches are turned off after drawing, while the alpha and blend functions stay
		// set.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.001f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl.glPushMatrix();
		list.draw(gl);
		gl.glPopMatrix();

		gl.glDisable(GL11.GL_ALPHA_TEST);
		gl.glDisable(GL11.GL_BLEND);
	}
	
	
	
}
