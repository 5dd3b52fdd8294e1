/*
 * Declares what a controllable unit offers on top of being a game object, drawable and computable:
 * movement, aiming and three fire inputs, position and heading access, and life and shield
 * readings. Other code can drive any implementation through this interface alone.
 */
package units;

import gameengine.Computable;
import gameengine.Drawable;
import gameengine.GameObject;

import mermaid.types.Point;
import mermaid.types.Vector;

public interface Unit extends GameObject, Drawable, Computable {
	/**
	 * Sets the three fire flags, brake and rocket in one call. UnitAirbomb passes all false to
	 * idle its jets.
	 */
	public void setState(boolean fire1, boolean fire2, boolean fire3, boolean brake, boolean rocket);
	public void move(float front_back, float left_right);
    public void lookAt(float up_down, float left_right);
    public void fire1(boolean pressed);
    public void fire2(boolean pressed);
    public void fire3(boolean pressed);
    public void stop();
    public void setPosition(Point pos);
    public boolean isFiring();
    public boolean isDestroyed();
    public void setPlayer();
	public void respawn();
	public float getLife();
	public float getShield();
	public Point getPosition();
	public float getSpeed();
	public float getLook();
	public float getAim();
	public float getHead();
	public void setHead(float head);
	public Vector getForwardVector();
	public boolean hasPrimaryFire();
	public boolean hasSecondaryFire();
	public boolean hasTertiaryFire();
}
