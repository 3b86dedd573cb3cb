import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;

public class InputCanvas extends GameCanvas {
	// input states

	boolean downPressed = false, downHeld = false;
	boolean rightPressed = false, rightHeld = false;
	boolean softRightPressed = false, softRightHeld = false;

	boolean leftPressed, leftHeld, softLeftPressed, softLeftHeld, upPressed, upHeld,
			auxPressed, auxHeld, starPressed, starHeld, zeroPressed,
			zeroHeld, hashPressed, hashHeld;

	

	// keyCodes
	private int keyCodes[] = null;
	// key State flags
	private static final int IDLE = 0, RELEASED_UNREPORTED = 1,
			DOWN_WAITING = 2, RELEASED_REPORTED = 3, DOWN_REPORTED = 4;
	// key repetition delay after the first report
	private static final int REPEAT_DELAY = 600;
	// normal key repetition rate
	private static final int REPEAT_RATE = 70;

	/**
	 * One row per button index returned by mapKeyToButton (0..18). Columns: [0] state, [1] press
	 * time, [2] time of the last report (0 means not reported yet), [3] delay before the next
	 * report. The array is static, so all canvases share it.
	 */
	private static int buttonStates[][] = new int[19][4];

	protected Main midlet;

	public InputCanvas() {
		// super(false) keeps keyPressed and keyReleased events delivered, and the button states
		// depend on them.
		super(false);
		leftPressed = false;
		leftHeld = false;
		softLeftPressed = false;
		softLeftHeld = false;
		upPressed = false;
		upHeld = false;
		auxPressed = false;
		auxHeld = false;
		starPressed = false;
		starHeld = false;
		zeroPressed = false;
		zeroHeld = false;
		hashPressed = false;
		hashHeld = false;

		// get a full screen canvas
		setFullScreenMode(true);
		// initialize key code mapping
		this.keyCodes = null;
		this.initKeyCodes();
	}

	/**
	 * Initializes key code mapping. Here key code mapping is done between
	 * logical key indices and the key codes of the specific keys by testing the
	 * key name, as different platforms assign different key codes to the same
	 * keys. The key code mapping is stored in the "keyCodes" array.
	 */
	private final void initKeyCodes() {
		// create a new array for mapping of keys to 9 logical key indices
		this.keyCodes = new int[9];
		// clear the array
		for (int i = 0; i < this.keyCodes.length; i++) {
			this.keyCodes[i] = 0;
		}

		// These defaults stay in use for any entry that no key name in the scan matches.
		keyCodes[0] = -6; // left soft key
		keyCodes[1] = -7; // right soft key
		keyCodes[2] = Canvas.UP; // up
		keyCodes[3] = Canvas.DOWN; // down
		keyCodes[4] = Canvas.LEFT; // left
		keyCodes[5] = Canvas.RIGHT; // right
		keyCodes[6] = Canvas.FIRE; // fire symbol
		keyCodes[7] = -5; // center soft key

		// go through the key codes -127..126 and look for the key names
		for (int i = -127; i < +127; i++) {
			// getKeyName throws IllegalArgumentException for codes the device does not use, and
			// those codes are skipped. Later matches overwrite earlier ones, so the highest
			// matching code wins.
			try {
				// compare key names with key names we need
				String keyName = this.getKeyName(i);
				// convert key name to uppercase for comparison unless it
				// contains an arrow character
				if (keyName.indexOf('\u2191') > -1 || // arrow up
						keyName.indexOf('\u2193') > -1 || // arrow down
						keyName.indexOf('\u2190') > -1 || // arrow left
						keyName.indexOf('\u2192') > -1) { // arrow right
					/* leave those chars unchanged */
				}
				else {
					keyName = keyName.toUpperCase();
				}

				if ((keyName.indexOf("SOFT") > -1)
						|| (keyName.indexOf("SELECTION") > -1)
						|| (keyName.indexOf("ACTION") > -1)) {
					// left or right soft keys
					// left soft key?
					if ((keyName.indexOf('1') > -1)
							|| (keyName.indexOf("LEFT") > -1)) {
						keyCodes[0] = i;
					}
					// right soft key?
					if ((keyName.indexOf('2') > -1)
							|| (keyName.indexOf("RIGHT") > -1)) {
						keyCodes[1] = i;
					}
					if (keyName.indexOf('3') > -1) {
						// center soft key
						keyCodes[7] = i;
					}
				}

				// arrow keys may be named by word or by arrow character
				// up?
				if ((keyName.indexOf("UP") > -1)
						|| (keyName.indexOf('\u2191') > -1)) {
					keyCodes[2] = i;
				}
				// down?
				if ((keyName.indexOf("DOWN") > -1)
						|| (keyName.indexOf('\u2193') > -1)) {
					keyCodes[3] = i;
				}
				// left?
				if ((keyName.indexOf("LEFT") > -1)
						|| (keyName.indexOf('\u2190') > -1)) {
					keyCodes[4] = i;
				}
				// right?
				if ((keyName.indexOf("RIGHT") > -1)
						|| (keyName.indexOf('\u2192') > -1)) {
					keyCodes[5] = i;
				}
				// fire symbol?
				if (keyName.indexOf("SELECT") > -1 || //
						keyName.indexOf("FIRE") > -1 || //
						keyName.indexOf("OK") > -1) {
					keyCodes[6] = i;
				}
			}
			catch (NullPointerException e) {
				// no name for this key code available: continue with next key
				// code
			}

			catch (IllegalArgumentException e) {
				// no name for this key code available: continue with next key
				// code
			}
		}
	}

