/*
 * Steers a wheeled vehicle from stored inputs: lookAt and move only record a turn rate and a
 * throttle, and computeMovement turns them each step into speed, look, turret aim, heading and a
 * new position. It works directly on the position, forward vector, visibility sphere and the body,
 * inverse and aim matrices that its owner passes in, so owner and helper share those objects.
 * Collisions go through the ObjectDatabase with a front or back sphere, and a move is committed
 * only when no negative bump is reported and the area is accessible. setPosition, setHead and
 * setLook rebuild the matrices outside the step.
 */
package units;

import gameengine.ObjectDatabase;

import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

public class VehicleMoveHelper {
    private Point new_pos = new Point();
     
    /**
     * dLook is a turn rate that persists until the next lookAt or stop; look is the target heading
     * in degrees, aim the turret angle and head the body heading, all wrapped into -180..180 by
     * computeMovement.
     */
    private float dLook = 0;
    private float look = 0;
    private float aim = 0;
    private float head = 0;
    
    /**
     * forward is the throttle input; speed is the current signed speed, which approaches
     * forward*0.003*inertia.
     */
    private float forward = 0;
    private float speed = 0;
    private float wheel_rot = 0;
    /**
     * Result of the last collision query: a positive value tilts body and turret and decays, a
     * negative one stops the vehicle.
     */
    private float blocked_bump = 0;
    
    private Matrix rotation = new Matrix();
    private Matrix translation = new Matrix();
    private Matrix new_pos_matrix = new Matrix();
    
    //setup
    private Unit vehicle;
    private Point pos;
    private Vector forward_vec;
    private Matrix head_matrix;
    private Matrix head_matrixI;
    private Matrix aim_matrix;
    private float size;
    private BVSphere collider_front, collider_back;
    private ObjectDatabase db;
    private BVSphere bv_visibility;
    
    /**
     * Scales acceleration, turn rate and turret speed; lower values make the vehicle slower to
     * respond.
     */
    private float inertia = 1.0f;
    
    public VehicleMoveHelper(Unit vehicle, BVSphere collider_front, BVSphere collider_back, 
            Point pos, Vector forward_vec, BVSphere bv_visibility, 
            Matrix head_matrix, Matrix head_matrixI, Matrix aim_matrix, float size, float inertia){
        
        this.vehicle = vehicle;
        this.pos = pos;
        this.forward_vec = forward_vec;
        this.head_matrix = head_matrix;
        this.head_matrixI = head_matrixI;
        this.aim_matrix = aim_matrix;
        this.size = size;
        this.inertia = inertia;
        this.collider_front = collider_front;
        this.collider_back = collider_back;
        this.db = ObjectDatabase.getDB();
        this.bv_visibility = bv_visibility;
        
    }
    
    public void lookAt(float dLook, float dAim){
        this.dLook = dLook;
    }
    
    public void move(float side, float forward){
        this.forward = forward;
    }
    
    public void stop(){
        dLook = 0;
        speed = 0;
        forward = 0;
    }
    
    /**
     * Places the vehicle without simulating: body matrix is translation(pos) times
     * rotation(head+180 about Y), its inverse is built in reverse order, and the turret matrix
     * comes from aim. pos is the owner's shared point, overwritten in place.
     */
    public void setPosition(Point point){
        pos.set(point);
        
         rotation.identity();
         rotation.rotate(head + 180, 0, 1, 0);
        
         translation.identity();
         translation.translate(pos);
         
         translation.multiply(head_matrix, rotation);
         
         head_matrixI.identity();
         head_matrixI.rotate(-180-head, 0, 1, 0);
         head_matrixI.translate(-pos.x(), -pos.y(), -pos.z());
         
         aim_matrix.identity();
         aim_matrix.translate(pos);
         aim_matrix.rotate(aim + 180, 0, 1, 0);
         
         bv_visibility.move(pos);
    }
    
    /**
     * Snaps look, aim and head to one angle, so computeMovement sees zero differences and neither
     * turret nor body turns until look changes.
     */
    public void setHead(float rot){
        look = rot;
        aim = rot;
        head = rot;
        
        rotation.identity();
        rotation.rotate(head +180, 0, 1, 0);
        
        translation.identity();
        translation.translate(pos);
        
        translation.multiply(head_matrix, rotation);
        
        head_matrixI.identity();
        head_matrixI.rotate(-180-head, 0, 1, 0);
        head_matrixI.translate(-pos.x(), -pos.y(), -pos.z());
        
        aim_matrix.identity();
        aim_matrix.translate(pos);
        aim_matrix.rotate(aim +180, 0, 1, 0);
    }
    
    /**
     * Unlike setHead, head is left alone, so the body keeps its heading and turns toward the new
     * look over later steps while moving.
     */
    public void setLook(float rot){
        look = rot;
        aim = rot;
                
        rotation.identity();
        rotation.rotate(head + 180, 0, 1, 0);
        
        translation.identity();
        translation.translate(pos);
        
        translation.multiply(head_matrix, rotation);
        
        head_matrixI.identity();
        head_matrixI.rotate(-180-head, 0, 1, 0);
        head_matrixI.translate(-pos.x(), -pos.y(), -pos.z());
        
        aim_matrix.identity();
        aim_matrix.translate(pos);
        aim_matrix.rotate(aim + 180, 0, 1, 0);
    }
    
    
    public float getSpeed(){ 
        return speed; 
    }
    
    public Vector getForwardVector(){
        return forward_vec;
    }
    
    private int round = 0;
    
