/*
 * Replays a sample at a fixed interval while active, with volume fading by squared distance to the
 * camera. play stores position, rate and volume and arms the loop. compute, driven by
 * SoundManager, refreshes the volume roughly every 50 time units and calls repeat once time passes
 * the interval. stop ends the loop and the current stream.
 */
package lorvimex;

import com.telrafen.destroy.Config;

import mermaid.types.Point;

public class SoundRepeat extends SoundStream
{
	private int stream_id = -1;
	private float repeat;
	private float time = 0;
	private float timeu = 0;
	private boolean playing = false;
	private Point pos = new Point();
	private float rate = 1;
	private float local_volume = 1;
	private float volume;
	private float current_volume;
	
	public SoundRepeat(Sound sound, float repeat) 
	{
		super(sound);
		this.repeat = repeat;
	}
	
	public void play(Point position, float rate, float volume)
	{
		if(invalid) return;
		pos.set(position);
		this.rate = rate;
		local_volume = volume;
		
		if(playing) return;
		// Starting at twice the interval makes the next compute call repeat at once; later play
		// calls while active only update position, rate and volume.
		time = repeat*2;
		playing = true;
	}

    public void update()
    {
		float s2 = db.distance2ToCamera(pos);
		// Linear fade to zero at squared distance 200: s2 = 50 with effect level 1 and local
		// volume 1 gives 0.75.
		if(s2 > 200) volume = 0;
		else volume = Config.effect_level * (1 - s2/200) * local_volume;
		// Sends setVolume only when the value has changed.
		if(volume != current_volume)
		{
			sound.pool.setVolume(stream_id, volume, volume);
			current_volume = volume;
		}
    }
    
	public void repeat()
	{
		if(invalid) return;
		float s2 = db.distance2ToCamera(pos);
		volume = Config.effect_level * (1 - s2/200) * local_volume;
		current_volume = volume;
		// Out of range ends the loop, so a later play call must arm it again.
		if(s2 > 200)
		{
			sound.pool.setVolume(stream_id, 0, 0);
			playing = false;
			return;
		}
		
		// Below 0.1 this interval is skipped, but the loop keeps running.
		if(volume > 0.1f)
		{
			stream_id = sound.pool.play(sound.id, volume, volume, 0, 0, rate); 
		}		
	}
	
	@Override
	public void stop() 
	{
		if(invalid) return;
		if(!playing) return;
		playing = false;
		sound.pool.stop(stream_id);
	}

	public void compute(float elapsed)
	{
		if(invalid) return;
		if(!playing) return;
		timeu += elapsed;
		if(timeu > 50)
		{
			timeu = 0;
			update();
		}
		
		time += elapsed;
		if(time > repeat)
		{
			time = 0;
			repeat();
		}
	}	
}
