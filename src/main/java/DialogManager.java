import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DialogManager implements CommandListener {
	public boolean fileApiAvailable;
	Command cancelCommand;
	/**
	 * Confirmation dialog form with OK and Cancel.
	 */
	Form alertForm;
	Form infoForm;
	Form messageForm;
	private GameScreen gameScreen;
	private Main midlet;
	Command okCommand;

	/**
	 * The name of the RecordStore for the saved game state.
	 */
	public String recordStoreName;
	/**
	 * The lcdui text box dialog.
	 */
	TextBox textBox;

	/**
	 * The class lookup runs once at construction. On devices without the optional file API,
	 * callers must skip any code that touches FileConnection, and fileApiAvailable tells them to.
	 */
	public DialogManager(Main midlet, GameScreen game_screen) {
		this.midlet = midlet;
		gameScreen = game_screen;
		recordStoreName = "rms_name";

		fileApiAvailable = true;
		try {
			// check if FileConnection is available
			Class.forName("javax.microedition.io.file.FileConnection");
		}
		catch (ClassNotFoundException e) {
			fileApiAvailable = false;
		}

	}

	/**
	 * Handles commands of the dialogs.
	 */
	public final void commandAction (Command command, Displayable displayable) {
		// handling command of the text box
		if (this.textBox != null) {
			// ok was pressed
			if (command == this.okCommand) {
				// The first non-null dialog field decides which branch handles a command. So each
				// branch clears its field when it returns to the game screen; a field left set
				// would route later dialogs' commands to the wrong branch.
				Display.getDisplay(midlet).setCurrent(gameScreen);
				this.textBox = null;
			}
			// cancel was pressed
			if (command == this.cancelCommand) {
				Display.getDisplay(midlet).setCurrent(gameScreen);
				this.textBox = null;
			}
		}
		// handling command of the confirmation form
		else if (this.alertForm != null) {
			// ok was pressed
			if (command == this.okCommand) {
				Display.getDisplay(midlet).setCurrent(gameScreen);
				this.alertForm = null;
			}
			// cancel was pressed
			if (command == this.cancelCommand) {
				Display.getDisplay(midlet).setCurrent(gameScreen);
				this.alertForm = null;
			}

		}
		// handling command of the info form
		else if (this.infoForm != null) {
			if (command == this.cancelCommand) {
				Display.getDisplay(midlet).setCurrent(gameScreen);
				this.infoForm = null;
			}
		}
	}

	/**
	 * Opens a Phone Application to dial the given number.
	 * 
	 * @param aPhoneNumberOrURL
	 *            the phone number to call
	 */
	public final void dialNumber (String aPhoneNumberOrURL) {
		try {
			// platformRequest returns true when the request can only be served after the MIDlet
			// exits, so the game loop is stopped and the MIDlet paused.
			if (midlet.platformRequest("tel:" + aPhoneNumberOrURL)) {
				gameScreen.running = false;
				midlet.pauseApp();
			}
		}
		catch (ConnectionNotFoundException e) {
			// unable to connect to the specified phone number
		}
	}

	/**
	 * Tries to open the given URL.
	 * 
	 * @param aURL
	 *            the URL to open
	 */
	public final void openUrl (String aURL) {
		try {
			if (midlet.platformRequest(aURL)) {
				gameScreen.running = false;
				midlet.pauseApp();
			}
		}
		catch (ConnectionNotFoundException e) {
		}
		catch (SecurityException e) {
		}
	}

	/**
	 * Restores the last game state from the RMS, or initializes it if none was
	 * saved yet or it can't be read.
	 */
	public void loadState () {
		RecordStore recordStore = null;
		try {
			// try to open a RMS record store for saved games
			recordStore = RecordStore.openRecordStore(
					this.recordStoreName, true);

			// check if the RMS is empty, so there was no game played yet
			if (recordStore.getNumRecords() > 0) {
				// restore the saved game state
				byte[] inputData = recordStore.getRecord(1);
				// The game state always lives in record 1: saveState adds a record only to an
				// empty store, and the first record of a store gets ID 1.
				ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
						inputData);
				DataInputStream dataInputStream = new DataInputStream(
						byteInputStream);

				gameScreen.readState(dataInputStream);
				dataInputStream.close();
				byteInputStream.close();
			}
			else {
				// nothing saved yet: initialize the game state
				gameScreen.initState();
			}
			// close record store for saved games
			recordStore.closeRecordStore();
		}
		catch (IOException ioe) {
			// loading of game state failed: start a new game and close the
			// record store, which is open by now
			gameScreen.initState();
			try {
				recordStore.closeRecordStore();
			}
			catch (RecordStoreException rse) {
				// closing failed
			}
		}
		catch (RecordStoreException rse) {
			// loading of game state failed
		}
	}

	/**
	 * Saves the actual (or last) game state to RMS.
	 */
	public void saveState () {
		RecordStore recordStore = null;
		try {
			// try to open or create the RMS for saved games
			recordStore = RecordStore.openRecordStore(
					this.recordStoreName, true);
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteOutputStream);

			// write the game state
			gameScreen.writeState(dataOutputStream).close();

			// The data stream is closed before toByteArray so any buffered bytes reach the byte
			// array.
			byte[] outputData = byteOutputStream.toByteArray();
			byteOutputStream.close();

			// Overwriting record 1 keeps the store at a single record, which is the one loadState
			// reads back.
			if (recordStore.getNumRecords() > 0) {
				// replace the game state with the updated one
				recordStore.setRecord(1, outputData, 0, outputData.length);
			}
			else {
				// store the game state for resumption
				recordStore.addRecord(outputData, 0, outputData.length);
			}
		}
		catch (IOException ioe) {
			// saving of game state failed
		}
		catch (RecordStoreException rse) {
			// saving of game state failed
		}
		finally {
			// close the record store, also when saving failed
			try {
				if (recordStore != null) {
					recordStore.closeRecordStore();
				}
			}
			catch (RecordStoreException rse) {
				// closing failed
			}
		}
	}

	/**
	 * Displays a form dialog with the given title, question and filename and
	 * the commands OK and Cancel, both of which return to the game screen.
	 * 
	 * @param aTitle
	 *            the title of the dialog form
	 * @param aQuestion
	 *            the question shown in the dialog
	 * @param aFilename
	 *            the text shown after the question
	 */
	public void showConfirmForm (String aTitle, String aQuestion, String aFilename) {
		this.alertForm = new Form(aTitle);
		this.alertForm.append(aQuestion);
		this.alertForm.append(" ");
		this.alertForm.append(aFilename);
		this.okCommand = new Command("OK", Command.OK, 1);
		this.cancelCommand = new Command("Cancel", Command.CANCEL, 2);
		this.alertForm.addCommand(this.okCommand);
		this.alertForm.addCommand(this.cancelCommand);
		this.alertForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(this.alertForm);
	}
	
	public void showInfoForm (String aTitle, String aQuestion, String aFilename) {
		this.infoForm = new Form(aTitle);
		this.infoForm.append(aQuestion);
		this.infoForm.append(" ");
		this.infoForm.append(aFilename);
		this.cancelCommand = new Command("Cancel", Command.CANCEL, 2);
		this.infoForm.addCommand(this.cancelCommand);
		this.infoForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(this.infoForm);
	}
	
	private void showMessageForm (String aTitle, String aQuestion,
			String aFilename) {
		this.messageForm = new Form(aTitle);
		this.messageForm.append(aQuestion);
		this.messageForm.append(" ");
		this.messageForm.append(aFilename);
		Display.getDisplay(midlet).setCurrent(this.messageForm);
	}
	
	/**
	 * Shows the message form while stateId equals var and stateValue equals val, and returns to
	 * the game screen as soon as either differs. The form is built once per match, not on every
	 * call. It has no commands, so only this method closes it.
	 */
	public final void updateMessageForm (String message, int var, int val) {
		if ((gameScreen.stateId==var)&&(gameScreen.stateValue==val)) {
			if (this.messageForm == null) {
				this.showMessageForm("", message, "");
			}
		}
		else {
			if (this.messageForm != null) {
				Display.getDisplay(midlet).setCurrent(gameScreen);
				this.messageForm = null;
			}
		}
	}
	

	public void showTextBox (String aTitle, String aQuestion, int aMaxSize, int aConstraint) {
		this.textBox = new TextBox(aTitle, aQuestion, aMaxSize, aConstraint);
		this.okCommand = new Command("OK", Command.OK, 1);
		this.cancelCommand = new Command("Cancel", Command.CANCEL, 2);
		this.textBox.addCommand(this.okCommand);
		this.textBox.addCommand(this.cancelCommand);
		this.textBox.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(this.textBox);
	}

	public final boolean saveFile (String filePath, byte[] data) {
		Connection connection = null;
		OutputStream outputStream = null;
		try {
			// create and open the file with File Connection ability
			String fullPath = "file:///" + filePath;
			connection = Connector.open(fullPath, Connector.READ_WRITE);
			FileConnection fc = (FileConnection) connection;

			if (!fc.exists()) {
				fc.create(); // create the file if it doesn't exist
			}
			else {
				// Truncating keeps no trailing bytes of a longer old file after a shorter write.
				fc.truncate(0); // in case it exists and has more bytes
			}
			outputStream = fc.openOutputStream();
			outputStream.write(data);
			outputStream.flush();

			// info about saved file
			showInfoForm("File Saved", "File path: \""+ filePath + "\"", "");
			// The return value is fixed here. A failure while closing in the finally block only
			// shows an error box and does not turn the result into false.
			return true;
		}
		catch (ConnectionNotFoundException cnfe) {
			// saving of file failed, because of connection error
			return false;
		}
		catch (IOException ioe) {
			// saving of file failed, because of an I/O error
			showTextBox("Error", ioe.getMessage(), 1000,
					TextField.ANY);
			return false;
		}
		catch (IllegalArgumentException e) {
			// saving of file failed, because of an illegal parameter
			return false;
		}
		catch (SecurityException e) {
			// saving of file failed, because writing was denied
			return false;
		}
		finally {
			// The output stream is closed before the connection it came from.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (connection != null) {
					connection.close();
				}
			}
			catch (Exception e) {
				// closing the file failed
				showTextBox("Error", e.getMessage(), 1000, TextField.ANY);
			}
		}
	}
}