    public void computeMovement(float dt){
        float new_speed;
        
       
        // Target speed from throttle. With inertia 0.8 and forward 1 the target is 0.0024; at dt
        // 16 speed moves 0.0000512 per step and snaps once within 0.0001024, reaching the target
        // in about 47 steps.
        new_speed = forward * 0.003f * inertia;
    
        if(new_speed == 0){
            if(new_speed > speed){
                speed += dt * 0.000004f * inertia;
            } 
            else speed -= dt * 0.000004f * inertia;
            
            if(Math.abs(speed - new_speed) < dt * 0.000008f * inertia){
                speed = new_speed; 
            }
        }
        else{
            if(new_speed > speed){
                speed += dt * 0.000004f * inertia;
            } 
            else speed -= dt * 0.000004f * inertia;
            
            if(Math.abs(speed - new_speed) < dt * 0.000008f * inertia){
                speed = new_speed; 
            }
        }
        
        // look integrates the turn rate, so holding dLook keeps the target heading rotating.
        look += dLook *0.3f *dt * inertia;
        while(look < -180) look += 360;
        while(look > +180) look -= 360;
        
        // turret turns towards look, limited to 60 degrees per step
        float aim_diff = look - aim;
        while(aim_diff < -180) aim_diff += 360;
        while(aim_diff > +180) aim_diff -= 360;
        
        // The clamp bounds the gap, not the step: a 90 degree gap counts as 60, and with dt 16 and
        // inertia 0.8 the turret turns 60*16*0.004*0.8 = 3.072 degrees this step.
        if(aim_diff > 60) aim_diff = 60;
        else if(aim_diff < -60) aim_diff = -60;
        
        aim += (aim_diff * dt * 0.004f) * inertia;
        while(aim < -180) aim += 360;
        while(aim > +180) aim -= 360;
        
        float diff = look - head;
        while(diff < -180) diff += 360;
        while(diff > +180) diff -= 360;
        
        // Same 60 degree clamp on the gap between target and body heading.
        if(diff > 60)diff = 60;
        else if(diff < -60) diff = -60;       
        
            rotation.identity();
            rotation.rotate(head +180, 0, 1, 0);
            
            //front
            if(speed >= 0){
                 // Reversing uses the backward direction with a positive distance, so the sign of
                 // speed only picks the direction vector.
                 rotation.multiply(forward_vec, Vector.k);
            }
            //back
            else{
                rotation.multiply(forward_vec, Vector.mk);
            }
            
            float dist = dt * Math.abs(speed);
            
            // Only x and z change; height is kept.
            new_pos.set(pos.x() + forward_vec.x() * dist, pos.y(), pos.z() + forward_vec.z() * dist);
         
                translation.identity();
                translation.translate(new_pos);
                // new_pos_matrix is the candidate body transform, using the heading from before
                // this step's turn.
                translation.multiply(new_pos_matrix, rotation);
            
            //resolve collisions                    
                if(++round > 100000) round = 0;
                
                //front
                if(speed > 0){
                    // Collision queries run only on every other step; on skipped steps the bump is
                    // reset to 0.
                    if(round % 2 == 0){
                        collider_front.transform(new_pos_matrix);
                        blocked_bump = db.resolveCollision(vehicle.getCrushable(), collider_front.getCenter(), collider_front.getRadius());
                    } else blocked_bump = 0;
                }
                //back
                else if(speed < 0){
                    if(round % 2 == 0){
                        collider_back.transform(new_pos_matrix);
                        blocked_bump = db.resolveCollision(vehicle.getCrushable(), collider_back.getCenter(), collider_back.getRadius());
                    } else blocked_bump = 0;
                }           
            
            // A positive bump fades by dt*0.05 per step down to zero; a negative one zeroes
            // throttle and speed at once.
            if(blocked_bump > 0) if( (blocked_bump -= dt * 0.05f) < 0) blocked_bump = 0;
            if(blocked_bump < 0){
                forward = 0;
                speed = 0;
            }
        
        // The move is committed only when not blocked and the database accepts the area ahead for
        // this size; otherwise pos and the body matrices keep their old values.
        if(blocked_bump >= 0 && ObjectDatabase.getDB().isAreaAccessible(vehicle, new_pos, forward_vec, size) == true){
            wheel_rot = diff * speed;
            // The two cases make head turn toward look in both directions of travel: with negative
            // speed, subtracting diff*speed*dt adds diff*|speed|*dt. A stopped vehicle does not
            // turn its body.
            if(speed >= 0) head += diff * speed * dt;
            else head -= diff * speed * dt;
            
            while(head < -180) head += 360;
            while(head > +180) head -= 360;
        
            wheel_rot *= 250;
            
            pos.set(new_pos);
            
            bv_visibility.move(pos);
            
            
         //body
            head_matrix.set(new_pos_matrix);                
            // The body is tilted about X by the bump angle.
            head_matrix.rotate(-blocked_bump, 1, 0, 0);
        
            head_matrixI.identity();
            head_matrixI.rotate(-180-head, 0, 1, 0);
            head_matrixI.translate(-pos.x(), -pos.y(), -pos.z());
        }       
        
        // The turret matrix is rebuilt every step even when the move is rejected, so aiming still
        // works while blocked.
        aim_matrix.identity();
        aim_matrix.translate(pos);
        aim_matrix.rotate(aim + 180, 0, 1, 0);
        aim_matrix.rotate(-blocked_bump, 1, 0, 0);
    }
    
    public float getLook(){
        return look;
    }
    
    public float getAim(){
        return aim;
    }
    
    public float getHead(){
        return head;
    }
    
    public float getWheelAngle(){
        return wheel_rot;
    }
}
