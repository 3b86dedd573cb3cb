import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound manager. This class enables playback and handling of sounds and
 * music in midlets.
 */
public class SoundManager {
	/**
	 * The parent midlet class where "Display.getDisplay" gets the display
	 * property.
	 */
	private Main midlet;
	/**
	 * Set if the device supports multiple sounds to be played at the same
	 * time.
	 */
	private boolean mixingSupported;
	/**
	 * Whether to play music or not.
	 */
	public boolean musicEnabled;
	/**
	 * The music players for background musics.
	 */
	public Player[] musicPlayers;
	/**
	 * The sound players for sound effects.
	 */
	public Player[] soundPlayers;
	private String[] resourceNames = new String[0];

	/**
	 * Whether to play sound effects.
	 */
	public boolean soundEnabled;
	/**
	 * Whether to vibrate.
	 */
	public boolean vibrationEnabled = false;

	/**
	 * Creates the instance of the "SoundManager".
	 * 
	 * @param parent
	 *            the parent midlet class where "Display.getDisplay" gets the
	 *            display property.
	 * @param musics
	 *            the number of background musics.
	 * @param sounds
	 *            the number of sound effects.
	 */
	public SoundManager (Main parent, int musics, int sounds) {
		
		this.midlet = parent;
		// The array sizes fix the valid index ranges. Every index argument below must be less than
		// musics or sounds, or the array access throws.
		this.soundPlayers = new Player[sounds];
		this.musicPlayers = new Player[musics];

		this.musicEnabled = true;
		this.soundEnabled = true;
		this.vibrationEnabled = true;
		this.mixingSupported = false;

		// mixing is enabled if the system property 'supports.mixing' is "true"
		String s = System.getProperty("supports.mixing");
		// supports.mixing is the standard system property for playing several players at once; any
		// value but "true" keeps mixing off.
		if ((s != null) && s.equals("true")) {
			mixingSupported = true;
		}
	}

	/**
	 * Stops all the music players if they are playing.<br>
	 * This method is also called by "createMusicPlayer()".
	 */
	private void stopAllMusic () {
		// return if music players have not been initialized yet
		if (this.musicPlayers == null) {
			return;
		}

		for (int i = 0; i < this.musicPlayers.length; i++) {
			if (this.musicPlayers[i] != null) {
				// Order matters: stop, then release resources, then close. The slot is nulled only
				// if all three succeed, so a player that failed stays in the array.
				try {
					// stop player
					this.musicPlayers[i].stop();
					// clear allocated resources
					this.musicPlayers[i].deallocate();
					// close player to free all resources
					this.musicPlayers[i].close();
					this.musicPlayers[i] = null;
				}
				catch (MediaException e) {
					System.err.println("MUSIC-" + i + " CLEAR MEDIA-ERROR: "
							+ e.toString());
				}
			}
		}
	}

	public void stopMusic (int index) {
		// return if music players have not been initialized yet
		if (this.musicPlayers == null) {
			return;
		}

		if (this.musicPlayers[index] != null) {
			try {
				// stop player
				this.musicPlayers[index].stop();
				// clear allocated resources
				this.musicPlayers[index].deallocate();
				// close player to free all resources
				this.musicPlayers[index].close();
				this.musicPlayers[index] = null;
			}
			catch (MediaException e) {
				System.err.println("MUSIC-" + index + " CLEAR MEDIA-ERROR: "
						+ e.toString());
			}
		}
	}

	/**
	 * Creates one of the music players.
	 * 
	 * @param index
	 *            the index of the music player.
	 * @param resourcePath
	 *            the resource path of the music file.
	 */
	private void createMusicPlayer (int index, String resourcePath) {
		// return if music players have not been initialized yet
		if (this.musicPlayers == null) {
			return;
		}

		// stop the music currently playing
		this.stopAllMusic();
		try {
			InputStream stream = this.getClass().getResourceAsStream(
					resourcePath);
			if (stream != null) {
				// A missing resource creates no player, and later calls on this index return early
				// while the slot is null.
				this.musicPlayers[index] = Manager.createPlayer(stream,
						"audio/x-wav");
			}
			if (this.musicPlayers[index] != null) {
				// Only realize here; startMusic prefetches right before playing.
				this.musicPlayers[index].realize();
			}
		}
		catch (IOException e) {
			System.err.println("MUSIC-" + index + " (" + resourcePath
					+ ") CREATE IO-ERROR: " + e.toString());
			return;
		}
		catch (MediaException e) {
			System.err.println("MUSIC-" + index + " (" + resourcePath
					+ ") CREATE MEDIA-ERROR: " + e.toString());
			return;
		}
	}

	public void loadMusic (int index, String resourcePath) {
		this.createMusicPlayer(index, resourcePath);
		startMusic(index);
	}

