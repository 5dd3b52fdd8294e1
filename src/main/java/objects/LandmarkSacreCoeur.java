/*
 * Static landmark loaded from a stream. load reads a placement matrix and two file-name suffixes,
 * then loads the building geometry, a lightmap mesh with a gradient texture, a shadow mesh and an
 * oriented box bound, all from asset paths built from the object name. During load it also
 * registers two separate sphere obstacles with the object database, each wrapped in the nested
 * obstacle type, while the landmark's own getCrushable returns null. draw, drawLightmap and the
 * shadow methods all need load to have run first, because the meshes, matrix and position are only
 * filled there.
 */
package objects;

import com.telrafen.destroy.Radarable;

import gameengine.Capturable;
import gameengine.CollisionSolver;
import gameengine.Computable;
import gameengine.Crushable;
import gameengine.DamageSolver;
import gameengine.DefaultObject;
import gameengine.Destructible;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.ObjectDatabase;
import gameengine.ObjectLoadable;
import gameengine.Transferable;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PrimitiveList;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class LandmarkSacreCoeur extends DefaultObject implements GameObject, ObjectLoadable, Drawable {

	
	/**
	 * Static, collidable shape registered as its own object in the database. It exposes only its
	 * sphere and a crush type, returns null for every other facet, and its crush does nothing, so
	 * a collision never changes it.
	 */
	private class SacreCoeurObstacle implements GameObject, Crushable {

		private BV bv;
		
		public SacreCoeurObstacle(BV bv) {
			this.bv = bv;

		}
		
		public BV getBV() {
			return bv;
		}

		@Override
		public Capturable getCapturable() {
			return null;
		}

		@Override
		public Computable getComputable() {
			return null;
		}

		@Override
		public Crushable getCrushable() {
			return this;
		}

		public CollisionSolver.CrushableType getCrushableType () {
			return CollisionSolver.CrushableType.AIROBSTACLE;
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
		public boolean isCollidable() {
			return true;
		}

		@Override
		public Radarable getRadarable() {
			return null;
		}

		public void crush() {
			
		}
		
		@Override
		public boolean isStatic() {
			return true;
		}

		
	}

	
	private PrimitiveList building;
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	private Mesh mesh_shadow;
	private Mesh mesh_lightmap;
	private Texture lm;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private Point center = new Point(0, 1, 0);
	private Point tempV = new Point(0, 1, 0);
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.UNDESTRUCTIBLE;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	public void burn() {
		
	}

	public void destroy() {
		
	}

	public void explode() {
		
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

	public void hit() {
		
	}

	
	public void load(MermaidStream stream, GL11 gl, String folder, String name) {
		
		// The stream order is fixed: matrix first, then the shadow suffix, then the lightmap
		// suffix; reading them in another order would swap the mesh paths.
		stream.readMatrix(matrix);

		String shadow_ext = stream.readString();
		String lightmap_ext = stream.readString();
		
		matrix.multiply(center, tempV);
		// pos takes only the translation part of the matrix, so the obstacle spheres and the
		// shadow mesh follow the landmark's position but not its rotation or scale.
		matrix.extractTranslation(pos);
		
		// Each sphere is loaded from its own fixed asset, moved by the landmark position and
		// registered as a new object, so every call to load adds two more obstacles.
		BVSphere bv1 = new BVSphere("objects/landmarks/sacrecoeur_bv1");
		bv1.move(pos);
		ObjectDatabase.getDB().addObject(new SacreCoeurObstacle(bv1), false);

		BVSphere bv2 = new BVSphere("objects/landmarks/sacrecoeur_bv2");
		bv2.move(pos);
		ObjectDatabase.getDB().addObject(new SacreCoeurObstacle(bv2), false);
		
		building = new PrimitiveList();
		// The "lm_" prefix is stripped only for the building geometry and the box, while the
		// lightmap and shadow paths keep the full name; for name "lm_church" the building comes
		// from "objects/landmarks/church" and the lightmap from "maps/diffuses/lm_church" plus its
		// suffix.
		building.load("objects/landmarks/" + name.replace("lm_", ""), gl);
		
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/" + name + lightmap_ext);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/" + name + shadow_ext);
	
		// The inverse must be computed before the box is built, because BVOOBB takes both the
		// matrix and its inverse.
		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/" + name.replace("lm_", ""));
		
		Point bv_pos = bv.getPosition();
		
		// The visibility radius is the box centre's height plus the box radius, so a box centred
		// at y 3 with radius 5 gets a sphere of radius 8 around that centre.
		bv_visibility = new BVSphere(bv_pos.x(), bv_pos.y(), bv_pos.z(), bv_pos.y() + bv.getRadius());

	}

	
	public boolean isStatic() {
		return true;
	}
	
	public void draw(GL11 gl, Matrix matrix) {
				
		gl.glPushMatrix();
		
		// Uses the stored placement matrix; the matrix parameter is not read.
		this.matrix.multiply(gl);

		building.draw(gl);

		gl.glPopMatrix();
		
	}

	public void drawLightmap(GL11 gl) {
		
		gl.glPushMatrix();
		
		matrix.multiply(gl);

		// Scales the lightmap mesh up by 1% about the landmark's local origin before drawing it
		// with the gradient texture.
		gl.glScalef(1.01f, 1.01f, 1.01f);
		
		lm.bind(gl);
		
		mesh_lightmap.draw(gl);
		
		gl.glPopMatrix();

	}
	
	public void drawShadowFront(GL11 gl, Matrix light_matrix) {
        
		gl.glPushMatrix();
		
		// The shadow mesh is placed by translation alone and light_matrix is not read;
		// drawShadowBack draws the same mesh the same way.
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		
		mesh_shadow.draw(gl);
		
		gl.glPopMatrix();
	
	}

	public void drawShadowBack(GL11 gl) {
        
		gl.glPushMatrix();
		
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		
		mesh_shadow.draw(gl);
		
		gl.glPopMatrix();
		
	}

	
}
