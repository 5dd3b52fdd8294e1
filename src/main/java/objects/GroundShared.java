/*
 * Places a ground primitive list with a full transform. Its data comes from a common directory and
 * does not depend on the map. load reads the placement matrix and a visibility radius, then loads
 * the list by object name. draw pushes the matrix around the list, so the same list data can
 * appear at different places.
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
 * ground without particular texture in shared memory, so, the list
 * can be used in several places
 * 
 */
public class GroundShared extends DefaultObject implements GameObject, ObjectLoadable, Drawable {
	
	private BVSphere bv_visibility;
	private PrimitiveList list;
	private float radius;
	
	private Point pos = new Point();
	private Matrix matrix = new Matrix();

		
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
	
	public void load(MermaidStream stream, GL11 gl, String map_name, String object_name) {
		
		// The stream must hold the matrix first and then the radius.
		stream.readMatrix(matrix);
		radius = stream.readFloat();
		
		list = new PrimitiveList();
		// The path uses object_name only, not map_name, so every map that names the same ground
		// loads the same file.
		list.load("objects/grounds/" + object_name, gl);
		
		matrix.extractTranslation(pos);
		// The height from the matrix is dropped, so the visibility sphere stays on the ground
		// plane and its radius equals the value read.
		pos.y(0);
		
		bv_visibility = new BVSphere(pos.x(), 0.0f, pos.z(), pos.y() + radius);
		
	}
	
	public void draw(GL11 gl, Matrix m) {	
		gl.glPushMatrix();
		matrix.multiply(gl);
		list.draw(gl);
		gl.glPopMatrix();
	}
	
}
