import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the game screen with its dialog and sound managers,
 * restores the saved game state and runs the game loop while the MIDlet is active.
 */
public class Main extends MIDlet {
	public DialogManager dialogManager;
	public GameScreen gameScreen;
	public SoundManager soundManager;

	protected void startApp () {
		// startApp is called again on resume: the game is created on the first call only
		if (this.gameScreen == null) {
			this.gameScreen = new GameScreen(this);
			this.dialogManager = new DialogManager(this, this.gameScreen);
			this.soundManager = new SoundManager(this, 2, 8);
			this.dialogManager.loadState();
		}
		Display.getDisplay(this).setCurrent(this.gameScreen);
		this.gameScreen.running = true;
		new Thread(this.gameScreen).start();
	}

	protected void pauseApp () {
		this.gameScreen.running = false;
	}

	protected void destroyApp (boolean unconditional) {
		this.gameScreen.running = false;
		this.dialogManager.saveState();
	}
}
