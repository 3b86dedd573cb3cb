/*
 * Checks the start, pause and resume of the shared MIDlet, and that its game state survives a save
 * and a load through the record store. Each test that stops the loop restarts it with startApp
 * before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The start, the game loop and the game state, through the MIDlet as the emulator starts it.
 */
public class MainTest {
	@Test
	public void startShowsGameScreenAndRunsLoop () throws Exception {
		Main midlet = Emulator.start();
		assertSame(midlet.gameScreen, Emulator.waitForCurrent(midlet.gameScreen));
		assertTrue(midlet.gameScreen.running);
		// the loop, not the test, turns the key event into the held flag
		Emulator.press(-4);
		// No test call updates the input here: the 100 ms that Emulator waits after the press
		// covers two 50 ms loop cycles.
		assertTrue(midlet.gameScreen.rightHeld);
		Emulator.release(-4);
		assertFalse(midlet.gameScreen.rightHeld);
	}

	@Test
	public void pauseStopsLoopAndStartResumesIt () throws Exception {
		Main midlet = Emulator.start();
		midlet.pauseApp();
		Thread.sleep(100);
		Emulator.press(-4);
		// With the loop paused, the press is not turned into the held flag.
		assertFalse(midlet.gameScreen.rightHeld);
		midlet.startApp();
		Thread.sleep(100);
		assertTrue(midlet.gameScreen.rightHeld);
		Emulator.release(-4);
		assertSame(midlet.gameScreen, Emulator.waitForCurrent(midlet.gameScreen));
	}

	@Test
	public void stateSurvivesExitAndComesBack () throws Exception {
		Main midlet = Emulator.start();
		DialogManager dialogManager = midlet.dialogManager;
		// Deleting the store leaves loadState nothing to read; stateId is set to 7 first, so
		// reading 0 afterwards proves that initState ran.
		RecordStore.deleteRecordStore(dialogManager.recordStoreName);
		midlet.gameScreen.stateId = 7;
		dialogManager.loadState();
		// an empty store initializes the state
		assertEquals(0, midlet.gameScreen.stateId);

		midlet.gameScreen.stateId = 3;
		midlet.gameScreen.stateValue = -42;
		// destroyApp stops the loop and saves the state, which loadState then brings back.
		midlet.destroyApp(false);
		midlet.gameScreen.stateId = 0;
		midlet.gameScreen.stateValue = 0;
		dialogManager.loadState();
		assertEquals(3, midlet.gameScreen.stateId);
		assertEquals(-42, midlet.gameScreen.stateValue);

		dialogManager.saveState();
		RecordStore recordStore = RecordStore.openRecordStore(dialogManager.recordStoreName, false);
		// Saving again still leaves a single record, so a save replaces the stored state rather
		// than adding to it.
		assertEquals(1, recordStore.getNumRecords());
		recordStore.closeRecordStore();
		// Restarts the loop that destroyApp stopped.
		midlet.startApp();
	}
}
