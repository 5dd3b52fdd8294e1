/*
 * Emits smoke effects for one object at a fixed rate. compute counts the cooldown down by the
 * elapsed time, and render starts a purple or small smoke whenever the cooldown has run out, then
 * sets it to 1000.
 */
package lorvimex;

import mermaid.types.Matrix;

public class SmokeHelper 
{
	private float fire_t = 0;
	private boolean purple = false;
	private boolean medium = false;
	private FXManager fx_manager;
	
	public SmokeHelper(boolean purple) 
	{
		fx_manager = FXManager.getFXManager();
		this.purple = purple;
	}

	
	public void compute(float elapsed) 
	{
		if(fire_t > 0) fire_t -= elapsed;
	}
	

	public void render(Matrix matrix)
	{
		if(fire_t > 0) return;
		
		if(purple)
		{
			fx_manager.startPurpleSmoke(matrix);
			fire_t = 1000;			
		}
		else if(medium)
		{
			fire_t = 600;
		}
		else 
		{
			fx_manager.startSmallSmoke(matrix);
			fire_t = 1000;			
		}
	}
}
