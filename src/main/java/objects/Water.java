/*
 * Loads a water patch from a stream and draws it as a textured mesh. The patch can be drawn as up
 * to five blended passes whose textures scroll over time. load reads the mesh name, centre x and
 * z, and radius, allocates three fixed textures, and builds a visibility sphere at height 0.
 * compute advances three texture offsets and rebuilds the matching texture matrices, but only
 * while Config.extra_fx is set. drawColor reads those matrices, so compute has to run before
 * drawColor for the scrolling to show. Every optional facet getter returns null except the
 * drawable and computable ones.
 */
package objects;

import com.telrafen.destroy.Config;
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
import mermaid.types.Matrix;
import mermaid.types.Point;

public class Water extends DefaultObject implements GameObject, ObjectLoadable, Drawable, Computable {

	private Mesh mesh;
	private Texture water1;
	private Texture water2;
	private Texture water3;
	private float x, z;
	private BVSphere bv_visibility;
	private float radius;

	/**
	 * Offsets for the three scrolling layers; compute wraps each with % 1, so non-negative elapsed
	 * values keep them in [0, 1).
	 */
	private float tx1 = 0.1f;
	private Matrix texture_matrix1 = new Matrix();
	private float tx2 = 0.35f;
	private Matrix texture_matrix2 = new Matrix();
	private float tx3 = 0.75f;
	private Matrix texture_matrix3 = new Matrix();
	
	
	/**
	 * The stream is read in this order: mesh file name, x, z, radius; the radius comes after the
	 * texture allocations, so reordering the reads would misparse the record. texture_dir is not
	 * used, and the texture paths are fixed.
	 */
	public void load(MermaidStream stream, GL11 gl, String mesh_path, String texture_dir) {
		String file = stream.readString();
		x = stream.readFloat();
		z = stream.readFloat();
		mesh = MeshManager.getMeshManager().allocateMesh(mesh_path + "/" + file);
		water1 = TextureManager.getTextureManager().allocateTexture("objects/grounds/water1", gl);
		water2 = TextureManager.getTextureManager().allocateTexture("objects/grounds/water2", gl);
		water3 = TextureManager.getTextureManager().allocateTexture("objects/grounds/water3", gl);
		radius = stream.readFloat();
		
		bv_visibility = new BVSphere(x, 0, z, radius);
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	/**
	 * Each matrix is built from the offset before it advances, so a frame draws the previous
	 * offset; tx1 cycles every 6000 elapsed units, for example elapsed 60 adds 0.01.
	 */
	public void compute(float elapsed, Point light) {
		if (Config.extra_fx) {
			this.texture_matrix1.identity();
			this.texture_matrix1.translate(tx1, 0.0f, 0.0f);
			tx1 += elapsed / 6000.0f;
			tx1 = tx1 % 1;

			this.texture_matrix2.identity();
			// The second layer moves diagonally, with negated u and v, and completes a cycle every
			// 10000 units.
			this.texture_matrix2.translate(-tx2, -tx2, 0.0f);
			tx2 += elapsed / 10000.0f;
			tx2 = tx2 % 1;

			this.texture_matrix3.identity();
			// The third layer moves u and v in opposite directions with v shifted by 0.5, and
			// completes a cycle every 14000 units.
			this.texture_matrix3.translate(-tx3, 0.5f + tx3, 0.0f);
			tx3 += elapsed / 14000.0f;
			tx3 = tx3 % 1;
		}
	}
	
	public void drawMask(GL11 gl) {
		mesh.draw(gl);
	}

	public void drawColor(GL11 gl) {
		gl.glEnable(GL11.GL_BLEND);

		if (Config.extra_fx) {
			// With GL_DST_COLOR, GL_SRC_COLOR the blend gives src*dst + dst*src, so each pass
			// modulates the framebuffer at double strength.
			gl.glBlendFunc(GL11.GL_DST_COLOR, GL11.GL_SRC_COLOR);
			gl.glMatrixMode(GL11.GL_TEXTURE);
			this.texture_matrix1.load(gl);
			gl.glMatrixMode(GL11.GL_MODELVIEW);
			this.water1.bind(gl);
			mesh.draw(gl);

			gl.glBlendFunc(GL11.GL_DST_COLOR, GL11.GL_SRC_COLOR);
			gl.glMatrixMode(GL11.GL_TEXTURE);
			this.texture_matrix2.load(gl);
			gl.glMatrixMode(GL11.GL_MODELVIEW);
			this.water2.bind(gl);
			mesh.draw(gl);

			// This pass sets no blend function of its own, so it keeps the one set just above.
			gl.glMatrixMode(GL11.GL_TEXTURE);
			this.texture_matrix3.load(gl);
			gl.glMatrixMode(GL11.GL_MODELVIEW);
			this.water2.bind(gl);
			mesh.draw(gl);
		}

		// This pass runs whether or not extra_fx is set: GL_ONE, GL_SRC_COLOR adds the texture
		// plus framebuffer times texture, and it reuses the first layer's matrix.
		gl.glBlendFunc(GL11.GL_ONE, GL11.GL_SRC_COLOR);
		gl.glMatrixMode(GL11.GL_TEXTURE);
		this.texture_matrix1.load(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		this.water3.bind(gl);
		mesh.draw(gl);

		// The texture matrix is reset to identity and blending is turned off, so later draws are
		// neither scrolled nor blended.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		gl.glDisable(GL11.GL_BLEND);
	}

	public void drawColor2(GL11 gl) {
	}
	public Transferable getTransferable() {
		return null;
	}

	public Destructible getDestructible() {
		return null;
	}

	public Capturable getCapturable() {
		return null;
	}

	public Crushable getCrushable() {
		return null;
	}

	public Radarable getRadarable() {
		return null;
	}

	public boolean isStatic() {
		return true;
	}

	/**
	 * Only this getter and getDrawable return the object; callers must null-check the other facet
	 * getters.
	 */
	public Computable getComputable() {
		return this;
	}
	public Drawable getDrawable() {
		return this;
	}

}
