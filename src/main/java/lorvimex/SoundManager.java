/*
 * Lazily created singleton that owns the SoundPool and caches one Sound per asset name, so each
 * file loads only once. Each allocate call wraps the cached Sound in a new stream and records it
 * so that stopAll can reach it. Repeating streams also go into a second list, which compute
 * advances every frame. reset stops all streams, releases the pool and drops the instance.
 */
package lorvimex;

import android.media.AudioManager;
import android.media.SoundPool;

import com.telrafen.destroy.Config;

import java.util.ArrayList;
import java.util.HashMap;

import mermaid.types.MermaidList;

public class SoundManager 
{
	private SoundPool pool;
	private HashMap<String, Sound> sounds;
	private static SoundManager sound_manager;
	private ArrayList<SoundStream> sound_streams;
	private MermaidList<SoundRepeat> sound_repeats;
		
	private SoundManager()
	{
        // The channel count from Config limits how many sounds play at once; the last argument is
        // the sample-rate converter quality.
        pool = new SoundPool(Config.channels, AudioManager.STREAM_MUSIC, 0);
        sounds = new HashMap<String, Sound>();
        sound_streams = new ArrayList<SoundStream>();
        sound_repeats = new MermaidList<SoundRepeat>();
	}
	
	public static void reset()
	{
		if(sound_manager != null)
		{
			sound_manager.stopAll();
			sound_manager.pool.release();
		}
		sound_manager = null;
	}
	
	public static SoundManager getSoundManager()
	{
		if(sound_manager == null) sound_manager = new SoundManager();
		return sound_manager;
	}
	
	public SoundSimple allocateSoundSimple(String asset)
	{
		// A failed load is cached as well, so a missing asset is not retried on later allocations.
		Sound sound = sounds.get(asset);
		if(sound == null)
		{
			sound = new Sound(asset, pool);
			sounds.put(asset, sound);
		}
		
		SoundSimple sound_stream = new SoundSimple(sound);
		// The manager keeps every allocated stream for its whole lifetime so that stopAll can
		// silence it.
		sound_streams.add(sound_stream);

		return sound_stream;
	}
	

	public SoundRepeat allocateSoundRepeat(String asset, float repeat)
	{
		Sound sound = sounds.get(asset);
		if(sound == null)
		{
			sound = new Sound(asset, pool);
			sounds.put(asset, sound);
		}
		
		SoundRepeat sound_stream = new SoundRepeat(sound, repeat);
		sound_streams.add(sound_stream);
		sound_repeats.add(sound_stream);
		
		return sound_stream;
	}	
	
	public void stopAll()
	{
		for(SoundStream stream: sound_streams)
		{
			stream.stop();
		}
	}
	
	/**
	 * Must run each frame, or repeating sounds neither replay nor follow camera distance.
	 */
	public void compute(float elapsed)
	{
		sound_repeats.init();
		while(sound_repeats.hasNext())
		{
			sound_repeats.next().compute(elapsed);
		}		
	}
	
}
