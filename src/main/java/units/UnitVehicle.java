/*
 * Implements a vehicle unit, which is a police car, SWAT truck, ambulance or civilian traffic car.
 * The constructor loads its meshes and textures. Movement is delegated to VehicleMoveHelper and
 * damage and crushing to DestructibleDestroyer. The same matrix and matrixI instances are handed
 * to the bounding box, the move helper and the strobe, and every draw pass multiplies by matrix.
 * Civilian cars share static counters, so each build() across all instances takes the next model
 * and color in rotation. compute() runs every frame, destroy() updates score and state once, and
 * respawn() rebuilds the car and resets its damage and state.
 */
package units;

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

public class UnitVehicle extends DefaultObject implements Unit, Drawable, SimpleDestructibleCrushable
{
    private Point pos = new Point();
    private Vector forward_vec = new Vector();
    
    private Matrix matrix = new Matrix();
    private Matrix matrixI = new Matrix();
    private Matrix aim_matrix = new Matrix();
    
    private FireHelper fire_helper = new FireHelper(false, true, false, true);
        
    /**
     * These counters are static, so the rotation is shared by every instance. The first civilian
     * build gets compact color 0, the next gets sedan color 0, then 2cv color 0, and the fourth
     * gets compact color 1.
     */
    private static int compact_color = 0;
    private static int sedan_color = 0;
    private static int v2cv_color = 0;
    private static int vehicle_type = 0;
    
    /**
     * Offsets are in vehicle-local space and are indexed by dir in spawn(), so dir must be 0 to 3.
     * Even indexes sit at x = +0.4 and odd ones at x = -0.4. Indexes 2 and 3 are also shifted 0.2
     * along z, which is the box's long axis (-0.6 to 0.6).
     */
    private Point[] spawn_position = { new Point(0.4f, 0, 0), new Point(-0.4f, 0, 0), new Point(0.4f, 0, 0.2f), new Point(-0.4f, 0, 0.2f) };
    private Point spawn_position_transf = new Point();
    
	private boolean cop = false;
	private boolean swat = false;
	private boolean ambulance = false;
    private Strobe strobe = null;
    private Matrix texture_matrix = new Matrix();
	
	private boolean special = false;
	private boolean is_static;
	private boolean is_not_traffic; // if 'true', only computed near the camera
	
	private Mesh        vehicle;
	private Texture txt_vehicle;
	private Mesh        vehicle_des;
	private Mesh        vehicle_light;
	private Mesh        vehicle_emit;
	
	private Mesh        vehicle_2cv;
	private Texture txt_vehicle_2cv;
    private Mesh        vehicle_2cv_des;
    private Mesh        vehicle_compact;
	private Texture txt_vehicle_compact;
    private Mesh        vehicle_compact_des;
    private Mesh        vehicle_sedan;
	private Texture txt_vehicle_sedan;
    private Mesh        vehicle_sedan_des;
    
    private Mesh 		vehicle_2cv_light;
    private Mesh 		vehicle_2cv_emit;
    private Mesh 		vehicle_compact_light;
    private Mesh 		vehicle_compact_emit;
    private Mesh 		vehicle_sedan_light;
    private Mesh 		vehicle_sedan_emit;
	
	private Texture txt_destroyed;
	
