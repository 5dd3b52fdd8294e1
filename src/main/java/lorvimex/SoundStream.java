/*
 * Base for playable handles on a shared Sound: it copies the Sound's invalid flag and takes the
 * object database for camera distance lookups.
 */
package lorvimex;

import gameengine.ObjectDatabase;

public abstract class SoundStream 
{
	protected Sound sound;
	protected ObjectDatabase db;
	protected boolean invalid;
	
	public SoundStream(Sound sound) 
	{
		super();
		this.sound = sound;
		invalid = sound.invalid;
		db = ObjectDatabase.getDB();
	}

	public abstract void stop();

}
