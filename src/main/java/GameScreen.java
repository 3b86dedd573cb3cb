import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game's canvas. It holds the game state that DialogManager saves and restores, and runs the
 * game loop.
 */
public class GameScreen extends InputCanvas implements Runnable {
	// time between two cycles of the game loop in milliseconds
	private static final int CYCLE_TIME = 50;

	/**
	 * The game loop runs while this is set.
	 */
	public boolean running = false;
	/**
	 * The game state: which state the game is in, and its value.
	 */
	public int stateId, stateValue;

	public GameScreen (Main midlet) {
		this.midlet = midlet;
	}

	/**
	 * Initializes the game state when none was saved yet or it can't be read.
	 */
	public void initState () {
		this.stateId = 0;
		this.stateValue = 0;
	}

	public void readState (DataInputStream dataInputStream) throws IOException {
		this.stateId = dataInputStream.readInt();
		this.stateValue = dataInputStream.readInt();
	}

	public DataOutputStream writeState (DataOutputStream dataOutputStream) throws IOException {
		dataOutputStream.writeInt(this.stateId);
		dataOutputStream.writeInt(this.stateValue);
		return dataOutputStream;
	}

	/**
	 * The game loop: updates the key states periodically while running.
	 */
	public void run () {
		while (this.running) {
			this.updateInput();
			try {
				Thread.sleep(CYCLE_TIME);
			}
			catch (InterruptedException e) {
				// the next cycle starts early
			}
		}
	}
}
