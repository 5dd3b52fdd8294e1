/*
 * Heals the target by a fixed amount, passing onShield false.
 */
package gameengine;

public class DamagerHeal implements Damager {

	private float value;
	
	public DamagerHeal(float value) {
		this.value = value;
	}
	
	@Override
	public void damage(Destructible dest) {
		dest.heal(value, false);
	}
	
}
