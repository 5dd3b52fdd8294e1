/*
 * A foot soldier with a machine gun, built on the shared human helpers for walking, shooting,
 * burning, dying and being captured. Which helper runs is chosen each frame in the same priority
 * order, in compute, draw and drawShadowFront alike: captured, then burning, then destroyed, then
 * firing, then moving. fire1 switches between the move and shoot helpers and hands the facing
 * angle across, so the heading stays continuous. Capture, burning and destruction each add one to
 * the pedestrian score and stop firing. compute does nothing when the viewer is more than 14 units
 * away.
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
import gameengine.Drawable;
import gameengine.ObjectDatabase;
import gameengine.Transferable;

import lorvimex.SoundSimple;

import javax.microedition.khronos.opengles.GL11;

import mermaid.AnimationFrames;
import mermaid.types.BV;
import mermaid.types.BVAABB;
import mermaid.types.BVSphere;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import weapons.Weapon;
import weapons.WeaponMachineGun;

public class UnitSwat extends DefaultObject implements Unit, Drawable, Destructible,
                                                       Radarable, Crushable, Capturable {
   private AnimationFrames anim_dead;
   private AnimationFrames anim_panic;
   private AnimationFrames anim_run;
   private AnimationFrames anim_shoot;
   private AnimationFrames anim_walk;
   private SoundSimple burn_death;
   private SoundSimple human_crush;
   private SoundSimple scream;
   private Matrix texture_matrix;
   private Point pos = new Point();
   private Vector forward_vec = new Vector();
   private Matrix matrix = new Matrix();
   private float look = 0;
   private boolean burning = false;
   private boolean captured = false;
   private boolean firing = false;
   /**
    * Muzzle offset applied to aim_matrix in fire1 to place the machine gun's origin.
    */
   private Point weapon_pos = new Point(-0.04f, 0.42f, 0.21f);
   private Matrix aim_matrix = new Matrix();
   private Point color = new Point(1, 1, 0.2f);
   private boolean is_static;
   private BVAABB bv;
   private BVSphere bv_visibility;
   private HumanMoveHelper move_helper;
   private HumanBurnHelper burn_helper;
   private HumanDestroyHelper destroy_helper;
   private HumanCaptureHelper capture_helper;
   private HumanShootHelper shoot_helper;
   private Weapon weapon;
   
   public UnitSwat(GL11 gl, boolean is_static) {
      this.is_static = is_static;
      // The helpers below are built from the animation fields and texture_matrix, so set must have
      // filled them before this point.
      HumanFactory.makeSwat(this);      
      
      bv = new BVAABB("objects/units/pedestrians/bv");
      bv_visibility = new BVSphere(bv.getPosition().x(), bv.getPosition().y(),
                                   bv.getPosition().z(), pos.y() + bv.getRadius());
      
      move_helper  = new HumanMoveHelper(matrix, texture_matrix, pos, bv,
                                         bv_visibility, anim_walk, anim_run, anim_shoot);
      burn_helper = new HumanBurnHelper(matrix, texture_matrix, pos, bv,
                                        bv_visibility, anim_panic, anim_dead);
      destroy_helper = new HumanDestroyHelper(matrix, texture_matrix, anim_dead, false);
      capture_helper = new HumanCaptureHelper(texture_matrix, pos, anim_run);
      shoot_helper = new HumanShootHelper(matrix, texture_matrix, pos, bv, anim_shoot);
      
      // The weapon keeps aim_matrix, so later updates in fire1 move the gun without passing it
      // again.
      weapon = new WeaponMachineGun(gl, getDestructible(), aim_matrix, 0.6f);
      ObjectDatabase.getDB().addObject(weapon, false);
   }

   /**
    * Only the capture and burn helpers are reset here; the move, shoot and destroy helpers keep
    * their state.
    */
   public void respawn() {
      burning = false;
      captured = false;
      capture_helper.respawn();
      burn_helper.respawn();
      setState(true, true, false, true, true);
   }
   
   public void set(Matrix texture_matrix,
                   AnimationFrames anim_walk,
                   AnimationFrames anim_run, 
                   AnimationFrames anim_panic,
                   AnimationFrames anim_dead, 
                   AnimationFrames anim_shoot,
                   SoundSimple burn_death,
                   SoundSimple human_crush,
                   SoundSimple scream) {
      this.texture_matrix = texture_matrix;
      this.anim_walk = anim_walk;
      this.anim_run = anim_run;
      this.anim_panic = anim_panic;
      this.anim_dead = anim_dead;
      this.anim_shoot = anim_shoot;
      this.burn_death = burn_death;
      this.human_crush = human_crush;
      this.scream = scream;
   }
   
   public DamageSolver.DestructibleType getDestructibleType() {
      return DamageSolver.DestructibleType.PEDESTRIAN;
   }
     
   public CollisionSolver.CrushableType getCrushableType() {
      return CollisionSolver.CrushableType.PEDESTRIAN;
   }
   
   public Computable getComputable() {
      return this;
   }

   public Point getSpotColor() {
      return color;
   }

   public boolean isStatic() {
      return is_static;
   }
   
   public Destructible getDestructible() {
      return this;
   }

   public Crushable getCrushable() {
      return this;
   }

   public Capturable getCapturable() {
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

   public Transferable getTransferable() {
      return null;
   }

   /**
    * A unit that is destroyed, burning or already captured cannot be captured, so it scores at
    * most once this way. The weapon is stopped directly because fire1 will not run for it again.
    */
   public void capture() {
      if (isDestroyed() || burning || captured) {
         return;
      }
      
      Config.score_pedestrians += 1;
      
      scream.play(pos);
      setState(true, true, false, false, false);
      
      this.captured = true;
      capture_helper.start();
      firing = false;
      weapon.fire(false);
   }

   /**
    * Health is all or nothing: 100 while alive, 0 once destroyed, since any hit or explosion
    * destroys outright.
    */
   public float getLife() {
      if (this.isDestroyed()) {
         return 0;
      }
      
      return 100;
   }
   
   public float getShield() {
      return 0;
   }
   
   public void burn() {
      if (isDestroyed() || burning || captured) {
         return;
      }
      
      Config.score_pedestrians += 1;
      
      setState(true, true, true, false, false);
      burn_death.play(pos);
      burning = true;
      burn_helper.start(getLook());
      firing = false;
   }

   public void fire2(boolean firing) {
   }

   public void fire3(boolean firing) {
   }

   public boolean hasPrimaryFire() {
      return false;
   }

   public boolean hasSecondaryFire() {
      return false;
   }

   public boolean hasTertiaryFire() {
      return false;
   }

   /**
    * Facing is routed to whichever helper is active, so the shoot helper aims while firing.
    */
   public void lookAt(float x, float z) {
      if (firing) {
         shoot_helper.lookAt(x, z);
      }
      else {
         move_helper.lookAt(x, z);
      }
   }

   /**
    * Movement always goes to the move helper, even while firing.
    */
   public void move(float x, float z) {
      move_helper.move(x, z);
   }

   public void stop() {
      if (firing) {
         shoot_helper.stop();
      }
      else {
         move_helper.stop();
      }
      weapon.fire(false);
   }
   
   /**
    * A burning, destroyed or captured unit is forced to stop firing, and the last line then turns
    * the weapon off. Otherwise a rising edge starts the shoot helper at the move helper's facing,
    * and a falling edge restarts the move helper at the shoot helper's facing.
    */
   public void fire1(boolean firing) {
      if (burning || isDestroyed() || captured) {
         this.firing = false;
      }
      else {
         if (!this.firing && firing) {
            shoot_helper.start(move_helper.getLook());
         }
         
         if (this.firing && !firing) {
            move_helper.start(shoot_helper.getLook());
         }
         
         this.firing = firing;
      }
      
      // This tests the requested flag, not the field, so the aim matrix is refreshed on each
      // request to fire, even when the request was refused above.
      if (firing) {
         aim_matrix.set(matrix);
         aim_matrix.translate(weapon_pos);
      }
      
      weapon.fire(this.firing);
   }

   public boolean isFiring() {
      return this.firing;
   }
   
   public void heal(float life, boolean shield) {
   }

   public float getSpeed() {
      return 0;
   }

   /**
    * Look, aim and head all return the active helper's facing; there is no separate aim or head
    * angle.
    */
   public float getLook() {
      if (firing) {
         return shoot_helper.getLook();
      }
      else {
         return move_helper.getLook();
      }
   }

   public float getAim() {
      if (firing) {
         return shoot_helper.getLook();
      }
      else {
         return move_helper.getLook();
      }
   }

   public float getHead() {
      if (firing) {
         return shoot_helper.getLook();
      }
      else {
         return move_helper.getLook();
      }
   }

   public Point getPosition() {
      return pos;
   }

   public Vector getForwardVector() {
      return forward_vec;
   }

   /**
    * Both volumes move with the unit, and a zero-time step of the move helper lets its derived
    * state follow the new position without time passing.
    */
   public void setPosition(Point p) {
      pos.set(p);
      bv.move(p);
      bv_visibility.move(p);
      move_helper.compute(0);
   }

   public void setHead(float look) {
   }

   public void compute(float elapsed, Point viewer_position) {
      if (elapsed < 0) {
         return;
      }
      
      // Squared distances are compared, so the limit is 14 units: a viewer 15 units away gives 225
      // > 196 and the whole update is skipped.
      float distance = viewer_position.distance2(pos);
      if (distance > 14*14) {
         return;
      }
      
      // A finished capture is checked before the captured flag, so the unit leaves play instead of
      // running the capture helper again.
      if (capture_helper.isEnded()) {
         setState(false, false, true, false, false);
      }
      else if (captured) {
         capture_helper.compute(elapsed);
      }
      else if (burning) {
         burn_helper.compute(elapsed);
      }
      else if (isDestroyed()) {
         destroy_helper.compute(elapsed);
      }
      else if (firing) {
         shoot_helper.compute(elapsed);
      }
      else {
         move_helper.compute(elapsed);
      }
   }
   
   /**
    * Uses the same priority order as compute, so the drawn animation matches the helper being
    * updated.
    */
   public void draw(GL11 gl, Matrix view) {
      if (captured) {
         capture_helper.draw(gl);
      }
      else if (burning) {
         burn_helper.draw(gl);
      }
      else if (isDestroyed()) {
         destroy_helper.draw(gl);
      }
      else if (firing) {
         shoot_helper.draw(gl);
      }
      else {
         move_helper.draw(gl);
      }
   }

   public float getSpotSize() {
      return 0.5f;
   }

   public void drawShadowBack(GL11 gl) {
   }

   public void drawShadowFront(GL11 gl, Matrix shadow_matrix) {
      if (captured) {
         capture_helper.drawShadowFront(gl, shadow_matrix);
      }
      else if (burning) {
         burn_helper.drawShadowFront(gl, shadow_matrix);
      }
      else if (isDestroyed()) {
         destroy_helper.drawShadowFront(gl, shadow_matrix);
      }
      else if (firing) {
         shoot_helper.drawShadowFront(gl, shadow_matrix);
      }
      else {
         move_helper.drawShadowFront(gl, shadow_matrix);
      }
   }

   public BV getBV() {
      return bv;
   }

   /**
    * Any explosion or hit, whatever its strength, destroys the unit outright.
    */
   public void explode(float ring_size) {
      destroy();
   }   
   
   public void hit(float force) {
      destroy();
   }
   
   public void computeImpact(Point center, Vector force, float radius) {
   }
   
   public void burn(float damage) {
      burn();
   }   

   /**
    * The crush sound plays whenever the unit was not yet destroyed, including when destroy returns
    * early because the unit is burning or captured.
    */
   public void crush() {
      if (isDestroyed()) {
         return;
      }
      
      destroy();
      
      human_crush.play(pos);
   }

   /**
    * The same guard as capture and burn applies, so this path also scores at most once per life.
    * It then starts the death animation and stops firing.
    */
   public void destroy() {
      if (isDestroyed() || burning || captured) {
         return;
      }
      
      Config.score_pedestrians += 1;
      
      setState(true, true, true, false, false);
      destroy_helper.start();
      firing = false;
   }
}
