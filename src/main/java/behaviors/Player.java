package behaviors;

import com.telrafen.destroy.Config;

import gameengine.Destructible;

import mermaid.Camera;
import mermaid.CameraLookAt;
import mermaid.Renderer;
import mermaid.types.Matrix;
import mermaid.types.Point;
import mermaid.types.Vector;

import units.Unit;

public class Player {

	/**
	 * Latest or current unit.
	 */
	protected Unit unit = null;
	/**
	 * Primary unit is the main player unit.
	 */
	protected Unit primary_unit = null;

	protected float head;
	protected Point pos;

	protected Matrix walkrot = new Matrix();
	protected Vector forward = new Vector();

	protected boolean alt_weapon;

	/**
	 * Checks whether the primary unit is destroyed.
	 * @return false if there is no primary unit.
	 */
	public boolean isDestroyed()
	{
		// A player with no primary unit is never reported as destroyed.
		if(getPrimaryUnit() == null) {
			return false;
		}

		return getPrimaryUnit().isDestroyed();
	}

	/**
	 * Returns the distance to the indicated point.
	 */
	public float distance(Point p)
	{
		// With no unit, this returns 100000 as a far-away value.
		if(getUnit() == null) {
			return 100000.0f;
		}

		return getUnit().getPosition().distance(p);
	}

	/**
	 * Returns the distance to the indicated point, squared.
	 */
	public float distance2(Point p)
	{
		// With no unit, this returns the same 100000 as distance, not its square.
		if(getUnit() == null) {
			return 100000.0f;
		}

		return getUnit().getPosition().distance2(p);
	}

	protected CameraLookAt camera = new CameraLookAt(Renderer.getWidth(), Renderer.getHeight());

	public Player()
	{
		alt_weapon = false;
	}

	public boolean hasAltWeapon()
	{
		return alt_weapon;
	}

	public void setAltWeapon(boolean alt)
	{
		alt_weapon = alt;
	}

	/**
	 * Sets the pointer to the primary unit.
	 */
	public void attachPrimaryUnit(Unit primary)
	{
		primary_unit = primary;
		unit = primary;
		pos = primary.getPosition();
		primary.setPlayer();
	}

	/**
	 * Returns the player to the primary unit.
	 * Player loses previous unit.
	 */
	public void returnToPrimary()
	{
		// Remove previous unit
		unit.getDestructible().explode(100.0f);
		
		// Back to primary unit
		unit = primary_unit;
		Destructible dest = unit.getDestructible();
		if(dest != null) {
			dest.setStasis(false);
		}
	}

	/**
	 * Checks if player is embarked on his primary unit.
	 * @return true if player unit is primary unit.
	 */
	public boolean isPrimary()
	{
		if(unit == primary_unit) {
			return true;
		}
		return false;
	}

	public Unit getUnit()
	{
		return unit;
	}

	public Unit getPrimaryUnit()
	{
		return primary_unit;
	}

	public Destructible getDestructible()
	{
		if(isPrimary()) {
			return primary_unit.getDestructible();
		} else {
			return unit.getDestructible();
		}
	}

	public Point getPos()
	{
		return pos;
	}

	public float x()
	{
		return pos.x();
	}
	
	public float y()
	{
		return pos.y();
	}

	public float z()
	{
		return pos.z();
	}

	/**
	 * With the g-sensor, the stick moves on both axes. Otherwise y moves and x turns the view at a
	 * third of the rate, inverted.
	 */
	public void leftStick(float x, float y)
	{
		if(Config.use_gsensor) {
			if(unit != null)
				unit.move(x, y);
		} else {
			if(unit != null) {
				unit.move(0.0f, y);
				unit.lookAt(- x / 3.0f, 0.0f);
			}
		}
	}

	/**
	 * This does nothing without the g-sensor. Sensitivity is applied before the optional inversion
	 * of each axis.
	 */
	public void rightStick(float x, float y)
	{
		if(Config.use_gsensor) {
			if(unit != null) {	
				if(Config.controls_station != 0) {
					// Vertical input is ignored in station mode
					y = 0.0f;
				}
				float X = x * Config.sensibility;
				float Y = y * Config.sensibility;
				X = Config.revert_horizontal ? - X : X;
				Y = Config.revert_vertical ? - Y : Y;
				unit.lookAt(X, Y);	
			}
		}
	}

	public void fire1(boolean fire)
	{
		if(unit != null) {
			unit.fire1(fire);
		}
	}

	public void fire2(boolean fire)
	{
		if(unit != null) {
			unit.fire2(fire);
		}
	}
	
	public void fire3(boolean fire)
	{
		if(unit != null) {
			unit.fire3(fire);
		}
	}

	public Camera getCamera()
	{
		return camera;
	}

	public void computeCamera(float t)
	{
		// Negative steps leave the camera unchanged.
		if(t < 0.0f) { // Check if dt's negative.
			return;
		}
		// With no unit, the last pos and forward are reused.
		if(unit != null) {
			pos = unit.getPosition();
			head = unit.getLook();
			
			walkrot.identity();
			walkrot.rotate(head, 0.0f, 1.0f, 0.0f);
			walkrot.multiply(forward, Vector.mk);
		}

		// The camera sits 3 back along the heading and 5 up, looking 2 ahead at unit height.
		camera.moveTo(pos.x() - forward.x() * 3.0f, pos.y() + 5.0f, pos.z() - forward.z() * 3.0f);
		camera.lookAt(pos.x() + forward.x() * 2.0f, pos.y(), pos.z() + forward.z() * 2.0f);
		camera.compute(t);
	}
}
