/*
 * Contract for objects that report a DamageSolver destructible type and a CollisionSolver
 * crushable type, and that can be burned, exploded, hit or destroyed.
 */
package gameengine;

public interface SimpleDestructibleCrushable {
	public boolean isStatic();
	
	public DamageSolver.DestructibleType getDestructibleType();
	public void burn();
	public void explode();
	public void hit();

	public void destroy(boolean player);
	
	public boolean isCollidable();	
	
	public CollisionSolver.CrushableType getCrushableType();
	
	public boolean isActivable();
	public boolean isPlayer();
}
