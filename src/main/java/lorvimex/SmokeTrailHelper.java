/*
 * Leaves a trail of short smoke puffs along a path: start records a baseline distance, and update
 * emits a puff each time the distance travelled passes that baseline by more than 0.5, then moves
 * the baseline up.
 */
package lorvimex;

import mermaid.types.Point;

public class SmokeTrailHelper 
{

	private float origin_distance;
	private FXManager fx_manager;
	
	public SmokeTrailHelper() 
	{
		fx_manager = FXManager.getFXManager();
	}
	
	public void start(float initial_distance)
	{
		origin_distance = initial_distance;
	}
	
	public void update(Point position, float distance)
	{
		// Example: after start(2), an update at 2.4 does nothing, while one at 2.6 puffs and makes
		// 2.6 the new baseline.
		if(distance - origin_distance > 0.5f)
		{
			fx_manager.startShortSmoke(position);
			origin_distance = distance;
		}
	}
}
