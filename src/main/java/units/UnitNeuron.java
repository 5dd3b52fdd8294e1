/*
 * Models a jet that fires air bubbles, with movement, heading and speed handed to an
 * AircraftMoveHelper that receives the position, the model, matrixI and aim matrices and the
 * visibility sphere by reference. compute advances the exhaust flicker, ticks damage, runs
 * movement, checks for a crash below height 8, ticks the fire effect and drives the looping engine
 * sound from thrust. draw renders the hull, and drawNoShadow adds a blended exhaust and a
 * thrust-scaled afterburner flame. destroy stops sound and weapon, starts an air explosion and
 * passes the fall to the move helper.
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
import gameengine.SimpleDestructibleCrushable;

import lorvimex.FXManager;
import lorvimex.FireHelper;
import lorvimex.SoundManager;
import lorvimex.SoundRepeat;

import javax.microedition.khronos.opengles.GL11;

import mermaid.Mesh;
import mermaid.MeshManager;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponAirBubble;

public class UnitNeuron extends DefaultObject implements
		Unit, Drawable, Radarable, SimpleDestructibleCrushable
{
	/*** PHYSICS ***/
	
	private Point pos = new Point();
	
	/*** HELPER ***/
	
	private float exhaust_t = 0.0f;
	
	/*** GRAPHICS ***/
	
	private Matrix matrix = new Matrix(), matrixI = new Matrix(), aim_matrix = new Matrix();
	private boolean firing = false;
	
	/*** DRAW DATA ***/
	
	private Point color = new Point( 1.0f, 1.0f, 0.2f );
	
	/*** OBJECTS ***/
	
	private boolean ground = false;
	private FireHelper fire_helper = new FireHelper( false, false, true, false );
	private Texture texture, part;
	private Mesh mesh, afterburner, exhaust;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private DestructibleDestroyer destructible_helper;
	private AircraftMoveHelper move_helper;
	private FXManager fx_manager;
	private Weapon weapon;
	private SoundRepeat sound_engine;
	
	public UnitNeuron( GL11 gl, boolean ground )
	{
		this.ground = ground;
		
		this.texture = TextureManager.getTextureManager().
				allocateTexture( "objects/units/neuron/neuron", gl );
		
		this.mesh = MeshManager.getMeshManager().
				allocateMesh( "objects/units/neuron/neuron" );
		
		this.part = TextureManager.getTextureManager().allocateTexture( "particles/part1", gl );
		this.afterburner = MeshManager.getMeshManager().allocateMesh( "objects/units/rafale/afterburner" );
		this.exhaust = MeshManager.getMeshManager().allocateMesh( "objects/units/rafale/exhaust" );
		
		this.bv = new BVOOBB( "objects/units/neuron/bv", this.matrix, this.matrixI );
		// Built before setPosition, so the radius adds pos's initial y to the box radius.
		this.bv_visibility = new BVSphere( this.bv.getPosition().x(), this.bv.getPosition().y(),
				this.bv.getPosition().z(), this.pos.y()+this.bv.getRadius() );
		
		// Created before the weapon, which is given getDestructible(), and before setPosition,
		// which forwards to move_helper.
		this.destructible_helper = new DestructibleDestroyer( gl, this, this.bv, this.pos,
				false, -1.0f, -1.0f, 0.0f, this.bv.getRadius() );
		this.move_helper = new AircraftMoveHelper(
				this, this.pos, this.bv_visibility, this.matrix, this.matrixI, this.aim_matrix, 0.7f, 1.0f );
		this.fx_manager = FXManager.getFXManager();
		
		this.weapon = new WeaponAirBubble( gl, this.getDestructible(), this.aim_matrix, 0.0f, 2000.0f );
		ObjectDatabase.getDB().addObject( this.weapon, false );
		
		this.setPosition( new Point( 0.0f, 12.0f, 0.0f ) );
		// Allocated after setPosition; compute and destroy both check it for null.
		this.sound_engine = SoundManager.getSoundManager().allocateSoundRepeat( "audio/jetengine", 2750.0f );
	}
	
	public Point getSpotColor()	{ return this.color; }
	/**
	 * Resets the damage helper before the state flags are restored.
	 */
	public void respawn() { this.destructible_helper.respawn(); this.setState( true, true, false, true, true ); }

	// SimpleDestructible
	
	public DamageSolver.DestructibleType getDestructibleType() { return DamageSolver.DestructibleType.NEURON; }
	public CollisionSolver.CrushableType getCrushableType() { return CollisionSolver.CrushableType.NEURON; }
	public Destructible getDestructible() { return this.destructible_helper; }
	/**
	 * Unlike the mothership, this unit can be crushed, through its damage helper.
	 */
	public Crushable getCrushable() { return this.destructible_helper; }
	public Capturable getCapturable() { return null; }
	public BV getVisibilityBV() { return this.bv_visibility; }
	public float getLife() { return this.destructible_helper.getLife(); }
	public float getShield() { return this.destructible_helper.getShield(); }

	// Unit

	public void lookAt( float look, float aim ) { if( this.isDestroyed() ) return; this.move_helper.lookAt( look, aim ); }
	public void move( float look, float aim ) { if( this.isDestroyed() ) return; this.move_helper.move( look, aim ); }
	/**
	 * Clears firing as well as silencing the weapon.
	 */
	public void stop() { this.weapon.fire( false ); this.firing = false; }
	public void fire1( boolean firing )
	{
		if( this.isDestroyed() ) return;
		
		this.weapon.fire( firing );
		this.firing = firing;
	}
	public void fire2( boolean firing ) { }
	public void fire3( boolean firing ) { }

	public boolean isStatic() { return false; }
	public boolean hasPrimaryFire() { return true; }
	public boolean hasSecondaryFire() { return false; }
	public boolean hasTertiaryFire() { return false; }
	public boolean isFiring() { return this.firing; }
	public float getSpeed() { return this.move_helper.getSpeed(); }
	public float getLook() { return this.move_helper.getLook(); }
	public float getAim() { return this.move_helper.getAim(); }
	public float getHead() { return this.move_helper.getHead(); }
	public Point getPosition() { return this.pos; }
	public Vector getForwardVector() { return this.move_helper.getForwardVector(); }
	
	// Positionable
	
	public void setPosition( Point pos )
	{
		// Writes y into the caller's Point itself before forwarding; only its x and z survive.
		if( this.ground )
		{
			pos.y( 3.0f );
		}
		else
		{
			pos.y( 12.0f );
		}
		this.move_helper.setPosition( pos );
	}
	
	public void setHead( float head )
	{
		this.move_helper.setHead( head );
	}
	
	// Computable
	
	public Computable getComputable() { return this; }
	
	public float getComputeDistance()
	{
		return 1000000000.0f;
	}

	public void compute( float dt, Point cam_pos )
	{
		if( dt < 0.0f ) return;

		// Wraps with %: at 0.45 a step of 2 gives 0.55, which wraps to 0.05.
		this.exhaust_t = (this.exhaust_t + 0.05f * dt) % 0.5f;
		
		this.destructible_helper.compute( dt );
		
		this.move_helper.computeMovement( dt );
		
		// The check runs on every compute call while an airborne jet stays below 8.
		if( !this.ground && this.pos.y() < 8.0f )
		{
			this.fx_manager.startAirExplosion( this.pos );
			this.setState( false, false, true, false, false );
		}
		
		this.fire_helper.compute( dt );
		
		// Third argument follows thrust: 0.5 at thrust 0, 1.3 at thrust 1.
		if( this.sound_engine != null && !this.isDestroyed() )
		{
			this.sound_engine.play( this.pos, 1.0f, this.move_helper.getThrust() * 0.8f + 0.5f );
		}
	}
	
	// Drawable
	
	public float getSpotSize() { return 0.75f; }
	public Drawable getDrawable() { return this; }
	public Radarable getRadarable() { return this; }
	
	public void draw( GL11 gl, Matrix m )
	{
		this.texture.bind( gl );
		
		gl.glPushMatrix();
		this.matrix.multiply( gl );
		
		this.mesh.draw( gl );
		
		gl.glPopMatrix();
	}
	
	public void drawNoShadow( GL11 gl )
	{
		this.part.bind( gl );
		
		gl.glPushMatrix();
		
		this.matrix.multiply( gl );
		
		// Additive blending with depth writes off, so the flame brightens what lies behind it and
		// does not hide later transparent drawing.
		gl.glEnable( GL11.GL_BLEND );
		gl.glDepthMask( false );
		// Moves the flame 0.3 along local negative z, behind the hull origin.
		gl.glTranslatef( 0.0f, 0.0f, -0.3f );
		gl.glBlendFunc( GL11.GL_SRC_ALPHA, GL11.GL_ONE );
		// Alpha runs from 0.5 up to just under 1 as exhaust_t cycles.
		gl.glColor4f( 1.0f, 1.0f, 1.0f, this.exhaust_t+0.5f );
		
		gl.glScalef( 1.0f, 1.0f, 0.5f );
		
		this.exhaust.draw( gl );
		
		// Scales stack, so the afterburner z scale is 0.5 × thrust × (1 − exhaust_t/3); thrust 1
		// and exhaust_t 0.3 give 0.45.
		gl.glScalef( 1.0f, 1.0f, this.move_helper.getThrust() * (1.0f-this.exhaust_t/3.0f) );
		
		this.afterburner.draw( gl );
		
		// Restores colour, depth writes and blending so later draws start from the defaults.
		gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
		gl.glDepthMask( true );
		gl.glDisable( GL11.GL_BLEND );
		
		gl.glPopMatrix();
	}
	
	/**
	 * explode, hit and burn behave alike: an impact effect at the damage helper's impact point and
	 * angle, then fire rendered at the hull matrix.
	 */
	public void explode()
	{
		this.fx_manager.startUnitImpact( this.destructible_helper.getImpact(), this.destructible_helper.getImpactAngle() );
		this.fire_helper.render( this.matrix );
	}
	
	public void hit()
	{
		this.fx_manager.startUnitImpact( this.destructible_helper.getImpact(), this.destructible_helper.getImpactAngle() );
		this.fire_helper.render( this.matrix );
	}
	
	public void burn()
	{
		this.fx_manager.startUnitImpact( this.destructible_helper.getImpact(), this.destructible_helper.getImpactAngle() );
		this.fire_helper.render( this.matrix );
	}
	
	public void destroy( boolean firework )
	{
		// Guard keeps a repeated destroy from replaying sound stop and explosion.
		if( this.isDestroyed() ) return;
		
		this.setState( true, true, true, false, false );
		
		if( this.sound_engine != null )
		{
			this.sound_engine.stop();
		}
		
		this.stop();
		
		this.fx_manager.startAirExplosion( this.pos );
		
		// The move helper takes over the descent; the crash check in compute ends it below height
		// 8.
		this.move_helper.fall();
	}
}
