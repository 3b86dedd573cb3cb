/*
 * Checks SoundManager through the MIDlet's own instance, with both player arrays emptied before
 * each test. Real players are loaded from the /tone.wav resource. Where a rule depends on a
 * player's state, a proxy from player() is put in a slot instead; it logs each method name it gets
 * to calls, so the test can check which calls were made.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * Music, sound effects and vibration, through the running MIDlet's own SoundManager. The
 * emulator's players always report state 0, so the rules that depend on a player's state use a
 * player of the test's own that reports a given state and records the calls it gets.
 */
public class SoundManagerTest {
	private SoundManager soundManager;
	/**
	 * A Vector, so the proxy and the test share one synchronized list.
	 */
	private final List<String> calls = new Vector<String>();

	@Before
	public void start () throws Exception {
		this.soundManager = Emulator.start().soundManager;
		Arrays.fill(this.soundManager.musicPlayers, null);
		Arrays.fill(this.soundManager.soundPlayers, null);
	}

	private Player player (final int state) {
		return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class[] { Player.class }, new InvocationHandler() {
					public Object invoke (Object proxy, Method method, Object[] args) {
						calls.add(method.getName());
						// getState answers with the given state; every other call returns null,
						// which void methods ignore.
						return method.getName().equals("getState") ? Integer.valueOf(state) : null;
					}
				});
	}

	@Test
	public void musicLoadsStopsAndPauses () {
		this.soundManager.loadMusic(0, "/tone.wav");
		assertNotNull(this.soundManager.musicPlayers[0]);
		this.soundManager.loadMusic(1, "/tone.wav");
		// Loading music into slot 1 clears slot 0, so only one music player is kept.
		assertNull(this.soundManager.musicPlayers[0]);
		assertNotNull(this.soundManager.musicPlayers[1]);
		this.soundManager.stopMusic(1);
		assertNull(this.soundManager.musicPlayers[1]);
		this.soundManager.loadMusic(1, "/missing.wav");
		// A missing resource leaves the slot empty.
		assertNull(this.soundManager.musicPlayers[1]);

		Player started = player(Player.STARTED);
		this.soundManager.musicPlayers[0] = started;
		this.soundManager.pauseMusic(0);
		assertEquals("[getState, stop]", this.calls.toString());
		// Pausing a started player stops it but keeps it in its slot.
		assertSame(started, this.soundManager.musicPlayers[0]);
		this.calls.clear();
		this.soundManager.musicPlayers[0] = player(Player.PREFETCHED);
		this.soundManager.pauseMusic(0);
		// A prefetched player is only asked for its state.
		assertEquals("[getState]", this.calls.toString());
	}

	@Test
	public void soundsPlayOnlyWhenEnabledAndNothingElsePlays () {
		this.soundManager.loadSound(0, "/tone.wav");
		assertNotNull(this.soundManager.soundPlayers[0]);

		this.soundManager.soundPlayers[0] = player(Player.PREFETCHED);
		this.soundManager.playSound(0);
		assertEquals("start", this.calls.get(this.calls.size() - 1));
		this.calls.clear();
		this.soundManager.soundEnabled = false;
		this.soundManager.playSound(0);
		this.soundManager.soundEnabled = true;
		// With sound disabled, playSound never calls start.
		assertEquals(-1, this.calls.indexOf("start"));

		this.soundManager.musicPlayers[0] = player(Player.STARTED);
		this.soundManager.playSound(0);
		this.soundManager.musicPlayers[0] = null;
		this.soundManager.soundPlayers[1] = player(Player.STARTED);
		this.soundManager.playSound(0);
		// No sound starts while a music player or another sound player reports STARTED.
		assertEquals(-1, this.calls.indexOf("start"));

		this.soundManager.stopAllSounds();
		// All 8 slots, the count that Main gives SoundManager, are emptied.
		assertEquals("[null, null, null, null, null, null, null, null]",
				Arrays.asList(this.soundManager.soundPlayers).toString());
	}

	@Test
	public void vibrationReachesDeviceUnlessDisabled () {
		this.soundManager.vibrate2(300);
		assertEquals(300, VibratingDevice.lastDuration);
		this.soundManager.vibrationEnabled = false;
		this.soundManager.vibrate2(500);
		this.soundManager.vibrationEnabled = true;
		// With vibration disabled, the device still holds the 300 from the earlier call.
		assertEquals(300, VibratingDevice.lastDuration);
	}
}
