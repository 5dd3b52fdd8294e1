/*
 * Starts a water spring effect at the given matrix at most once per 400 time units, with compute
 * counting the cooldown down by the elapsed time.
 */
package lorvimex;

import mermaid.types.Matrix;

public class WaterHelper 
{
	private float fire_t = 0;
	private FXManager fx_manager;
	
	public WaterHelper() 
	{
		fx_manager = FXManager.getFXManager();
	}

	
	public void compute(float elapsed) 
	{
		if(fire_t > 0) fire_t -= elapsed;
	}
	

	public void render(Matrix matrix)
	{
		if(fire_t > 0) return;
		fx_manager.startWaterSpring(matrix);
 		fire_t = 400;			
	}
}
