package gameengine;

/**
 * One kind of damage, applied to a target. DamageSolver shares one instance per cell.
 */
public interface Damager {
	public void damage(Destructible dest);
}
