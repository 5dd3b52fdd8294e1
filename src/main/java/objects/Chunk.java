/*
 * Loads one map tile and draws it as a textured mesh, with grass and sand layers blended over it.
 * load reads, in this order, the mesh name, the x and z position, the visibility radius and the
 * base texture name from the stream. It then fetches the two fixed ground textures and builds a
 * visibility sphere on the ground plane. draw renders the same mesh three times: once with the
 * base texture, then once each for grass and sand with blending on.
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
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

/**
 * 
 * The Chunk class is the core object on which maps are 
 * built - a chunk is a piece of map (like a tile after all ^^)
 * 
 */
public class Chunk extends DefaultObject implements GameObject, ObjectLoadable, Drawable {
	
	private BVSphere bv_visibility;
	
	private Point pos = new Point();
	
	private Mesh mesh;
	private Texture tx;
	private Texture grass;
	private Texture sand;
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
	 * Reads the mesh name, the chunk position (x, z), the visibility radius
	 * and the texture name from the stream. The mesh is looked up under the
	 * map directory.
	 * 
	 */
	public void load(MermaidStream stream, GL11 gl, String map_name, String object_name) {
								
		// The stream fields must be read in exactly this order. A different order in the map data
		// would shift every following value.
		String mesh_name = stream.readString();
		float chunk_x = stream.readFloat();
		float chunk_z = stream.readFloat();
		
		pos.set(chunk_x, 0.0f, chunk_z);
		
		// The mesh name is looked up under the map's own directory, while the base texture name
		// read below is passed on unchanged.
		mesh = MeshManager.getMeshManager().allocateMesh(map_name + "/" + mesh_name);
				
		radius = stream.readFloat();
		
		String texture = stream.readString();
		tx = TextureManager.getTextureManager().allocateTexture(texture, gl);
		
		grass = TextureManager.getTextureManager().allocateTexture("objects/grounds/grass", gl);
		sand = TextureManager.getTextureManager().allocateTexture("objects/grounds/sand", gl);
		
		// The sphere ignores height: it always sits at y = 0 with the radius read from the stream.
		bv_visibility = new BVSphere(pos.x(), 0.0f, pos.z(), radius);
	}
	
	public void draw(GL11 gl, Matrix m) {
		
		// The first pass draws the base texture at full white, without blending.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		tx.bind(gl);
		mesh.draw(gl);
		
		gl.glColor4f(1.0f, 1.0f, 1.0f, Screen.red);
		
		gl.glEnable(GL11.GL_BLEND);
		// With this blend mode the result is the layer colour multiplied by one minus the colour
		// already on screen. Black adds nothing, and bright texels invert and darken what is
		// beneath them.
		gl.glBlendFunc(GL11.GL_ONE_MINUS_DST_COLOR, GL11.GL_ZERO); 
			
		gl.glMatrixMode(GL11.GL_TEXTURE);
		// Doubling the texture coordinates makes the grass and sand textures repeat twice as often
		// across the chunk as the base texture does.
		gl.glScalef(2.0f, 2.0f, 2.0f);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
				
		grass.bind(gl);
		mesh.draw(gl);
		
		gl.glBlendFunc(GL11.GL_ONE_MINUS_DST_COLOR, GL11.GL_ZERO); 

		sand.bind(gl);
		mesh.draw(gl);
		
		Screen.resetColors(gl);
		gl.glDisable(GL11.GL_BLEND);
		
		// The texture matrix is reset to identity, so the scale does not carry over to whatever is
		// drawn next.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
	}

}
