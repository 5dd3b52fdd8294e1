/*
 * Static landmark building that collapses by sinking into the ground when destroyed. load() reads
 * the placement matrix and two name suffixes from the stream, then sets up the intact and rubble
 * geometry, the lightmap and shadow meshes, an oriented box and the destructible helper. destroy()
 * adds score and starts the collapse. compute() then lowers offset_y each frame until the sink
 * passes -4, which ends the collapse. All four draw methods read offset_y and the two collapse
 * flags, so what they show follows the state that compute() and destroy() leave behind.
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

public class LandmarkObelisque extends DefaultObject implements GameObject, ObjectLoadable,	Drawable, Computable, SimpleDestructibleCrushable {
      private PrimitiveList building;
      private BVOOBB bv;
      private BVSphere bv_visibility;
      private PrimitiveList destroyed;
      private DestructibleDestroyer destructible_helper;
      private FXManager fx_manager;
      private Texture lm;
      private Mesh mesh_lightmap;
      private Mesh mesh_shadow;

   private Point pos = new Point();
   private Matrix matrix = new Matrix();
   private Matrix matrix_inv = new Matrix();
   private float offset_y = 0.f;
   /**
    * collapsing becomes true in destroy() and is never cleared, and collapsed marks the end of the
    * sink. The states are intact (both false), sinking (collapsing only) and fallen (both true).
    */
   private boolean collapsing = false;
   private boolean collapsed = false;
   private float speed = 0.f;
   private Point center = new Point(0.f, 1.f, 0.f);
   private Point tempV = new Point(0.f, 1.f, 0.f);

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.BUILDING;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}

	@Override
	public Destructible getDestructible() {
		return destructible_helper;
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	@Override
    public BV getVisibilityBV()
    {return bv_visibility;}

	@Override
	public void load(MermaidStream stream, GL11 gl, String path, String file_name)
	{
		// The read order (matrix, diffuse suffix, lightmap suffix) must match the stream layout,
		// or every later read shifts.
		stream.readMatrix(matrix);
		String diffuse = stream.readString();
		String lightmap = stream.readString();
		matrix.multiply(center, tempV);

		matrix.extractTranslation(pos);

		building = new PrimitiveList();
		// Only the geometry and box paths strip "lm_" from the file name; the lightmap and shadow
		// mesh paths below keep the full file_name plus the suffix read from the stream.
		building.load("objects/landmarks/"+file_name.replace("lm_", ""), gl);

		destroyed = new PrimitiveList();
		destroyed.load("objects/landmarks/"+file_name.replace("lm_", "")+"_des", gl);
		
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);

		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/"+file_name+lightmap);
		mesh_shadow = MeshManager.getMeshManager().allocateMesh("maps/shadows/"+file_name+diffuse);

		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/"+file_name.replace("lm_", ""));
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1.f, -1.f, 0.f, bv.getRadius());
		
		this.fx_manager = FXManager.getFXManager();
		
		// This local pos hides the field. The visibility sphere is centred on the box position
		// with radius pos.y plus the box radius; for example y=2 and radius 3 give 5.
		Point pos = bv.getPosition();
	    bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y()+bv.getRadius());
	}

	@Override
	public void compute(float dt, Point player_pos) {
		// 196 is 14 squared, so nothing animates while the player is more than 14 units from
		// center. A collapse started out of range waits until the player comes close.
		if (player_pos.distance2(center) > 196.0f) return;
		
		if (collapsing && !collapsed)
		{
			// Offset uses the speed from the previous step before speed grows, so the first
			// sinking step moves nothing. Speed then rises by dt*0.000001 per call, giving an
			// accelerating fall.
			offset_y -= dt * speed;
			speed += dt * 0.000001f;
			if (offset_y < -4.0f)
			{
				collapsing = true;
				collapsed = true;
				// offset_y returns to 0 because no draw method uses it once collapsed is set.
				offset_y = 0.f;
				setState(true, false, true, false, false);
			}
		}
	}

	@Override
	public void draw(GL11 gl, Matrix modelview)
	{
		gl.glPushMatrix();
		matrix.multiply(gl);
		// The rubble appears as soon as collapsing starts and stays after the collapse ends,
		// because collapsing remains true. The intact building sinks over it until collapsed is
		// set.
		if (collapsing) destroyed.draw(gl);
		if (!collapsed) {
			gl.glTranslatef(0.f, offset_y, 0.f);
			building.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public void drawLightmap(GL11 gl) {
		gl.glPushMatrix();
		matrix.multiply(gl);
		gl.glScalef(1.01f, 1.01f, 1.01f);
		lm.bind(gl);
		if (!collapsed)
		{
			gl.glTranslatef(0.f, offset_y, 0.f);
			mesh_lightmap.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public void drawShadowFront(GL11 gl, Matrix inv) {
		gl.glPushMatrix();
		// Shadow meshes get only the translation from pos, not the rotation or scale from matrix.
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		if (!collapsed)
		{
			gl.glTranslatef(0.f, offset_y, 0.f);
			mesh_shadow.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public void drawShadowBack(GL11 gl)
	{
		gl.glPushMatrix();
		gl.glTranslatef(pos.x(), pos.y(), pos.z());
		if (!collapsed)
		{
			gl.glTranslatef(0.f, offset_y, 0.f);
			mesh_shadow.draw(gl);
		}
		gl.glPopMatrix();
	}
	
	@Override
	public void hit()
	{
		// Impact effects only play while the building is intact; burn() below has no such guard.
		if (!collapsing && !collapsed)
			fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	@Override
	public void burn()
	{
		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}

	@Override
	public void explode() {}

	@Override
	public void destroy(boolean explode)
	{
		if (!collapsing && !collapsed)
		{
			// The guard means the 10 points and the collapse effect happen once per building.
			Config.score_building += 10;
			fx_manager.startBuildingCollapse(matrix);
			collapsing = true;
		}
	}

	@Override
	public Computable getComputable() {
		return this;
	}

	@Override
	public gameengine.Drawable getDrawable() {
		return this;
	}

	@Override
	public Crushable getCrushable() {
		return null;
	}

	@Override
	public Capturable getCapturable() {
		return null;
	}

	@Override
	public Radarable getRadarable() {
		return null;
	}

	public Transferable getTransferable() {
		return null;
	}
}
