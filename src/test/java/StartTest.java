/*
 * Starts the game in the headless emulator and checks what startApp leaves: the overlay up, the
 * canvas current, state 20, and the canvas size in Screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsTheGameWithTheShareOverlay() {
		Emulator.start();
		assertTrue(ShareHelper.isActive());
		assertSame(Main.game, Display.getDisplay(Emulator.midlet).getCurrent());
		assertEquals(20, GameState.state);
		assertEquals(Main.game.getWidth(), Screen.width);
		assertEquals(Main.game.getHeight(), Screen.height);
	}
}
