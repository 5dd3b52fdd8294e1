/*
 * A static fence prop that swaps from its intact mesh to its destroyed mesh in one step, with no
 * animation. load reads the placement matrix, allocates a shared texture and the two meshes named
 * after the object, and builds the bounding box, destruction helper and visibility sphere.
 * getComputable returns null and the class has no compute, so destroy does all the work: it starts
 * an explosion effect and sets the object state. Both draw methods then choose between the intact
 * and destroyed meshes based on isDestroyed.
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

public class PropFence
	extends DefaultObject
	implements 	GameObject,
				ObjectLoadable,
				SimpleDestructibleCrushable,
				Drawable
{
	private BVOOBB					bv;
	private BVSphere				bv_visibility;
	/**
	 * Answers both getDestructible and getCrushable.
	 */
	private DestructibleDestroyer destructible_helper;

	private Mesh fence;
	private Mesh fence_destroyed;
	private Texture texture;

	/**
	 * Filled from the matrix translation and given to the destruction helper as its position.
	 */
	private Point pos = new Point();
	private Matrix matrix = new Matrix();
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

		texture = TextureManager.getTextureManager().allocateTexture("objects/props/props2",gl);
		// For example, "prop_fence1" loads objects/props/fence1 and
		// objects/props/fence1_destroyed.
		String mesh_path = "objects/props/"+name.replace("prop_","");
		fence = MeshManager.getMeshManager().allocateMesh(mesh_path);
		fence_destroyed = MeshManager.getMeshManager().allocateMesh(mesh_path+"_destroyed");

		matrix.extractTranslation(pos);
		matrix.invert(matrixI);

		// BV
		bv = new BVOOBB(mesh_path, matrix, matrixI);

		// destructible
		destructible_helper = new DestructibleDestroyer(gl,this, bv, pos, false, -1.f, -1.f, 0.f,bv.getRadius());

		{
			Point p = bv.getPosition();
			// The sphere radius is the box centre's y plus the box radius.
			bv_visibility = new BVSphere(p.x(),p.y(),p.z(),p.y()+bv.getRadius());
		}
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
		// No per-frame update, because the fence has no timed state.
		return null;
	}

	/* GameObject :: isStatic */
	public boolean isStatic()
	{
		return true;
	}

	/* Destructible :: destroy */
	public void destroy(boolean fromShockwave)
	{
		// Fences already broken ignore further hits, so the effect plays once.
		if(isDestroyed())return;
		FXManager.getFXManager().startShopExplode(matrix);
		// There is no falling phase here; the state changes at once, unlike the collapsing props.
		setState(true, false, true, false, false);
	}

	/* explode vaporize burn hit */
	public void explode() {}
	public void vaporize() {}
	public void burn() {}
	public void hit() {}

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

	public PropFence()
	{

	}
	public void drawNoShadow(GL11 gl)
	{
		// The same transform and texture serve both meshes; only the mesh changes with
		// isDestroyed.
		texture.bind(gl);
		gl.glPushMatrix();
			matrix.multiply(gl);
			if(isDestroyed())
					fence_destroyed.draw(gl);
			else
					fence.draw(gl);
		gl.glPopMatrix();
	}
	/**
	 * Unlike the collapsing props, this still draws once destroyed, using the broken mesh; the
	 * caller's matrix is applied before the placement, which is reached as this.matrix because the
	 * parameter hides the field.
	 */
	public void drawTransparentShadow(GL11 gl, Matrix matrix)
	{
		texture.bind(gl);
		gl.glPushMatrix();
			matrix.multiply(gl);
			this.matrix.multiply(gl);
			if(isDestroyed())
					fence_destroyed.draw(gl);
			else
					fence.draw(gl);
		gl.glPopMatrix();
	}
}
