/*
 * Contract for anything that takes damage: the Damager classes call heal, hit and explode on it,
 * the EMP damager also checks isShieldOnline and calls setStasis, and computeImpact records where
 * a ray from a point along a direction lands.
 */
package gameengine;

import mermaid.types.BV;
import mermaid.types.Point;
import mermaid.types.Vector;

public interface Destructible {
	public boolean isPlayer();

	public void heal(float amount, boolean onShield);
	public void hit(float amount);
	public void explode(float amount);
	public void burn(float amount);
	
	public boolean isStatic();
	public boolean isActivable();
	public boolean isShieldOnline();

	public void setStasis(boolean stasis);
	
	public BV getBV();
	
	public DamageSolver.DestructibleType getDestructibleType();

	public void computeImpact(Point point, Vector sight, float distance);
}
