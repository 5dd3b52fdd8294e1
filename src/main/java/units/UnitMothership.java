/*
 * Models a slowly spinning capital ship that fires three beams and whose capture progress is
 * tracked by a ProgressHelper. compute is the hub: it advances the spin and the scrolling light
 * texture, rebuilds the hull matrix and three weapon matrices, moves the bounding sphere and ticks
 * the strobes and helpers, which were handed the same matrix, position and sphere objects.
 * setPosition runs compute with a zero step so every matrix is valid before the first frame.
 * destroy sets it falling; compute then lowers and tilts it, and an airborne ship blows up once
 * below height 10.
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
import gameengine.ObjectDatabase;
import gameengine.ProgressHelper;
import gameengine.ProgressHelperTarget;
import gameengine.SimpleDestructibleCrushable;
import gameengine.Transferable;

import lorvimex.FXManager;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import objects.Ref;

import weapons.Weapon;
import weapons.WeaponBeam;

public class UnitMothership extends DefaultObject implements
		Unit, Drawable, Radarable, SimpleDestructibleCrushable, ProgressHelperTarget
{
	/*** PHYSICS ***/
	
	private Point pos = new Point();
	/**
	 * Heading in degrees about Y; compute adds 0.02 per time unit and wraps it back below 360.
	 */
	private float look;
	private Vector forward_vec = new Vector();
	
	/*** GRAPHICS ***/
	
	private Matrix matrix = new Matrix();
	/**
	 * Beam orientations share the hull position and heading, offset by 0, 120 and 240 degrees so
	 * the three beams fan out evenly.
	 */
	private Matrix weapon_matrix = new Matrix();
	private Matrix weapon_matrix2 = new Matrix();
	private Matrix weapon_matrix3 = new Matrix();
	/**
	 * Reported by isFiring and written only in fire1.
	 */
	private boolean firing = false;
	/**
	 * Texture V offset for the lights mesh; compute lowers it by 0.0003 per time unit and draw
	 * loads it into the texture matrix, so the light pattern scrolls.
	 */
	private float t;
	
	/*** DRAW DATA ***/
	
	private Point color = new Point( 0.2f, 1.0f, 0.2f );
	
	/*** HELPERS ***/
	
	private StrobeUfo[] strobes = new StrobeUfo[16];
	/**
	 * Set by progressCompleted, cleared by resetUpload, read through isUploadCompleted.
	 */
	private boolean upload_finished = false;
	/**
	 * Picks the height setPosition forces (3 when true, 12 when false) and switches off the
	 * below-10 crash check in compute.
	 */
	private boolean ground = false;
	/**
	 * Set by destroy; from then on compute lowers the hull and tilts it about X.
	 */
	private boolean falling = false;
	/**
	 * Scratch point reused for every transformed explosion position.
	 */
	private Point tempP = new Point();
	/**
	 * Explosion spots in hull-local coordinates; multiplying by matrix turns them into world
	 * positions that follow spin and tilt.
	 */
	private Point exp1_pos = new Point( 1.0f, 0.0f, 0.0f );
	private Point exp2_pos = new Point( 0.0f, 0.0f, 1.0f );
	private Point exp3_pos = new Point( 1.0f, 0.0f, 1.0f );
	/**
	 * Tilt angle about X while falling, growing 0.01 per time unit.
	 */
	private float fall_t = 0.0f;
	
	/*** OBJECTS ***/
	
	private Texture texture;
	private Mesh mesh, lights;
	private BVSphere bv, bv_visibility;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	private Weapon weapon_primary, weapon_primary2, weapon_primary3;
	private ProgressHelper progress_helper;
	
	public UnitMothership( GL11 gl, boolean ground )
	{
		this.ground = ground;
		
		this.texture = TextureManager.getTextureManager().
				allocateTexture( "objects/units/mothership/mothership", gl );
		
		this.mesh = MeshManager.getMeshManager().
				allocateMesh( "objects/units/mothership/mothership" );
		
		this.lights = MeshManager.getMeshManager().
				allocateMesh( "objects/units/mothership/lights" );
		
		this.bv = new BVSphere( "objects/units/mothership/bv" );
		// Visibility and collision use one sphere object, so bv.move in compute updates both.
		this.bv_visibility = this.bv;
		
		// All sixteen strobes receive this.matrix, which compute rebuilds in place each frame,
		// plus a point read from the matching Ref.
		this.strobes[ 0] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s1" ).getPosition() );
		this.strobes[ 1] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s2" ).getPosition() );
		this.strobes[ 2] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s3" ).getPosition() );
		this.strobes[ 3] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s4" ).getPosition() );
		this.strobes[ 4] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s5" ).getPosition() );
		this.strobes[ 5] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s6" ).getPosition() );
		this.strobes[ 6] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s7" ).getPosition() );
		this.strobes[ 7] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s8" ).getPosition() );
		this.strobes[ 8] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s9" ).getPosition() );
		this.strobes[ 9] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s10" ).getPosition() );
		this.strobes[10] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s11" ).getPosition() );
		this.strobes[11] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s12" ).getPosition() );
		this.strobes[12] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s13" ).getPosition() );
		this.strobes[13] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s14" ).getPosition() );
		this.strobes[14] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s15" ).getPosition() );
		this.strobes[15] = new StrobeUfo( gl, this.matrix, new Ref( "objects/units/mothership/s16" ).getPosition() );

		// Built before the weapons because each WeaponBeam is given getDestructible(), which
		// returns this helper.
		this.destructible_helper = new DestructibleDestroyer( gl, this, this.bv,
				this.pos, true, 2.4f, 1.5f, -0.7f, this.bv.getRadius()-1.3f );
		
		this.fx_manager = FXManager.getFXManager();
		
		this.weapon_primary = new WeaponBeam( gl, this.getDestructible(), this.weapon_matrix, 1.0f, 20.0f );
		this.weapon_primary2 = new WeaponBeam( gl, this.getDestructible(), this.weapon_matrix2, 1.0f, 20.0f );
		this.weapon_primary3 = new WeaponBeam( gl, this.getDestructible(), this.weapon_matrix3, 1.0f, 20.0f );
		// The beams are separate database objects; this unit steers them only through their
		// matrices and fire().
		ObjectDatabase.getDB().addObject( this.weapon_primary, false );
		ObjectDatabase.getDB().addObject( this.weapon_primary2, false );
		ObjectDatabase.getDB().addObject( this.weapon_primary3, false );
		
		// Shares pos and the visibility sphere, and uses the sphere radius less 1.3, the same
		// reach given to the destructible helper.
		this.progress_helper = new ProgressHelper( gl, this, this.pos, 0.001f, this.bv.getRadius()-1.3f, this.bv_visibility );
		
		// The y chosen here is replaced inside setPosition, so a ground ship ends at 3, not 4.
		if( ground )
		{
			this.setPosition( new Point( 0.0f, 4.0f, 0.0f ) );
		}
		else
		{
			this.setPosition( new Point( 0.0f, 12.0f, 0.0f ) );
		}
	}
	
	public Point getSpotColor()	{ return this.color; }
	public void respawn() { this.setState( true, true, false, true, true ); }
	public void progressCompleted() { this.upload_finished = true; }
	public boolean isUploadCompleted() { return this.upload_finished; }
	public void resetUpload() { this.upload_finished = false; this.progress_helper.reset(); }

	// SimpleDestructible
	
	public DamageSolver.DestructibleType getDestructibleType() { return DamageSolver.DestructibleType.MOTHERSHIP; }
	public CollisionSolver.CrushableType getCrushableType() { return CollisionSolver.CrushableType.MOTHERSHIP; }
	public Destructible getDestructible() { return this.destructible_helper; }
	public Crushable getCrushable() { return null; }
	public Capturable getCapturable() { return this.progress_helper; }
	public Transferable getTransferable() { return null; }
	public BV getVisibilityBV() { return this.bv_visibility; }
	public float getLife() { return this.destructible_helper.getLife(); }
	public float getShield() { return this.destructible_helper.getShield(); }

	// Unit

	public float getSpeed() { return 0.0f; }
	/**
	 * Steering input is ignored; the heading changes only through the spin in compute or through
	 * setHead.
	 */
	public void lookAt( float look, float aim ) { if( this.isDestroyed() ) return; }
	public void move( float look, float aim ) { if( this.isDestroyed() ) return; }
	/**
	 * Silences all three beams even when already destroyed.
	 */
	public void stop() { this.weapon_primary.fire( false ); this.weapon_primary2.fire( false ); this.weapon_primary3.fire( false ); }
	/**
	 * Turns all three beams on or off together; ignored once destroyed.
	 */
	public void fire1( boolean firing )
	{
		if( this.isDestroyed() ) return;
		this.weapon_primary.fire( firing );
		this.weapon_primary2.fire( firing );
		this.weapon_primary3.fire( firing );
		this.firing = firing;
	}
	public void fire2( boolean firing ) { }
	public void fire3( boolean firing ) { }

	public boolean isStatic() { return false; }
	public boolean hasPrimaryFire() { return true; }
	public boolean hasSecondaryFire() { return false; }
	public boolean hasTertiaryFire() { return true; }
	public boolean isFiring() { return this.firing; }
	public float getLook() { return this.look; }
	/**
	 * The hull turns about one axis only, so aim and head both report the heading.
	 */
	public float getAim() { return this.look; }
	public float getHead() { return this.look; }
	public Point getPosition() { return this.pos; }
	public Vector getForwardVector() { return this.forward_vec; }
	
	// Positionable
	
	public void setPosition( Point pos )
	{
		// Writes y into the caller's Point itself, so the argument is changed too; only its x and
		// z survive.
		if( this.ground )
		{
			pos.y( 3.0f );
		}
		else
		{
			pos.y( 12.0f );
		}
		this.pos.set( pos );
		this.bv_visibility.move( pos );
		// A zero step leaves spin, scroll and fall as they are but rebuilds the hull and weapon
		// matrices and the sphere from the new pos; an airborne ship sits at 12 here, so the
		// below-10 check stays quiet.
		this.compute( 0.0f, this.pos ); // Updates the model and weapon matrices
	}
	
	public void setHead( float look )
	{
		this.look = look;
	}
	
	// Computable
	
	public Computable getComputable() { return this; }
	
	public float getComputeDistance()
	{
		// So large that the unit keeps being computed at any realistic camera distance.
		return 1000000000.0f;
	}

	public void compute( float dt, Point cam_pos )
	{
		// A negative step is skipped entirely, with no spin, fall or helper update.
		if( dt < 0.0f ) return;

		this.t -= 0.0003f * dt;
		
		this.destructible_helper.compute( dt );
		
		this.look += 0.02f * dt;
		// Subtracts only once: 359.9 plus a step of 10 gives 360.1, then 0.1.
		if( this.look > 360.0f )
		{
			this.look -= 360.0f;
		}
		
		if( this.falling )
		{
			// Sinks 0.001 per time unit, so an airborne ship falling from 12 passes below 10 after
			// about 2000 time units, by which point fall_t has reached 20 degrees.
			this.pos.y( this.pos.y() - 0.001f * dt );
			this.fall_t += 0.01f * dt;
		}
		
		// Rebuilt from scratch each call: translate, turn about Y, then tilt about the local X
		// axis when falling.
		this.matrix.identity();
		this.matrix.translate( this.pos );
		this.matrix.rotate( this.look, 0.0f, 1.0f, 0.0f );
		
		if( this.falling )
		{
			this.matrix.rotate( this.fall_t, 1.0f, 0.0f, 0.0f );
		}
		
		// Uses the matrix just built so the explosions sit on the tilted hull; this check runs on
		// every compute call while an airborne ship stays below 10.
		if( !this.ground && this.pos.y() < 10.0f )
		{
			this.matrix.multiply( this.tempP, this.exp1_pos );
			this.fx_manager.startExplosion2( this.tempP, true );
			this.matrix.multiply( this.tempP, this.exp2_pos );
			this.fx_manager.startExplosion2( this.tempP, true );
			this.matrix.multiply( this.tempP, this.exp3_pos );
			this.fx_manager.startExplosion2( this.tempP, true );
			this.setState( false, false, true, false, false );
		}
		
		// Weapon matrices take only position and heading, not the fall tilt.
		this.weapon_matrix.identity();
		this.weapon_matrix.translate( this.pos );
		this.weapon_matrix.rotate( this.look, 0.0f, 1.0f, 0.0f );
		
		this.weapon_matrix2.identity();
		this.weapon_matrix2.translate( this.pos );
		this.weapon_matrix2.rotate( this.look+120.0f, 0.0f, 1.0f, 0.0f );
		
		this.weapon_matrix3.identity();
		this.weapon_matrix3.translate( this.pos );
		this.weapon_matrix3.rotate( this.look+240.0f, 0.0f, 1.0f, 0.0f );
		
		this.bv.move( this.pos );
		
		// Strobes are ticked after matrix has been rebuilt for this step.
		for( StrobeUfo strobe: this.strobes )
		{
			strobe.compute( dt );
		}
		
		this.progress_helper.compute( dt );
	}
	
	// Drawable
	
	public float getSpotSize() { return 1.0f; }
	public Drawable getDrawable() { return this; }
	public Radarable getRadarable() { return this; }
	
	public void draw( GL11 gl, Matrix m )
	{
		this.texture.bind( gl );
		
		gl.glPushMatrix();
		this.matrix.multiply( gl );
		
		this.mesh.draw( gl );
		
		// The offset affects only the lights mesh drawn next; the hull above was drawn with an
		// identity texture matrix.
		gl.glMatrixMode( GL11.GL_TEXTURE );
		gl.glLoadIdentity();
		gl.glTranslatef( 0.0f, this.t, 0.0f );
		gl.glMatrixMode( GL11.GL_MODELVIEW );
		
		this.lights.draw( gl );
		
		gl.glPopMatrix();
		
		// Reset after the pop so objects drawn later do not inherit the scroll.
		gl.glMatrixMode( GL11.GL_TEXTURE );
		gl.glLoadIdentity();
		gl.glMatrixMode( GL11.GL_MODELVIEW );
		
		// Strobes are drawn outside the push/pop, with the modelview as it was on entry.
		for( StrobeUfo strobe: this.strobes )
		{
			strobe.drawNoShadow( gl );
		}
	}
	
	public void drawNoShadow( GL11 gl )
	{
		this.destructible_helper.drawNoShadow( gl );
	}
	
	public void drawOverlay( GL11 gl )
	{
		this.destructible_helper.drawOverlay( gl );
		this.progress_helper.drawOverlay( gl );
	}
	
	public void hit()
	{
		this.fx_manager.startUnitImpact( this.destructible_helper.getImpact(), this.destructible_helper.getImpactAngle() );
	}
	
	public void explode()
	{
	}
	
	public void burn()
	{
	}
	
	public void destroy( boolean firework )
	{
		// Guard keeps a repeated destroy from restarting the explosions.
		if( this.isDestroyed() ) return;
		
		this.setState( true, true, true, false, false );
		
		this.stop();
		
		// Same three spots as the airborne crash in compute, placed with the current matrix.
		this.matrix.multiply( this.tempP, this.exp1_pos );
		this.fx_manager.startExplosion2( this.tempP, true );
		this.matrix.multiply( this.tempP, this.exp2_pos );
		this.fx_manager.startExplosion2( this.tempP, true );
		this.matrix.multiply( this.tempP, this.exp3_pos );
		this.fx_manager.startExplosion2( this.tempP, true );
		
		// From the next compute on, the hull sinks and tilts.
		this.falling = true;
	}
}
