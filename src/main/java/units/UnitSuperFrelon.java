/*
 * A helicopter unit that flies, lands and takes off, and can be shot down. It loads its body,
 * blade and rotor meshes, then hands movement to a HelicopterMoveHelper and damage to a
 * DestructibleDestroyer. Both helpers are given the same pos and matrix objects, so what one
 * writes the others and draw see. Each compute call spins the blades and updates damage, then runs
 * either a take-off or landing altitude ramp driven by landed(), takeoff() and land(), or normal
 * flight through the move helper. A unit made with ground false that flies below altitude 8
 * explodes.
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
import gameengine.SimpleDestructibleCrushable;

import lorvimex.FXManager;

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

public class UnitSuperFrelon extends DefaultObject implements Unit, Drawable,
                                                              SimpleDestructibleCrushable,
                                                              Radarable {
   private Point pos = new Point();
   /**
    * Model-space offsets of the main blades and the tail rotor, applied inside the body transform
    * in draw.
    */
   private Point blades_pos = new Point(0, 0.4f, 0.19f);
   private Point rotor_pos = new Point(0.073f, 0.268f, -1.224f);
   /**
    * Blade angle in degrees, advanced by one degree per unit of elapsed time and wrapped into the
    * 0 to 360 range.
    */
   private float blades_rot;
   private Point color = new Point(1, 1, 0.2f);
   /**
    * The same matrix instances go to the bounding box and the move helper, so all of them see the
    * same transform.
    */
   private Matrix matrix = new Matrix();
   private Matrix matrixI = new Matrix();
   private Matrix aim_matrix = new Matrix();
   private boolean firing = false;
   private boolean ground = false;
   
   private boolean landed = false;
   private boolean taking_off = false;
   /**
    * Altitude used by the take-off and landing ramps; landed() resets it to 0, so a take-off after
    * landed() climbs from the ground.
    */
   private float landed_t = 0;
   private boolean landing = false;
   private float land_alt = 0;
   
   private Texture tiger_texture;
   private Texture blades_texture;
   private Mesh tiger;
   private Mesh blades;
   private Mesh rotor;
   private BVOOBB bv;
   private BVSphere bv_visibility;
   private HelicopterMoveHelper move_helper;
   private DestructibleDestroyer destructible_helper;
   private FXManager fx_manager;
   
   public UnitSuperFrelon(GL11 gl, boolean ground) {
      this.ground = ground;
      
      tiger_texture = TextureManager.getTextureManager().allocateTexture("objects/units/superfrelon/superfrelon", gl);
      blades_texture = TextureManager.getTextureManager().allocateTexture("objects/units/superfrelon/blades", gl);
      tiger = MeshManager.getMeshManager().allocateMesh("objects/units/superfrelon/superfrelon");
      blades = MeshManager.getMeshManager().allocateMesh("objects/units/superfrelon/blades");
      rotor = MeshManager.getMeshManager().allocateMesh("objects/units/superfrelon/rotor");
      bv = new BVOOBB("objects/units/superfrelon/bv", matrix, matrixI);
      // The sphere radius uses pos.y() as it is at construction, before any position has been set.
      bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(),
                                   bv.getPosition().z(), pos.y() + bv.getRadius());
      
      move_helper = new HelicopterMoveHelper(this, pos, bv_visibility, matrix,
                                             matrixI, aim_matrix, 0.7f, 0.5f, false);
      destructible_helper = new DestructibleDestroyer(gl, this, bv, pos, false,
                                                      -1, -1, 0, bv.getRadius());
      
      fx_manager = FXManager.getFXManager();
   }
   
   public Point getSpotColor() {
      return color;
   }
   
   /**
    * Ends a take-off and restarts the ramp from altitude 0.
    */
   public void landed() {
      this.landed = true;
      this.taking_off = false;
      landed_t = 0;
   }
   
   /**
    * Climbs from the current landed_t; after land() completes that is land_alt, after landed() it
    * is 0.
    */
   public void takeoff() {
      this.taking_off = true;
      this.landing = false;
      this.landed = false;
   }
   
   /**
    * Descent starts from the current altitude; if max_alt is above it, the first compute clamps to
    * max_alt and ends the landing at once.
    */
   public void land(float max_alt) {
      this.landing = true;
      this.taking_off = false;
      this.land_alt = max_alt;
      landed_t = pos.y();
   }
   
   public boolean isLanded() {
      return this.landed;
   }

   public void respawn() {
      destructible_helper.respawn();
      setState(true, true, false, true, true);
   }

   public Destructible getDestructible() {
      return destructible_helper;
   }

   public Crushable getCrushable() {
      return destructible_helper;
   }

   /**
    * This unit cannot be captured, so callers get null here.
    */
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

   public BV getVisibilityBV() {
      return bv_visibility;
   }

   public DamageSolver.DestructibleType getDestructibleType() {
      return DamageSolver.DestructibleType.SUPERFRELON;
   }

   public CollisionSolver.CrushableType getCrushableType() {
      return CollisionSolver.CrushableType.SUPERFRELON;
   }

   public float getLife() {
      return destructible_helper.getLife();
   }
   
   public float getShield() {
      return destructible_helper.getShield();
   }
   
   public void burn() {
   }

   public void fire2(boolean firing) {
   }

   public void fire3(boolean firing) {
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

   /**
    * Steering is ignored once destroyed, while stop() stays unguarded so destroy() can halt the
    * helper.
    */
   public void lookAt(float x, float z) {
      if (isDestroyed()) {
         return;
      }
      
      move_helper.lookAt(x, z);
   }

   public void move(float x, float z) {
      if (isDestroyed()) {
         return;
      }
      
      move_helper.move(x, z);
   }

   public void stop() {
      move_helper.stop();
   }
   
   public void fire1(boolean firing) {
      if (isDestroyed()) {
         return;
      }
      
      this.firing = firing;
   }

   public boolean isFiring() {
      return this.firing;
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

   public void setPosition(Point p) {
      move_helper.setPosition(p);
   }

   public void setHead(float look) {
      move_helper.setHead(look);
   }

   public void compute(float elapsed, Point viewer_position) {
      // A negative time step is ignored entirely, including blade spin and damage updates.
      if (elapsed < 0) {
         return;
      }
      
      blades_rot += elapsed;
      // The loop handles large steps: an elapsed of 750 leaves 750 − 720 = 30 degrees.
      while (blades_rot > 360) {
         blades_rot -= 360;
      }
      
      destructible_helper.compute(elapsed);
      
      // Climbs at 0.002 per unit of elapsed time, capped at 12, so a climb from 0 takes 6000
      // units. When the cap is reached the flags clear, and the free-flight block below runs in
      // the same call.
      if (taking_off) {
         landed_t += elapsed * 0.002f;
         if (landed_t > 12) {
            landed_t = 12;
            landed = false;
            taking_off = false;
         }
         pos.y(landed_t);
         // Passing pos through the helper keeps its own state in step with the new altitude.
         setPosition(pos);
      }
      
      if (landing) {
         landed_t -= elapsed * 0.002f;
         if (landed_t < land_alt) {
            landed_t = land_alt;
            landing = false;
            landed = true;
            taking_off = false;
         }
         pos.y(landed_t);
         setPosition(pos);
      }
      
      // Free flight only; while landed or on a ramp the move helper is not advanced.
      if (!landed && !landing && !taking_off) {
         // an airborne helicopter flying too low crashes
         if (!ground) {
            // Take-off ends at 12, above this threshold, so a completed take-off does not trigger
            // the crash.
            if (pos.y() < 8) {
               setState(false, false, true, false, false);
               fx_manager.startAirExplosion(pos);
            }
         }
         
         move_helper.computeMovement(elapsed);
      }
   }

   public float getComputeDistance() {
      return 1000000000f;
   }
   
   public float getSpotSize() {
      return 0.75f;
   }
   
   /**
    * Blades and rotor are drawn inside the body's pushed matrix, so they follow its position and
    * heading. Depth writes are off and blending is additive for their textures; both are restored
    * before the body matrix is popped.
    */
   public void draw(GL11 gl, Matrix view) {
      tiger_texture.bind(gl);
      gl.glPushMatrix();
      matrix.multiply(gl);
      tiger.draw(gl);
      
      gl.glDepthMask(false);
      gl.glEnable(GL11.GL_BLEND);
      gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
      blades_texture.bind(gl);
      
      gl.glPushMatrix();
      blades_pos.translate(gl);
      // The main blades turn about the vertical axis and the tail rotor about the X axis, both by
      // the same angle.
      gl.glRotatef(blades_rot, 0, 1, 0);
      blades.draw(gl);
      gl.glPopMatrix();

      gl.glPushMatrix();
      rotor_pos.translate(gl);
      gl.glRotatef(blades_rot, 1, 0, 0);
      rotor.draw(gl);
      gl.glPopMatrix();

      gl.glDepthMask(true);
      gl.glDisable(GL11.GL_BLEND);
      
      gl.glPopMatrix();
   }

   public boolean isStatic() {
      return false;
   }

   public void drawOverlay(GL11 gl) {
      destructible_helper.drawOverlay(gl);
   }
   
   public void explode() {
   }

   /**
    * Starts the impact effect at the point and angle the damage helper recorded.
    */
   public void hit() {
      fx_manager.startUnitImpact(destructible_helper.getImpact(),
                                 destructible_helper.getImpactAngle());
   }

   /**
    * The burn flag is not used. The guard keeps a second call from repeating the explosion. After
    * stopping, the move helper's fall takes over the wreck.
    */
   public void destroy(boolean burn) {
      if (isDestroyed()) {
         return;
      }
      
      setState(true, true, true, false, false);
      
      stop();
      fx_manager.startAirExplosion(pos);
      move_helper.fall();
   }
}
