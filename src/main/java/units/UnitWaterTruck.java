/*
 * Drivable water-jet truck unit. The constructor loads meshes, textures and bounding volumes, then
 * hands steering to a VehicleMoveHelper, damage and crushing to a DestructibleDestroyer, and
 * spraying to a WeaponWaterjet that it registers with the ObjectDatabase. The unit owns the
 * position, forward vector and body, inverse and aim matrices, and the move helper writes into
 * those same objects. compute advances strobe, fire, damage and movement, then derives the nozzle
 * matrix and velocity for the weapon; the draw methods only read the matrices compute left behind.
 * Once destroyed, steering input is ignored and only the wrecked mesh is drawn.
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

import weapons.WeaponWaterjet;

public class UnitWaterTruck extends DefaultObject implements Unit, Drawable, SimpleDestructibleCrushable, Radarable {
    private Point pos = new Point();
    private Vector forward_vec = new Vector();
    /**
     * Body transform in world space, written by move_helper and read by draw, the shadow, light
     * and emit passes, the strobe and the oriented bounding box; matrixI is its inverse, which the
     * helper keeps in step.
     */
    private Matrix matrix = new Matrix();
    private Matrix matrixI = new Matrix();
    /**
     * Turret transform (world position plus aim angle), kept apart from matrix so the turret can
     * point away from the body heading.
     */
    private Matrix aim_matrix = new Matrix();
    /**
     * Nozzle transform handed to the weapon at construction; compute rebuilds it in place from
     * aim_matrix each step, so the weapon sees the new value without being told.
     */
    private Matrix gatling_matrix = new Matrix();
    /**
     * Nozzle offset in turret space, applied after aim_matrix.
     */
    private Point weapon_pos = new Point(0.0f, 0.719f, 0.42f);
    private Vector speed = new Vector();
    private boolean firing = false;
    private FireHelper fire_helper = new FireHelper(true, false, false, true);
    private Point color = new Point(1.0f, 0.0f, 0.0f);
        
    
    private boolean is_static;
    /**
     * light and emit are allocated only when the database reports night mode.
     */
    private Mesh light, emit, mesh, turret, wheel;
    private Texture texture;
    private Mesh mesh_destroyed;
    private Texture texture_destroyed;
    
    private BVOOBB bv;
    private BVSphere bv_visibility;
    private VehicleMoveHelper move_helper;
    private DestructibleDestroyer destructible_helper;
    private FXManager fx_manager;
    private WeaponWaterjet weapon;
    private Strobe strobe;
   
    public UnitWaterTruck(GL11 gl, boolean is_static){
        this.is_static = is_static;
        
        if(ObjectDatabase.getDB().isNightMode()){
            light = MeshManager.getMeshManager().allocateMesh("objects/units/firetruck/truck_light");
            emit = MeshManager.getMeshManager().allocateMesh("objects/units/firetruck/truck_emit");
        }
        
        
        mesh = MeshManager.getMeshManager().allocateMesh("objects/units/firetruck/truck");
        turret = MeshManager.getMeshManager().allocateMesh("objects/units/firetruck/turret");
        wheel = MeshManager.getMeshManager().allocateMesh("objects/units/firetruck/wheel");
        texture = TextureManager.getTextureManager().allocateTexture("objects/units/firetruck/firetruck", gl);
        
        mesh_destroyed = MeshManager.getMeshManager().allocateMesh("objects/units/firetruck/truck_destroyed");
        texture_destroyed = TextureManager.getTextureManager().allocateTexture("objects/buildings/destroyed", gl);
                
        bv = new BVOOBB("objects/units/firetruck/bv", matrix, matrixI);
        
        
         // Visibility sphere centred on the bounding box position; move_helper moves it along with
         // the truck.
         bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(), bv.getPosition().z(), pos.y() + bv.getRadius());
        
        // The helper gets references to pos, forward_vec and the three matrices, so its updates
        // are what draw and the bounding box see; 0.7 is the size used for area checks and 0.80
        // the inertia that scales acceleration, turning and turret speed.
        move_helper = new VehicleMoveHelper(this, new BVSphere("objects/units/firetruck/bv_front"), new BVSphere("objects/units/firetruck/bv_back"), pos, forward_vec, bv_visibility, matrix, matrixI, aim_matrix, 0.7f, 0.80f);
        destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false, -1, -1, 0, bv.getRadius());
        
        fx_manager = FXManager.getFXManager();
        
        // The weapon shares gatling_matrix with this unit and is added to the object database as a
        // separate object; compute only updates its matrix, velocity and on/off state.
        weapon = new WeaponWaterjet(gl, getDestructible(),  gatling_matrix);
        ObjectDatabase.getDB().addObject(weapon, false);
        
        // Two strobe lamps at mirrored x offsets on the cab, placed through the body matrix.
        strobe = new Strobe(gl, matrix, new Point(-0.1f, 0.600f, 0.491f), new Point(+0.1f, 0.600f, 0.491f));
    }
    
    public Point getSpotColor(){
        return color;
    }
    
     /**
      * All three fire inputs are turned off before the damage state is reset, so a respawned truck
      * does not resume spraying.
      */
     public void respawn(){
        fire1(false);
        fire2(false);
        fire3(false);
        destructible_helper.respawn();
        
        setState(true, true, false, true, true);
    }
    public DamageSolver.DestructibleType getDestructibleType(){
        return DamageSolver.DestructibleType.TRUCK;
    }
    
     public CollisionSolver.CrushableType getCrushableType(){
            return CollisionSolver.CrushableType.TRUCK;
    }
     
    
    public Computable getComputable(){ return this; }
    public Drawable getDrawable(){ return this; }
    public Radarable getRadarable(){ return this; }
 
    
    /**
     * Both roles are served by the same helper object.
     */
    public Destructible getDestructible(){ return destructible_helper; }
    public Crushable getCrushable(){ return destructible_helper; }
    
    public Capturable getCapturable(){ return null;  }
    
    public boolean isStatic(){ return is_static; }
    
    public boolean hasPrimaryFire(){
        return true;
    }
    
     public boolean hasSecondaryFire(){
        return false;
    }
    
    public boolean hasTertiaryFire(){
        return false;
    }
        
    public BV getVisibilityBV() { return bv_visibility; }
    
    public float getShield(){ return 0; }
    public float getSpotSize(){ return 0.75f; }
    public float getLife(){ return destructible_helper.getLife(); }
    
    public void lookAt(float dLook, float dAim){
        if(isDestroyed() == true) return;
        move_helper.lookAt(dLook, dAim);
    }
    
    public void move(float side, float forward){
        if(isDestroyed() == true) return;
        move_helper.move(side, forward);
    }
    
    /**
     * Halts movement and switches the weapon off at once, but leaves firing as it is; compute
     * passes firing to the weapon again on every step.
     */
    public void stop() { 
        move_helper.stop(); 
        weapon.fire(false);
    }
    
    /**
     * Only records the request; the weapon is switched in compute. A destroyed truck forces it off
     * immediately instead.
     */
    public void fire1(boolean on) { 
        if(isDestroyed() == true){
            firing = false;
            weapon.fire(false);
            return; 
        }
        firing = on;
    }
    
     //weapon
     public boolean isFiring(){ return firing; }
     public void fire2(boolean on){}
     public void fire3(boolean on){}
    
    //movement
    public float getSpeed() { return move_helper.getSpeed(); }
    public float getLook() { return move_helper.getLook(); }
    public float getAim() { return move_helper.getAim(); }
    public float getHead() { return move_helper.getHead(); }
    
    public Point getPosition() { return pos; }
    public Vector getForwardVector(){ return forward_vec; }
    
    /**
     * After the helper places the truck, compute runs with zero time and the new position as
     * camera, so the distance check passes and all matrices and the nozzle are rebuilt without
     * moving.
     */
    public void setPosition(Point pos) { 
        move_helper.setPosition(pos); 
        compute(0, pos);
    }
    
    public void setHead(float head){ move_helper.setHead(head); }
    
     //drawing
     public void compute(float dt, Point cam_pos){
         // Negative time steps are ignored entirely.
         if(dt<0) return;
         
         // Squared distance avoids a square root: a camera more than 14 units away (over 196
         // squared) skips the whole update, including movement and firing.
         if(cam_pos.distance2(pos) > 14*14) return;
 
         strobe.compute(dt);
         
         fire_helper.compute(dt);
         
         destructible_helper.compute(dt);
         // Movement runs before the nozzle matrix is rebuilt, so the weapon follows this step's
         // turret aim.
         move_helper.computeMovement(dt);
         
         gatling_matrix.set(aim_matrix);
         gatling_matrix.translate(weapon_pos);
         // Nozzle is tilted 5 degrees about the X axis.
         gatling_matrix.rotate(5, 1, 0, 0);
         
         // The weapon receives the truck's motion: the helper's forward vector scaled by its
         // speed.
         speed.set(move_helper.getForwardVector());
         speed.multiply(move_helper.getSpeed());
         weapon.setFire(speed);
         weapon.fire(firing);
     }
     
     public void draw(GL11 gl, Matrix vp){
         // A wreck draws only its destroyed mesh and texture at the last body transform.
         if(isDestroyed() == true){
             texture_destroyed.bind(gl);
            //body
            gl.glPushMatrix();
            matrix.multiply(gl);
            mesh_destroyed.draw(gl);
            gl.glPopMatrix();
            
             return;
         }
         
         texture.bind(gl);
        
        //body
        gl.glPushMatrix();
        matrix.multiply(gl);
        mesh.draw(gl);
        
        //wheels
        gl.glPushMatrix();
        // Six wheels sit at x ±0.192 and three z stations; only the front pair at z 0.376 is
        // turned about Y by the helper's wheel angle to show steering. All are drawn inside the
        // body push, so they inherit matrix.
        gl.glTranslatef( 0.192f, 0.108f, 0.376f);
        gl.glRotatef( move_helper.getWheelAngle(), 0, 1, 0);
        wheel.draw(gl);
        gl.glPopMatrix();
        
        gl.glPushMatrix();
        gl.glTranslatef( 0.192f, 0.108f, -0.151f);
        wheel.draw(gl);
        gl.glPopMatrix();
                
        gl.glPushMatrix();
        gl.glTranslatef( 0.192f, 0.108f, -0.44f);
        wheel.draw(gl);
        gl.glPopMatrix();
        
        
        gl.glPushMatrix();
        gl.glTranslatef(-0.192f, 0.108f, 0.376f);
        gl.glRotatef( move_helper.getWheelAngle(), 0, 1, 0);
        wheel.draw(gl);
        gl.glPopMatrix();
        
        gl.glPushMatrix();
        gl.glTranslatef(-0.192f, 0.108f, -0.151f);
        wheel.draw(gl);
        gl.glPopMatrix();
                
        gl.glPushMatrix();
        gl.glTranslatef(-0.192f, 0.108f, -0.44f);
        wheel.draw(gl);
        gl.glPopMatrix();
        
        // Closes the body push; the turret is then drawn with aim_matrix alone, since that matrix
        // already holds the world position.
        gl.glPopMatrix();
        
        //turret
        gl.glPushMatrix();
        aim_matrix.multiply(gl);
        turret.draw(gl);
        gl.glPopMatrix();
        
    }
     
     public void drawShadowFront(GL11 gl, Matrix shadow_matrix){
         if(isDestroyed() == true){
            return;
         }
        //body
        gl.glPushMatrix();
        // The shadow matrix is applied before the model matrix, so it acts on the world-space
        // geometry.
        shadow_matrix.multiply(gl);        
        matrix.multiply(gl);
        mesh.draw(gl);
        
        gl.glPopMatrix();
        
        //turret
        gl.glPushMatrix();
        shadow_matrix.multiply(gl);
        aim_matrix.multiply(gl);
        turret.draw(gl);
        gl.glPopMatrix();
         
     }
     
     public void drawShadowBack(GL11 gl){
         
     }

     public void drawLight(GL11 gl){
         if(isDestroyed() == true) return;
         
         gl.glPushMatrix();
         matrix.multiply(gl);
         light.draw(gl);
         gl.glPopMatrix();
     }
     
     public void drawEmit(GL11 gl){
         if(isDestroyed() == true) return;
         
         gl.glPushMatrix();
         matrix.multiply(gl);
         emit.draw(gl);
         gl.glPopMatrix();
     }
     
     public void drawNoShadow(GL11 gl){
         if(isDestroyed() == true) return;
         
         strobe.drawNoShadow(gl);
     }
     
     public void drawOverlay(GL11 gl){
         destructible_helper.drawOverlay(gl);
     }
    
    //fx
    public void hit(){
        fx_manager.startUnitImpact(destructible_helper.getImpact(), destructible_helper.getImpactAngle());
    }
    
    public void burn(){
        fire_helper.render(matrix);
    }
    
    public void explode(){
        
    }
    
    /**
     * The isDestroyed guard makes repeated calls do nothing, so only one explosion starts; destroy
     * and vaporize differ only in the first setState argument.
     */
    public void destroy(boolean by_impact){
        if(isDestroyed() == true) return;
        setState(true, false, true, false, false);    
        stop();
        fx_manager.startExplosion1(pos, true);
    }
    
    public void vaporize(){
        if(isDestroyed() == true) return;
         setState(false, false, true, false, false);    
         stop();
         fx_manager.startExplosion1(pos, true);
    }
}
