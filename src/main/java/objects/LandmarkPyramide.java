/*
 * Landmark whose destruction is played as a cutscene rather than a sinking mesh. load() reads a
 * name and placement. It prepares two copies of the matrix shifted by 2 and -2 along x for
 * collapse effects, the box and destructible helper, and the cutscene. Until destroy() sets
 * falling, compute() holds the cutscene at its start. Afterwards compute() advances it and calls
 * setState once it stops playing. hit(), burn() and explode() all route to destroy(false), so any
 * damage triggers the single-shot destruction.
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
import gameengine.Named;
import gameengine.ObjectLoadable;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.cutscene.Cutscene;
import mermaid.filesystem.MermaidStream;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

/**
 * Unlike the other landmarks, getCrushable() returns the helper, and the destructible type is PROP
 * while the crushable type is BUILDING.
 */
public class LandmarkPyramide extends DefaultObject implements GameObject, ObjectLoadable,	Drawable, Computable, SimpleDestructibleCrushable, Named {
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private DestructibleDestroyer destructible_helper;
	private Texture lm;
   private String name;
   private Cutscene pyramide_destroyed;
   
   private Point pos = new Point();
   private Matrix matrix = new Matrix();
   private Matrix matrix1 = new Matrix();
   private Matrix matrix2 = new Matrix();
   private Matrix matrix_inv = new Matrix();
   private Point center = new Point();
   private Vector tempV = new Vector();

   /**
    * False until destroy() runs; together with isDestroyed() it makes destroy() and drawLightmap()
    * act only before destruction.
    */
   private boolean falling = false;

	@Override
    public Destructible getDestructible()
    {return destructible_helper;}

	@Override
    public Crushable getCrushable()
    {return destructible_helper;}

	@Override
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.PROP;
	}

	@Override
	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	@Override
    public BV getVisibilityBV()
    {return bv_visibility;}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void load(MermaidStream stream, GL11 gl, String path, String file_name)
	{
		name = stream.readString();
		stream.readMatrix(matrix);
		// The lightmap name is read only to keep the stream position aligned for later fields.
		stream.readString(); // lightmap

		matrix.multiply(center, tempV);
		matrix.extractTranslation(pos);

		// matrix1 and matrix2 are matrix translated by 2 and -2 on x; destroy() passes them to two
		// building-collapse effects so the dust appears on both sides.
		matrix1.set(matrix);
		matrix1.translate(2.f, 0.f, 0.f);

		matrix2.set(matrix);
		matrix2.translate(-2.f, 0.f, 0.f);

		lm = TextureManager.getTextureManager().allocateTexture("utils/gradient", gl);

		matrix.invert(matrix_inv);
		bv = new BVOOBB(matrix, matrix_inv);
		bv.load("objects/landmarks/"+file_name.replace("lm_", ""));
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1.f, -1.f, 0.f, bv.getRadius());
	
		// Local pos hides the field; the sphere radius is the box y plus its radius.
		Point pos = bv.getPosition();
	    bv_visibility = new BVSphere(pos.x(), pos.y(), pos.z(), pos.y()+bv.getRadius());
	    
	    pyramide_destroyed = new Cutscene();
		pyramide_destroyed.load(gl, "objects/landmarks/pyramide_cutscene");
	}

	public Point getPosition()
    {return pos;}

	@Override
	public void compute(float dt, Point player_pos) 
	{
		// Once destroyed, the cutscene is neither advanced nor reset.
		if (isDestroyed()) return;
		
		if (falling)
		{
			pyramide_destroyed.compute(dt);
			if (!pyramide_destroyed.isPlaying()) setState(true, false, true, false, false);
		}
		else
		{
			// While standing, resetting and computing with zero time keeps the cutscene posed on
			// its first frame, so drawNoShadow() shows the intact pyramid.
			pyramide_destroyed.reset();
			pyramide_destroyed.compute(0.f);
		}
	}

	@Override
	public void drawNoShadow(GL11 gl)
	{
		// Depth writes are off so the blended cutscene does not hide later geometry; both states
		// are restored at the end.
		gl.glEnable(GL11.GL_BLEND);
		gl.glDepthMask(false);
		gl.glBlendFunc(1, 771);
		gl.glPushMatrix();
		matrix.multiply(gl);
		// A second copy is drawn at 0.9 scale, turned 180 degrees about y, before the full-size
		// copy.
		gl.glScalef(0.9f, 0.9f, 0.9f);
		gl.glRotatef(180.f, 0.f, 1.f, 0.f);
		pyramide_destroyed.draw(gl);
		gl.glPopMatrix();
		gl.glPushMatrix();
		matrix.multiply(gl);
		pyramide_destroyed.draw(gl);
		gl.glPopMatrix();
		gl.glDisable(GL11.GL_BLEND);
		gl.glDepthMask(true);
	}

	@Override
	public void drawLightmap(GL11 gl) 
	{
		if (isDestroyed() || falling) return;
		
		gl.glPushMatrix();
		matrix.multiply(gl);
		lm.bind(gl);
		gl.glPopMatrix();
	}

	@Override
	public void explode()
	{
		destroy(false);
	}

	@Override
	public void hit()
	{
		destroy(false);
	}

	@Override
	public void burn()
	{
		destroy(false);
	}

	@Override
	public void destroy(boolean explode)
	{
		if (!isDestroyed() && !falling)
		{
			// Guarded by the condition above, so the score, the reset and the effects happen once.
			Config.score_building += 10;
			pyramide_destroyed.reset();
			FXManager.getFXManager().startBuildingCollapse(matrix1);
			FXManager.getFXManager().startBuildingCollapse(matrix2);
			FXManager.getFXManager().startExplosion2(pos, false);
			falling = true;
		}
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
