/*
 * Models a stationary beacon that is captured over time through a ProgressHelper and can be
 * destroyed, then sinks into the ground before settling as debris. compute does all updates, but
 * only within 14 units of the viewer: damage, a scrolling texture offset tx that speeds up with
 * capture progress, capture progress itself and the sinking timer. draw shows the body or the
 * sinking body over debris, while drawNoShadow adds the lights, beams shown only once capture is
 * complete, and a halo whose alpha equals capture progress. setPosition moves the transform,
 * visibility sphere and distance center together.
 */
package units;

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
import gameengine.ProgressHelper;
import gameengine.ProgressHelperTarget;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;
import lorvimex.SoundManager;
import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.PrimitiveList;
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;

public class UnitBeacon extends DefaultObject implements GameObject, Drawable, Computable, ProgressHelperTarget, Radarable, Crushable, SimpleDestructibleCrushable {
	
	/* Components of the beacon */
	private Mesh			mesh, mesh_light, mesh_beam, mesh_beam2, mesh_halo;
	/**
	 * Debris drawn while falling and after destruction.
	 */
	private PrimitiveList	destroyed;
	private Texture			texture, part_texture;
	/* position */
	private Matrix			matrix = new Matrix();
	private Matrix			matrixI = new Matrix();
	private Point			pos	= new Point();
	/**
	 * texture_matrix scrolls the lights by tx; texture_matrix2 scrolls the second beam by 2*tx.
	 */
	private Matrix			texture_matrix = new Matrix();
	private	Matrix			texture_matrix2 = new Matrix();
	/**
	 * Reduced by 1 whenever it exceeds 1, which also keeps the halo turn of tx*360 degrees near
	 * one revolution.
	 */
	private float			tx = 0.0f;
	/* helper for the capture of the beacon */
	private ProgressHelper	capturable_helper;
	private DestructibleDestroyer	destructible_helper;
	private	BVOOBB			bv;
	private	BVSphere		bv_visibility;
	private	Point			color = new Point(0.2f, 0.2f, 1.0f);	
	/**
	 * falling_t runs from 0 down to -1 and is the vertical offset of the sinking body.
	 */
	private	boolean			falling = false;
	private float			falling_t = 0.0f;
	/**
	 * Point used for the viewer-distance test in compute; refreshed by setPosition.
	 */
	private	Point			center;
	private	SoundSimple		sound_beacon_active;
	
	public UnitBeacon(GL11 gl) {
	
		/* load mesh and texture */
		this.texture = TextureManager.getTextureManager().allocateTexture("objects/units/misc/misc", gl);
		this.part_texture = TextureManager.getTextureManager().allocateTexture("particles/part2", gl);
		mesh = MeshManager.getMeshManager().allocateMesh("objects/units/misc/beacon");
		mesh_light = MeshManager.getMeshManager().allocateMesh("objects/units/misc/beacon_light");
		mesh_beam = MeshManager.getMeshManager().allocateMesh("objects/units/misc/beacon_beam");
		mesh_beam2 = MeshManager.getMeshManager().allocateMesh("objects/units/misc/beacon_beam2");
		mesh_halo = MeshManager.getMeshManager().allocateMesh("objects/units/misc/beacon_halo");
		
		destroyed = new PrimitiveList();
		destroyed.load("objects/units/misc/beacon_des", gl);
		
		/* Capturable helper */
		bv = new BVOOBB("objects/units/misc/beacon_bv", matrix, matrixI);
		// The capture area radius is the beacon BV radius plus 0.55.
		capturable_helper = new ProgressHelper(gl, this, pos, ProgressHelper.TRANSFER_BEACON, bv.getRadius()+0.55f, bv);
		
		/* matrix */
		texture_matrix.identity();
		texture_matrix2.identity();
		Point point = new Point(pos);
		
		/* destructible help */
		destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, true, 0.8f, 1.6f, 0.0f, bv.getRadius());
		
