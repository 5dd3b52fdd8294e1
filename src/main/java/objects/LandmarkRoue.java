/*
 * Ferris-wheel landmark whose wheel turns and whose seats stay upright. compute() advances the
 * rotation angle and, after destroy(), sinks the wheel like a collapsing building. drawNoShadow()
 * draws the intact wheel with blending, and drawTransparentShadow() draws the same shapes under
 * the light projection with alpha testing. draw() shows only the rubble list, and only once the
 * sink passes -3 or has finished. The collapse here never calls setState, and destroy() and hit()
 * have no guards, so each call restarts their effects.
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
import mermaid.PrimitiveList;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class LandmarkRoue extends DefaultObject implements GameObject, ObjectLoadable,	Drawable, Computable, SimpleDestructibleCrushable {
	/**
	 * Wheel rotation in degrees, kept in (0, 360] by compute().
	 */
	private float angle;

	private Mesh base;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private PrimitiveList destroyed;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	private Texture lm;
	private Mesh mesh_lightmap;
	private Mesh neons;
	private Mesh sit;
	private Texture texture;

	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrix_inv = new Matrix();
	private Point center = new Point(0.f, 1.f, 0.f);
	private Point tempV = new Point(0.f, 1.f, 0.f);
	private float offset_y = 0.f;
	/**
	 * collapsing stays true once set; collapsed ends the sink and hides every intact-wheel draw.
	 */
	private boolean collapsing = false;
	private boolean collapsed = false;
	private float speed = 0.f;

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
		stream.readMatrix(matrix);
		// The diffuse name is skipped; only the lightmap suffix is used.
		stream.readString();
		String lightmap = stream.readString();

		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);

		texture = TextureManager.getTextureManager().allocateTexture("objects/landmarks/moulin2", gl);
		neons = MeshManager.getMeshManager().allocateMesh("objects/landmarks/roue");
		sit = MeshManager.getMeshManager().allocateMesh("objects/landmarks/roue_sit");
		base = MeshManager.getMeshManager().allocateMesh("objects/landmarks/roue_base");
		
		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);
		mesh_lightmap = MeshManager.getMeshManager().allocateMesh("maps/diffuses/"+file_name+lightmap);

		destroyed = new PrimitiveList();
		destroyed.load("objects/landmarks/roue_des", gl);
		
		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/"+file_name.replace("lm_", ""));
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1.f, -1.f, 0.f, bv.getRadius());
		
		this.fx_manager = FXManager.getFXManager();
		
		Point pos = bv.getPosition();
	    bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y()+bv.getRadius());
	}

	@Override
	public void compute(float dt, Point player_pos) {
		// 196 is 14 squared, so the wheel neither turns nor sinks while the player is more than 14
		// units away.
		if (player_pos.distance2(center) > 196.0f) return;
		
		// For dt=16 the wheel turns 0.16 degrees per call; subtracting 360 keeps the value from
		// growing.
		angle += dt / 100.f;
		if (angle > 360.f) angle -= 360.f;
		
		if (collapsing && !collapsed)
		{
			// Offset moves by the old speed before speed grows, so the fall accelerates from rest.
			offset_y -= dt * speed;
			speed += dt * 0.000001f;
			if (offset_y < -4.0f)
			{
				collapsing = true;
				collapsed = true;
				offset_y = 0.f;
			}
		}
	}

	@Override
	public void draw(GL11 gl, Matrix modelview) 
	{
		// The rubble is shown from offset -3 onwards, overlapping the last unit of the sink, and
		// stays after collapsed is set.
		if (collapsed || (collapsing && offset_y < -3.f))
		{
			gl.glPushMatrix();
			matrix.multiply(gl);
			destroyed.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public void drawNoShadow(GL11 gl)
	{
		if (!collapsed)
		{
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1.f, 1.f, 1.f, 1.f);
			
			texture.bind(gl);

			gl.glPushMatrix();
			matrix.multiply(gl);

			gl.glTranslatef(0.f, offset_y, 0.f);

			base.draw(gl);

			// The hub sits 2.5 units above the base, and the wheel turns by -angle about z around
			// it.
			gl.glTranslatef(0.f, 2.5f, 0.f);

			gl.glRotatef(-angle, 0.f, 0.f, 1.f);
			neons.draw(gl);

			// 16 seats at 22.5 degree spacing cover 360 degrees, starting at 11.25, so the last
			// seat sits at 348.75.
			float a = 11.25f;
			
			for (int i=0; i<16; i++)
			{
				gl.glPushMatrix();

				gl.glRotatef(a, 0.f, 0.f, 1.f);
				gl.glTranslatef(0.f, 1.9f, 0.f);
				// The rotations -angle, a and -a+angle sum to zero, so each seat hangs upright
				// whatever the wheel angle.
				gl.glRotatef(-a+angle, 0.f, 0.f, 1.f);
				// While sinking, seats tilt by offset_y times their slot angle; at offset -2 the
				// first seat turns -22.5 degrees. The shadow pass below leaves out this tilt.
				gl.glRotatef(offset_y*a, 0.f, 0.f, 1.f);
				
				sit.draw(gl);
				gl.glPopMatrix();
				a += 22.5f;
			}
			
			gl.glPopMatrix();
			
			Screen.resetColors(gl);
			gl.glDisable(GL11.GL_BLEND);
		}
	}

	@Override
	public void drawLightmap(GL11 gl) 
	{
		if (!collapsed)
		{
			gl.glPushMatrix();
			matrix.multiply(gl);
			gl.glTranslatef(0.f, offset_y, 0.f);
			lm.bind(gl);
			mesh_lightmap.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public void drawTransparentShadow(GL11 gl, Matrix light_projection)
	{
		if (!collapsed)
		{
			// Alpha testing at 0.5 cuts texels with alpha below one half out of the shadow, in
			// place of the blending used in drawNoShadow().
			gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
			gl.glEnable(GL11.GL_ALPHA_TEST);
			gl.glColor4f(1.f, 1.f, 1.f, 1.f);
			
			texture.bind(gl);
			gl.glPushMatrix();
			
			light_projection.multiply(gl);
			matrix.multiply(gl);

			gl.glTranslatef(0.f, offset_y, 0.f);

			base.draw(gl);

			gl.glTranslatef(0.f, 2.5f, 0.f);

			gl.glRotatef(-angle, 0.f, 0.f, 1.f);
			neons.draw(gl);

			float a = 11.25f;
			
			for (int i=0; i<16; i++)
			{
				gl.glPushMatrix();

				gl.glRotatef(a, 0.f, 0.f, 1.f);
				gl.glTranslatef(0.f, 1.9f, 0.f);
				gl.glRotatef(-a+angle, 0.f, 0.f, 1.f);
				
				sit.draw(gl);
				gl.glPopMatrix();
				a += 22.5f;
			}
			
			gl.glPopMatrix();

			Screen.resetColors(gl);
			gl.glDisable(GL11.GL_ALPHA_TEST);
		}
	}

	@Override
	public void hit()
	{
		fx_manager.startBuildingImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
	}
	
	@Override
	public void destroy(boolean explode)
	{		
		// There is no guard, so each call restarts the collapse effect; the sink itself continues
		// from its current offset.
		fx_manager.startBuildingCollapse(matrix);
		collapsing = true;
	}

	@Override
	public void explode()
	{
		
	}

	@Override
	public void burn()
	{
		
	}
	
	public void vaporize()
	{
		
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
