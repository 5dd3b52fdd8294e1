/*
 * Moves an attached unit toward the point set by moveTo, reevaluating in compute once more than
 * 100 time units have built up. Each update releases the primary weapon and halts the unit within
 * one unit of the point. Otherwise it turns toward the point and drives at the set speed. With
 * collision avoidance on, it probes ahead every 400 time units and stands still for 1000 after a
 * hit.
 */
package behaviors;

import gameengine.ObjectDatabase;

import mermaid.types.Point;

import units.Unit;

public class BehaviorMoveTo implements Behavior {
  private Unit  unit = null;

  private Point dest = new Point(); // destination
  private Point pos;                // current position
  private float speed = 0.5f;
  private boolean destination_reached = false;
  private float wait_t = 0.0f;

  private Point obstacle_detection = new Point();
  private float check_collision = 0.0f;

  private ObjectDatabase db = ObjectDatabase.getDB();

  /**
   * Starts past the 100 threshold so the first compute call acts at once.
   */
  private float time = 10000.f;

  private boolean avoid_collision;

  public BehaviorMoveTo(boolean avoidCollision) {
    avoid_collision = avoidCollision;
  }

  public void attachUnit(Unit unit) {
	  this.unit = unit;
  }

  public Unit getUnit() {
	  return unit;
  }

  public void init(){}

  /**
   * Unit is placed at given position.
   */
  public void setPosition(Point point) {
	unit.setPosition(point);
	checkPosition();
	if ( destination_reached == true ) unit.move(0.0f,0.0f);
  }

  /**
   * Sets the unit's heading.
   */
  public void setHead( float angle ) {
	unit.setHead(angle);
  }

  /**
   * Set the unit's speed.
   */
  public void setSpeed(float speed) {
	this.speed = speed;
  }

  public void moveTo(Point point) {
	dest.set(point);
	checkPosition();
	if ( destination_reached == true ) unit.move(0.0f,0.0f);
  }

  /**
   * Checks whether the target point has been reached.
   */
  public void checkPosition() {

	pos = unit.getPosition();

	float distance = pos.distance2(dest);
	if ( distance < 1.0f ) destination_reached = true;
	else destination_reached = false;
  }

  public boolean destinationReached() { return destination_reached; }

  public void enable(boolean enable) {}

  public void compute(float time_slice, Point playerPos) {

	if (unit == null) return;

    time += time_slice;

    if ( time > 100.0f) {
      // Kept before the reset so the collision timer and the wait count the real interval, for
      // example 130 rather than 100.
      float elapsed = time;
      time = 0.0f;

      unit.fire1(false);

      checkPosition();

      if ( destination_reached == true ) {
	unit.move(0.0f,0.0f);
	return;
      }

      // perform collision detection to a limited degree
      if (avoid_collision) {
	if (check_collision > 400.0f) {
	  obstacle_detection.set(unit.getPosition());
	  // The probe point lies one forward vector ahead of the unit. An obstacle within 0.3 of it
	  // starts a 1000-unit wait, which lasts at most ten updates.
	  obstacle_detection.add(unit.getForwardVector());

	  if ( db.findObstacle(unit.getCrushable(), obstacle_detection, 0.3f) ) {
        wait_t = 1000.0f;
      }
	  check_collision = 0.0f;
	}
	check_collision += elapsed;
      }
      else {
	// Without avoidance, any pending wait is dropped, so the unit never stalls.
	wait_t = 0.0f;
      }


      // wait if we are near a potential obstacle
      if ( wait_t > 0.0f ) {
	wait_t -= elapsed;
	unit.move(0.0f,0.0f);
      }
      // else determine how to get to the destination
      else {

	// do a simple turn and move to the destination
	float delta;
	float delta_x = dest.x()-pos.x();
	float delta_z = dest.z()-pos.z();
	delta =  -90.0f - (float)Math.atan2(delta_z,delta_x)*180.0f/(float)Math.PI - unit.getAim();
	while (delta<-180.0f) delta += 360.0f;
	while (delta>180.0f) delta -= 360.0f;
	// Errors of 45 degrees or more turn at the full rate; smaller errors turn proportionally.
	delta = delta / (45.0f);
	if ( delta > 1.0f) delta = 1.0f;
	if ( delta < -1.0f) delta = -1.0f;

	unit.lookAt(delta, 0.0f);
	unit.move(0.0f,speed);
      }
    }
  }
}
