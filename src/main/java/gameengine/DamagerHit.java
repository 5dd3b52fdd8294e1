/*
 * Applies a fixed hit strength; for the player it is halved at Config.difficulty 0 and raised by
 * half at 2, e.g. 10 becomes 5 or 15, and is unchanged otherwise.
 */
package gameengine;

import com.telrafen.destroy.Config;

public class DamagerHit implements Damager {

	private float value;
	
	public DamagerHit(float value) {
		this.value = value;
	}
	
	@Override
	public void damage(Destructible dest) {
		
		float real_value = value;
				
		if (dest.isPlayer()) {
			if (Config.difficulty == 0) {
				real_value = value * 0.5f;
			} else if (Config.difficulty == 2) {
				real_value = value * 1.5f;
			}
		}
		dest.hit(real_value);
	}
	
}
