import org.microemu.device.j2se.J2SEDevice;

/**
 * Test device: the emulator's default device, with a vibrator that remembers the last duration it
 * was asked for.
 */
public class VibratingDevice extends J2SEDevice {
	static int lastDuration = -1;

	public boolean vibrate (int duration) {
		lastDuration = duration;
		return true;
	}
}
