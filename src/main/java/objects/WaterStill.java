/*
 * A static water patch that is read from the same stream layout as the animated water but has one
 * fixed texture and no animation. load reads the mesh name, x, z and radius, and builds a
 * visibility sphere at height 0. drawColor binds the texture and draws the mesh once, changing no
 * blend or matrix state. Every facet getter returns null except getDrawable, so no compute step is
 * offered.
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
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVSphere;

public class WaterStill extends DefaultObject implements GameObject, ObjectLoadable, Drawable {

	private Mesh mesh;
	private Texture water3;
	private float x, z;
	private BVSphere bv_visibility;
	private float radius;

	
	
	/**
	 * The stream is read as mesh file name, x, z, then radius; texture_dir is unused and the
	 * texture path is fixed.
	 */
	public void load(MermaidStream stream, GL11 gl, String mesh_path, String texture_dir) {
		String file = stream.readString();
		x = stream.readFloat();
		z = stream.readFloat();
		mesh = MeshManager.getMeshManager().allocateMesh(mesh_path + "/" + file);
		water3 = TextureManager.getTextureManager().allocateTexture("objects/grounds/water4", gl);
		
		radius = stream.readFloat();
		
		bv_visibility = new BVSphere(x, 0, z, radius);
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public void drawMask(GL11 gl) {
		mesh.draw(gl);
	}

	/**
	 * No blend or texture-matrix state is set here, so the pass uses whatever GL state is current.
	 */
	public void drawColor(GL11 gl) {
		
		water3.bind(gl);
		mesh.draw(gl);
	}

	public void drawColor2(GL11 gl) {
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
	/**
	 * init does nothing; position comes only from load.
	 */
	public void init(float x, float z) {
	}
	public boolean isStatic() {
		return true;
	}

}
