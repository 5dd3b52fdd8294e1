/*
 * If the target's shield is online, heals the player's unit by 25 on its shield and puts the
 * target into stasis.
 */
package gameengine;

public class DamagerEmp implements Damager {

	@Override
	public void damage(Destructible dest) {
		
		if (!dest.isShieldOnline()) {
			return;
		}
		
		ObjectDatabase.getDB().getPlayer().getUnit().getDestructible().heal(25, true);
		
		dest.setStasis(true);
	}
	
}