	public void hideNotify() {
		super.hideNotify();
	}

	private final int mapKeyToButton(int keyCode) {
		// default: outside the range of buttons
		int button = this.buttonStates.length;
		int logicalKeyNumber = this.keyCodes.length;
		for (int i = 0; i < this.keyCodes.length; i++) {
			if (keyCode == this.keyCodes[i]) {
				logicalKeyNumber = i;
			}
		}

		// Button layout: 0 left soft, 1 up, 2 right soft, 3 left, 4 down, 5 right, 6..14 digits
		// 1..9, 15 star, 16 zero, 17 pound, 18 fire.
		if (logicalKeyNumber == this.keyCodes.length) {
			// do nothing if keycode was not found
		}
		else {
			// set the button index according to the found key code
			switch (logicalKeyNumber) {
			case 0: // left soft key
				button = 0;
				break;
			case 1: // right soft key
				button = 2;
				break;
			case 2: // up
				button = 1;
				break;
			case 3: // down
				button = 4;
				break;
			case 4: // left
				button = 3;
				break;
			case 5: // right
				button = 5;
				break;
			case 6: // fire symbol
			case 7: // center soft key
			case 8:
				button = 18;
				break;
			default: // not expected
				break;
			}
		}

		// Digits override the name mapping. '1'..'9' map to 6..14; for example KEY_NUM5 (53) gives
		// 6 + 53 - 49 = 10. KEY_NUM0 goes to 16.
		if (keyCode >= '0' && keyCode < '0' + 10) {
			switch (keyCode) {
			case Canvas.KEY_NUM0:
				button = 16;
				break;
			default:
				button = 6 + keyCode - '1';
				break;
			}
		}

		if (keyCode == Canvas.KEY_STAR) {
			button = 15;
		}

		if (keyCode == Canvas.KEY_POUND) {
			button = 17;
		}

		// ARROWS
		if (keyCode == getKeyCode(Canvas.UP)) {
			button = 1;
		}

		if (keyCode == getKeyCode(Canvas.DOWN)) {
			button = 4;
		}

		if ((keyCode == getKeyCode(Canvas.LEFT))) {
			button = 3;
		}

		if (keyCode == getKeyCode(Canvas.RIGHT)) {
			button = 5;
		}

		// FIRE
		if ((keyCode == getKeyCode(Canvas.FIRE))) {
			button = 18;
		}

		return button;
	}

