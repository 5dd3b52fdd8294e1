/*
 * Places a building that cannot be damaged or interacted with and draws it each frame. load reads
 * the placement matrix from the stream, loads the mesh and bounding box named by object_name, and
 * gives the building one of three facade textures through a static counter shared by every
 * instance. It then builds a visibility sphere from the box. draw and drawShadowFront both push
 * the placement matrix, bind the facade and draw the mesh, so load must run before either is
 * called.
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

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class BuildingUndestructible extends DefaultObject implements GameObject, ObjectLoadable, Drawable {
	
	/**
	 * Shared by every instance, so the facade a building gets depends only on how many buildings
	 * were loaded before it.
	 */
	private static int facade_id = 0;
	
	private Mesh building;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private Texture texture;
	
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	private Point center = new Point(0.0f, 1.0f, 0.0f);
	private Point tempV = new Point(0.0f, 1.0f, 0.0f);
		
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
		stream.readMatrix(matrix);
				
		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);
		
		building = MeshManager.getMeshManager().allocateMesh("objects/buildings/" + object_name);
		
		// facades are handed out in rotation across loaded buildings
		if(BuildingUndestructible.facade_id == 0) {
			texture = TextureManager.getTextureManager().allocateTexture("objects/buildings/facade1", gl);
		} else if(BuildingUndestructible.facade_id == 1) {
			texture = TextureManager.getTextureManager().allocateTexture("objects/buildings/facade2", gl);
		} else {
			texture = TextureManager.getTextureManager().allocateTexture("objects/buildings/facade3", gl);
		}
		
		// Cycles 0, 1, 2, 0: with four buildings loaded in order, the fourth gets facade1 again.
		BuildingUndestructible.facade_id ++;
		if(BuildingUndestructible.facade_id > 2) {
			BuildingUndestructible.facade_id = 0;
		}	
			
		// The inverse has to exist before the BVOOBB is built, since the box takes both the matrix
		// and its inverse.
		matrix.invert(matrix_inv);
		
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/buildings/" + object_name);
		// The sphere is centred on the building origin and its radius adds the origin height to
		// the box radius; an origin at y = 2 with a box radius of 5 gives a radius of 7.
		bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y() + bv.getRadius());
				
	}
	
	public void draw(GL11 gl, Matrix m) {
		// Halves the drawing colour for the lit pass, and resetColors restores it before the
		// matrix is popped.
		Screen.scaleColors(gl, 0.5f);
		gl.glPushMatrix();
		matrix.multiply(gl);
		texture.bind(gl);
		building.draw(gl);
		Screen.resetColors(gl);
		gl.glPopMatrix();
	}

	public void drawShadowFront(GL11 gl, Matrix screen) {
		gl.glPushMatrix();
		// The screen matrix is applied before the placement matrix, so the building's own
		// transform works inside the screen's space.
		screen.multiply(gl);
		matrix.multiply(gl);
		texture.bind(gl);
		building.draw(gl);
		Screen.resetColors(gl);
		gl.glPopMatrix();

	}

	public void drawShadowBack(GL11 gl) {
		
	}
	
}
