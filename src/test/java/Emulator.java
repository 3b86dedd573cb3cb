import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MicroEmulator without a display, in this JVM and once for all tests,
 * with Main as its MIDlet, and delivers key events as the phone's keypad would.
 */
public class Emulator {
	private static Main midlet;

	public static synchronized Main start () throws InterruptedException {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--impl", "org.microemu.cldc.file.FileSystem", "-d", "VibratingDevice", "Main" });
			for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
				Thread.sleep(50);
			}
			midlet = (Main) MIDletBridge.getCurrentMIDlet();
			// keys reach the canvas only once it is shown
			waitForCurrent(midlet.gameScreen);
		}
		return midlet;
	}

	static DisplayAccess display () {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Waits until the display shows the given screen, as Display.setCurrent is asynchronous.
	 */
	static Displayable waitForCurrent (Displayable expected) throws InterruptedException {
		Display display = Display.getDisplay(midlet);
		for (int i = 0; i < 100 && display.getCurrent() != expected; i++) {
			Thread.sleep(20);
		}
		return display.getCurrent();
	}

	static void press (int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		Thread.sleep(100);
	}

	static void release (int keyCode) throws InterruptedException {
		display().keyReleased(keyCode);
		Thread.sleep(100);
	}
}