	/**
	 * Handles the key pressed event. The button state is set to
	 * "DOWN_WAITING" and its timing values are reset.
	 * 
	 * @param keyCode
	 *            The keyCode number of the pressed key.
	 */
	protected final void keyPressed(int keyCode) {

		int button = mapKeyToButton(keyCode);
		if (button >= 0 && button < this.buttonStates.length) {
			this.buttonStates[button][0] = DOWN_WAITING;
			// Times are masked to 31 bits so they fit a non-negative int.
			this.buttonStates[button][1] = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
			// Resetting the report time and the delay to 0 makes the next update report the key at
			// once.
			this.buttonStates[button][2] = 0;
			this.buttonStates[button][3] = 0;
		}
	}

	/**
	 * Handles the key released event. If the key has not been reported yet,
	 * its state is set to "RELEASED_UNREPORTED" so the next update still
	 * reports it once; otherwise it is set to "IDLE".
	 * 
	 * @param keyCode
	 *            the key code of the key.
	 */
	protected final void keyReleased(int keyCode) {

		int button = mapKeyToButton(keyCode);
		if (button >= 0 && button < this.buttonStates.length) {
			if (this.buttonStates[button][2] == 0) {
				this.buttonStates[button][0] = RELEASED_UNREPORTED;
			}
			else {
				this.buttonStates[button][0] = IDLE;
			}
		}
	}

	/**
	 * Checks the state of all key buttons. This has to be done periodically.
	 * Sets the held flags of all active buttons and returns whether any button
	 * has to be reported in this cycle.
	 */
	private final boolean processButtonStates() {
		
		boolean update = false;

		// All flags are cleared every cycle. Held flags are set below for every non-idle button;
		// pressed flags are set only by applyButtonStates.
		downPressed = false;
		this.downHeld = false;

		rightPressed = false;
		this.rightHeld = false;

		softRightPressed = false;
		this.softRightHeld = false;
		
		this.leftPressed = false;
		this.leftHeld = false;

		this.softLeftPressed = false;
		this.softLeftHeld = false;

		this.upPressed = false;
		this.upHeld = false;

		this.auxPressed = false;
		this.auxHeld = false;

		this.starPressed = false;

		this.starHeld = false;

		this.zeroPressed = false;

		this.zeroHeld = false;

		this.hashPressed = false;
		this.hashHeld = false;

		int currentTime = (int) (System.currentTimeMillis() & 0x7FFFFFFF);

		for (int i = 0; i < this.buttonStates.length; i++) {
			if (this.buttonStates[i][0] == IDLE) {
				continue;
			}
			switch (this.buttonStates[i][0]) {
			case (DOWN_WAITING):
				// the key is down: report it when the repeat time has passed
				if (currentTime - this.buttonStates[i][2] > this.buttonStates[i][3]) {
					update = true;
					// longer delay after the first report, then the repeat rate
					if (this.buttonStates[i][2] == 0) {
						this.buttonStates[i][3] = REPEAT_DELAY;
					} else {
						this.buttonStates[i][3] = REPEAT_RATE;
					}
					// remember when the key has last been reported
					this.buttonStates[i][2] = currentTime;
					// reported in this cycle; the next update turns it back into DOWN_WAITING
					this.buttonStates[i][0] = DOWN_REPORTED;
				}
				break;
			case (RELEASED_REPORTED):
				// reported after release: the key becomes idle
				this.buttonStates[i][0] = IDLE;
				break;
			case (RELEASED_UNREPORTED):
				// released before it was reported: report it once
				update = true;
				this.buttonStates[i][0] = RELEASED_REPORTED;
				break;
			case (DOWN_REPORTED):
				// reported while down: wait for the next repetition
				this.buttonStates[i][0] = DOWN_WAITING;
				break;
			default:
				break;
			}

			// set the held flags of the active button; number keys map to
			// directions and diagonals
			switch (i) {
			case 0:
				this.softLeftHeld = true;
				break;
			case 1:
			case 7:
				this.upHeld = true;
				break;
			case 2:
				this.softRightHeld = true;
				break;
			case 3:
			case 9:
				this.leftHeld = true;
				break;
			case 4:
			case 13:
				this.downHeld = true;
				break;
			case 5:
			case 11:
				this.rightHeld = true;
				break;
			case 6:
				this.leftHeld = true;
				this.upHeld = true;
				break;
			case 8:
				this.rightHeld = true;
				this.upHeld = true;
				break;
			case 10:
			case 18:
				this.auxHeld = true;
				break;
			case 12:
				this.downHeld = true;
				this.leftHeld = true;
				break;
			case 14:
				this.rightHeld = true;
				this.downHeld = true;
				break;
			case 15:
				this.starHeld = true;
				break;
			case 16:
				this.zeroHeld = true;
				break;
			case 17:
				this.hashHeld = true;
				break;
			default:
				break;
			}
		}
		return update;
	}