	private BVOOBB           bv;
	private BVSphere         bv_visibility;
	private DestructibleDestroyer destr_helper;
	private FXManager        fx_man;
	private VehicleMoveHelper move_helper;
    
	
    public UnitVehicle(GL11 gl, boolean cop, boolean swat, boolean ambulance, boolean is_static, boolean is_traffic)
    {
		super();
		this.cop = (cop);
		this.swat = (swat);
		this.ambulance = (ambulance);
		this.is_static = (is_static);
		// The flag is stored inverted, so compute() can skip culling with a single test for
		// traffic cars.
		this.is_not_traffic = !is_traffic;
		
        // Starts at identity so special vehicles draw with unshifted texture coordinates. Only
        // build() shifts this matrix.
        texture_matrix.identity();
        
		if (cop)
		{
			vehicle = MeshManager.getMeshManager().allocateMesh("objects/vehicles/police1");
			txt_vehicle = TextureManager.getTextureManager().allocateTexture("objects/vehicles/vehicles1", gl);
            // Receives the same matrix instance the vehicle draws with, so the strobe is not given
            // a separate transform.
            strobe = new Strobe(gl, matrix, new Point(-0.08f, 0.45f, 0), new Point(0.08f, 0.45f, 0));
			this.special = true;
            texture_matrix.identity();
            vehicle_des = MeshManager.getMeshManager().allocateMesh("objects/vehicles/2cv_destroyed");
			// Light and emit meshes are allocated only in night mode. Otherwise they stay null,
			// and drawLight() and drawEmit() skip them.
			if (ObjectDatabase.getDB().isNightMode())
			{
				vehicle_light = MeshManager.getMeshManager().allocateMesh("objects/vehicles/sedan_light");
				vehicle_emit = MeshManager.getMeshManager().allocateMesh("objects/vehicles/police1_emit");
			}
		}
		else if (swat)
		{
			vehicle = MeshManager.getMeshManager().allocateMesh("objects/vehicles/swat1");
			txt_vehicle = TextureManager.getTextureManager().allocateTexture("objects/vehicles/vehicles1", gl);
            texture_matrix.identity();
			this.swat = true;
			this.special = true;
            vehicle_des = MeshManager.getMeshManager().allocateMesh("objects/vehicles/sedan_destroyed");
		}
		else if (ambulance)
		{
			vehicle = MeshManager.getMeshManager().allocateMesh("objects/vehicles/ambulance");
			txt_vehicle = TextureManager.getTextureManager().allocateTexture("objects/vehicles/vehicles1", gl);
            texture_matrix.identity();
            strobe = new Strobe(gl, matrix, new Point(-0.09f, 0.55f, 0.205f), new Point(0.09f, 0.55f, 0.205f));
			this.special = true;
            vehicle_des = MeshManager.getMeshManager().allocateMesh("objects/vehicles/sedan_destroyed");
			if (ObjectDatabase.getDB().isNightMode())
			{
				vehicle_light = MeshManager.getMeshManager().allocateMesh("objects/vehicles/ambulance_light");
				vehicle_emit = MeshManager.getMeshManager().allocateMesh("objects/vehicles/ambulance_emit");
			}
		}
		else
		{ 	// civilian traffic
			// Every civilian variant is loaded up front, so build() can switch model and color by
			// reassigning references without allocating.
			vehicle_2cv = MeshManager.getMeshManager().allocateMesh("objects/vehicles/2cv");
			txt_vehicle_2cv = TextureManager.getTextureManager().allocateTexture("objects/vehicles/vehicles2", gl);
            vehicle_2cv_des = MeshManager.getMeshManager().allocateMesh("objects/vehicles/2cv_destroyed");
            vehicle_compact = MeshManager.getMeshManager().allocateMesh("objects/vehicles/compact");
			txt_vehicle_compact = TextureManager.getTextureManager().allocateTexture("objects/vehicles/vehicles2", gl);
            vehicle_compact_des = MeshManager.getMeshManager().allocateMesh("objects/vehicles/2cv_destroyed");
            vehicle_sedan = MeshManager.getMeshManager().allocateMesh("objects/vehicles/sedan");
			txt_vehicle_sedan = TextureManager.getTextureManager().allocateTexture("objects/vehicles/vehicles2", gl);
            vehicle_sedan_des = MeshManager.getMeshManager().allocateMesh("objects/vehicles/sedan_destroyed");
			if (ObjectDatabase.getDB().isNightMode())
			{
				vehicle_2cv_light = MeshManager.getMeshManager().allocateMesh("objects/vehicles/2cv_light");
				vehicle_2cv_emit = MeshManager.getMeshManager().allocateMesh("objects/vehicles/2cv_emit");
				vehicle_compact_light = MeshManager.getMeshManager().allocateMesh("objects/vehicles/compact_light");
				vehicle_compact_emit = MeshManager.getMeshManager().allocateMesh("objects/vehicles/compact_emit");
				vehicle_sedan_light = MeshManager.getMeshManager().allocateMesh("objects/vehicles/sedan_light");
				vehicle_sedan_emit = MeshManager.getMeshManager().allocateMesh("objects/vehicles/sedan_emit");
			}
			// Selects the first model from the shared rotation. Special branches never call it,
			// and build() would return early for them anyway.
			build(); // pick the next vehicle type and color
		}
		
		txt_destroyed = TextureManager.getTextureManager().allocateTexture("objects/buildings/destroyed", gl);
		
	    // Box extents in local space are x from -0.2 to 0.2, y from 0 to 0.5 and z from -0.6 to
	    // 0.6.
	    bv = new BVOOBB(matrix, matrixI, -0.2f, 0.2f,    0, 0.5f,   -0.6f, 0.6f);
		bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius());
		destr_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0, bv.getRadius());
		fx_man = FXManager.getFXManager();
		move_helper = new VehicleMoveHelper(this, new BVSphere("objects/vehicles/bv_front"), new BVSphere("objects/vehicles/bv_back"), pos, forward_vec, bv_visibility, matrix, matrixI, aim_matrix, bv.getRadius(), 1);
		// Runs one zero-length step with the vehicle's own position as camera. The distance is 0,
		// so the culling test passes even for non-traffic cars, and the helpers get an initial
		// update.
		compute(0, pos);
    }
	
	// used for traffic, building a new vehicle, cycling through types and colors
	public void build()
	{
		// Special vehicles never have their civilian mesh fields filled, so this return keeps
		// their constructor-chosen model.
		if (special)
			return; // special vehicles keep their model
		
		if (vehicle_type == 0)
		{
			vehicle = vehicle_compact;
			txt_vehicle = txt_vehicle_compact;
			vehicle_light = vehicle_compact_light;
			vehicle_emit = vehicle_compact_emit;
			vehicle_des = vehicle_compact_des;
            // The texture holds three color rows. Color 1 shifts v by 1/3 and color 2 by 2/3. The
            // counter then wraps after 2, giving 0, 1, 2, 0 and so on.
            if (compact_color == 1)
            {
                texture_matrix.identity();
                texture_matrix.translate(0, 1f/3f, 0);
            }
            else if (compact_color == 2)
            {
                texture_matrix.identity();
                texture_matrix.translate(0, 2f/3f, 0);
            }
			else
                texture_matrix.identity();
            compact_color++;
            if (compact_color > 2) compact_color = 0;
		}
		else if (vehicle_type == 1)
		{
			vehicle = vehicle_sedan;
			txt_vehicle = txt_vehicle_sedan;
			vehicle_light = vehicle_sedan_light;
			vehicle_emit = vehicle_sedan_emit;
			vehicle_des = vehicle_sedan_des;
            if (sedan_color == 1)
            {
                texture_matrix.identity();
                texture_matrix.translate(0, 1f/3f, 0);
            }
            else if (sedan_color == 2)
            {
                texture_matrix.identity();
                texture_matrix.translate(0, 2f/3f, 0);
            }
			else
                texture_matrix.identity();
            sedan_color++;
            if (sedan_color > 2) sedan_color = 0;
		}
		else
		{ 	// vehicle_type == 2
			vehicle = vehicle_2cv;
			txt_vehicle = txt_vehicle_2cv;
			vehicle_light = vehicle_2cv_light;
			vehicle_emit = vehicle_2cv_emit;
			vehicle_des = vehicle_2cv_des;
            // The 2cv texture has four color rows in quarters. Colors 1 to 3 shift v by 0.25, 0.5
            // and 0.75, and the counter wraps after 3.
            if (v2cv_color == 1)
            {
                texture_matrix.identity();
                texture_matrix.translate(0, 0.25f, 0);
            }
            else if (v2cv_color == 2)
            {
                texture_matrix.identity();
                texture_matrix.translate(0, 0.5f, 0);
            }
            else if (v2cv_color == 3)
            {
                texture_matrix.identity();
                texture_matrix.translate(0, 0.75f, 0);
            }
			else
                texture_matrix.identity();
            v2cv_color++;
            if (v2cv_color > 3) v2cv_color = 0;
		}
        // Advances the shared type after each civilian build, so the order is compact, sedan, 2cv,
        // then compact again.
        vehicle_type++;
        if (vehicle_type > 2) vehicle_type = 0;
	}
	
	public void respawn()
	{
		// build() runs before the damage reset, so a respawned traffic car comes back as the next
		// model and color in the rotation.
		build();
		destr_helper.respawn();
		setState(true, true, false, true, true); // reset state
	}
	
    public float  getLife()    { return destr_helper.getLife();    }
    public float  getSpeed()   { return move_helper.getSpeed();    }
    public float  getLook()    { return move_helper.getLook();     }
    public float  getAim()     { return move_helper.getAim();      }
    public float  getHead()    { return move_helper.getHead();     }
    public Point  getPosition()     { return pos;             }
    public Vector  getForwardVector()      { return forward_vec; }
	
	/**
	 * SWAT vehicles report as trucks here and in getCrushableType(), and every other variant
	 * reports as a vehicle.
	 */
	public DamageSolver.DestructibleType getDestructibleType()
	{
		if (swat)
			return DamageSolver.DestructibleType.TRUCK;
		return DamageSolver.DestructibleType.VEHICLE;
	}
	
	public CollisionSolver.CrushableType getCrushableType()
	{
		if (swat)
			return CollisionSolver.CrushableType.TRUCK;
		return CollisionSolver.CrushableType.VEHICLE;
	}
	
    public Destructible   getDestructible()   { return destr_helper; }
	public Radarable        getRadarable()        { return null; }
	public Capturable     getCapturable()       { return null; }
    public Crushable      getCrushable()        { return destr_helper; }
    public Drawable       getDrawable()         { return this; }
    public Computable     getComputable()       { return this; }
	public float          getShield()       { return 0.0f; }
	
	public boolean hasPrimaryFire()   { return false; }
	public boolean hasSecondaryFire() { return false; }
	public boolean hasTertiaryFire()  { return false; }
	public boolean isFiring() { return false; }
	
	public BV  getVisibilityBV() { return bv_visibility; }
	public boolean isStatic() { return is_static; }
	
    public void     lookAt(float dir, float aim) { move_helper.lookAt(dir, aim); }
    public void     move(float forward, float turn) { move_helper.move(forward, turn); }
	public void     stop() { move_helper.stop(); }
    public void     setPosition(Point point)   { move_helper.setPosition(point); }
	public void     setHead(float f)   { move_helper.setHead(f); }
	public void     fire1(boolean allowed) { }
	public void     fire2(boolean allowed) { }
	public void     fire3(boolean allowed) { }
	
	public void compute(float elapsed, Point camera_pos)
	{
        // A negative elapsed time is ignored entirely.
        if (elapsed < 0) return;
		
		// skip non-traffic vehicles far from the camera
		if (is_not_traffic && (camera_pos.distance2(pos) > 196))
			return;
        
        // Strobe, damage and fire keep updating after destruction. Only movement stops.
        if (strobe != null)
            strobe.compute(elapsed);
		destr_helper.compute(elapsed);
		fire_helper.compute(elapsed);
		
		if (!isDestroyed())
		{
			move_helper.computeMovement(elapsed);
		}
	}
	
    public void draw(GL11 gl, Matrix view)
    {
        // apply color texture transform
        
        gl.glMatrixMode(GL11.GL_TEXTURE);
        // The color offset chosen by build() is loaded onto the texture stack. The mode is
        // switched back before the model transform is pushed, so the push and multiply act on the
        // modelview stack.
        texture_matrix.load(gl);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
		
        gl.glPushMatrix();
			matrix.multiply(gl);
			// A destroyed vehicle swaps to the destroyed texture and the wreck mesh selected
			// together with the current model.
			if (isDestroyed())
			{
	            txt_destroyed.bind(gl);
	            vehicle_des.draw(gl);
			}
			else
			{
	            txt_vehicle.bind(gl);
	            vehicle.draw(gl);
			}
        gl.glPopMatrix();
        
        // restore texture transform
        
        gl.glMatrixMode(GL11.GL_TEXTURE);
        // Resets the texture stack to identity, so objects drawn later do not inherit this
        // vehicle's color shift.
        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);
    }
	
    public void drawShadowFront(GL11 gl, Matrix shadow_matrix)
    {
		// Destroyed vehicles cast no shadow.
		if (isDestroyed())
			return;
		
		gl.glPushMatrix();
		// The shadow matrix is applied before the model matrix, so the mesh is placed in the world
		// first and then flattened by the shadow transform.
		shadow_matrix.multiply(gl);
		matrix.multiply(gl);
			vehicle.draw(gl); // trasformed by shadow matrix
		gl.glPopMatrix();
    }
    
	public void drawShadowBack(GL11 gl) { }
	
	public void drawOverlay(GL11 gl)
	{
		destr_helper.drawOverlay(gl);
	}
	
	public void drawNoShadow(GL11 gl)
	{
		if (isDestroyed())
			return;
		if (strobe != null)
            strobe.drawNoShadow(gl);
	}
	
	public void drawLight(GL11 gl)
	{
		// Destroyed vehicles show no lights. The null check below covers day mode, where light
		// meshes are never loaded.
		if (isDestroyed())
			return;
		gl.glPushMatrix();
		matrix.multiply(gl);
			if (vehicle_light != null)
				vehicle_light.draw(gl);
		gl.glPopMatrix();
	}
	
    public void drawEmit(GL11 gl)
	{
		// Emissive parts are skipped after destruction and when no emit mesh was loaded.
		if (isDestroyed())
			return;
		gl.glPushMatrix();
		matrix.multiply(gl);
			if (vehicle_emit != null)
				vehicle_emit.draw(gl);
		gl.glPopMatrix();
	}
	
	public void explode()
	{
        
	}
    
    public void hit()
    {
		// Uses the impact values recorded by the destroyer helper to place and orient the impact
		// effect.
		fx_man.startUnitImpact(destr_helper.getImpact(), destr_helper.getImpactAngle());
    }
	
	public void burn()
	{
		// Fire is rendered at the vehicle's current transform.
		fire_helper.render(matrix);
	}
	
	public void destroy(boolean by_explosion)
	{
		// This guard stops a wreck from being scored twice.
		if (isDestroyed())
			return;
		
		// Police add to score_car2, SWAT and ambulance add to score_car1, and civilians add to
		// score_car3 if they are a 2cv or score_car2 if they are a compact or sedan.
		if (cop)
			Config.score_car2++;
		else if (swat)
			Config.score_car1++;
		else if (ambulance)
			Config.score_car1++;
		else
		{
			if (vehicle == vehicle_2cv)
				Config.score_car3++;
			else
				Config.score_car2++;
		}

		setState(true, false, true, false, false); // is destroyed
		
		// Movement is stopped after the state change. compute() also skips movement once the
		// vehicle is destroyed, so the explosion stays at pos.
		move_helper.stop();
		fx_man.startExplosion1(pos, true);
	}
	
	public boolean capture() { return false; }
	
	public void spawn(Unit unit, int dir)
	{
		// spawn an unit on the right, left side
		matrix.multiply(spawn_position_transf, spawn_position[dir]);
		unit.setPosition(spawn_position_transf);
		// The spawned unit is registered only after its position is set.
		ObjectDatabase.getDB().addObject(unit, false);
	}
    
}
