/*
 * Drives the keypad cursor through the game canvas's key handler, one game state at a time, and
 * checks where the cursor moves, what it pans or scrolls, and which pointer clicks it sends. A
 * Recorder put in place of Main.game catches the clicks, since Game.onKey hands the canvas to the
 * cursor. The frame loop keeps running on the real canvas. Tests set the static fields of the
 * board, level and dialog classes directly, then step frames to let the cursor act. Speeds carry
 * over between frames, so setUp lets them die out first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TargetCursorTest {

	/**
	 * Arrow, fire and soft keys as the tests send them. Digit and symbol keys are sent as their
	 * characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * Takes the place of Main.game and records the pointer events that the cursor sends it.
	 */
	static final class Recorder extends Game {
		/**
		 * Each event as "press x y;" or "release x y;", in order of arrival.
		 */
		final StringBuffer events = new StringBuffer();

		Recorder() {
			// Only its key and pointer methods are used; no thread runs it.
			super(Emulator.midlet);
		}

		protected void pointerPressed(int x, int y) {
			events.append("press " + x + " " + y + ";");
		}

		protected void pointerReleased(int x, int y) {
			events.append("release " + x + " " + y + ";");
		}
	}

	private Recorder recorder;

	@Before
	public void setUp() {
		// The overlay takes keys while it is up, so it must be closed before any key reaches the
		// cursor.
		ShareHelperTest.closeOverlay();
		// A free cursor screen with no key held lets earlier speeds die out.
		GameState.state = 24;
		Level.inMap = false;
		Emulator.frames(16);
		recorder = new Recorder();
		// Emulator.key sends keys to Main.game, so from here on they enter through the recorder.
		Main.game = recorder;
	}

	@After
	public void tearDown() {
		// Puts back the real canvas, so later tests tap the overlay again.
		Main.game = Emulator.game;
	}

	String events() {
		// Returns and clears the events, so each check sees only the clicks since the last one.
		String events = recorder.events.toString();
		recorder.events.setLength(0);
		return events;
	}

	static void hold(int keyCode, int frames) {
		// Starting right after a frame puts the key down while the loop sleeps, so the hold lasts
		// the given number of frames.
		Emulator.frame();
		Emulator.key(keyCode, true);
		Emulator.frames(frames);
		Emulator.key(keyCode, false);
	}

	/**
	 * Presses the key and waits out the three frames of the snap.
	 */
	static void snap(int keyCode) {
		Emulator.press(keyCode);
		Emulator.frames(2);
	}

	static void assertCursor(int x, int y) {
		// Compared as one string, so a failure shows both coordinates.
		assertEquals(x + " " + y, TargetCursor.cursorX + " " + TargetCursor.cursorY);
	}

	static String click(int x, int y) {
		return "press " + x + " " + y + ";release " + x + " " + y + ";";
	}

	static int[] object(int x, int y, int type) {
		// A 20 px square with a target that is not draggable. The tests expect its target at (x +
		// 14, y + 14), so (10, 10) gives (24, 24).
		return new int[] { x, y, 20, 20, type, 0, 0 };
	}

	static void showMap(int levelId, int[][] objects) {
		Level.objects = objects;
		Level.objectCount = objects.length;
		Level.levelId = levelId;
		Level.subState = 0;
		Level.inMap = true;
		GameState.state = 11;
		// One frame lets the cursor take up the new screen and snap to its first target.
		Emulator.frame();
	}

	@Test
	public void arrowsMoveTheCursorFasterAndFireClicks() {
		GameState.state = 20;
		Emulator.frame();
		TargetCursor.cursorX = 50;
		TargetCursor.cursorY = 50;
		// 1 + 2 + 3 + 4 px while held, then 3 + 2 + 1 as it slows down
		hold(RIGHT, 4);
		hold(UP, 1);
		Emulator.frames(5);
		// The sixteen pixels take x from 50 to 66, and the single frame of up takes y from 50 to
		// 49.
		assertCursor(66, 49);

		// Fire clicks at the cursor point.
		Emulator.press(FIRE);
		assertEquals(click(66, 49), events());
	}

	@Test
	public void heldSpeedGrowsIsCappedAndDecays() {
		// In state 23 the same speed pans Board.panX instead of moving the cursor.
		GameState.state = 23;
		Board.panX = 0;
		Emulator.frame();
		Emulator.key(RIGHT, true);
		int last = 0;
		int step = 0;
		for (int i = 1; i <= 40; i++) {
			Emulator.frame();
			step = Board.panX - last;
			last = Board.panX;
			if (i <= 10) {
				// The step grows by one each frame at first, and no frame's step exceeds 64.
				assertEquals(i, step);
			}
			assertTrue(step <= 64);
		}
		assertEquals(64, step);
		Emulator.key(RIGHT, false);
		Emulator.frame();
		// The first frame after release still moves 51 px, and within 16 more frames the pan comes
		// to rest.
		assertEquals(51, Board.panX - last);
		Emulator.frames(16);
		last = Board.panX;
		Emulator.frame();
		assertEquals(last, Board.panX);
	}

	@Test
	public void screenEdgesStopTheCursorAndPushThePan() {
		GameState.state = 20;
		Board.panX = 0;
		Emulator.frame();
		TargetCursor.cursorX = 2;
		// From x = 2, the steps 1, 2 and 3 would move 6 px. The cursor stops at 0 after 2 of them,
		// and the other 4 push panX to -4.
		hold(LEFT, 3);
		assertEquals(0, TargetCursor.cursorX);
		assertEquals(-4, Board.panX);
		// The decaying steps of 2 and 1 push panX on to -7.
		Emulator.frames(4);
		assertEquals(-7, Board.panX);

		GameState.state = 24;
		Emulator.frame();
		TargetCursor.cursorX = Screen.width - 8;
		// In state 24 the cursor stops at width - 7 and the pan stays where it was.
		hold(RIGHT, 3);
		assertEquals(Screen.width - 7, TargetCursor.cursorX);
		assertEquals(-7, Board.panX);
	}

	@Test
	public void viewModesPanTheBoardAndPickSprites() {
		GameState.state = 20;
		Emulator.frame();
		// While '7' is held, the view mode picker is drawn below the centre, at three quarters of
		// the height.
		Emulator.key('7', true);
		Emulator.frame();
		assertEquals(0xFFFFFF, Emulator.pixel((Screen.width >> 1) + 1, (Screen.height * 3 >> 2) + 1));
		assertEquals(0xFFEE00, Emulator.pixel((Screen.width >> 1) - 13, Screen.height * 3 >> 2));
		Emulator.key('7', false);

		Board.panX = 0;
		// After the release, the arrows pan the board by 1 + 2 + 3 = 6 px and leave the cursor at
		// the centre.
		hold(RIGHT, 3);
		assertEquals(6, Board.panX);
		assertEquals(Screen.width >> 1, TargetCursor.cursorX);
		Emulator.frames(6);

		Sprite right = new Sprite();
		right.x = (Screen.width >> 1) + 40;
		right.y = Screen.height >> 1;
		Sprite up = new Sprite();
		up.x = Screen.width >> 1;
		up.y = (Screen.height >> 1) - 50;
		up.col = 1;
		Board.nodes = new Node();
		Board.nodes.sprite = right;
		Board.nodes.next = new Node();
		Board.nodes.next.sprite = up;
		// Both sprites sit in cells marked as pickable: cell (0, 0) for right and (1, 0) for up.
		Board.flags = new int[][] { { 1 }, { 1 } };
		Board.originX = 0;
		Board.originY = 0;
		Emulator.press('7');
		Emulator.press(RIGHT);
		Emulator.frames(5);
		// After another press of '7', right moves the pan to the sprite 40 px right of centre.
		// Fire then makes that sprite the focus and puts the game in state 22.
		assertEquals(40, Board.panX);
		Emulator.press(FIRE);
		assertSame(right, Player.focus);
		assertEquals(22, GameState.state);

		GameState.state = 20;
		Emulator.frame();
		// Presses '7' again and clears the sprite list, leaving no sprites for later tests.
		Emulator.press('7');
		Board.nodes = null;
	}

	@Test
	public void mapTargetsObjectsAndDragsTheMovableOne() {
		// The third object has no target and is the draggable one.
		showMap(3, new int[][] { object(10, 10, 0), object(100, 10, 19), { 50, 100, 20, 20, 5, 1, 1 } });
		assertCursor(24, 24);
		snap(RIGHT);
		assertCursor(114, 24);
		// The soft keys click the targets of the first two objects, whichever one the cursor is
		// on.
		Emulator.press(LEFT_SOFT);
		Emulator.press(RIGHT_SOFT);
		assertEquals(click(24, 24) + click(114, 24), events());

		// Up drags the draggable object. Steps of 1 + 2 + 3 while held and 2 + 1 after make 9 px,
		// taking its y from 100 to 91.
		hold(UP, 3);
		Emulator.frames(4);
		assertEquals(91, Level.objects[2][1]);
	}

	@Test
	public void mapLevelsOneAndTwentyFiveHaveTheirOwnKeys() {
		// In level 25, the left soft key, right and fire each click one of the three objects, from
		// left to right.
		showMap(25, new int[][] { object(10, 10, 42), object(60, 10, 42), object(110, 10, 42) });
		Emulator.press(LEFT_SOFT);
		Emulator.press(RIGHT);
		Emulator.press(FIRE);
		assertEquals(click(24, 24) + click(74, 24) + click(124, 24), events());

		Level.levelId = 1;
		GameState.panelWidth = 40;
		GameState.panelHeight = 20;
		Emulator.frame();
		Emulator.press(LEFT_SOFT);
		// Level 1's left soft key clicks the panel centre: x is 40 / 2 = 20 and y is (height - 20)
		// / 2, since - binds tighter than >>.
		assertEquals(click(20, Screen.height - 20 >> 1), events());
	}

	@Test
	public void snapPicksTheNearestTargetInsideTheCone() {
		// Targets at (50, 50), (90, 40), (70, 70) on the diagonal, and (150, 50)
		showMap(3, new int[][] { object(36, 36, 42), object(76, 26, 42), object(56, 56, 42), object(136, 36, 42) });
		assertCursor(50, 50);
		// (70, 70) is nearer, about 28 px against 41, but it lies on the diagonal, outside the
		// right key's cone.
		snap(RIGHT);
		assertCursor(90, 40);
		snap(RIGHT);
		assertCursor(150, 50);
		// Nothing lies to the right of (150, 50), nor above it within the cone, so both snaps
		// leave the cursor in place.
		snap(RIGHT);
		snap(UP);
		assertCursor(150, 50);
	}

	@Test
	public void menuStepsThroughTheSpots() {
		// Nine 10 px spots in a row, 18 px apart, at y = 50.
		Board.spots = new int[36];
		for (int i = 0; i < 9; i++) {
			Board.spots[i << 2] = i * 18;
			Board.spots[(i << 2) + 1] = 50;
			Board.spots[(i << 2) + 2] = 10;
			Board.spots[(i << 2) + 3] = 10;
		}
		Board.focusIndex = 4;
		Board.anchorA = new int[] { 40, 20 };
		Board.anchorB = new int[] { 30, 10 };
		GameState.state = 12;
		Emulator.frame();
		Emulator.press(RIGHT);
		Emulator.press(DOWN);
		Emulator.press(FIRE);
		Emulator.press(LEFT_SOFT);
		Emulator.press(RIGHT_SOFT);
		// From focus 4, right clicks spot 5 at (97, 57), down clicks spot 3 and fire clicks spot
		// 4, each 7 px in from the spot's corner. The soft keys click the centres of the corner
		// anchors: (40 / 2, height - 20 / 2) and (width - 30 / 2, height - 10 / 2).
		assertEquals(click(97, 57) + click(61, 57) + click(79, 57) + click(20, Screen.height - 10)
			+ click(Screen.width - 15, Screen.height - 5), events());
	}

	@Test
	public void twoListsSnapAndScrollWithinTheirLimits() {
		Player.viewMode = 0;
		Player.slotX = 20;
		Player.slotOffsetX = 5;
		Player.slotY = 30;
		Player.slotOffsetY = 5;
		Player.slotHeight = 40;
		Player.secondX = 100;
		Player.secondOffsetX = 5;
		Player.secondY = 10;
		Player.secondHeight = 40;
		Player.scrollY = 0;
		Player.scrollYLimit = 50;
		TargetCursor.cursorX = 0;
		TargetCursor.cursorY = 0;
		GameState.state = 13;
		Emulator.frame();
		// The cursor starts on the first list at x = 20 + 5, and a right snap moves it to the
		// second at x = 100 + 5.
		assertCursor(25, 75);
		snap(RIGHT);
		assertCursor(105, 80);
		assertEquals(0xFFE000, Emulator.pixel(26, 76));

		// Fire lets the arrows scroll the second list: down stops at -10, and up brings it back to
		// 0.
		Emulator.press(FIRE);
		hold(DOWN, 6);
		Emulator.frames(8);
		assertEquals(-10, Player.scrollY);
		hold(UP, 8);
		Emulator.frames(8);
		assertEquals(0, Player.scrollY);
		// Fire again returns to snapping, and no key in this test sends a click.
		Emulator.press(FIRE);
		snap(LEFT);
		assertCursor(25, 75);
		assertEquals("", events());
	}

	@Test
	public void dialogRowsAreTargetsAndSoftKeysClickItsButtons() {
		Player.rows = new int[][] { { 10, 10, 40, 20, 5 }, { 10, 40, 40, 20, 2 }, { 60, 40, 40, 20, 57 } };
		Player.rowCount = 3;
		Player.kind = 1;
		GameState.state = 22;
		Emulator.frame();
		// The cursor starts at the centre of row 0, (10 + 40 / 2, 10 + 20 / 2).
		assertCursor(30, 20);
		snap(DOWN);
		assertCursor(30, 50);
		snap(RIGHT);
		assertCursor(80, 50);
		Emulator.press(LEFT_SOFT);
		Emulator.press('#');
		// The left soft key and '#' both click row 1, the type 2 row, even though the cursor is on
		// row 2.
		assertEquals(click(30, 50) + click(30, 50), events());

		Player.kind = 8;
		// Changing to kind 8 leaves the cursor where it was.
		Emulator.frame();
		assertCursor(80, 50);

		Player.dialogLeftButtonY = 180;
		Player.dialogLeftButtonWidth = 30;
		Player.dialogLeftButtonHeight = 20;
		Player.dialogRightButtonX = 100;
		Player.dialogRightButtonY = 180;
		Player.dialogRightButtonWidth = 40;
		Player.dialogRightButtonHeight = 20;
		GameState.state = 25;
		Emulator.frame();
		Emulator.press(LEFT_SOFT);
		Emulator.press(RIGHT_SOFT);
		// In state 25 the soft keys click the centres of the dialog buttons: (30 / 2, 180 + 20 /
		// 2) and (100 + 40 / 2, 190).
		assertEquals(click(15, 190) + click(120, 190), events());
	}

	@Test
	public void dialogListsSelectAndScrollTheirRows() {
		Sprite focus = new Sprite();
		focus.type = 48;
		focus.variant = 2;
		Player.focus = focus;
		Player.rows = new int[][] { { 10, 10, 40, 20, 5 } };
		Player.rowCount = 1;
		Player.menuX = 10;
		Player.menuWidth = 100;
		Player.menuY = 20;
		Player.menuHeight = 20;
		Player.headerHeight = 10;
		Player.rowHeight = 20;
		Player.contentHeight = 60;
		Player.scrollOffset = 0;
		Player.selectedRow = 0;
		Player.kind = 7;
		GameState.state = 22;
		Emulator.frame();
		Emulator.press(DOWN);
		Emulator.press(DOWN);
		// Two downs select row 2 and scroll the list by one row height, 20 px.
		assertEquals(2, Player.selectedRow);
		assertEquals(-20, Player.scrollOffset);
		assertCursor(60, 60);
		// Right leaves the list for the dialog row, and left returns to the selected list row.
		Emulator.press(RIGHT);
		assertCursor(30, 20);
		Emulator.press(LEFT);
		assertCursor(60, 60);
		for (int i = 0; i < 3; i++) {
			Emulator.press(UP);
		}
		// Up stops at row 0 and scrolls back to the top.
		assertEquals(0, Player.selectedRow);
		assertEquals(0, Player.scrollOffset);

		// Kind 6 counts the unlocked slots of the grid: two here.
		Grid.slots = new int[] { 7, 3, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		// Places 0 to 2 hold slots 7, 3 and 9, of which 7 and 9 are unlocked, so three downs stop
		// at row 1. List keys send no click.
		Grid.unlocked = 1 << 7 | 1 << 9;
		Player.kind = 6;
		Emulator.frame();
		for (int i = 0; i < 3; i++) {
			Emulator.press(DOWN);
		}
		assertEquals(1, Player.selectedRow);
		assertEquals("", events());
	}

	@Test
	public void pathScreenPansAndClicksItsBar() {
		Level.pathPoints = new int[] { 10, 10, 50, 10, 90, 10 };
		Level.pointSpacing = 10;
		Level.marginX = 20;
		Level.marginY = 20;
		Level.panMin = 0;
		Level.panMax = 100;
		Level.panExtra = 40;
		Level.panPosition = 0;
		Input.enabled = false;
		GameState.state = 28;
		Emulator.frame();
		int barY = Screen.height - 6;
		// The cursor starts on the bottom bar, 30 px from the right edge.
		assertCursor(Screen.width - 30, barY);

		// Fire lets up and down pan the path: up stops at 60, and down returns to panMin, 0.
		Emulator.press(FIRE);
		hold(UP, 12);
		Emulator.frames(8);
		assertEquals(60, Level.panPosition);
		hold(DOWN, 12);
		Emulator.frames(8);
		assertEquals(0, Level.panPosition);
		Emulator.press(FIRE);
		// Drops any clicks from the fire presses, so the last check sees only the soft keys.
		events();
		snap(UP);
		// Up snaps to (97, 17), 7 px in each way from the path point (90, 10).
		assertCursor(97, 17);

		Emulator.press(LEFT_SOFT);
		Emulator.press(RIGHT_SOFT);
		Input.enabled = true;
		Emulator.press(RIGHT_SOFT);
		// The right soft key clicks only once Input.enabled is true, while the left one clicks at
		// x 10 either way.
		assertEquals(click(10, barY) + click(Screen.width - 6, barY), events());
	}

	@Test
	public void shortcutKeysClickTheirButtons() {
		Npc.x = 10;
		Npc.y = 20;
		Npc.width = 20;
		Npc.height = 10;
		Player.rightButtonX = 150;
		Player.rightButtonY = 200;
		Player.rightButtonWidth = 20;
		Player.rightButtonHeight = 20;
		Player.starButtonY = 200;
		Player.starButtonWidth = 10;
		Player.starButtonHeight = 10;
		Player.poundButtonX = 30;
		Player.poundButtonY = 200;
		Player.poundButtonWidth = 10;
		Player.poundButtonHeight = 10;
		Npc.baseX = 60;
		Npc.baseY = 60;
		Npc.baseWidth = 10;
		Npc.baseHeight = 10;
		Npc.gone = false;
		GameState.state = 20;
		Emulator.frame();
		Emulator.press(LEFT_SOFT);
		Emulator.press(RIGHT_SOFT);
		Emulator.press('*');
		Emulator.press('#');
		Emulator.press('1');
		Npc.gone = true;
		Emulator.press('1');
		// Each key clicks its button's centre: left soft the NPC button, right soft the right
		// button, '*' the star button from x 0, '#' the pound button, and '1' the NPC base until
		// it is gone.
		assertEquals(click(20, 25) + click(160, 210) + click(5, 205) + click(35, 205) + click(65, 65), events());

		Player.markerPoints = new int[26];
		Player.markerPoints[24] = 70;
		Player.markerPoints[25] = 80;
		Player.markerWidth = 10;
		Player.markerHeight = 10;
		GameState.state = 26;
		Emulator.frame();
		Emulator.press('*');
		// In state 26, '*' clicks the centre of the thirteenth marker, whose pair sits at indexes
		// 24 and 25: (70 + 5, 80 + 5).
		assertEquals(click(75, 85), events());
	}

	@Test
	public void paintDrawsTheCursor() {
		GameState.state = 20;
		Emulator.frame();
		Emulator.press(FIRE);
		TargetCursor.cursorX = 40;
		TargetCursor.cursorY = 60;
		Emulator.frame();
		assertEquals(0xFFFFFF, Emulator.pixel(40, 60));
		assertEquals(0xFFFFFF, Emulator.pixel(51, 71));
		assertEquals(0x204020, Emulator.pixel(39, 60));
		// White at x 40 and 51 and background at 39 and 52 show the cursor image drawn 12 px wide
		// from its top-left corner at the cursor point.
		assertEquals(0x204020, Emulator.pixel(52, 60));
	}
}
