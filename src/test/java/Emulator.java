import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless host, as the README does, keeps what it and
 * the emulator print, and waits on the game's frame loop.
 */
final class Emulator {

	static MIDlet midlet;
	static Game game;

	private static final StringBuffer output = new StringBuffer();

	static synchronized void start() {
		if (midlet != null) {
			return;
		}

		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				output.append((char) b);
			}
		}, true));

		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Main" });
		midlet = MIDletBridge.getCurrentMIDlet();
		game = Main.game;
		// The game is up once its share overlay is.
		for (long start = System.currentTimeMillis(); !ShareHelper.isActive() && waiting(start);) {
		}
	}

	/**
	 * Sleeps a little and answers true until five seconds have passed since start.
	 */
	static boolean waiting(long start) {
		sleep(2);
		return System.currentTimeMillis() - start < 5000;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns once the frame loop has ended a frame, and so while it sleeps before the next: an
	 * event sent right after it is seen by the next frame. The loop clears Screen.repaint each
	 * frame.
	 */
	static void frame() {
		Screen.repaint = true;
		for (long start = System.currentTimeMillis(); Screen.repaint && waiting(start);) {
		}
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	static void clearOutput() {
		output.setLength(0);
	}

	static String output() {
		return output.toString();
	}

	/**
	 * Waits until the game has printed, or the emulator reported, the text.
	 */
	static boolean printed(String text) {
		for (long start = System.currentTimeMillis(); output.toString().indexOf(text) < 0;) {
			if (!waiting(start)) {
				return false;
			}
		}
		return true;
	}

	static void key(int keyCode, boolean pressed) {
		if (pressed) {
			Main.game.keyPressed(keyCode);
		} else {
			Main.game.keyReleased(keyCode);
		}
	}

	/**
	 * Presses and releases the key, a frame apart, as a user would.
	 */
	static void press(int keyCode) {
		frame();
		key(keyCode, true);
		frame();
		key(keyCode, false);
		frame();
	}

	/**
	 * Touches the screen at (x, y) for a frame, as a user would.
	 */
	static void tap(int x, int y) {
		frame();
		Main.game.pointerPressed(x, y);
		frame();
		Main.game.pointerReleased(x, y);
	}

	/**
	 * The colour of the pixel at (x, y) of the game canvas as it paints now.
	 */
	static int pixel(int x, int y) {
		Image image = Image.createImage(Screen.width, Screen.height);
		game.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