		// Built from the BV's position; setPosition moves it afterwards.
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y()+bv.getRadius());
		point.y(1.0f);
		
		/* center */
		center = new Point();
		center.set(bv.getPosition());
		
		sound_beacon_active = SoundManager.getSoundManager().allocateSoundSimple("audio/beacon_active");
	}

	public Destructible getDestructible() {
		return destructible_helper;
	}
	
	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.BEACON;
	}
	
	/**
	 * Starts the fall rather than finishing destruction: the final state is set in compute once
	 * falling_t reaches -1. stop resets capture progress through deactivate.
	 */
	public	void destroy(boolean unit_kill_credit) {
		if(isDestroyed())
			return;
		falling = true;
		setState(true, true, false, false, false);
		FXManager.getFXManager().startExplosion1(pos, false);
		FXManager.getFXManager().startCollapse(matrix);
		stop();
	}
	public	void hit() {
	}
	public	void burn() {
	}
	public	void explode() {
	}
	public	void crush() {
	}
	/**
	 * Vaporizing acts as a plain destroy with no kill credit.
	 */
	public	void vaporize() {
		destroy(false);
	}
	
	public Point getSpotColor() {
		return color;
	}
	
	public	DamageSolver.DestructibleType getType() {
		return DamageSolver.DestructibleType.BEACON;
	}
	
	/**
	 * Collisions treat the beacon as a building, though damage reports it as BEACON.
	 */
	public	CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.BUILDING;
	}
	
	public	BV getBV() {
		return bv;
	}
	
	/**
	 * Repeated calls while active do nothing, so the activation sound plays once per activation.
	 */
	public	void activate() {
		if(capturable_helper.isActive())
			return;
		capturable_helper.activate();
		sound_beacon_active.play(pos);
	}
	
	public	void deactivate() {
		/* reset */ 
		capturable_helper.unComplete();
	}
	
	public void lookAt(float x, float z) {
	}
	
	public boolean isCompleted() {
		return capturable_helper.isCompleted();
	}
	
	public Point getPosition() {
		return pos;
	}
	
	/**
	 * Rebuilds the transform from a pure translation, then recomputes the inverse; center is
	 * re-read from the BV, which was built over these same matrices.
	 */
	public void setPosition(Point point) {
		pos.set(point);
		matrix.identity();
		matrix.translate(point);
		matrix.invert(matrixI);
		bv_visibility.move(point);
		center.set(bv.getPosition());
	}
	
	public void move(float direction_x, float direction_z) {
	}
	
	public void stop() {
		deactivate();
	}
	
	public void fire1(boolean f) {
	}
	
	public void fire2(boolean f) {
	}

	public boolean hasSecondaryFire() {
		return false;
	}

	public float getLook() {
		return 0;
	}

	public float getAim() {
		return 0;
	}

	public float getHead() {
		return 0;
	}
	
	public BV getVisibilityBV() {
		return bv_visibility;
	}
	
	/**
	 * Example: with capture 0.5 and dt 16, tx grows by (0.5 + 0.1) * 16 / 1000 = 0.0096; the 0.1
	 * keeps it scrolling with no capture.
	 */
	public void compute(float dt, Point viewer_pos) {
		if(viewer_pos.distance2(center) > 196.0f)
			return;
		destructible_helper.compute(dt);
		tx += (capturable_helper.getCapture()+0.1f)*dt/1000.0f;
		texture_matrix.identity();
		texture_matrix.translate(tx, 0.0f, 0.0f);
		texture_matrix2.identity();
		texture_matrix2.translate(tx*2.0f, 0.0f, 0.0f);
		// The wrap runs after the matrices are built, so one step may use a value just above 1.
		if(tx > 1.0f)
			tx -= 1.0f;
		capturable_helper.compute(dt);
		if(falling) {
			// At 0.0012 per dt unit, sinking from 0 to -1 takes about 833 dt units before the
			// state switch.
			falling_t -= dt*0.0012f;
			if(falling_t < -1.0f) {
				falling_t = -1.0f;
				setState(true, false, true, false, false);
			}
		}
	}
	
	/**
	 * While falling both debris and the lowered body are drawn; once destroyed only debris
	 * remains.
	 */
	public void draw(GL11 gl, Matrix visibility_matrix) {		
		if(falling || isDestroyed()) {
			gl.glPushMatrix();
			matrix.multiply(gl);
			destroyed.draw(gl);
			gl.glPopMatrix();
		}
		if(isDestroyed())
			return;
		texture.bind(gl);
		gl.glPushMatrix();
		matrix.multiply(gl);
		if(falling)
			gl.glTranslatef(0.0f, falling_t, 0.0f);
		mesh.draw(gl);
		gl.glPopMatrix();
	}
	
	/**
	 * No shadow while falling or destroyed.
	 */
	public void drawShadowFront(GL11 gl, Matrix visibility_matrix) {
		if(isDestroyed() || falling)
			return;
		gl.glPushMatrix();
		visibility_matrix.multiply(gl);
		matrix.multiply(gl);
		mesh.draw(gl);
		mesh_light.draw(gl);
		gl.glPopMatrix();
	}

	public void drawShadowBack(GL11 gl) {
	}

	public void drawOverlay(GL11 gl) {
		if(isDestroyed())
			return;
		capturable_helper.drawOverlay(gl);
		destructible_helper.drawOverlay(gl);
	}
	
	/**
	 * Only while standing: lights use the scrolled texture matrix, then beams and halo use
	 * additive blending with depth writes off.
	 */
	public void drawNoShadow(GL11 gl) {
		if(isDestroyed())
			return;
		destructible_helper.drawNoShadow(gl);
		if(!falling) {
			texture.bind(gl);
			/* lights */
			gl.glMatrixMode(GL11.GL_TEXTURE);
			texture_matrix.load(gl);
			gl.glMatrixMode(GL11.GL_MODELVIEW);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glPushMatrix();
			matrix.multiply(gl);
			if(falling)
				gl.glTranslatef(0.0f, falling_t, 0.0f);
			mesh_light.draw(gl);
			/* beam */
			gl.glDepthMask(false);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	    	gl.glEnable(GL11.GL_BLEND);
	    	gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
	    	part_texture.bind(gl);
	    	// Both beams appear only once capture is complete; the second uses the faster scroll.
	    	if(capturable_helper.isCompleted()) {
	    		mesh_beam.draw(gl);
	    		gl.glMatrixMode(GL11.GL_TEXTURE);
	    		texture_matrix2.load(gl);
	    		gl.glMatrixMode(GL11.GL_MODELVIEW);
	    		mesh_beam2.draw(gl);
	    	}
	    	/* halo */
	    	part_texture.bind(gl);
			// Resets the texture matrix so the halo, and any drawing after this, uses unscrolled
			// coordinates.
			gl.glMatrixMode(GL11.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL11.GL_MODELVIEW);
	    	// Halo alpha equals capture progress, so it is invisible at zero capture.
	    	gl.glColor4f(1.0f, 1.0f, 1.0f, capturable_helper.getCapture());
	    	gl.glRotatef(tx*360.0f, 0, -1.0f, 0);
	    	mesh_halo.draw(gl);
			gl.glPopMatrix();
			// Restores colors, depth writes and blending changed above.
			Screen.resetColors(gl);
			gl.glDepthMask(true);
	    	gl.glDisable(GL11.GL_BLEND);
		}
	}
	
	public Radarable getRadarable() {
		return this;
	}
	
	public float   getSpotSize() {
		return 1.0f;
	}

	public void progressCompleted() {
	}
	
	public Transferable getTransferable() {
		return null;
	}
	
	public Capturable getCapturable() {
		return null;
	}
	
	public Computable getComputable() {
		return this;
	}
	
	public Crushable getCrushable() {
		return this;
	}
	
	public Drawable getDrawable() {
		return this;
	}
	
	/**
	 * The beacon always shows on radar, destroyed or not.
	 */
	public boolean isRadarActive() {
		return true;
	}

	public boolean isStatic() {
		return true;
	}
}
