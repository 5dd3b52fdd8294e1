/*
 * A static fountain prop with animated water that, when destroyed, sinks its basin and water over
 * a rubble mesh. load reads the placement, allocates intact, destroyed and water textures and
 * meshes named after the object, builds the bounds and destruction helper, and places water_matrix
 * above the base. destroy counts the building score and starts the sink. compute then lowers
 * falling_t and moves water_matrix with it, or animates water_helper while the fountain stands.
 * draw renders the basin and the helper's water, drawColor renders the water surface mesh, and
 * drawShadowFront casts the shadow of basin and water.
 */
package objects;

import com.telrafen.destroy.Config;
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
import lorvimex.WaterHelper;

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

public class PropFountain
	extends DefaultObject
	implements GameObject,
			   ObjectLoadable,
			   Drawable,
			   Computable,
			   SimpleDestructibleCrushable
{
	private BVOOBB					bv;
	private BVSphere				bv_visibility;
	private DestructibleDestroyer 	destructible_helper;

	private Mesh support, support_destroyed;
	/**
	 * The destroyed mesh uses a separate shared texture from the intact one.
	 */
	private Texture texture, texture_destroyed;

	/**
	 * Drawn in drawColor and in the shadow; water_helper renders the animated water separately.
	 */
	private Mesh water_mesh;
	private Texture water_texture;

	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	/**
	 * The placement raised by 0.95, and lowered further by falling_t during the sink.
	 */
	private Matrix water_matrix = new Matrix();

	/**
	 * Advanced in compute and rendered in draw at water_matrix.
	 */
	private WaterHelper water_helper = new WaterHelper();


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
		texture_destroyed = TextureManager.getTextureManager().allocateTexture("objects/buildings/destroyed",gl);
		// For example, "prop_fountain" gives objects/props/fountain, fountain_destroyed and
		// fountain_water.
		String mesh_path = "objects/props/"+name.replace("prop_","");
		support = MeshManager.getMeshManager().allocateMesh(mesh_path);
		support_destroyed = MeshManager.getMeshManager().allocateMesh(mesh_path+"_destroyed");

		water_mesh = MeshManager.getMeshManager().allocateMesh(mesh_path+"_water");
		water_texture = TextureManager.getTextureManager().allocateTexture("objects/grounds/water4",gl);

		matrix.extractTranslation(pos);
		matrix.invert(matrixI);

		// BV
		bv = new BVOOBB(mesh_path, matrix, matrixI);

		// destructible
		destructible_helper = new DestructibleDestroyer(gl,this, bv, pos, false, -1.f, -1.f, 0.f,bv.getRadius());

		{
			Point p = bv.getPosition();
			// The radius is the box centre's height plus the box radius.
			bv_visibility = new BVSphere(p.x(),p.y(),p.z(),p.y()+bv.getRadius());
		}

		// water surface sits slightly above the base
		water_matrix.set(matrix);
		water_matrix.translate(0.f,0.95f,0.f);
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
	private float falling_t=0.f;
	public void destroy(boolean fromShockwave)
	{
		// Together these guards stop a second hit from scoring again or restarting the effect
		// while the fountain sinks.
		if(isDestroyed()) return;
		if(falling) return;
		// Counted when the sink starts, not when it ends.
		Config.score_building++;

		falling = true;

		// Unlike the other collapsing props, the state is not changed here; compute changes it
		// once the sink ends.
		FXManager.getFXManager().startShopExplode(matrix);
	}

	/* explode burn hit */
	public void explode() {}
	public void burn() {}
	public void hit() {}

	/* Computable::compute */
	public void compute(float dt, Point viewpoint)
	{
		// falling
		if(falling)
		{
			// A total dt of about 834 takes the offset from 0 to -1; unlike the other props,
			// compute has no distance cut-off.
			falling_t -= dt*0.0012f;
			if(falling_t < -1.0f)
			{
				falling_t = -1.0f;
				setState(true,false,true,false,false);
			}
			// the running water springs follow water_matrix, so they sink with the base
			water_matrix.set(matrix);
			// For example, at falling_t -0.5 the water sits 0.45 above the base, and at the end it
			// sits at -0.05.
			water_matrix.translate(0.f,0.95f+falling_t,0.f);
		}
		else
			water_helper.compute(dt);
	}

	/* Drawable ::draw */
	public void draw(GL11 gl, Matrix viewpoint)
	{
		// destroyed
		if(falling || isDestroyed())
		{
			// The rubble is drawn with the destroyed texture, at rest, beneath the sinking basin.
			texture_destroyed.bind(gl);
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

		// Rendered only while not destroyed, at water_matrix, so it follows the basin down.
		water_helper.render(water_matrix);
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

	public PropFountain()
	{
	}

	public void drawShadowBack(GL11 gl)
	{
	}

	/**
	 * Only the standing fountain casts a shadow, covering both the basin and the water mesh.
	 */
	public void drawShadowFront(GL11 gl, Matrix matrix)
	{
		if(isDestroyed())return;
		if(falling)return;
		gl.glPushMatrix();
			matrix.multiply(gl);
			this.matrix.multiply(gl);
			if(falling)gl.glTranslatef(0.f,falling_t,0.f);
			support.draw(gl);
			water_mesh.draw(gl);
		gl.glPopMatrix();
	}

	public void drawMask(GL11 gl)
	{
	}

	public void drawColor2(GL11 gl)
	{
	}

	/**
	 * Draws the water surface with the water texture, lowered with the basin while sinking, and
	 * draws nothing once destroyed.
	 */
	public void drawColor(GL11 gl)
	{
		if(isDestroyed())return;
		water_texture.bind(gl);
		gl.glPushMatrix();
			if(falling)gl.glTranslatef(0.f,falling_t,0.f);
			matrix.multiply(gl);
			water_mesh.draw(gl);
		gl.glPopMatrix();
	}
}
