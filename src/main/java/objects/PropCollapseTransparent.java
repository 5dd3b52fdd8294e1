/*
 * A static, destructible prop, drawn in a no-shadow pass and a transparent-shadow pass, that sinks
 * when destroyed. load reads the placement matrix, allocates a second shared texture along with a
 * mesh and its "_destroyed" variant taken from the object name, and builds the bounding box,
 * destruction helper and visibility sphere. destroy sets falling and starts a collapse effect, and
 * compute lowers falling_t while the viewer is within range. Both draw methods choose meshes from
 * falling and isDestroyed. load must run before anything else.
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

public class PropCollapseTransparent
	extends DefaultObject
	implements GameObject,
			   ObjectLoadable,
			   Drawable,
			   Computable,
			   SimpleDestructibleCrushable

{
	private BVOOBB					bv;
	private BVSphere				bv_visibility;
	/**
	 * Taken from the box centre; compute uses it for its distance cut-off.
	 */
	private Point							center;

	private DestructibleDestroyer destructible_helper;

	private Mesh support, support_destroyed;
	private Texture texture;

	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	/**
	 * Inverse placement, needed by the bounding box.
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

		texture = TextureManager.getTextureManager().allocateTexture("objects/props/props2",gl);
		// A name such as "prop_lamp" maps to objects/props/lamp and objects/props/lamp_destroyed.
		String mesh_path = "objects/props/"+name.replace("prop_","");
		support = MeshManager.getMeshManager().allocateMesh(mesh_path);
		support_destroyed = MeshManager.getMeshManager().allocateMesh(mesh_path+"_destroyed");

		matrix.extractTranslation(pos);
		matrix.invert(matrixI);

		// BV
		bv = new BVOOBB(mesh_path, matrix, matrixI);

		// destructible
		destructible_helper = new DestructibleDestroyer(gl,this, bv, pos, false, -1.f, -1.f, 0.f,bv.getRadius());

		{
			Point p = bv.getPosition();
			// The radius is the centre height plus the box radius, e.g. a centre at y 1.5 with
			// radius 2 gives 3.5.
			bv_visibility = new BVSphere(p.x(),p.y(),p.z(),p.y()+bv.getRadius());
		}

		center = bv.getPosition();
	}
	/**
	 * While sinking, the collapse mesh is drawn at rest and the intact mesh over it, lowered by
	 * falling_t along world Y because the translate precedes the object matrix; once destroyed,
	 * only the collapse mesh remains.
	 */
	public void drawNoShadow(GL11 gl)
	{
		// destroyed
		if(falling || isDestroyed())
		{
			texture.bind(gl);
			gl.glPushMatrix();
				matrix.multiply(gl);
				support_destroyed.draw(gl);
			gl.glPopMatrix();
		}

		if(isDestroyed())return;

		texture.bind(gl);
		gl.glPushMatrix();
			if(falling)gl.glTranslatef(0.f,falling_t,0.f);
			matrix.multiply(gl);
			support.draw(gl);
		gl.glPopMatrix();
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
	 * 0 while standing, decreasing to -1 as the prop sinks.
	 */
	private float falling_t=0.f;
	public void destroy(boolean fromShockwave)
	{
		// Destroyed props ignore further damage, so the collapse effect runs once.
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
		// Squared distance against 196, i.e. 14 units; outside that range the sink stalls.
		if(viewpoint.distance2(center)>14.f*14.f)
				return;

		// falling
		if(falling)
		{
			// At this rate the offset reaches -1 after a total dt of about 834.
			falling_t -= dt*0.0012f;
			if(falling_t < -1.0f)
			{
				// Clamp, then change state once the sink completes.
				falling_t = -1.0f;
				setState(true,false,true,false,false);
			}
		}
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

	public PropCollapseTransparent()
	{

	}


	/**
	 * Binds the texture itself and draws only the standing intact mesh, under the caller's matrix
	 * followed by the placement; the field is reached as this.matrix because the parameter hides
	 * it.
	 */
	public void drawTransparentShadow(GL11 gl, Matrix matrix)
	{
		if(isDestroyed())return;
		if(falling)return;
		texture.bind(gl);
		gl.glPushMatrix();
			matrix.multiply(gl);
			this.matrix.multiply(gl);
			if(falling)gl.glTranslatef(0.f,falling_t,0.f);
			support.draw(gl);
		gl.glPopMatrix();
	}
}
