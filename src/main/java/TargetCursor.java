/*
 * Turns keypad input into an on-screen cursor and synthetic pointer presses and releases for a
 * touch-driven game. onKey maps raw key codes to one action and tracks which directions are held.
 * handleKeyAction then acts according to GameState.state: it hops the cursor between collected
 * target points, taps fixed buttons through sendPointer, or switches modes. update runs each
 * frame. When the watched game, level or player values differ from the stored snapshot, it
 * rebuilds targetPoints for that screen, then moves the cursor by accelerating speeds or a short
 * glide, and finally stores the new snapshot. paint draws the cursor and markers, but only while
 * the snapshot is current. All of this state is static and shared by these methods.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TargetCursor {
	/**
	 * Each soft key is accepted by both its negative and its positive code in onKey, but
	 * handleKeyAction only ever receives leftSoftKey or rightSoftKey. clearKey is treated as FIRE.
	 */
	private static int leftSoftKey = -6;
	private static int leftSoftCode = 21;
	private static int rightSoftKey = -7;
	private static int rightSoftCode = 22;
	private static int clearKey = 23;

	/**
	 * Set on press and cleared on release by onKey. updateSpeeds reads them to accelerate or decay
	 * each direction.
	 */
	private static boolean leftHeld = false;
	private static boolean rightHeld = false;
	private static boolean upHeld = false;
	private static boolean downHeld = false;

	/**
	 * Pressing 4, 1, 3 in a row flips comboToggled. A wrong key resets the index without being
	 * rechecked as a first key, so 4, 4, 1, 3 does not toggle.
	 */
	private static int[] comboSequence = { Canvas.KEY_NUM4, Canvas.KEY_NUM1, Canvas.KEY_NUM3 };
	private static int comboIndex = 0;
	private static boolean comboToggled = false;

	/**
	 * Interleaved x,y pairs, with point i at [2i] and [2i+1], so 400 ints hold 200 points.
	 * targetCount is the number of valid pairs. selectedTarget is an index into Level.objects, or
	 * -1.
	 */
	private static int[] targetPoints = new int[400];
	private static int targetCount = 0;
	private static int selectedTarget = -1;

	/**
	 * Set while in-map targets are rebuilt from object type codes 0, 1, 19, 23 and 42.
	 * handleKeyAction uses them to choose soft-key shortcuts.
	 */
	private static boolean hasDoorTarget = false;
	private static boolean hasExitTarget = false;
	private static boolean hasChestTarget = false;
	private static boolean hasNpcTarget = false;
	private static boolean hasSignTarget = false;

	/**
	 * Cursor position in screen pixels. Each speed is a per-update pixel velocity kept between 0
	 * and 64.
	 */
	static int cursorX = 0;
	static int cursorY = 0;
	private static int upSpeed = 0;
	private static int downSpeed = 0;
	private static int leftSpeed = 0;
	private static int rightSpeed = 0;

	/**
	 * In state 20 KEY_NUM7 cycles viewMode through 0, 1, 2. It also picks the cursor sprite frame:
	 * 0 moves the cursor freely, 1 pans the board with the cursor centred, 2 hops between actors.
	 * altSelect 0 hops between targets, and 1 lets up/down scroll in states 13 and 28.
	 */
	private static int viewMode;
	public static boolean menuVisible = false;
	private static Sprite hoverTarget = null;
	private static int hoverTimer = -1;
	private static int altSelect;

	/**
	 * -1 means no glide is in progress. snapToNearest sets 3 and stepScroll counts it down.
	 */
	private static int scrollFrames = -1;
	private static int scrollTargetX;
	private static int scrollTargetY;
	private static boolean inSubMenu = false;

	/**
	 * Snapshot that stateChanged compares with the live values.
	 */
	private static int lastGameState = -1;
	private static boolean lastInMap = false;
	private static int lastLevelId = -1;
	private static int lastSubState = -1;
	private static int lastPlayerViewMode = -1;
	private static int lastKind = -1;
	private static Marker lastFocus = null;
	private static int shopTargetX = -1;
	private static int shopTargetY = -1;

	/**
	 * Recorded by collectFieldTargets. A FIRE tap that lands on one of these points sets its snap
	 * flag, so the next rebuild puts the cursor back there.
	 */
	private static int typeFourX = 0;
	private static int typeFourY = 0;
	private static int typeThreeX = 0;
	private static int typeThreeY = 0;
	private static boolean snapToTypeFour = false;
	private static boolean snapToTypeThree = false;

	/**
	 * Called for both press and release of every key.
	 */
	public static final void onKey(int keyCode, boolean pressed, Canvas canvas) {
		if (pressed) {
			// The combo check runs before any mapping, so every press counts, soft keys included.
			if (comboSequence[comboIndex] == keyCode) {
				if (++comboIndex == comboSequence.length) {
					comboIndex = 0;
					comboToggled = !comboToggled;
				}
			} else
				comboIndex = 0;
		}

		// Soft keys return here so getGameAction never remaps them.
		if (keyCode == leftSoftKey || keyCode == leftSoftCode) {
			handleKeyAction(leftSoftKey, pressed);
			return;
		}
		if (keyCode == rightSoftKey || keyCode == rightSoftCode) {
			handleKeyAction(rightSoftKey, pressed);
			return;
		}

		int action = 0;
		// Arrow keys and the keypad digits 2, 4, 6, 8 and 5 give the same actions. Other digits,
		// star and pound pass their own key codes. Canvas game actions and key codes use different
		// numbers, so both fit in one int without clashing.
		int gameAction = canvas.getGameAction(keyCode);

		// Check up
		if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
			upHeld = pressed;
			action = Canvas.UP;
		} else
		// Check left
		if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
			leftHeld = pressed;
			action = Canvas.LEFT;
		} else
		// Check right
		if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
			rightHeld = pressed;
			action = Canvas.RIGHT;
		} else if (keyCode == Canvas.KEY_NUM0) {
			action = Canvas.KEY_NUM0;
		} else
		// Check down
		if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
			downHeld = pressed;
			action = Canvas.DOWN;
		} else
		// Check fire
		if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == clearKey) {
			action = Canvas.FIRE;
		} else // Check game keys
		if (keyCode == Canvas.KEY_STAR) {
			action = Canvas.KEY_STAR;
		} else if (keyCode == Canvas.KEY_POUND) {
			action = Canvas.KEY_POUND;
		} else if (keyCode == Canvas.KEY_NUM1) {
			action = Canvas.KEY_NUM1;
		} else if (keyCode == Canvas.KEY_NUM3) {
			action = Canvas.KEY_NUM3;
		} else if (keyCode == Canvas.KEY_NUM7) {
			action = Canvas.KEY_NUM7;
		} else if (keyCode == Canvas.KEY_NUM9) {
			action = Canvas.KEY_NUM9;
		}
		// An unmapped key sends action 0, which still sets active.
		handleKeyAction(action, pressed);
	}

	/**
	 * Compares seven watched values with the snapshot. The two cursor moves below also run when
	 * update is false, including when paint calls this.
	 */
	private static boolean stateChanged(boolean update) {
		boolean changed = GameState.state != lastGameState || Level.levelId != lastLevelId
				|| Level.inMap != lastInMap || Level.subState != lastSubState
				|| Player.viewMode != lastPlayerViewMode || Player.kind != lastKind || Player.focus != lastFocus;

		// Moving from state 13 or 11 to 20 centres the cursor. With a 240-pixel screen width,
		// cursorX becomes 120. This repeats on each call until the snapshot catches up.
		if ((lastGameState == 13 || lastGameState == 11) && GameState.state == 20) {
			cursorX = Screen.width >> 1;
			cursorY = Screen.height >> 1;
		}
		// Leaving the map with kind 6 or 7 puts the cursor on the selected menu row, using the
		// same formula as the row navigation in handleKeyAction.
		if ((Player.kind == 6 || Player.kind == 7) && lastInMap && !Level.inMap) {
			cursorX = Player.menuX + (Player.menuWidth >> 1);
			cursorY = Player.menuY + Player.scrollOffset + Player.headerHeight + Player.rowHeight * Player.selectedRow
					+ (Player.menuHeight >> 1);
		}

		if (update) {
			lastGameState = GameState.state;
			lastLevelId = Level.levelId;
			lastInMap = Level.inMap;
			lastSubState = Level.subState;
			lastPlayerViewMode = Player.viewMode;
			lastKind = Player.kind;
			lastFocus = Player.focus;
		}
		return changed;
	}

	/**
	 * Sprite set 75 is the cursor and set 74 marks target points. Nothing is drawn before the
	 * first key press or while the snapshot is stale.
	 */
	static void paint(Graphics g) {
		if (!active || stateChanged(false))
			return;

		switch (GameState.state) {
		case 11:
		case 21:
			if (!Level.inMap || Level.subState == 0)
				Sprites.draw(g, cursorX, cursorY, 75, 0);
			break;

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			return;

		case 12:
			if (Level.inMap && Level.levelId == 29 && Level.subState == 0)
				Sprites.draw(g, cursorX, cursorY, 75, 0);
			break;

		case 22:
		case 24:
		case 25:
		case 26:
		case 27:
			Sprites.draw(g, cursorX, cursorY, 75, 0);
			return;

		case 23:
			Sprites.draw(g, cursorX, cursorY, 75, 1);
			break;

		case 13:
			if (Player.viewMode != 0)
				break;

			// Marks the two scroll-area points built by update for state 13.
			Sprites.draw(g, targetPoints[0], targetPoints[1], 74, 0);
			Sprites.draw(g, targetPoints[2], targetPoints[3], 74, 0);
			if (altSelect == 0)
				Sprites.draw(g, cursorX, cursorY, 75, 0);
			else {
				if (altSelect == 1)
					Sprites.draw(g, cursorX, cursorY, 75, 1);
			}
			break;

		case 20:
			if (menuVisible) {
				for (int i = -1; i < 2; i++) {
					// Three mode icons at the centre x minus 36, the centre and the centre plus
					// 36. With width 240 that is x 84, 120 and 156. The current viewMode gets a
					// 36x36 frame.
					Sprites.draw(g, (Screen.width >> 1) + i * 36, Screen.height * 3 >> 2, 76, i + 1);
					if (i + 1 == viewMode) {
						g.setColor(16772608);
						g.drawRect((Screen.width >> 1) + i * 36 - 13, (Screen.height * 3 >> 2) - 13, 36, 36);
					}
				}
				break;
			}

			// Mode 1 pins the cursor to the screen centre on every paint.
			if (viewMode == 1) {
				cursorX = Screen.width >> 1;
				cursorY = Screen.height >> 1;
			}
			Sprites.draw(g, cursorX, cursorY, 75, viewMode);
			break;

		case 28:
			if (!Level.inMap)
				Sprites.draw(g, targetPoints[targetCount - 1 << 1], targetPoints[(targetCount - 1 << 1) + 1], 74, 0);

			if (altSelect == 0)
				Sprites.draw(g, cursorX, cursorY, 75, 0);
			else {
				if (altSelect == 1)
					Sprites.draw(g, cursorX, cursorY, 75, 1);
			}
			break;
		}
	}

	/**
	 * A held direction grows by 9/8 with integer division, plus 1 whenever that leaves it
	 * unchanged. From 0 it steps 1, 2 … 16, then 18, 20, 22, 24, 27, 30, 33, 37, 41, 46, 51, 57,
	 * 64. A released direction decays by 4/5, from 64 to 51, 40, 32 … 4, 3, 2, 1, 0.
	 */
	private static void updateSpeeds() {
		if (leftHeld) {
			int old = leftSpeed;
			if ((leftSpeed = 9 * leftSpeed / 8) == old)
				leftSpeed++;
			if (leftSpeed == 0)
				leftSpeed++;
		} else
			leftSpeed = 4 * leftSpeed / 5;

		if (rightHeld) {
			int old = rightSpeed;
			if ((rightSpeed = 9 * rightSpeed / 8) == old)
				rightSpeed++;
			if (rightSpeed == 0)
				rightSpeed++;
		} else
			rightSpeed = 4 * rightSpeed / 5;

		if (upHeld) {
			int old = upSpeed;
			if ((upSpeed = 9 * upSpeed / 8) == old)
				upSpeed++;
			if (upSpeed == 0)
				upSpeed++;
		} else
			upSpeed = 4 * upSpeed / 5;

		if (downHeld) {
			int old = downSpeed;
			if ((downSpeed = 9 * downSpeed / 8) == old)
				downSpeed++;
			if (downSpeed == 0)
				downSpeed++;
		} else
			downSpeed = 4 * downSpeed / 5;

		if (leftSpeed > 64)
			leftSpeed = 64;
		if (rightSpeed > 64)
			rightSpeed = 64;
		if (upSpeed > 64)
			upSpeed = 64;
		if (downSpeed > 64)
			downSpeed = 64;
	}

	/**
	 * After snapToNearest sets 3, the first step covers half the distance, the second covers the
	 * rest, and the third sets the exact target and goes idle. For example, 0 to 100 gives 50,
	 * then 100, then 100.
	 */
	private static void stepScroll() {
		if (scrollFrames >= 0)
			if (--scrollFrames == 0) {
				cursorX = scrollTargetX;
				cursorY = scrollTargetY;
				scrollFrames = -1;
			} else {
				cursorX += (scrollTargetX - cursorX) / scrollFrames;
				cursorY += (scrollTargetY - cursorY) / scrollFrames;
			}
	}

	static void update() {
		// Targets are rebuilt only on the update where the watched state changed.
		if (stateChanged(false)) {
			// Object rows hold x, y, width and height in [0..3], the type in [4] and flags in [5]
			// and [6]. A point is the map offset plus position plus 70% of size. With offset 5, x
			// 10 and width 20, that gives 5 + 10 + 14 = 29.
			if (Level.inMap) {
				if (Level.subState == 0) {
					int[][] objects = Level.objects;
					int count = Level.objectCount;
					targetCount = 0;
					selectedTarget = -1;
					hasDoorTarget = false;
					hasExitTarget = false;
					hasChestTarget = false;
					hasNpcTarget = false;
					hasSignTarget = false;
					for (int i = 0; i < count; i++) {
						int[] obj = objects[i];
						if (obj[4] == 0)
							hasDoorTarget = true;
						if (obj[4] == 1)
							hasExitTarget = true;
						if (obj[4] == 19)
							hasChestTarget = true;
						if (obj[4] == 23)
							hasNpcTarget = true;
						if (obj[4] == 42)
							hasSignTarget = true;

						// Objects with [5] equal to 1 are not hop targets. One that also has [6]
						// equal to 1 becomes selectedTarget, and the last such object wins.
						if (obj[5] != 1) {
							targetPoints[targetCount << 1] = Level.offsetX + obj[0] + obj[2] * 7 / 10;
							targetPoints[(targetCount << 1) + 1] = Level.offsetY + obj[1] + obj[3] * 7 / 10;
							targetCount++;
						} else if (obj[6] == 1)
							selectedTarget = i;
					}

					cursorX = targetPoints[0];
					cursorY = targetPoints[1];
				}
			} else
				switch (GameState.state) {
				case 22:
					collectFieldTargets();
					break;
				case 13:
					// Two fixed points, one for each scroll area of the player screen.
					if (Player.viewMode == 0) {
						targetCount = 0;
						selectedTarget = -1;
						targetPoints[targetCount << 1] = Player.slotX + Player.slotOffsetX;
						targetPoints[(targetCount << 1) + 1] = Player.slotY + Player.slotOffsetY + Player.slotHeight;
						targetCount++;
						targetPoints[targetCount << 1] = Player.secondX + Player.secondOffsetX;
						targetPoints[(targetCount << 1) + 1] = Player.slotY + Player.secondY + Player.secondHeight;
						targetCount++;

						// The cursor is reset only when each coordinate differs from the matching
						// coordinate of both points.
						if (cursorX != targetPoints[0] && cursorY != targetPoints[1] && cursorX != targetPoints[2]
								&& cursorY != targetPoints[3]) {
							cursorX = targetPoints[0];
							cursorY = targetPoints[1];
							scrollFrames = -1;
							altSelect = 0;
						}
					}
					break;
				case 28:
					// onEveryPoint starts true only when viewMode is -1, and stays true only if the
					// cursor already sits on every point built.
					boolean onEveryPoint = viewMode == -1;
					targetCount = 0;
					selectedTarget = -1;
					// Path points are offset by 70% of pointSpacing. Three bottom-bar points
					// follow, the middle one only when Input.enabled. With width 240, height 320
					// and both margins 40, these are (20,308), (228,308) and (180,308).
					int count = Level.pathPoints.length >> 1;
					for (int idx = 0; idx < count; idx++) {
						targetPoints[targetCount << 1] = Level.pathPoints[idx << 1] + Level.pointSpacing * 7 / 10;
						targetPoints[(targetCount << 1) + 1] = Level.pathPoints[(idx << 1) + 1] + Level.pointSpacing * 7
								/ 10;
						onEveryPoint &= cursorX == targetPoints[targetCount << 1]
								&& cursorY == targetPoints[(targetCount << 1) + 1];
						targetCount++;
					}
					targetPoints[targetCount << 1] = Level.marginX * 5 / 10;
					targetPoints[(targetCount << 1) + 1] = Screen.height - Level.marginY + Level.marginY * 7 / 10;
					onEveryPoint &= cursorX == targetPoints[targetCount << 1]
							&& cursorY == targetPoints[(targetCount << 1) + 1];
					targetCount++;
					if (Input.enabled) {
						targetPoints[targetCount << 1] = Screen.width - Level.marginX + Level.marginX * 7 / 10;
						targetPoints[(targetCount << 1) + 1] = Screen.height - Level.marginY + Level.marginY * 7 / 10;
						onEveryPoint &= cursorX == targetPoints[targetCount << 1]
								&& cursorY == targetPoints[(targetCount << 1) + 1];
						targetCount++;
					}

					targetPoints[targetCount << 1] = Screen.width - (Level.marginX << 1) + Level.marginX * 5 / 10;
					targetPoints[(targetCount << 1) + 1] = Screen.height - Level.marginY + Level.marginY * 7 / 10;
					onEveryPoint &= cursorX == targetPoints[targetCount << 1]
							&& cursorY == targetPoints[(targetCount << 1) + 1];
					targetCount++;
					if (onEveryPoint) {
						cursorX = targetPoints[0];
						cursorY = targetPoints[1];
					}

					// These lines run after the onEveryPoint check, so the cursor always ends on the
					// last bottom-bar point and overrides that check.
					cursorX = targetPoints[targetCount - 1 << 1];
					cursorY = targetPoints[(targetCount - 1 << 1) + 1];
					break;
				default:
					break;
				}

		}
		// The labelled block lets each branch skip straight to the snapshot store at the end.
		moveCursor: {
			// Only vertical speed moves the selected object. Horizontal speeds are zeroed each
			// frame so they never build up.
			if (Level.inMap && Level.subState == 0) {
				if (selectedTarget != -1) {
					updateSpeeds();
					rightSpeed = 0;
					leftSpeed = 0;
					Level.moveObject(upSpeed - downSpeed, Level.objects[selectedTarget]);
				}
				stepScroll();
				break moveCursor;
			}
			switch (GameState.state) {
			case 13:
				if (Player.viewMode != 0)
					break moveCursor;
				if (altSelect == 0)
					stepScroll();
				else if (altSelect == 1) {
					updateSpeeds();
					rightSpeed = 0;
					leftSpeed = 0;
					// In state 13 with altSelect 1, up/down scroll whichever area the cursor sits
					// on. scrollX is kept between slotHeight - scrollXLimit and 0; with 100 and
					// 300 that range is -200 to 0.
					if (cursorX == targetPoints[0] && cursorY == targetPoints[1]) {
						Player.scrollX -= -upSpeed + downSpeed;
						if (Player.slotHeight - Player.scrollX > Player.scrollXLimit)
							Player.scrollX = Player.slotHeight - Player.scrollXLimit;
						if (Player.scrollX > 0)
							Player.scrollX = 0;
					} else if (cursorX == targetPoints[2] && cursorY == targetPoints[3]) {
						Player.scrollY -= -upSpeed + downSpeed;
						if (Player.secondHeight - Player.scrollY > Player.scrollYLimit)
							Player.scrollY = Player.secondHeight - Player.scrollYLimit;
						if (Player.scrollY > 0)
							Player.scrollY = 0;
					}
				}
				break moveCursor;
			case 22:
				stepScroll();
				break moveCursor;
			case 28:
				if (altSelect == 0)
					stepScroll();
				else if (altSelect == 1) {
					updateSpeeds();
					rightSpeed = 0;
					leftSpeed = 0;
					// Up raises panPosition and down lowers it, within 0 and panMax - panMin -
					// panExtra.
					Level.panPosition = Level.clamp(Level.panPosition + upSpeed - downSpeed, 0,
							Level.panMax - Level.panMin - Level.panExtra);
				}
				break moveCursor;
			case 20:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				if (viewMode == 0 || viewMode == 1 || GameState.state == 23 || GameState.state == 26) {
					updateSpeeds();
					// Outside state 20, mode 1 falls back to free movement.
					if (viewMode == 1 && GameState.state != 20)
						viewMode = 0;
					if ((viewMode != 0 || GameState.state == 23) && GameState.state != 26) {
						if (viewMode != 1 && GameState.state != 23) {
							if (viewMode == 2) {
								cursorX = Screen.width >> 1;
								cursorY = Screen.height >> 1;
							}
						} else {
							// Panning mode moves the board by the speeds while the cursor stays
							// centred.
							Board.panX += -leftSpeed + rightSpeed;
							Board.panY += -upSpeed + downSpeed;
							cursorX = Screen.width >> 1;
							cursorY = Screen.height >> 1;
						}
					} else {
						cursorX += -leftSpeed + rightSpeed;
						cursorY += -upSpeed + downSpeed;

						// In states 20 and 26, pushing past an edge pans the board by the
						// overshoot. With width 240 and a 16-pixel sprite, x 235 pans 3 and stops
						// at 231.
						boolean adjust = GameState.state == 20 || GameState.state == 26;
						if (cursorX < 0) {
							if (adjust)
								Board.panX += cursorX;

							cursorX = 0;
						}
						if (cursorX >= Screen.width - (Sprites.getWidth(75, 0) >> 1)) {
							if (adjust)
								Board.panX += cursorX - Screen.width + (Sprites.getWidth(75, 0) >> 1);

							cursorX = Screen.width - 1 - (Sprites.getWidth(75, 0) >> 1);
						}
						if (cursorY < 0) {
							if (adjust)
								Board.panY += cursorY;

							cursorY = 0;
						}
						if (cursorY >= Screen.height - (Sprites.getHeight(75, 0) >> 1)) {
							if (adjust)
								Board.panY += cursorY - Screen.height + (Sprites.getHeight(75, 0) >> 1);

							cursorY = Screen.height - 1 - (Sprites.getHeight(75, 0) >> 1);
						}
					}
				} else if (viewMode == 2 && hoverTarget != null) {
					Board.panX = hoverTarget.x - Board.originX - (Screen.width >> 1);
					Board.panY = hoverTarget.y - Board.originY - (Screen.height >> 1);
					if (hoverTimer >= 0) {
						Board.panX = Board.panX * (4 - hoverTimer) / 4;
						Board.panY = Board.panY * (4 - hoverTimer) / 4;
						hoverTimer--;
					}
				}
			}
		}

		// Stored last so the next paint and update compare against this frame.
		stateChanged(true);
	}

	/**
	 * Taps the 70% point of the first object of the given type in list order, and returns whether
	 * one was found.
	 */
	private static boolean selectByType(int type, boolean pressed) {
		boolean found = false;
		for (int i = 0; i < Level.objectCount; i++) {
			if (Level.objects[i][4] == type) {
				sendPointer(Level.offsetX + Level.objects[i][0] + Level.objects[i][2] * 7 / 10,
						Level.offsetY + Level.objects[i][1] + Level.objects[i][3] * 7 / 10, pressed);
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Picks the nearest target by squared distance inside a 90-degree cone around the pressed
	 * direction; points at exactly 45 degrees are excluded. From cursor (100,100) with UP,
	 * (110,60) qualifies at distance 1700 but (150,80) does not. A qualifying point always has a
	 * distance above 0, so 0 means none found yet. Keys that are not directions select nothing.
	 */
	private static void snapToNearest(int keyCode) {
		int bestX = 0;
		int bestY = 0;
		int bestDist = 0;
		for (int i = 0; i < targetCount; i++) {
			int tx = targetPoints[i << 1];
			int ty = targetPoints[(i << 1) + 1];
			int dx = tx - cursorX;
			int dy = ty - cursorY;

			if (keyCode == Canvas.UP && dy < 0 && Math.abs(dx) < -dy
					|| keyCode == Canvas.DOWN && dy > 0 && Math.abs(dx) < dy
					|| keyCode == Canvas.LEFT && dx < 0 && Math.abs(dy) < -dx
					|| keyCode == Canvas.RIGHT && dx > 0 && Math.abs(dy) < dx) {
				int dist = dx * dx + dy * dy;
				if (dist < bestDist || bestDist == 0) {
					bestX = tx;
					bestY = ty;
					bestDist = dist;
				}
			}
		}
		if (bestDist != 0) {
			scrollTargetX = bestX;
			scrollTargetY = bestY;
			// Starts a three-frame glide through stepScroll instead of jumping.
			scrollFrames = 3;
		}
	}

	private static void handleKeyAction(int keyCode, boolean pressed) {
		// The first key press of any kind enables paint.
		active = true;
		if (GameState.state == 1)
			return;

		// In most states FIRE taps at the cursor. The excluded cases handle FIRE themselves: state
		// 20 in mode 2, map level 25 in state 11, and states 12, 13 and 28.
		if ((GameState.state != 20 || viewMode != 2)
				&& (GameState.state != 11 || !Level.inMap || Level.levelId != 25) && keyCode == Canvas.FIRE
				&& GameState.state != 12 && GameState.state != 13 && GameState.state != 28) {
			if (Level.inMap && Level.subState != 0)
				return;

			sendPointer(cursorX, cursorY, pressed);
			// Records whether this tap landed on a type-4 or type-3 field point, for
			// collectFieldTargets.
			snapToTypeFour = cursorX == typeFourX && cursorY == typeFourY;
			snapToTypeThree = cursorX == typeThreeX && cursorY == typeThreeY;
			return;
		}

		if (Level.inMap) {
			if (Level.subState != 0)
				return;

			// Shortcuts apply only when there is a target for each soft key. Left goes to a door,
			// then an NPC; right goes to a chest, then a sign. Both fall back to an exit.
			if ((hasDoorTarget || hasNpcTarget || hasExitTarget)
					&& (hasExitTarget || hasChestTarget || hasSignTarget)) {
				// If neither a door nor an NPC exists, the enclosing condition guarantees an exit.
				// The right-soft-key default of 1 relies on the same guarantee.
				if (keyCode == leftSoftKey) {
					int k;
					if (hasDoorTarget)
						k = 0;
					else if (hasNpcTarget)
						k = 23;
					else
						k = 1;
					selectByType(k, pressed);
					return;
				}
				if (keyCode == rightSoftKey) {
					int k = 1;
					if (hasChestTarget)
						k = 19;
					else if (hasSignTarget)
						k = 42;
					selectByType(k, pressed);
					return;
				}

				if (keyCode == Canvas.FIRE) {
					sendPointer(cursorX, cursorY, pressed);
					return;
				}

				// Direction hops happen on press only.
				if (!pressed)
					return;

				snapToNearest(keyCode);
				return;
			} else
				switch (Level.levelId) {
				case 1:
					if (keyCode == leftSoftKey) {
						// (Screen.height - panelHeight) >> 1, since minus binds tighter. With 320
						// and 40 this gives y 140.
						sendPointer(GameState.panelWidth >> 1, Screen.height - GameState.panelHeight >> 1, pressed);
						return;
					}
					break;
				case 25:
					// Level 25 taps the first three stored points and ignores all other keys.
					if (keyCode == leftSoftKey || keyCode == Canvas.LEFT) {
						sendPointer(targetPoints[0], targetPoints[1], pressed);
						return;
					}
					if (keyCode == rightSoftKey || keyCode == Canvas.RIGHT) {
						sendPointer(targetPoints[2], targetPoints[3], pressed);
						return;
					}
					if (keyCode == Canvas.FIRE)
						sendPointer(targetPoints[4], targetPoints[5], pressed);
					return;
				default:
					break;
				}
		}

		switch (GameState.state) {
		case 11:
		case 21:
			if (!pressed)
				return;

			snapToNearest(keyCode);
			return;
		case 13:
			if (Player.viewMode != 0)
				return;

			// In state 13, FIRE toggles between hopping and scrolling.
			if (keyCode == Canvas.FIRE && pressed) {
				altSelect = altSelect == 0 ? 1 : 0;
				return;
			}

			if (keyCode == leftSoftKey) {
				// Soft keys tap anchors whose halved offsets are measured from the bottom-left and
				// bottom-right corners.
				sendPointer(Board.anchorA[0] >> 1, Screen.height - (Board.anchorA[1] >> 1), pressed);
				return;
			}

			if (keyCode == rightSoftKey) {
				sendPointer(Screen.width - (Board.anchorB[0] >> 1), Screen.height - (Board.anchorB[1] >> 1), pressed);
				return;
			}

			if (altSelect == 0) {
				// Reaches the snapToNearest call after the switch, which is not limited to
				// presses.
				break;
			}
			return;

		case 20:
			if (keyCode == leftSoftKey) {
				sendPointer(Npc.x + (Npc.width >> 1), Npc.y + (Npc.height >> 1), pressed);
			} else if (keyCode == rightSoftKey) {
				sendPointer(Player.rightButtonX + (Player.rightButtonWidth >> 1),
						Player.rightButtonY + (Player.rightButtonHeight >> 1), pressed);
			} else if (keyCode == Canvas.KEY_NUM7) {
				// The menu shows while NUM7 is held. Each press advances viewMode 0, 1, 2, then
				// back to 0.
				menuVisible = pressed;
				if (pressed) {
					if (++viewMode > 2)
						viewMode = 0;
				}
				hoverTarget = null;
			} else if (keyCode == Canvas.KEY_STAR) {
				sendPointer(Player.starButtonX + (Player.starButtonWidth >> 1),
						Player.starButtonY + (Player.starButtonHeight >> 1), pressed);
			} else if (keyCode == Canvas.KEY_POUND) {
				sendPointer(Player.poundButtonX + (Player.poundButtonWidth >> 1),
						Player.poundButtonY + (Player.poundButtonHeight >> 1), pressed);
			} else if (keyCode == Canvas.KEY_NUM1 && !Npc.gone)
				sendPointer(Npc.baseX + (Npc.baseWidth >> 1), Npc.baseY + (Npc.baseHeight >> 1), pressed);

			if (viewMode == 2 && pressed) {
				// FIRE on a hovered actor hands it to Player.useMarker and switches to state 22.
				if (keyCode == Canvas.FIRE && hoverTarget != null) {
					Player.useMarker(hoverTarget);
					GameState.state = 22;
					return;
				}

				// The hop starts from the hovered actor. The glide is cancelled because
				// findActorAt looks up the actor at the chosen point and update pans to it. If
				// nothing qualifies, the previous scroll target is searched.
				if (hoverTarget != null) {
					cursorX = hoverTarget.x - Board.originX;
					cursorY = hoverTarget.y - Board.originY;
				}
				collectTargets();
				snapToNearest(keyCode);
				scrollFrames = -1;
				findActorAt(scrollTargetX, scrollTargetY);
				return;
			}
			return;
		case 12:
			if (Level.inMap) {
				if (Level.levelId != 29 && Level.levelId != 20)
					return;

				// On map levels 29 and 20 the cursor stays on the first target, and FIRE taps it.
				if (cursorX != targetPoints[0] || cursorY != targetPoints[1]) {
					cursorX = targetPoints[0];
					cursorY = targetPoints[1];
				}
				if (keyCode == Canvas.FIRE)
					sendPointer(targetPoints[0], targetPoints[1], pressed);
				return;
			}

			collectMenuTargets();
			// Steps a local copy of the focus through the nine spots. At either end nothing is
			// tapped.
			int focus = Board.focusIndex;
			if (keyCode == Canvas.LEFT || keyCode == Canvas.DOWN) {
				if (focus > 0) {
					focus--;
					sendPointer(targetPoints[focus << 1], targetPoints[(focus << 1) + 1], pressed);
					return;
				}
			} else if (keyCode == Canvas.RIGHT || keyCode == Canvas.UP) {
				if (focus < targetCount - 1) {
					focus++;
					sendPointer(targetPoints[focus << 1], targetPoints[(focus << 1) + 1], pressed);
					return;
				}
			} else if (keyCode == Canvas.FIRE)
				sendPointer(targetPoints[focus << 1], targetPoints[(focus << 1) + 1], pressed);
			else if (keyCode == leftSoftKey) {
				sendPointer(Board.anchorA[0] >> 1, Screen.height - (Board.anchorA[1] >> 1), pressed);
			} else if (keyCode == rightSoftKey) {
				sendPointer(Screen.width - (Board.anchorB[0] >> 1), Screen.height - (Board.anchorB[1] >> 1), pressed);
				return;
			}
			return;
		case 22:
			if (Player.kind == 6 || Player.kind == 7) {
				if (inSubMenu) {
					if (keyCode == Canvas.RIGHT && pressed) {
						inSubMenu = false;
						cursorX = targetPoints[0];
						cursorY = targetPoints[1];
						return;
					}
					if (keyCode == Canvas.FIRE) {
						sendPointer(cursorX, cursorY, pressed);
						return;
					}

					// The row count comes from kind 6's unlocked slots among 16, or, for kind 7,
					// from the focus sprite's type and variant.
					int count = 0;
					if (Player.kind == 6) {
						for (int i = 0; i < 16; i++) {
							if (Grid.isUnlocked(Grid.slotAt(i), false)) {
								count++;
							}
						}
					} else if (Player.kind == 7) {
						if (((Sprite) Player.focus).type == 41) {
							count = 2;
							if (((Sprite) Player.focus).variant == 2)
								count = 3;
							else if (((Sprite) Player.focus).variant == 3)
								count = 4;
						} else if (((Sprite) Player.focus).type == 48) {
							count = ((Sprite) Player.focus).variant == 1 ? 3 : 6;
						}
					}

					// Only UP and DOWN continue; every other key returns here.
					if ((keyCode != Canvas.UP || Player.selectedRow < 0)
							&& (keyCode != Canvas.DOWN || Player.selectedRow >= count))
						return;
					if (pressed) {
						if (keyCode == Canvas.UP) {
							Player.selectedRow--;
							Player.rowTimer = 0;
						}
						if (keyCode == Canvas.DOWN) {
							Player.selectedRow++;
							Player.rowTimer = 0;
						}

						// Clamps selectedRow to 0 … count-1 and leaves the cursor where it is.
						if (Player.selectedRow < 0) {
							Player.selectedRow = 0;
							Player.rowTimer = 0;
							return;
						}
						if (Player.selectedRow >= count) {
							Player.selectedRow = count - 1;
							Player.rowTimer = 0;
							return;
						}
						cursorX = Player.menuX + (Player.menuWidth >> 1);
						// Scrolls by one row when the row's centre passes the content middle and
						// more rows lie below. With rowHeight 20, six rows and contentHeight 80,
						// scrolling stops at an offset of -40.
						if ((cursorY = Player.menuY + Player.scrollOffset + Player.headerHeight
								+ Player.rowHeight * Player.selectedRow + (Player.menuHeight >> 1)) > Player.menuY
										+ Player.headerHeight + (Player.contentHeight >> 1)
										&& Player.contentHeight - Player.scrollOffset < Player.rowHeight * count) {
							Player.scrollOffset -= Player.rowHeight;
							cursorY = Player.menuY + Player.scrollOffset + Player.headerHeight
									+ Player.rowHeight * Player.selectedRow + (Player.menuHeight >> 1);
						}

						// Scrolls back up when the row's centre is above the middle and the list
						// is scrolled.
						if (cursorY < Player.menuY + Player.headerHeight + (Player.contentHeight >> 1)
								&& Player.scrollOffset < 0) {
							Player.scrollOffset += Player.rowHeight;
							cursorY = Player.menuY + Player.scrollOffset + Player.headerHeight
									+ Player.rowHeight * Player.selectedRow + (Player.menuHeight >> 1);
							return;
						}
					}
					return;
				} else {
					// LEFT enters the row list. Other presses fall to the hop after the switch.
					if (keyCode == Canvas.LEFT && pressed) {
						inSubMenu = true;
						cursorX = Player.menuX + (Player.menuWidth >> 1);
						cursorY = Player.menuY + Player.scrollOffset + Player.headerHeight
								+ Player.rowHeight * Player.selectedRow + (Player.menuHeight >> 1);
						return;
					}
					if (pressed)
						break;
					return;
				}
			} else {
				// For other kinds, left soft or pound taps the recorded shop target. Other presses
				// hop.
				if (keyCode == leftSoftKey || keyCode == Canvas.KEY_POUND) {
					sendPointer(shopTargetX, shopTargetY, pressed);
					return;
				}
				if (!pressed)
					return;
				break;
			}
		case 23:
		case 24:
		case 25:
		case 27:
			if (keyCode == rightSoftKey) {
				sendPointer(Player.dialogRightButtonX + (Player.dialogRightButtonWidth >> 1),
						Player.dialogRightButtonY + (Player.dialogRightButtonHeight >> 1), pressed);
				return;
			}
			if (keyCode == leftSoftKey) {
				// The left button's x is half its width from the left edge of the screen.
				sendPointer(Player.dialogLeftButtonWidth >> 1,
						Player.dialogLeftButtonY + (Player.dialogLeftButtonHeight >> 1), pressed);
				return;
			}
			return;
		case 26:
			// Entries 24 and 25 of markerPoints are used as one x,y pair.
			if (keyCode == Canvas.KEY_STAR)
				sendPointer(Player.markerPoints[24] + (Player.markerWidth >> 1),
						Player.markerPoints[25] + (Player.markerHeight >> 1), pressed);
			return;
		case 28:
			if (altSelect == 0) {
				if (keyCode == Canvas.FIRE) {
					// FIRE on the last bottom-bar point switches to scrolling without tapping.
					if (pressed && cursorX == targetPoints[targetCount - 1 << 1]
							&& cursorY == targetPoints[(targetCount - 1 << 1) + 1]) {
						altSelect = 1;
						return;
					}

					sendPointer(cursorX, cursorY, pressed);
					// After a release on a path point, the cursor returns to the last bar point
					// when panMax is below panExtra.
					if (!pressed && hasTargetAt(cursorX, cursorY) && Level.panMax < Level.panExtra) {
						cursorX = targetPoints[targetCount - 1 << 1];
						cursorY = targetPoints[(targetCount - 1 << 1) + 1];
					}
					return;
				}
				if (keyCode == leftSoftKey) {
					// Same points as those built for state 28 in update.
					sendPointer(Level.marginX * 5 / 10, Screen.height - Level.marginY + Level.marginY * 7 / 10, pressed);
					return;
				} else if (keyCode == rightSoftKey && Input.enabled) {
					sendPointer(Screen.width - Level.marginX + Level.marginX * 7 / 10,
							Screen.height - Level.marginY + Level.marginY * 7 / 10, pressed);
					return;
				}

				if (!pressed)
					return;

				snapToNearest(keyCode);
				return;
			} else if (altSelect == 1) {
				if (!pressed)
					return;

				// While scrolling, only a FIRE press returns to hopping; update handles up and
				// down.
				if (keyCode == Canvas.FIRE)
					altSelect = 0;
				return;
			}
			return;
		default:
			return;
		}
		// Reached by the cases that break out of the switch.
		snapToNearest(keyCode);
	}

	/**
	 * Moving the cursor to the tapped spot means later hops start from there.
	 */
	private static void sendPointer(int x, int y, boolean pressed) {
		Screen.repaint = true;
		if (pressed)
			Main.game.pointerPressed(x, y);
		else
			Main.game.pointerReleased(x, y);

		cursorX = x;
		cursorY = y;
	}

	private static void findActorAt(int x, int y) {
		// Adds the board origin, undoing the subtraction in collectTargets. The first exact match
		// in list order wins, and hoverTimer 4 starts the easing. With no match, hoverTarget stays
		// as it was.
		int worldX = x + Board.originX;
		int worldY = y + Board.originY;

		for (Node node = Board.nodes; node != null; node = node.next()) {
			Sprite sprite = node.sprite();
			if (sprite != null && sprite.category != 6 && sprite.category != 7 && sprite.flags != 6
					&& sprite.flags != 1048576 && sprite.x == worldX && sprite.y == worldY) {
				hoverTarget = sprite;
				hoverTimer = 4;
				return;
			}
		}

	}

	/**
	 * Stores actors whose board cell has flag bit 1 set, converted to screen coordinates.
	 */
	private static void collectTargets() {
		targetCount = 0;
		selectedTarget = -1;
		for (Node node = Board.nodes; node != null; node = node.next()) {
			Sprite sprite = node.sprite();
			if (sprite != null && sprite.category != 6 && sprite.category != 7 && sprite.flags != 6
					&& sprite.flags != 1048576 && sprite.flags != 10
					&& (Board.flags[sprite.col][sprite.row] & 1) != 0) {
				targetPoints[targetCount << 1] = sprite.x - Board.originX;
				targetPoints[(targetCount << 1) + 1] = sprite.y - Board.originY;
				targetCount++;
			}
		}
	}

	private static void collectMenuTargets() {
		targetCount = 0;
		selectedTarget = -1;
		// Board.spots holds nine x, y, width, height records; record i starts at index 4i. The
		// cursor moves to the currently focused spot.
		for (int i = 0; i < 9; i++) {
			int idx = i << 2;
			targetPoints[targetCount << 1] = Board.spots[idx] + Board.spots[idx + 2] * 7 / 10;
			targetPoints[(targetCount << 1) + 1] = Board.spots[idx + 1] + Board.spots[idx + 3] * 7 / 10;
			targetCount++;
		}
		cursorX = targetPoints[Board.focusIndex << 1];
		cursorY = targetPoints[(Board.focusIndex << 1) + 1];
	}

	private static void collectFieldTargets() {
		lastLevelId = -1;
		int[][] rows = Player.rows;
		int rowCount = Player.rowCount;
		if (Player.kind == 6 || Player.kind == 7) {
			// Kinds 6 and 7 open in the row list.
			inSubMenu = true;
		} else {
			inSubMenu = false;
		}

		targetCount = 0;
		selectedTarget = -1;
		// -1 marks the type as absent until found.
		typeFourX = -1;
		typeFourY = -1;
		typeThreeX = -1;
		typeThreeY = -1;
		for (int r = 0; r < rowCount; r++) {
			int[] row = rows[r];
			int type = row[4];
			switch (type) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 21:
			case 25:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 34:
			case 35:
			case 37:
			case 39:
			case 42:
			case 43:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 52:
			case 53:
			case 54:
			case 55:
			case 57:
			case 58:
			case 60:
			case 61:
			case 62:
			case 81:
			case 82:
			case 84:
			case 85:
			case 96:
			case 97:
			case 98:
			case 99:
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
				// Type 45 counts only when the focus has flag 256.
				if (type == 45 && !Player.focus.hasFlag(256))
					break;

				// Field targets use the centre of the rectangle. For x 40 and width 30 that is 55.
				targetPoints[targetCount << 1] = row[0] + (row[2] >> 1);
				targetPoints[(targetCount << 1) + 1] = row[1] + (row[3] >> 1);
				// The first target is the default cursor position; the preferred types below can
				// override it.
				if (targetCount == 0) {
					cursorX = targetPoints[0];
					cursorY = targetPoints[1];
				}

				if (type == 4) {
					typeFourX = targetPoints[targetCount << 1];
					typeFourY = targetPoints[(targetCount << 1) + 1];
				} else
				if (type == 3) {
					typeThreeX = targetPoints[targetCount << 1];
					typeThreeY = targetPoints[(targetCount << 1) + 1];
				}

				// Because this is an else-if chain, shop types never take the kind-specific
				// placement below.
				if (type == 2 || type == 244 || type == 21 || type == 46) {
					shopTargetX = targetPoints[targetCount << 1];
					shopTargetY = targetPoints[(targetCount << 1) + 1];
				} else if (Player.kind == 5) {
					switch(((Sprite) Player.focus).type) {
					case 32:
						if (type == 43) {
							cursorX = targetPoints[targetCount << 1];
							cursorY = targetPoints[(targetCount << 1) + 1];
						}
						break;
					case 33:
					case 34:
					case 35:
					case 36:
					case 37:
					case 38:
					case 43:
					case 44:
						if (type == 25) {
							cursorX = targetPoints[targetCount << 1];
							cursorY = targetPoints[(targetCount << 1) + 1];
						}
						break;
					case 39:
						if (type == 34) {
							cursorX = targetPoints[targetCount << 1];
							cursorY = targetPoints[(targetCount << 1) + 1];
						}
						break;
					case 41:
						if (type == 37) {
							cursorX = targetPoints[targetCount << 1];
							cursorY = targetPoints[(targetCount << 1) + 1];
						}
						break;
					case 48:
						if (type == 39) {
							cursorX = targetPoints[targetCount << 1];
							cursorY = targetPoints[(targetCount << 1) + 1];
						}
						break;
					}
				} else if (Player.kind == 8) {
					if (type == 57) {
						cursorX = targetPoints[targetCount << 1];
						cursorY = targetPoints[(targetCount << 1) + 1];
					}
				} else if (Player.kind == 10 || Player.kind == 9) {
					if (type == 52) {
						cursorX = targetPoints[targetCount << 1];
						cursorY = targetPoints[(targetCount << 1) + 1];
					}
				}
				targetCount++;
			}
		}

		// Type 4 takes priority over type 3. If that type is missing this time, the cursor goes to
		// -1,-1.
		if (snapToTypeFour) {
			cursorX = typeFourX;
			cursorY = typeFourY;
			snapToTypeFour = false;
		} else
		if (snapToTypeThree) {
			cursorX = typeThreeX;
			cursorY = typeThreeY;
			snapToTypeThree = false;
		}
	}

	/**
	 * Set by the first key press. paint draws nothing while this is false.
	 */
	static boolean active = false;

	private static boolean hasTargetAt(int x, int y) {
		// Checks only the leading path-point entries, not the bottom-bar points stored after them.
		int count = Level.pathPoints.length >> 1;
		boolean found = false;
		for (int i = 0; i < count; i++)
			if (targetPoints[i << 1] == x && targetPoints[(i << 1) + 1] == y) {
				found = true;
				break;
			}

		return found;
	}

}
