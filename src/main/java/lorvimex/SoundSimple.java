/*
 * Plays a one-shot sample, either at the plain effect level or scaled by distance from the camera;
 * stop halts the stream started last.
 */
package lorvimex;

import com.telrafen.destroy.Config;

import mermaid.types.Point;

public class SoundSimple extends SoundStream
{
	private int stream_id = -1;
	
	public SoundSimple(Sound sound) 
	{
		super(sound);
	}
	
	public void play(Point position)
	{
		if(invalid) return;
		play(position, 1);
	}
	
	public void play(Point position, float volume)
	{
		if(invalid) return;
		float s2 = db.distance2ToCamera(position);
		// Range here is squared distance 100: s2 = 25 with volume 1 and effect level 1 gives 0.75,
		// above the 0.1 cutoff, so it plays.
		if(s2 > 100) return;
		
		float volume_computed = volume * Config.effect_level * (1 - s2/100);
		if(volume_computed > 0.1f)
		{
			stream_id = sound.pool.play(sound.id, volume_computed, volume_computed, 0, 0, 1); 
		}
	}
	
	public void play()
	{
		if(invalid) return;
		float volume_computed = Config.effect_level;
		if(volume_computed > 0.1f)
		{
			stream_id = sound.pool.play(sound.id, volume_computed, volume_computed, 0, 0, 1); 
		}		
	}
	
	@Override
	public void stop() 
	{
		if(invalid) return;
		sound.pool.stop(stream_id);
	}	
}
