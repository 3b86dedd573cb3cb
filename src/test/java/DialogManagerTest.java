/*
 * Exercises the dialogs of the MIDlet that Emulator starts once and shares across tests, so each
 * test must end with the game screen shown and the game state as it found it. A dialog test shows
 * a dialog, waits for the display to switch to it, answers it through commandAction, then checks
 * that the game screen returns and that the dialog's field is cleared. The file test reads back
 * the bytes from the emulator's file system, and the request test collects the host's messages
 * through a MicroEmulator listener.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Dialogs, the message form, saving a file and phone and browser requests, through the running
 * MIDlet's own DialogManager.
 */
public class DialogManagerTest {
	private Main midlet;
	private DialogManager dialogManager;

	@Before
	public void start () throws Exception {
		this.midlet = Emulator.start();
		// The MIDlet's own manager is used, so its dialogs switch the same display that the game
		// screen is on.
		this.dialogManager = this.midlet.dialogManager;
	}

	/**
	 * Gives the command to the dialog's listener, then waits for the game screen.
	 */
	private void answer (Displayable dialog, Command command) throws Exception {
		// Display.setCurrent is asynchronous, so the command is sent only once the dialog is
		// really current; the check after it fails if the game screen has not come back within
		// about two seconds (100 polls of 20 ms).
		assertSame(dialog, Emulator.waitForCurrent(dialog));
		this.dialogManager.commandAction(command, dialog);
		assertSame(this.midlet.gameScreen, Emulator.waitForCurrent(this.midlet.gameScreen));
	}

	@Test
	public void dialogsReturnToGameScreenOnTheirCommands () throws Exception {
		this.dialogManager.showTextBox("Name", "", 10, TextField.ANY);
		answer(this.dialogManager.textBox, this.dialogManager.okCommand);
		// The field going back to null shows that the dialog was dismissed, not just hidden; each
		// dialog with two commands is shown twice so that OK and Cancel are both checked.
		assertNull(this.dialogManager.textBox);
		this.dialogManager.showTextBox("Name", "", 10, TextField.ANY);
		answer(this.dialogManager.textBox, this.dialogManager.cancelCommand);
		assertNull(this.dialogManager.textBox);

		this.dialogManager.showConfirmForm("Save", "Save to", "c/a.txt");
		answer(this.dialogManager.alertForm, this.dialogManager.okCommand);
		assertNull(this.dialogManager.alertForm);
		this.dialogManager.showConfirmForm("Save", "Save to", "c/a.txt");
		answer(this.dialogManager.alertForm, this.dialogManager.cancelCommand);
		assertNull(this.dialogManager.alertForm);

		this.dialogManager.showInfoForm("Info", "Done", "");
		// The info form is answered with cancelCommand only.
		answer(this.dialogManager.infoForm, this.dialogManager.cancelCommand);
		assertNull(this.dialogManager.infoForm);
	}

	@Test
	public void messageFormShowsWhileStateMatches () throws Exception {
		GameScreen gameScreen = this.midlet.gameScreen;
		gameScreen.stateId = 4;
		gameScreen.stateValue = 2;
		// The game state equals the values passed, so the message form is shown.
		this.dialogManager.updateMessageForm("Level 2", 4, 2);
		Form messageForm = this.dialogManager.messageForm;
		assertSame(messageForm, Emulator.waitForCurrent(messageForm));
		this.dialogManager.updateMessageForm("Level 2", 4, 2);
		// A second call while the state still matches keeps the same Form instead of building a
		// new one.
		assertSame(messageForm, this.dialogManager.messageForm);

		gameScreen.stateValue = 3;
		this.dialogManager.updateMessageForm("Level 2", 4, 2);
		// Once stateValue differs from the 2 passed, the form is dropped and the game screen is
		// shown again.
		assertNull(this.dialogManager.messageForm);
		assertSame(gameScreen, Emulator.waitForCurrent(gameScreen));
		// Resets the shared state to 0 so that later tests start from it.
		gameScreen.initState();
	}

	@Test
	public void saveFileWritesTruncatesAndReports () throws Exception {
		assertTrue(this.dialogManager.fileApiAvailable);
		// The emulator's root c is stored in this directory under the user's home, so the written
		// bytes can be read back directly.
		File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/save.txt");
		assertTrue(this.dialogManager.saveFile("c/save.txt", "hello world".getBytes()));
		assertEquals("File Saved", Emulator.waitForCurrent(this.dialogManager.infoForm).getTitle());
		answer(this.dialogManager.infoForm, this.dialogManager.cancelCommand);
		assertTrue(this.dialogManager.saveFile("c/save.txt", "hi".getBytes()));
		// The second, shorter save must leave only its 2 bytes, with none of the earlier 11 left
		// behind.
		assertArrayEquals("hi".getBytes(), Files.readAllBytes(file.toPath()));
		answer(this.dialogManager.infoForm, this.dialogManager.cancelCommand);

		// a path under no root fails on I/O when the file is created
		assertFalse(this.dialogManager.saveFile("x/save.txt", "hi".getBytes()));
		// A failure is reported in the text box titled Error, not in the info form, and is
		// answered with OK.
		assertEquals("Error", Emulator.waitForCurrent(this.dialogManager.textBox).getTitle());
		answer(this.dialogManager.textBox, this.dialogManager.okCommand);
	}

	@Test
	public void requestsReachHostAndGameKeepsRunning () throws Exception {
		// Vector's methods are synchronized, as the listener adds from the emulator's side while
		// the loop below reads the size.
		final Vector<String> requests = new Vector<String>();
		Message.addListener(new MessageListener() {
			public void showMessage (int level, String title, String text, Throwable throwable) {
				requests.addElement(text);
			}
		});
		this.dialogManager.dialNumber("5550100");
		this.dialogManager.openUrl("http://localhost/");
		// Polls for at most about two seconds (100 × 20 ms) and stops as soon as both requests
		// have arrived.
		for (int i = 0; i < 100 && requests.size() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(2, requests.size());
		// The number reaches the host with a tel: prefix.
		assertTrue(requests.toString().indexOf("tel:5550100") > -1);
		assertTrue(requests.toString().indexOf("http://localhost/") > -1);
		// Neither request may stop the game loop.
		assertTrue(this.midlet.gameScreen.running);
	}
}
