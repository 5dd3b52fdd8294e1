/*
 * A static, destructible prop that, when destroyed, lowers its intact mesh over its collapse mesh
 * and then leaves only the collapse mesh. load reads the placement matrix, allocates a shared
 * texture plus a mesh and its "_destroyed" variant named after the object, and builds the oriented
 * box that the destruction helper and the visibility sphere derive from. destroy starts the sink
 * and a collapse effect, and compute lowers falling_t each frame while the viewer is near. draw
 * and drawShadowFront read falling and isDestroyed to choose what to render. load must run before
 * any other call, since the meshes, bounds and helper are all created there.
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
import gameengine.DestructibleDestroyer;
import gameengine.Drawable;
import gameengine.GameObject;
import gameengine.ObjectLoadable;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class PropCollapse
	extends DefaultObject
	implements GameObject,
			   ObjectLoadable,
			   Drawable,
			   Computable,
			   SimpleDestructibleCrushable

{
	/**
	 * Oriented box built from the mesh and the placement; its centre and radius feed the
	 * visibility sphere, the destruction helper and center.
	 */
	private BVOOBB					bv;
	private BVSphere				bv_visibility;
	/**
	 * Taken from bv.getPosition() at load; compute measures the viewer's distance from it.
	 */
	private Point							center;

	/**
	 * Returned as both the Destructible and the Crushable below, so damage and crushing go through
	 * one helper.
	 */
	private DestructibleDestroyer destructible_helper;

	private Mesh support, support_destroyed;
	private Texture texture;

	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	/**
	 * Inverse of the placement, filled in load for the bounding box.
	 */
	private Matrix matrixI = new Matrix();


	/* SimpleDestructibleCrushable :: destructible */
	public Destructible getDestructible()
	{
		return destructible_helper;
	}

	/* SimpleDestructibleCrushable :: crushable */
	public Crushable getCrushable()
	{
		return destructible_helper;
	}

	/* SimpleDestructibleCrushable :: destructible_type */
	public DamageSolver.DestructibleType getDestructibleType()
	{
		return DamageSolver.DestructibleType.PROP;
	}

	/* SimpleDestructibleCrushable :: crushable_type */
	public CollisionSolver.CrushableType getCrushableType()
	{
		return CollisionSolver.CrushableType.PROP;
	}

	/* ObjectLoadable :: load */
	public void load(MermaidStream stream, GL11 gl, String path, String name)
	{
		stream.readMatrix(matrix);

		texture = TextureManager.getTextureManager().allocateTexture("objects/props/props1",gl);
		// The "prop_" prefix is dropped to form the mesh path, e.g. "prop_bench" loads
		// objects/props/bench and objects/props/bench_destroyed.
		String mesh_path = "objects/props/"+name.replace("prop_","");
		support = MeshManager.getMeshManager().allocateMesh(mesh_path);
		support_destroyed = MeshManager.getMeshManager().allocateMesh(mesh_path+"_destroyed");

		matrix.extractTranslation(pos);
		matrix.invert(matrixI);

		// BV
		bv = new BVOOBB(mesh_path, matrix, matrixI);
		{
			Point p = bv.getPosition();
			// The sphere radius is the box centre's height plus the box radius, e.g. a centre at y
			// 2 with radius 3 gives 5.
			bv_visibility = new BVSphere(p.x(),p.y(),p.z(),p.y()+bv.getRadius());
		}

		// destructible
		destructible_helper = new DestructibleDestroyer(gl,this, bv, bv.getPosition(), false, -1.f, -1.f, 0.f,bv.getRadius());
		center = bv.getPosition();
	}

	/* GameObject :: getVisibilityBV */
	public BV getVisibilityBV()
	{
		return bv_visibility;
	}

	/* GameObject :: getDrawable */
	public Drawable getDrawable()
	{
		return this;
	}

	/* GameObject :: getComputable */
	public Computable getComputable()
	{
		return this;
	}

	/* GameObject :: isStatic */
	public boolean isStatic()
	{
		return true;
	}

	/* Destructible :: destroy */
	private boolean falling=false;
	/**
	 * Vertical offset of the intact mesh during the sink, running from 0 down to -1.
	 */
	private float falling_t=0.f;
	public void destroy(boolean fromShockwave)
	{
		// Once destroyed, further hits do nothing, so the effect is not restarted.
		if(isDestroyed())return;
		falling = true;
		FXManager.getFXManager().startCollapse(matrix);
		setState(true,true,false,false,false);
	}

	/* explode vaporize burn hit */
	public void explode() {}
	public void vaporize() {}
	public void burn() {}
	public void hit() {}

	/* Computable::compute */
	public void compute(float dt, Point viewpoint)
	{
		// Beyond 14 units (compared squared, against 196) nothing updates, so a sink in progress
		// pauses until the viewer comes closer.
		if(viewpoint.distance2(center)>14.f*14.f)
				return;

		// falling
		if(falling)
		{
			// At 0.0012 per unit of dt, a total dt of about 834 brings the offset to -1.
			falling_t -= dt*0.0012f;
			if(falling_t < -1.0f)
			{
				// Clamped so the last drawn offset is exactly one unit down, then the state
				// changes once.
				falling_t = -1.0f;
				setState(true,false,true,false,false);
			}
		}
	}

	/* Drawable ::draw */
	public void draw(GL11 gl, Matrix viewpoint)
	{
		// destroyed
		if(falling || isDestroyed())
		{
			// While sinking, both meshes are drawn: the collapse mesh stays in place and the
			// intact one moves down through it.
			texture.bind(gl);
			gl.glPushMatrix();
				matrix.multiply(gl);
				support_destroyed.draw(gl);
			gl.glPopMatrix();
		}

		if(isDestroyed())return;

		texture.bind(gl);
		gl.glPushMatrix();
			// The translate comes before the object matrix, so the drop is along world Y whatever
			// the prop's rotation.
			if(falling)gl.glTranslatef(0.f,falling_t,0.f);
			matrix.multiply(gl);
			support.draw(gl);
		gl.glPopMatrix();
	}

	public Capturable getCapturable()
	{
		return null;
	}

	public Transferable getTransferable()
	{
		return null;
	}

	public Radarable getRadarable()
	{
		return null;
	}
	/**
	 * Only the standing prop casts a shadow; the caller's matrix is applied first, and the field
	 * is reached as this.matrix because the parameter hides it.
	 */
	public void drawShadowFront(GL11 gl,Matrix matrix)
	{
		if(isDestroyed())return;
		if(falling)return;
		gl.glPushMatrix();
			matrix.multiply(gl);
			this.matrix.multiply(gl);
			if(falling)gl.glTranslatef(0.f,falling_t,0.f);
			support.draw(gl);
		gl.glPopMatrix();
	}

	public void drawShadowBack(GL11 gl)
	{
	}

	public PropCollapse()
	{

	}
}
