package gameengine;

import com.telrafen.destroy.Config;

/**
 * Burn damage that is scaled for the player only. It burns even for 0, which still plays the effect.
 */
public class DamagerBurn implements Damager {

	private float value;
	
	public DamagerBurn(float value) {
		this.value = value;
	}
	
	@Override
	public void damage(Destructible dest) {
		
		float real_value = value;
				
		// Difficulty 0 halves and 2 multiplies by 1.5; any other level leaves it unchanged.
		if (dest.isPlayer()) {
			if (Config.difficulty == 0) {
				real_value = value * 0.5f;
			} else if (Config.difficulty == 2) {
				real_value = value * 1.5f;
			}
		}
		
		dest.burn(real_value);
	}
	
}
