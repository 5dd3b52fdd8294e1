/*
 * Runs one fire truck unit with a flamer turret and a blinking strobe. The constructor loads
 * meshes, textures, bounding volumes, a wheeled movement helper, a damage helper, the flamer and
 * the strobe. Each frame, compute advances the effects, damage and movement, aims the flamer from
 * aim_matrix, and passes the truck's velocity to it. fire1 only records the trigger state, so the
 * flamer is actually switched on or off in compute. Once destroyed, the truck keeps drawing as a
 * wreck mesh, and the shadow, strobe, light and emit passes all draw nothing.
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

import weapons.WeaponFlamer;

public class UnitFireTruck extends DefaultObject implements Unit, Drawable, SimpleDestructibleCrushable, Radarable {

	private Point pos = new Point();
	private Vector forward_vec = new Vector();
	private Matrix matrix = new Matrix();
	private Matrix matrixI = new Matrix();
	private Matrix aim_matrix = new Matrix();
	/**
	 * Muzzle transform shared with the flamer; it is rebuilt in place in compute as aim_matrix,
	 * then the weapon_pos offset, then a 5 degree tilt.
	 */
	private Matrix gatling_matrix = new Matrix();
	private Point weapon_pos = new Point( 0, 0.719f, 0.420f );
	/**
	 * Scratch vector reused every frame to pass the truck's velocity to the flamer, so no new
	 * object is created per frame.
	 */
	private Vector speed = new Vector();
	private boolean firing = false;
	private FireHelper fire_helper = new FireHelper( true, false, false, true );
	private Point color = new Point( 1, 1, 0.2f );
	private boolean is_static = false;

	private Mesh light, emit, mesh, turret, wheel;
	private Texture texture;
	private Mesh mesh_destroyed;
	private Texture texture_destroyed;
	private BVOOBB bv;
	private BVSphere bv_visibility;
	private VehicleMoveHelper move_helper;
	private DestructibleDestroyer destructible_helper;
	private FXManager fx_manager;
	private WeaponFlamer weapon;
	private Strobe strobe;

	public UnitFireTruck( GL11 gl, boolean is_static, boolean advanced ) {
		super();
		this.is_static = is_static;
		// The light and emit meshes are loaded only in night mode, and drawLight and drawEmit
		// depend on them.
		if ( ObjectDatabase.getDB().isNightMode() ){
			light = MeshManager.getMeshManager().allocateMesh( "objects/units/firetruck/truck_light" );
			emit = MeshManager.getMeshManager().allocateMesh( "objects/units/firetruck/truck_emit" );
		}
		mesh = MeshManager.getMeshManager().allocateMesh( "objects/units/firetruck/truck" );
		turret = MeshManager.getMeshManager().allocateMesh( "objects/units/firetruck/turret" );
		wheel = MeshManager.getMeshManager().allocateMesh( "objects/units/firetruck/wheel" );
		texture = TextureManager.getTextureManager().allocateTexture( "objects/units/firetruck/firetruck", gl );

		mesh_destroyed = MeshManager.getMeshManager().allocateMesh( "objects/units/firetruck/truck_destroyed" );
		texture_destroyed = TextureManager.getTextureManager().allocateTexture( "objects/buildings/destroyed", gl );

		bv = new BVOOBB( "objects/units/firetruck/bv", matrix, matrixI );
		bv_visibility = new BVSphere( bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius() );
		// Separate front and back spheres are given to the movement helper along with forward_vec,
		// which it keeps up to date and getForwardVector returns.
		move_helper = new VehicleMoveHelper( this, new BVSphere( "objects/units/firetruck/bv_front" ), new BVSphere( "objects/units/firetruck/bv_back" ), pos, forward_vec, bv_visibility, matrix, matrixI, aim_matrix, 0.7f, 0.8f );
		destructible_helper = new DestructibleDestroyer( gl, this, bv, pos, false, -1, -1, 0, bv.getRadius() );
		fx_manager = FXManager.getFXManager();

		weapon = new WeaponFlamer( gl, getDestructible(), gatling_matrix, advanced );

		ObjectDatabase.getDB().addObject( weapon, false );
		// The strobe is attached to matrix and holds two lamp points mirrored across x on the
		// roof.
		strobe = new Strobe( gl, matrix, new Point( -0.1f, 0.6f, 0.491f ), new Point( 0.1f, 0.6f, 0.491f ) );
	}

	public Point getSpotColor() {
		return color;
	}

	/**
	 * The trigger is released before the damage helper resets. Unlike the dropship, the movement
	 * helper is not reset here.
	 */
	public void respawn() {
		fire1( false );
		fire2( false );
		fire3( false );
		destructible_helper.respawn(); // call after helpers
		setState( true, true, false, true, true );
	}

	/**
	 * Unlike draw, this pass applies the view matrix itself. The turret gets its own push and pop
	 * because aim_matrix is applied on its own rather than on top of matrix.
	 */
	public void drawShadowFront( GL11 gl, Matrix view ) {
		if ( isDestroyed() ){
			return;
		}		
		gl.glPushMatrix();
		view.multiply( gl );
		matrix.multiply( gl );
		mesh.draw( gl );
		gl.glPopMatrix();
		gl.glPushMatrix();
		view.multiply( gl );
		aim_matrix.multiply( gl );
		turret.draw( gl );
		gl.glPopMatrix();
	}

	public void destroy( boolean huge ) {
		if ( isDestroyed() )
			return;
		stop();
		// Draw switches to the wreck mesh and texture once this state is set.
		setState( true, false, true, false, false );
		fx_manager.startExplosion1( pos, true );
	}

	public void drawShadowBack( GL11 gl ) {
	}

	public void drawNoShadow( GL11 gl ) {
		if ( isDestroyed() ){
			return;
		}		
		strobe.drawNoShadow( gl );
	}

	public void drawOverlay( GL11 gl ) {
		destructible_helper.drawOverlay( gl );
	}

	public boolean isStatic() {
		return is_static;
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

	public DamageSolver.DestructibleType getDestructibleType() {
		return DamageSolver.DestructibleType.TRUCK;
	}

	public CollisionSolver.CrushableType getCrushableType() {
		return CollisionSolver.CrushableType.TRUCK;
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

	/**
	 * Always reports no shield, whatever the damage helper holds.
	 */
	public float getShield() {
		return 0;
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

	public void stop() {
		move_helper.stop();
		weapon.fire( false );
	}

	public void fire1( boolean firing ) { // primary
		// When destroyed, the flamer is switched off here, because compute may no longer be
		// setting its fire state.
		if ( isDestroyed() ){
			this.firing = false;
			weapon.fire( false);	
			return;
		}
		// Only stored; compute passes it to the flamer on the next frame.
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
		return forward_vec;
	}

	public void setPosition( Point position ) {
		move_helper.setPosition( position );
	}

	public void setHead( float head ) {
		move_helper.setHead( head );
	}

	public void compute( float elapsed, Point viewer ) {
		if ( elapsed < 0 )
			return;
		// Trucks farther than 14 units from the viewer are not updated at all. The squared
		// distance is compared with 196, so the square root is never taken. While skipped,
		// movement, damage effects and the flamer's fire state all stay frozen.
		if ( viewer.distance2( pos ) > 14 * 14 )
			return;
		strobe.compute( elapsed );		
		fire_helper.compute( elapsed );
		destructible_helper.compute( elapsed );
		// Runs before the muzzle matrix and velocity are built so that both use this frame's
		// movement.
		move_helper.computeMovement( elapsed );
		gatling_matrix.set( aim_matrix );
		gatling_matrix.translate( weapon_pos );
		gatling_matrix.rotate( 5, 1, 0, 0 ); // 5 degree fire angle
		// Velocity is the forward direction scaled by the scalar speed. For example, forward
		// (0,0,1) at speed 2 gives (0,0,2).
		speed.set( move_helper.getForwardVector() );
		speed.multiply( move_helper.getSpeed() );
		weapon.setFire( speed );
		weapon.fire( firing );
	}

	public void drawLight( GL11 gl ) {
		if ( isDestroyed() ){
			return;
		}		
		
		gl.glPushMatrix();
		matrix.multiply( gl );  
		light.draw( gl );
		gl.glPopMatrix();
	}

	public void drawEmit( GL11 gl ) {
		if ( isDestroyed() ){
			return;
		}		
		
		gl.glPushMatrix();
		matrix.multiply( gl );  
		emit.draw( gl );
		gl.glPopMatrix();
	}

	public void draw( GL11 gl, Matrix view ) {
		if ( isDestroyed() ) {
			texture_destroyed.bind( gl );
			gl.glPushMatrix();
			matrix.multiply( gl );
			mesh_destroyed.draw( gl );
			gl.glPopMatrix();
		} else {
			texture.bind( gl );
			gl.glPushMatrix();
			matrix.multiply( gl );
			mesh.draw( gl );
			gl.glPushMatrix();
			// There are six wheels, three per side at z 0.376, -0.151 and -0.44. Only the front
			// pair at z 0.376 turns by the wheel angle around y.
			gl.glTranslatef( 0.192f, 0.108f, 0.376f );
			gl.glRotatef( move_helper.getWheelAngle(), 0, 1, 0 );
			wheel.draw( gl );
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef( 0.192f, 0.108f, -0.151f );
			wheel.draw( gl );
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef( 0.192f, 0.108f, -0.44f );
			wheel.draw( gl );
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef( -0.192f, 0.108f, 0.376f );
			gl.glRotatef( move_helper.getWheelAngle(), 0, 1, 0 );
			wheel.draw( gl );
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef( -0.192f, 0.108f, -0.151f );
			wheel.draw( gl );
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef( -0.192f, 0.108f, -0.44f );
			wheel.draw( gl );
			gl.glPopMatrix();
			// Closes the body transform before the turret is drawn, since aim_matrix is applied on
			// its own rather than on top of matrix.
			gl.glPopMatrix();

			gl.glPushMatrix();
			aim_matrix.multiply( gl );
			turret.draw( gl );
			gl.glPopMatrix();
		}
	}

	public void hit() {
		fx_manager.startUnitImpact( destructible_helper.getImpact(), destructible_helper.getImpactAngle() );
	}

	public void burn() {
		fire_helper.render( matrix );
	}

	public void explode() {
	}
}
