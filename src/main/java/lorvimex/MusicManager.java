/*
 * Wraps a single Android MediaPlayer in a lazily created singleton that plays one background track
 * at a time from the Mermaid filesystem. The two-argument play remembers the current id and
 * ignores repeated requests for it, while the four-argument play restarts the player with the
 * requested track or a fallback. reset releases the player and drops the instance, so the next
 * getMusicManager builds a fresh one. Player exceptions are caught and ignored.
 */
package lorvimex;

import android.media.MediaPlayer;

import com.telrafen.destroy.Config;

import mermaid.filesystem.MermaidFileDescriptor;
import mermaid.filesystem.MermaidFilesystem;

public class MusicManager 
{
	private MediaPlayer player;
	private String playing;
	private static MusicManager music_manager;
	
	private MusicManager()
	{
        player = new MediaPlayer();	    
	}
	
	public static void reset()
	{
		if(music_manager != null)
		{
			music_manager.release();
		}
		music_manager = null;
	}

	
	public static MusicManager getMusicManager()
	{
		if(music_manager == null) music_manager = new MusicManager();
		return music_manager;
	}
	
	public void play(String id, String id_default)
	{
		// The identity test covers two nulls, and equals catches equal strings held in different
		// objects. playing is set even when neither file exists.
		if(playing == id || (playing != null && playing.equals(id))) return;
		
		play(id, id_default, true, Config.music_level);
		playing = id;
	}
	
	public void setVolume(float volume)
	{
		try 
		{
			player.setVolume(volume, volume);			
		} 
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Uses id_default only when id.mp3 is missing; if neither file exists the player is left as it
	 * was.
	 */
	public void play(String id, String id_default, boolean loop, float volume)
	{
		try {
			if(MermaidFilesystem.exists(id + ".mp3"))
			{
				MermaidFileDescriptor fd = MermaidFilesystem.getFD(id + ".mp3");
				// stop and reset return the player to its idle state so that setDataSource can be
				// called again.
				player.stop();
				player.reset();
				player.setDataSource(fd.getFD(), fd.getOffset(), fd.getLength());
				player.setVolume(volume, volume);
				player.setLooping(loop);
				player.prepare();
				player.seekTo(0);
				player.start();
			}
			else if(MermaidFilesystem.exists(id_default + ".mp3"))
			{
				MermaidFileDescriptor fd = MermaidFilesystem.getFD(id_default + ".mp3");
				player.stop();
				player.reset();
				player.setDataSource(fd.getFD(), fd.getOffset(), fd.getLength());
				player.setVolume(volume, volume);
				player.setLooping(loop);
				player.prepare();
				player.seekTo(0);
				player.start();				
			}
			
			
		} catch (Exception e) {
			
		}
	}
	

	public void stop() 
	{
		try 
		{
			player.stop();
			player.reset();
			// Clearing playing lets a later two-argument play with the same id start again.
			playing = null;
		} 
		catch (Exception e) 
		{
		}
	}
	
	public void release()
	{
		try 
		{
			player.stop();
			player.reset();
			player.release();
			playing = null;
		} 
		catch (Exception e) 
		{
		}		
	}
}
