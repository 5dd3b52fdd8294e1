/*
 * Runs one airborne dropship unit: the constructor loads its meshes and textures, builds its
 * bounding volumes, a helicopter movement helper, a damage helper and two laser guns, and the
 * engine then drives it through compute, draw and the fire, move and destroy calls. The movement
 * helper writes pos, matrix, matrixI and aim_matrix in place, and the bounding box, guns and
 * rendering read those same objects, so they must be updated in place and never replaced. The
 * ground flag picks between two fixed flying heights, and sinking below a per-mode floor destroys
 * the unit at once.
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
import mermaid.Screen;
import mermaid.Texture;
import mermaid.TextureManager;
import mermaid.types.BV;
import mermaid.types.BVOOBB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponLaserGun;

public class UnitDropship extends DefaultObject implements Unit, Drawable, Radarable, SimpleDestructibleCrushable {

	private Point pos = new Point();
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	/**
	 * Written by move_helper each frame; both gun matrices are rebuilt from it in compute.
	 */
	private Matrix aim_matrix = new Matrix();
	private Matrix weapon_matrix[] = new Matrix[2];
	/**
	 * Gun muzzle offsets in aim space, mirrored left and right; index i pairs with weapon[i] and
	 * weapon_matrix[i].
	 */
	private Point weapon_pos[] = { new Point( 0.31f, 0.118f, 0.4f ), new Point( -0.31f, 0.118f, 0.4f ) };
	private Weapon weapon[] = new Weapon[2];
	private boolean firing = false;
	private Point color = new Point( 0.2f, 1.0f, 0.2f );
	private FireHelper fire_helper = new FireHelper( true, false, false, false );
	private boolean ground = false;
	/**
	 * Animation clock in milliseconds, kept in the range 0 to 2000 by compute and read by draw to
	 * pulse the glow.
	 */
	private float time = 0;
	/**
	 * Set by destroy and cleared by respawn; while it is set, compute keeps the engine sound
	 * stopped.
	 */
	private boolean falling = false;

	private Texture dropship_texture, part_texture;
	private Mesh dropship, dropshipl, exhaust2;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private HelicopterMoveHelper move_helper;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	
	private SoundRepeat sound_engine;
	
	public UnitDropship( GL11 gl, boolean ground, boolean advanced ) {
		super();
		this.ground = ground;
		dropship_texture = TextureManager.getTextureManager().allocateTexture( "objects/units/dropship/dropship", gl );
		part_texture = TextureManager.getTextureManager().allocateTexture( "particles/part2", gl );
		dropship = MeshManager.getMeshManager().allocateMesh( "objects/units/dropship/dropship" );
		dropshipl = MeshManager.getMeshManager().allocateMesh( "objects/units/dropship/dropshipl" );
		exhaust2 = MeshManager.getMeshManager().allocateMesh( "objects/units/dropship/exhaust2" );

		// The box is built on matrix and matrixI, so it moves with the unit once move_helper
		// updates those matrices.
		bv = new BVOOBB( "objects/units/dropship/bv", matrix, matrixI );
		bv_visibility = new BVSphere( bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius() );
		// The advanced flag changes only the second tuning value given to the movement helper (0.8
		// instead of 0.6), and it is also passed to each gun.
		if ( advanced ){
			move_helper = new HelicopterMoveHelper( this, pos, bv_visibility, matrix, matrixI, aim_matrix, 0.7f, 0.8f, false );
		}else{
			move_helper = new HelicopterMoveHelper( this, pos, bv_visibility, matrix, matrixI, aim_matrix, 0.7f, 0.6f, false );
		}
		destructible_helper = new DestructibleDestroyer( gl, this, bv, pos, false, -1, -1, 0, bv.getRadius() );
		fx_manager = FXManager.getFXManager();

		for ( int i = 0; i < weapon.length; i++ ) {
			weapon_matrix[i] = new Matrix();
			// Each gun holds its own weapon_matrix[i] and reads it when it fires, so compute must
			// refresh that same object every frame.
			weapon[i] = new WeaponLaserGun( gl, getDestructible(), weapon_matrix[i], 1.0f, advanced );
			ObjectDatabase.getDB().addObject( weapon[i], false );
		}
		
		if ( ground ){
			// setPosition overwrites the height anyway, so a ground unit ends up at y 1, not 2.
			setPosition( new Point( 0, 2.0f, 0 ) );
		}else{
			setPosition( new Point( 0, 12.0f, 0 ) );
		}		
		
		sound_engine = SoundManager.getSoundManager().allocateSoundRepeat( "audio/spaceship", 2650.0f );
	}

	public Point getSpotColor() {
		return color;
	}

	public void respawn() {
		move_helper.respawn();
		// This order matters because the damage helper must reset after the movement helper.
		destructible_helper.respawn(); // call after helpers
		falling = false;
		setState( true, true, false, true, true );
	}

	public void drawOverlay( GL11 gl ) {
		destructible_helper.drawOverlay( gl );
	}

	public boolean isStatic() {
		return false;
	}

	public boolean hasPrimaryFire() {
		return true;
	}

	public boolean hasSecondaryFire() {
		return false;
	}

	public boolean hasTertiaryFire() {
		return false;
	}

	public float getSpotSize() {
		return 0.75f;
	}

	public float getComputeDistance() {
		// 10E8f is 1e9, so the distance allowed here is effectively unlimited.
		return 10E8f;
	}

	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.DROPSHIP;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.DROPSHIP;
	}

	public Destructible getDestructible() {
		return destructible_helper;
	}

	public Crushable getCrushable() {
		return destructible_helper;
	}

	public BV getVisibilityBV() {
		return bv_visibility;
	}

	public float getLife() {
		return destructible_helper.getLife();
	}

	public float getShield() {
		return destructible_helper.getShield();
	}

	public Capturable getCapturable() {
		return null;
	}

	public Computable getComputable() {
		return this;
	}

	public Drawable getDrawable() {
		return this;
	}

	public Radarable getRadarable() {
		return this;
	}

	public void lookAt( float look, float aim ) {
		if ( isDestroyed() )
			return;
		move_helper.lookAt( look, aim );
	}

	public void move( float speed, float thrust ) {
		if ( isDestroyed() )
			return;
		move_helper.move( speed, thrust );
	}

	/**
	 * Only switches the guns off; the firing flag keeps its last value.
	 */
	public void stop() {
		move_helper.stop();
		for ( Weapon w : weapon ) {
			w.fire( false );
		}
	}

	public void fire1( boolean firing ) { // primary
		if ( isDestroyed() )
			return;
		for ( Weapon w : weapon ) {
			w.fire( firing );
		}
		this.firing = firing;
	}

	public void fire2( boolean firing ) { // secondary
	}

	public void fire3( boolean firing ) { // tertiary
	}

	public boolean isFiring() {
		return firing;
	}

	public float getSpeed() {
		return move_helper.getSpeed();
	}

	public float getLook() {
		return move_helper.getLook();
	}

	public float getAim() {
		return move_helper.getAim();
	}

	public float getHead() {
		return move_helper.getHead();
	}

	public Point getPosition() {
		return pos;
	}

	public Vector getForwardVector() {
		return move_helper.getForwardVector();
	}

	/**
	 * The caller's point is changed in place: its y becomes 1 for a ground unit and 12 for an air
	 * unit, and any other height it had is dropped.
	 */
	public void setPosition( Point position ) {
		if ( ground ){
			position.y( 1 );
		}else{
			position.y( 12 );
		}
		move_helper.setPosition( position );
	}

	public void setHead( float head ) {
		move_helper.setHead( head );
	}

	public void compute( float elapsed, Point viewer ) {
		if ( elapsed < 0 )
			return;

		destructible_helper.compute( elapsed );
		
		// The check reads pos from the previous frame, before computeMovement runs. An air unit
		// starts at 12 and dies below 8. A ground unit starts at 1 and dies below 0.5.
		if ( ! ground ){
			if ( pos.y() < 8.0f ){
				fx_manager.startAirExplosion( pos );
				setState( false, false, true, false, false ); // instant destroyed
			}
		}else{
			if ( pos.y() < 0.5f ){
				fx_manager.startAirExplosion( pos );
				setState( false, false, true, false, false ); // instant destroyed
			}
			
		}
		
		move_helper.computeMovement( elapsed );

		// Runs after computeMovement so the guns follow this frame's aim. For example, gun 0 sits
		// at aim_matrix moved by (0.31, 0.118, 0.4).
		for ( int i = 0; i < weapon.length; i++ ) {
			weapon_matrix[i].set( aim_matrix );
			weapon_matrix[i].translate( weapon_pos[i] );
		}
		
		fire_helper.compute( elapsed );
		time += elapsed;
		if ( time > 2000 ){ // period 2s
			time -= 2000;
		}
		
		if ( sound_engine != null ){
			if ( isDestroyed() || falling ){
				sound_engine.stop();
			}else{
				// The last argument grows with thrust: thrust 0 gives 0.5 and thrust 0.5 gives
				// 0.9.
				sound_engine.play( pos, 1.0f, 0.5f + 0.8f * move_helper.getThrust() );
			}
		}		
	}

	public void draw( GL11 gl, Matrix view ) {
		dropship_texture.bind( gl );
		gl.glPushMatrix();
		matrix.multiply( gl );
		dropship.draw( gl );
		
		// transparent part
		gl.glDepthMask( false );
		gl.glEnable( GL11.GL_BLEND );
		gl.glBlendFunc( GL11.GL_SRC_ALPHA, GL11.GL_ONE );
		// Maps time in the range 0 to 2000 to an alpha that ramps up and down. At time 0 the
		// result is 1 + (0.5 - 1) * 2 = 0. At 250 it is 0.5. At 500 it is 1. At 1000 it is 3,
		// which the alpha clamp limits to 1. It then falls back to 0 at 2000.
		float part_turbo = time - 1000.0f;
		part_turbo /= 1000.0f;
		part_turbo = 1.0f +( 0.5f - Math.abs( part_turbo ) ) * 2;
		if ( part_turbo < 0.0f ){
			part_turbo = 0.0f;
		}
		gl.glColor4f( 0.3f, 0.3f, 1.0f, part_turbo > 1.0f ? 1.0f : part_turbo );
		dropshipl.draw( gl );
		Screen.resetColors( gl );
		part_texture.bind( gl );
		exhaust2.draw( gl );
		
		gl.glDepthMask( true );
		gl.glDisable( GL11.GL_BLEND );		
		
		gl.glPopMatrix();
	}

	public void hit() {
		fx_manager.startUnitImpact( destructible_helper.getImpact(), destructible_helper.getImpactAngle() );
	}

	public void burn() {
		fire_helper.render( matrix );
	}

	/**
	 * Repeat calls do nothing once the unit is destroyed. The unit is not removed at once: the
	 * movement helper is told to fall, and compute's height check then finishes it off with an
	 * instant destruction.
	 */
	public void destroy( boolean huge ) {
		if ( isDestroyed() )
			return;
		if ( sound_engine != null ){
			sound_engine.stop();
		}
		stop();
		falling = true;
		setState( true, true, false, false, false );
		fx_manager.startAirExplosion( pos );
		move_helper.fall();
	}

	public void explode() {
	}
}