	/**
	 * Called each time the key flags have been updated.
	 */
	protected void onInputChanged() {

		if (this.softRightPressed) {

		}

		if (this.leftPressed) {

		}

		if (this.downPressed) {

		}

		if (this.rightPressed) {

		}

		if (this.auxPressed) {

		}

		if (this.upPressed) {

		}

		if (this.zeroPressed) {

		}
		if (this.starPressed) {

		}

		if (this.softLeftPressed) {

		}

		if (this.softRightHeld) {

		}

		if (this.leftHeld) {

		}

		if (this.downHeld) {

		}

		if (this.rightHeld) {

		}
		
		if (this.auxHeld) {

		}

		if (this.upHeld) {

		}

		if (this.zeroHeld) {

		}
		if (this.starHeld) {

		}

		if (this.softLeftHeld) {

		}

	}

	private final void applyButtonStates() {
		for (int i = 0; i < this.buttonStates.length; i++) {
			// This relies on IDLE < RELEASED_UNREPORTED < DOWN_WAITING < RELEASED_REPORTED
			// < DOWN_REPORTED. Only RELEASED_REPORTED and DOWN_REPORTED, the states set when a key
			// is reported in this cycle, set pressed flags.
			if (this.buttonStates[i][0] <= DOWN_WAITING) {
				continue;
			}
			switch (i) {
			case 0:
				this.softLeftPressed = true;
				break;
			case 1:
			case 7:
				this.upPressed = true;
				break;
			case 2:
				this.softRightPressed = true;
				break;
			case 3:
			case 9:
				this.leftPressed = true;
				break;
			case 4:
			case 13:
				this.downPressed = true;
				break;
			case 5:
			case 11:
				this.rightPressed = true;
				break;
			case 6:
				this.leftPressed = true;
				this.upPressed = true;
				break;
			case 8:
				this.rightPressed = true;
				this.upPressed = true;
				break;
			case 10:
			case 18:
				this.auxPressed = true;
				break;
			case 12:
				this.downPressed = true;
				this.leftPressed = true;
				break;
			case 14:
				this.rightPressed = true;
				this.downPressed = true;
				break;
			case 15:
				this.starPressed = true;
				break;
			case 16:
				this.zeroPressed = true;
				break;
			case 17:
				this.hashPressed = true;
				break;
			default:
				break;
			}
		}
		this.onInputChanged();
	}

	/**
	 * Handles cyclic updates of the key states and sets the pressed flags when
	 * a key has to be reported.
	 */

	public final void updateInput() {

		// check all key states and change the values of the button state flags.
		if (this.processButtonStates()) {
			this.applyButtonStates();
		}
	}

	public final void clearButtonStates() {
		// Only column 0 is reset; the old times stay until the next keyPressed rewrites them.
		for (int i = 0; i < this.buttonStates.length; i++) {
			this.buttonStates[i][0] = IDLE;
		}
	}

	public void showNotify() {
		super.showNotify();
	}

}
