/*
 * Throttles fire effects and a fire sound for one burning object. compute moves two timers forward
 * by the elapsed time, and render, given the object's matrix, starts a new fire effect only after
 * the effect cooldown has run out. It replays the sound once more than 1500 has passed since the
 * last play. The size flags choose both the effect and the sound level.
 */
package lorvimex;

import mermaid.types.Matrix;
import mermaid.types.Point;

public class FireHelper 
{
	private float fire_t = 0;
	private boolean large = false;
	private boolean medium = false;
	private boolean air = false;
	private FXManager fx_manager;
	private Point pos = new Point();
	/**
	 * Starts high so the first render with sound enabled plays at once instead of waiting 1500.
	 */
	private float fire_sound_t = 100000;
	private boolean play_sound = false;
	private float level;
	private SoundSimple sound;
	
	public FireHelper(boolean large_fire, boolean medium_fire, boolean air_fire, boolean play_sound) 
	{
		fx_manager = FXManager.getFXManager();
		large = large_fire;
		medium = medium_fire;
		air = air_fire;
		this.play_sound = play_sound;
		
		// Level is 1 for large, 0.8 for medium and 0.3 otherwise, so an air fire gets 0.3.
		if(large)
		{
			level = 1;			
		}
		else if(medium)
		{
			level = 0.8f;
		}
		else
		{
			level = 0.3f;
		}
		
        sound = SoundManager.getSoundManager().allocateSoundSimple("audio/fire");
	}
	
	/**
	 * Changes only the size flags and recomputes the level the same way; the air flag keeps its
	 * constructor value.
	 */
	public void set(boolean large_fire, boolean medium_fire)
	{
		large = large_fire;
		medium = medium_fire;
		
		if(large)
		{
			level = 1;			
		}
		else if(medium)
		{
			level = 0.8f;
		}
		else
		{
			level = 0.3f;
		}
	}

	
	public void compute(float elapsed) 
	{
		if(fire_t > 0) fire_t -= elapsed;
		fire_sound_t += elapsed;
		
	}
	

	public void render(Matrix matrix)
	{
		if(play_sound && fire_sound_t > 1500)
		{
			fire_sound_t = 0;
			matrix.extractTranslation(pos);
	        sound.play(pos, level);
		}

		// The sound check sits before this return so the effect cooldown never holds it back.
		if(fire_t > 0) return;
		
		// Large wins over medium and medium over air; each branch sets its own cooldown, e.g. a
		// large fire waits 700 before the next start.
		if(large)
		{
			fx_manager.startLargeFire(matrix);
			fire_t = 700;			
		}
		else if(medium)
		{
			fx_manager.startMediumFire(matrix);
			fire_t = 600;			
		}
		else if(air)
		{
			fx_manager.startAirFire(matrix);
			fire_t = 600;			
		}
		else 
		{
			fx_manager.startSmallFire(matrix);
			fire_t = 500;			
		}
	}
}
