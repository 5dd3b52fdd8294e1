/*
 * Loads one asset's .mp3 into a shared SoundPool and keeps the returned sample id; invalid stays
 * true when the file is absent or has no descriptor, and streams built on it then do nothing.
 */
package lorvimex;

import android.media.SoundPool;

import mermaid.filesystem.MermaidFileDescriptor;
import mermaid.filesystem.MermaidFilesystem;

public class Sound 
{
	protected SoundPool pool;
	protected int id;
	protected boolean invalid;
	
	public Sound(String asset_name, SoundPool pool) 
	{
		invalid = true;
		if(MermaidFilesystem.exists(asset_name + ".mp3"))
		{
			MermaidFileDescriptor fd = MermaidFilesystem.getFD(asset_name + ".mp3");
			if(fd != null && fd.getFD() != null)
			{
				this.pool = pool;
				// Passes priority 1 to load; pool is stored only on success, so it stays null for
				// an invalid sound.
				id = pool.load(fd.getFD(), fd.getOffset(), fd.getLength(), 1);
				invalid = false;
			}
			else
			{
				invalid = true;
			}
		}
	}
}
