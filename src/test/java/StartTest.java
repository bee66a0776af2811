import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsTheGameWithTheShareOverlay() {
		Emulator.start();

		long start = System.currentTimeMillis();
		while (!ShareHelper.isActive() && Emulator.waiting(start)) {
		}
		assertTrue(ShareHelper.isActive());
		assertSame(Main.game, Display.getDisplay(Emulator.midlet).getCurrent());
		assertTrue(Main.game.isShown());
		assertTrue(GameState.state == 20);
		System.out.println("screen " + Screen.width + "x" + Screen.height);
	}
}