	/**
	 * Starts one of the music players from the beginning, looping at half
	 * volume.
	 */
	private void startMusic (int index) {
		// return if music players have not been initialized yet
		if (this.musicPlayers == null) {
			return;
		}

		// return if music is disabled
		if (!this.musicEnabled) {
			return;
		}

		// return if music player with this index has not been initialized yet
		if (this.musicPlayers[index] == null) {
			return;
		}

		// get actual state of music play back
		int state = this.musicPlayers[index].getState();
		
		// do nothing if not realized
		if (state == Player.UNREALIZED) {
			return;
		}
		try {
			// start it from beginning
			this.musicPlayers[index].prefetch();
			// A loop count of -1 repeats endlessly. It is set before start because it cannot be
			// changed on a started player.
			this.musicPlayers[index].setLoopCount(-1);
			// Rewinding to 0 makes every start begin at the start of the track, not where a pause
			// left it.
			this.musicPlayers[index].setMediaTime(0);

			// VolumeControl levels run from 0 to 100, so 50 is half volume. The control may be
			// absent, hence the null check.
			VolumeControl vc = (VolumeControl) this.musicPlayers[index]
					.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(50);
			}
			this.musicPlayers[index].start();
		}
		catch (MediaException e) {
			System.err.println("MUSIC-" + index + " START MEDIA-ERROR: "
					+ e.toString());
		}
	}

	/**
	 * Pauses the given music player.
	 * 
	 * @param index
	 *            the index of the music player.
	 */
	public void pauseMusic (int index) {
		// return if music players have not been initialized yet
		if (this.musicPlayers == null) {
			return;
		}

		// return if music player with this index has not been initialized yet
		if (this.musicPlayers[index] == null) {
			return;
		}

		// get actual state of music play back
		int state = this.musicPlayers[index].getState();
		
		// only a started player is stopped
		if (state != Player.STARTED) {
			return;
		}
		try {
			this.musicPlayers[index].stop();
		}
		catch (MediaException e) {
			System.err.println("MUSIC-" + index + " STOP MEDIA-ERROR: "
					+ e.toString());
		}
	}
	
	/**
	 * Creates one of the sound effect players.
	 * 
	 * @param index
	 *            the index of the sound player.
	 * @param resourcePath
	 *            the resource path of the sound file.
	 */
	public void loadSound (int index, String resourcePath) {
		// return if sound players have not been initialized yet
		if (this.soundPlayers == null) {
			return;
		}
		try {
			InputStream stream = this.getClass().getResourceAsStream(
					resourcePath);
			if (stream != null) {
				this.soundPlayers[index] = Manager.createPlayer(stream,
						"audio/x-wav");
				if (this.soundPlayers[index] != null) {
					// Sound effects are realized and prefetched at load time so start() has less
					// work when the effect is played.
					this.soundPlayers[index].realize();
					this.soundPlayers[index].prefetch();
				}
			}
		}
		catch (IOException e) {
			System.err.println("SOUND-" + index + " (" + resourcePath
					+ ") CREATE IO-ERROR: " + e.toString());
			return;
		}
		catch (MediaException e) {
			System.err.println("SOUND-" + index + " (" + resourcePath
					+ ") CREATE MEDIA-ERROR: " + e.toString());
			return;
		}
	}

	/**
	 * Plays one of the sounds.<br>
	 * If the device does not support multiple sounds to be played at the same
	 * time, the sound is skipped while any player is playing.
	 */
	public void playSound (int index) {
		// without mixing, ignore sounds while another player is playing
		if (!this.mixingSupported) {
			// Without mixing, the sound is dropped, not queued, while any music or sound player is
			// started.
			for (int i = 0; i < this.musicPlayers.length; i++) {
				if (this.musicPlayers[i] != null) {
					int state = this.musicPlayers[i].getState();
					// skip if this player is playing
					if (state == Player.STARTED) {
						return;
					}
				}
			}

			for (int i = 0; i < this.soundPlayers.length; i++) {
				if (this.soundPlayers[i] != null) {
					int state = this.soundPlayers[i].getState();
					// skip if this player is playing
					if (state == Player.STARTED) {
						return;
					}
				}
			}
		}

		// return if sound players have not been initialized yet
		if (this.soundPlayers == null) {
			return;
		}

		// return if sound effects are disabled
		if (!this.soundEnabled) {
			return;
		}

		// return if sound player with this index has not been initialized yet
		if (this.soundPlayers[index] == null) {
			return;
		}
		try {
			this.soundPlayers[index].start();
		}
		catch (MediaException e) {
			System.err.println("SOUND-" + index + " START MEDIA-ERROR: "
					+ e.toString());
		}
	}

	/**
	 * Stops and closes all sound players.
	 */
	public void stopAllSounds () {
		// stop and close all sound players
		for (int i = 0; i < this.soundPlayers.length; i++) {
			if (this.soundPlayers[i] != null) {
				try {
					// stop player
					this.soundPlayers[i].stop();
					// clear allocated resources
					this.soundPlayers[i].deallocate();
					// close player to free all resources
					this.soundPlayers[i].close();
					this.soundPlayers[i] = null;
				}
				catch (MediaException e) {
					System.err.println("SOUND-" + i + " CLEAR MEDIA-ERROR: "
							+ e.toString());
				}
			}
		}
	}

	/**
	 * Vibrates for the given time in milliseconds.
	 */
	public void vibrate2 (int duration) {
		if (!this.vibrationEnabled) {
			return;
		}
		// duration is in milliseconds; 0 stops a running vibration.
		Display.getDisplay(midlet).vibrate(duration);
	}
}
