/*
 * Chase camera for this player, identical to Player's except pulled 4.2 behind and 6 above the
 * unit, aiming 2.8 ahead, instead of 3, 5 and 2.
 */
package behaviors;

import mermaid.types.Vector;

public class PlayerUfo extends Player {

	@Override
	public void computeCamera(float t)
	{
		if(t < 0.0f) { // Check if dt's negative.
			return;
		}
		
		if(unit != null) {
			pos = unit.getPosition();
			head = unit.getLook();
			
			walkrot.identity();
			walkrot.rotate(head, 0.0f, 1.0f, 0.0f);
			walkrot.multiply(forward, Vector.mk);
		}

		camera.moveTo(pos.x() - forward.x() * 4.2f, pos.y() + 6.0f, pos.z() - forward.z() * 4.2f);
		camera.lookAt(pos.x() + forward.x() * 2.8f, pos.y(), pos.z() + forward.z() * 2.8f);
		camera.compute(t);
	}
}
