package player;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One sound resource played through the MIDP media API. A clip starts enabled and plays only while
 * enabled; no call throws, so a phone without sound runs the game silently.
 */
public final class SoundClip
{
	// Cleared by the sound item of either menu; play does nothing while it is false
	public boolean enabled = true;
	
	// Null when the resource could not be opened
	private Player player;
	
	public SoundClip(String resource, String type)
	{
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(resource), type);
			player.realize();
		}
		catch( Exception err ) { }
	}
	
	/**
	 * Sets the level, 0 to 100, where the player offers a VolumeControl.
	 */
	public final void setVolume(int level)
	{
		try { ((VolumeControl) player.getControl("VolumeControl")).setLevel( level ); }
		catch( Exception err ) { }
	}
	
	/**
	 * Plays the clip from its start, loops times in all.
	 */
	public final void play(int loops)
	{
		if( !enabled )
			return;
		
		try
		{
			player.stop();
			player.setMediaTime( 0 );
			player.setLoopCount( loops );
			player.start();
		}
		catch( Exception err ) { }
	}
	
	public final void stop()
	{
		try { player.stop(); }
		catch( Exception err ) { }
	}
	
	/**
	 * Turns the clip off, stopping it, or on again.
	 */
	public final void toggle()
	{
		enabled = !enabled;
		
		if( !enabled )
			stop();
	}
}
