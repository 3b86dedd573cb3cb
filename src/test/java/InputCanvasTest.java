/*
 * Checks how key events become flags on the shared game screen. The game loop is paused for the
 * whole class so that only the test calls updateInput, and it is restarted afterwards for the
 * other test classes. Each test presses or releases keys through Emulator, which waits 100 ms
 * after each event, then updates and compares the sorted names of the flags that are set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Key input: keys delivered by the emulator's display to the game screen, then updateInput, with
 * the game loop paused so that only the test updates.
 */
public class InputCanvasTest {
	private static GameScreen screen;

	@BeforeClass
	public static void pauseGameLoop () throws Exception {
		Main midlet = Emulator.start();
		screen = midlet.gameScreen;
		midlet.pauseApp();
		// Gives the loop's current 50 ms cycle time to end, so that it does not update alongside
		// the test.
		Thread.sleep(100);
	}

	@AfterClass
	public static void resumeGameLoop () throws Exception {
		screen.clearButtonStates();
		// startApp sets running again and starts a new loop thread.
		Emulator.start().startApp();
	}

	@Before
	public void clear () {
		screen.clearButtonStates();
		// One update after clearing leaves every flag false before each test.
		screen.updateInput();
	}

	/**
	 * The names of the flags that are set, sorted.
	 */
	private static String flags () throws IllegalAccessException {
		Set<String> names = new TreeSet<String>();
		// Only the fields declared in InputCanvas are read, which keeps GameScreen's boolean
		// running out of the result.
		for (Field field : InputCanvas.class.getDeclaredFields()) {
			if (field.getType() == boolean.class && field.getBoolean(screen)) {
				names.add(field.getName());
			}
		}
		return names.toString();
	}

	@Test
	public void eachKeySetsItsOwnFlags () throws Exception {
		// Each row pairs a key code with the flags it must set; digit and symbol keys use their
		// character code, and '1' sets both the left and the up flags.
		Object[][] keys = { { -1, "[upHeld, upPressed]" }, { -2, "[downHeld, downPressed]" },
				{ -3, "[leftHeld, leftPressed]" }, { -4, "[rightHeld, rightPressed]" },
				{ -6, "[softLeftHeld, softLeftPressed]" },
				{ -7, "[softRightHeld, softRightPressed]" }, { -5, "[auxHeld, auxPressed]" },
				{ (int) '2', "[upHeld, upPressed]" }, { (int) '4', "[leftHeld, leftPressed]" },
				{ (int) '6', "[rightHeld, rightPressed]" }, { (int) '8', "[downHeld, downPressed]" },
				{ (int) '5', "[auxHeld, auxPressed]" },
				{ (int) '1', "[leftHeld, leftPressed, upHeld, upPressed]" },
				{ (int) '*', "[starHeld, starPressed]" }, { (int) '0', "[zeroHeld, zeroPressed]" },
				{ (int) '#', "[hashHeld, hashPressed]" } };
		for (Object[] key : keys) {
			int keyCode = ((Integer) key[0]).intValue();
			Emulator.press(keyCode);
			screen.updateInput();
			assertEquals("key " + keyCode, key[1], flags());
			Emulator.release(keyCode);
			screen.updateInput();
			// The check for no flags comes only after two updates following the release.
			screen.updateInput();
			assertEquals("key " + keyCode + " released", "[]", flags());
		}
	}

	@Test
	public void keyReleasedBeforeUpdateIsReportedOnce () throws Exception {
		Emulator.press(-4);
		Emulator.release(-4);
		screen.updateInput();
		// A press that is released before any update is still reported once, on the first update.
		assertTrue(screen.rightPressed);
		screen.updateInput();
		assertFalse(screen.rightPressed);
		screen.updateInput();
		assertEquals("[]", flags());
	}

	@Test
	public void heldKeyIsReportedAtOnceAndAfterRepeatDelay () throws Exception {
		Emulator.press(-4);
		screen.updateInput();
		assertTrue(screen.rightPressed);
		screen.updateInput();
		assertFalse(screen.rightPressed);
		assertTrue(screen.rightHeld);
		Thread.sleep(300);
		screen.updateInput();
		assertFalse(screen.rightPressed);
		Thread.sleep(400);
		screen.updateInput();
		// Counted from the press, which Emulator follows with 100 ms, the repeat comes after about
		// 400 ms and by about 800 ms.
		assertTrue(screen.rightPressed);
		Emulator.release(-4);
	}

	@Test
	public void clearedAndUnmappedKeysSetNothing () throws Exception {
		// -100 is in no row of the key table, so it maps to no flag.
		Emulator.press(-100);
		screen.updateInput();
		assertEquals("[]", flags());
		Emulator.release(-100);

		Emulator.press(-4);
		// Clearing between the press and the update drops the pending press.
		screen.clearButtonStates();
		screen.updateInput();
		assertEquals("[]", flags());
		Emulator.release(-4);
	}
}
