/*
 * Drives the share overlay in the running emulated game through taps and key presses on its seven
 * icons. Each test checks the printed analytics and share text, and pixels of the painted frame.
 * Icon 6 closes the overlay. Each test starts from a newly opened overlay with its icons at rest
 * and the output cleared. Tests that change shared static fields put them back before they end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ShareHelperTest {

	/**
	 * The colour of the icons. The frame's background, filled by Game.run, is 0x204020.
	 */
	static final int ICON = 0xC0C0C0;

	static int iconX(int item) {
		// The centre of the item's column when the width is cut into seven equal columns. With a
		// 240 px canvas, item 0 is at 240 / 14 = 17 and item 6 at 240 * 13 / 14 = 222, the
		// division rounding down.
		return Screen.width * (2 * item + 1) / 14;
	}

	static int iconY() {
		return Screen.height >> 1;
	}

	/**
	 * Every icon is drawn at its place, its 20 px square centred on the middle row.
	 */
	static boolean iconsInPlace() {
		for (int i = 0; i < 7; i++) {
			// The top row of each square must be icon colour and the row 10 px below the middle
			// must not be, so an icon still rising from below fails the second check.
			if (Emulator.pixel(iconX(i), iconY() - 10) != ICON || Emulator.pixel(iconX(i), iconY() + 10) == ICON) {
				return false;
			}
		}
		return true;
	}

	static void closeOverlay() {
		Emulator.start();
		// One deadline covers both waits, so the whole close gives up after five seconds.
		long start = System.currentTimeMillis();
		if (ShareHelper.isActive()) {
			while (!iconsInPlace() && Emulator.waiting(start)) {
			}
			// Icon 6 is the close icon.
			Emulator.tap(iconX(6), iconY());
			while (ShareHelper.isActive() && Emulator.waiting(start)) {
			}
		}
	}

	/**
	 * Opens the overlay anew as the game does, and waits for its icons to come in.
	 */
	static void showOverlay() {
		closeOverlay();
		// Emulator.frame returns while the loop sleeps, so init runs between two frames.
		Emulator.frame();
		ShareHelper.init(Emulator.midlet);
		for (long start = System.currentTimeMillis(); !iconsInPlace() && Emulator.waiting(start);) {
		}
		// Output printed while opening is dropped, so each test reads only what its own steps
		// print.
		Emulator.clearOutput();
	}

	@Before
	public void setUp() {
		showOverlay();
	}

	@Test
	public void iconsSlideInFromBelowAndStop() {
		assertTrue(iconsInPlace());
		closeOverlay();
		Emulator.frame();
		ShareHelper.init(Emulator.midlet);
		Emulator.frame();
		// One frame after init, the first icon has not yet reached the middle row.
		assertEquals(0x204020, Emulator.pixel(iconX(0), iconY()));
		long start = System.currentTimeMillis();
		// An icon first shows 5 px above the bottom edge, then rises to its place.
		while (Emulator.pixel(iconX(0), Screen.height - 5) != ICON && Emulator.waiting(start)) {
		}
		while (!iconsInPlace() && Emulator.waiting(start)) {
		}
		// Five more frames show that the icons stop at their place rather than pass it.
		Emulator.frames(5);
		assertTrue(iconsInPlace());
	}

	@Test
	public void touchSharesTheTouchedService() {
		String[] urls = { "http://www.vkontakte.ru/share.php?url=", "http://m.facebook.com/sharer.php?u=",
			"http://m.twitter.com/home?status=", "http://connect.mail.ru/share?url=", "http://www.google.com/buzz/post?url=" };
		// Tapping item i prints analytics track i + 1 and that item's share URL, and the overlay
		// stays up after each share.
		for (int i = 0; i < urls.length; i++) {
			Emulator.tap(iconX(i), iconY());
			assertTrue(Emulator.printed("Analytics: track " + (i + 1)));
			assertTrue(Emulator.printed("following URL: " + urls[i]));
		}
		assertTrue(ShareHelper.isActive());

		// A release off the pressed icon shares nothing.
		Emulator.clearOutput();
		Emulator.frame();
		Main.game.pointerPressed(iconX(0), iconY());
		Emulator.frame();
		Main.game.pointerReleased(iconX(1), iconY());
		Emulator.frames(3);
		assertEquals(-1, Emulator.output().indexOf("Analytics"));

		// A drag under 10 px, here onto the next icon, keeps the press.
		Main.game.pointerPressed(iconX(0) + 8, iconY());
		Emulator.frame();
		Main.game.pointerDragged(iconX(0) + 17, iconY());
		Emulator.frame();
		Main.game.pointerReleased(iconX(0) + 8, iconY());
		assertTrue(Emulator.printed("following URL: " + urls[0]));
	}

	@Test
	public void keysStepTheSelectionAndFireShares() {
		// The canvas is tall: up and down step, right does nothing.
		Emulator.press(-2);
		// The key codes are those named in TargetCursorTest: -2 down, -4 right, -1 up, -5 fire.
		// The steps end on the item whose tap in touchSharesTheTouchedService gives track 3.
		Emulator.press(-4);
		Emulator.press(-2);
		Emulator.press(-2);
		Emulator.press(-1);
		Emulator.press(-2);
		Emulator.press(-5);
		assertTrue(Emulator.printed("Analytics: track 3"));
		assertTrue(Emulator.printed("following URL: http://m.twitter.com/home?status="));
	}

	@Test
	public void achievementAndTextMakeTheLink() {
		ShareHelper.setShareData(false, "http://x/game", "http://x/ach/", "http://x/all/");
		// The expected links show the encoding: a space becomes +, ! stays, and é becomes its two
		// UTF-8 bytes %C3%A9.
		ShareHelper.encodeText("a b!\u00e9");
		showOverlay();
		// With an achievement set, the link is the achievement base plus its number, and items 0
		// and 3 name the image with different parameters.
		ShareHelper.setAchievement(2);
		Emulator.tap(iconX(0), iconY());
		assertTrue(Emulator.printed("url=http://x/ach/2&image=http://wap.gamepublisher.example/res/ach/335.png"));
		Emulator.tap(iconX(3), iconY());
		assertTrue(Emulator.printed("url=http://x/ach/2&imageurl=http://wap.gamepublisher.example/res/ach/335.png"));

		// The fallback achievement switches the link to the third base. Items 2 and 4 carry the
		// encoded text, before and after the link.
		ShareHelper.setFallbackAchievement(3);
		Emulator.tap(iconX(0), iconY());
		assertTrue(Emulator.printed("url=http://x/all/3&image=http://wap.gamepublisher.example/res/games/"));
		Emulator.tap(iconX(2), iconY());
		assertTrue(Emulator.printed("status=a+b!%C3%A9+http://x/all/3"));
		Emulator.tap(iconX(4), iconY());
		assertTrue(Emulator.printed("url=http://x/all/3&message=a+b!%C3%A9"));

		// Resets the share data and re-encodes ShareHelper.message, so later tests no longer see
		// this test's link or text.
		ShareHelper.setShareData(false, "http://wap.gamepublisher.example/game", null, null);
		ShareHelper.encodeText(ShareHelper.message);
	}

	@Test
	public void closeIconSlidesOutAndClosesTheOverlay() {
		// Cleared so the last step can show that a key reaches the cursor once the overlay is
		// gone.
		TargetCursor.active = false;
		Emulator.tap(iconX(6), iconY());
		long start = System.currentTimeMillis();
		// Closing slides the icons down to the bottom edge before the overlay ends.
		while (Emulator.pixel(iconX(0), Screen.height - 5) != ICON && Emulator.waiting(start)) {
		}
		while (ShareHelper.isActive() && Emulator.waiting(start)) {
		}
		assertFalse(ShareHelper.isActive());
		// A closed overlay also lets go of the MIDlet.
		assertNull(ShareHelper.getMidlet());
		assertEquals(-1, Emulator.output().indexOf("Analytics"));

		// With the overlay gone, Game.onKey sends this right key to TargetCursor, which sets its
		// flag again.
		Emulator.press(-4);
		assertTrue(TargetCursor.active);
	}

	@Test
	public void levelStateClosesTheOverlayByItself() {
		// With this level, state and sub-state the overlay stays up at level 13, and moving to
		// level 20 closes it without a share.
		Level.levelLoaded = true;
		Level.stateId = 2;
		Level.subState = 19;
		Level.levelId = 13;
		try {
			Emulator.frames(5);
			assertTrue(ShareHelper.isActive());

			Level.levelId = 20;
			long start = System.currentTimeMillis();
			while (ShareHelper.isActive() && Emulator.waiting(start)) {
			}
			assertFalse(ShareHelper.isActive());
			assertEquals(-1, Emulator.output().indexOf("Analytics"));
		} finally {
			Level.levelLoaded = false;
			Level.stateId = 0;
			Level.subState = 0;
			Level.levelId = 0;
		}
	}
}
