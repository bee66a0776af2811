/*
 * Checks the SMS share. Tapping overlay item 5 opens a prompt form for a number, and the test
 * gives its OK and CANCEL commands as the emulator's soft keys would. The prompt blocks the frame
 * thread, so the tests wait on the current displayable rather than on frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

public class SmsTest {

	static Displayable current() {
		return Display.getDisplay(Emulator.midlet).getCurrent();
	}

	/**
	 * Waits for the prompt or notice, and answers the form it shows.
	 */
	static Form form() {
		// After five seconds with no form, the cast throws, or yields null when nothing is
		// current.
		for (long start = System.currentTimeMillis(); !(current() instanceof Form) && Emulator.waiting(start);) {
		}
		return (Form) current();
	}

	static void awaitGame() {
		for (long start = System.currentTimeMillis(); current() != Main.game && Emulator.waiting(start);) {
		}
		assertSame(Main.game, current());
	}

	/**
	 * Gives the current form's command of that label as the emulator's soft keys do.
	 */
	static void command(String label) {
		DisplayAccess display = MIDletBridge.getMIDletAccess(Emulator.midlet).getDisplayAccess();
		Vector commands = display.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			CommandUI command = (CommandUI) commands.elementAt(i);
			// Commands are matched by exact label, so the form must carry OK or CANCEL as written.
			if (command.getCommand().getLabel().equals(label)) {
				display.commandAction(command.getCommand(), display.getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	@Before
	public void setUp() {
		ShareHelperTest.showOverlay();
		Emulator.tap(ShareHelperTest.iconX(5), ShareHelperTest.iconY());
	}

	@Test
	public void sendsTheMessageToTheNumber() {
		Form prompt = form();
		// The SMS item reports track 0, while the icon taps in ShareHelperTest start at 1.
		assertTrue(Emulator.printed("Analytics: track 0"));
		((TextField) prompt.get(0)).setString("5551234");
		command("OK");
		// The emulated send prints the address and the text, which here is ShareHelper.message.
		assertTrue(Emulator.printed("SMS to sms://5551234: " + ShareHelper.message + "\n"));
		awaitGame();

		// The next share asks again, and CANCEL sends nothing.
		Emulator.clearOutput();
		Emulator.tap(ShareHelperTest.iconX(5), ShareHelperTest.iconY());
		// Each share opens a new, empty prompt.
		assertEquals("", ((TextField) form().get(0)).getString());
		command("CANCEL");
		awaitGame();
		assertFalse(Emulator.output().indexOf("SMS to") >= 0);
		assertTrue(ShareHelper.isActive());
	}

	@Test
	public void failedSendShowsTheNotice() {
		Form prompt = form();
		// OK with an empty number keeps the prompt up.
		command("OK");
		Emulator.sleep(300);
		assertSame(prompt, current());

		((TextField) prompt.get(0)).setString("+");
		command("OK");
		for (long start = System.currentTimeMillis(); current() == prompt && Emulator.waiting(start);) {
		}
		assertEquals("Send sms error", ((StringItem) form().get(0)).getText());
		command("OK");
		awaitGame();
		assertFalse(Emulator.output().indexOf("SMS to") >= 0);
	}
}
