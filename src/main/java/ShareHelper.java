/*
 * Shows a row of share buttons over the game canvas and turns a tap or key choice into a share. A
 * share is either a web URL opened through the platform or an SMS sent after asking for a number.
 * Callers set the link with setShareData and then setAchievement or setFallbackAchievement, add
 * optional text with encodeText, and then call init, which loads the icons and starts a slide-in.
 * After that the game loop calls update once per frame and paint when drawing, while onPointer and
 * onKey only record input for update to use. All state is static and shared by these calls, and
 * when a slide-out ends, performShare calls reset and update returns 1.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ShareHelper {

	/**
	 * Service ids index the URL tables below and name the icon files loaded by init; 255 in
	 * buttonServices marks the close item, which has no share type.
	 */
	private static final int SHARE_TYPE_SMS = 0;
	private static final int SHARE_TYPE_VKONTAKTE = 1;
	private static final int SHARE_TYPE_FACEBOOK = 2;
	private static final int SHARE_TYPE_TWITTER = 3;
	private static final int SHARE_TYPE_MAILRU = 4;
	private static final int SHARE_TYPE_GRBUZZ = 5;

	private static final int ANIM_STATE_IDLE = 0;
	private static final int ANIM_STATE_ANIM = 1;

	// Pointer states: -1 nothing pending, -2 press already handled
	private static final int POINTER_NONE = -1;
	private static final int POINTER_PRESS_HANDLED = -2;
	/**
	 * These values are also the type argument of onPointer and the stored pointerState.
	 */
	private static final int POINTER_RELEASED = 0;
	private static final int POINTER_PRESSED = 1;
	private static final int POINTER_DRAGGED = 2;

	/**
	 * Each table holds one entry per SHARE_TYPE_* value in that order, with an empty string where
	 * a service takes no such parameter.
	 */
	private static final String[] shareUrlPrefixes = {
		/*SMS*/"",
		/*VKONTAKTE*/"http://www.vkontakte.ru/share.php?url=",
		/*FACEBOOK*/"http://m.facebook.com/sharer.php?u=",
		/*TWITTER*/"http://m.twitter.com/home?status=",
		/*MAILRU*/"http://connect.mail.ru/share?url=",
		/*GRBUZZ*/"http://www.google.com/buzz/post?url=",
	};

	private static final String[] paramNames = {
		/*SMS*/"",
		/*VKONTAKTE*/"&title=",
		/*FACEBOOK*/"&t=",
		/*TWITTER*/"&text=",
		/*MAILRU*/"&title=",
		/*GRBUZZ*/"&message=",
	};

	private static final String[] imageParams = {
		/*SMS*/"",
		/*VKONTAKTE*/"&image=",
		/*FACEBOOK*/"",
		/*TWITTER*/"",
		/*MAILRU*/"&imageurl=",
		/*GRBUZZ*/"&imageurl=",
	};

	private static final String[] descriptionParams = {
		/*SMS*/"",
		/*VKONTAKTE*/"&description=",
		/*FACEBOOK*/"",
		/*TWITTER*/"",
		/*MAILRU*/"&description=",
		/*GRBUZZ*/"",
	};

	private static final String[] imageDefaults = {
		/*SMS*/"",
		/*VKONTAKTE*/"&image=http%3A%2F%2Fwap.gamepublisher.example%2Fres%2Fach%2F",
		/*FACEBOOK*/"",
		/*TWITTER*/"",
		/*MAILRU*/"",
		/*GRBUZZ*/"",
	};

	/**
	 * setAchievement and setFallbackAchievement append an achievement index to one of these to
	 * form shareUrl.
	 */
	private static String baseUrl = null;
	private static String fallbackBaseUrl = null;

	private static String shareUrl;

	/**
	 * encodedText comes from encodeText and is appended to the Twitter and Buzz URLs; phoneNumber
	 * is filled by SmsDialog and cleared after each SMS attempt.
	 */
	private static String encodedText = null;
	private static String phoneNumber = null;
	private static String spareText = null;

	public static String title = null;
	public static String message = null;
	public static String description = null;
	public static String image = null;
	public static String link = null;

	/**
	 * setShareData clears ready and init sets it; init sets active and reset clears it. isActive
	 * needs both, so update and paint do nothing between setShareData and init.
	 */
	private static boolean ready = false;
	private static boolean active = false;
	private static boolean pending = false;

	private static Image[] images;
	private static int[] buttonServices;


	/**
	 * selectedIndex is the highlighted item (-1 for none); pendingIndex is the item a press or
	 * fire began on, and the release or fire-up must match it before anything happens.
	 */
	private static int selectedIndex = -1;
	private static int pendingIndex = -1;

	private static MIDlet midlet;

	private static Canvas canvas;

	/**
	 * For SHARE_TYPE_VKONTAKTE and SHARE_TYPE_MAILRU, -1 selects the game icon as the image
	 * parameter; any other value selects the image numbered 333 plus this id.
	 */
	private static int achievementId = -1;

	// Per item: [0] x, [1] y, [2] service, [3] width, [4] height, [5]/[6] animation target
	private static int[][] itemBounds;

	/**
	 * animStep is the pixels moved along y per frame; animTarget is the last item (forward) or the
	 * first item (backward) that moves this frame, and it advances by animIncrement.
	 */
	private static int animState = ANIM_STATE_IDLE;
	private static int animType;
	private static boolean animForward;
	private static int animStep;
	private static int animTarget = -1;

	private static int animIncrement = 0;

	/**
	 * currentOffset holds the canvas width and maxOffset its height; update compares them to use
	 * left/right keys on landscape screens and up/down keys on portrait ones.
	 */
	private static int currentOffset = 0;
	private static int maxOffset;

	/**
	 * Set when the level-triggered slide-out starts; performShare then resets instead of sharing,
	 * and reset clears it.
	 */
	private static boolean autoShared = false;

	/**
	 * Latest pointer event stored by onPointer and consumed by update.
	 */
	private static int pointerX;
	private static int pointerY;
	private static int pointerState = POINTER_NONE;

	/**
	 * Set by onKey and cleared at the end of every update, so one key event acts in at most one
	 * frame.
	 */
	private static boolean leftPressed;
	private static boolean rightPressed;
	private static boolean upPressed;
	private static boolean downPressed;
	private static boolean firePressed;
	
	static MIDlet getMidlet(){
		return midlet;
	}

	/**
	 * Shows the overlay on the current canvas: one icon per service and one to close, sliding in
	 * from below one frame apart. They stand in one row across the middle, so the icon that starts
	 * last also arrives and leaves last, as the animation's end checks on the first and last item
	 * need.
	 */
	public static final void init(MIDlet midlet) {
		ShareHelper.midlet = midlet;
		// The current displayable must be a Canvas; its size lays out the row and scales the
		// animation step.
		canvas = (Canvas) Display.getDisplay(midlet).getCurrent();

		buttonServices = new int[] {
			SHARE_TYPE_VKONTAKTE, SHARE_TYPE_FACEBOOK, SHARE_TYPE_TWITTER, SHARE_TYPE_MAILRU,
			SHARE_TYPE_GRBUZZ, SHARE_TYPE_SMS, 255
		};
		images = new Image[buttonServices.length];
		itemBounds = new int[buttonServices.length][];

		currentOffset = canvas.getWidth();
		maxOffset = canvas.getHeight();

		for (int i = 0; i < buttonServices.length; i++) {
			try {
				// A missing icon aborts init with a RuntimeException before ready and active are
				// set.
				images[i] = Image.createImage("/share/" + buttonServices[i] + ".png");
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}

			// Example with a 240x320 canvas and seven items: x centres run from 240*1/14=17 to
			// 240*13/14=222, and every y centre is 160.
			itemBounds[i] = new int[] {
				currentOffset * (2 * i + 1) / (2 * buttonServices.length), maxOffset >> 1,
				buttonServices[i], images[i].getWidth(), images[i].getHeight(), 0, 0
			};
		}

		ready = true;
		active = true;

		startAnimation(0, true);
	}

	/**
	 * Drops the icons, layout, MIDlet and canvas and clears active; ready stays set, and the draw
	 * flag is not read.
	 */
	public static final void reset(boolean draw) {
		images = null;
		buttonServices = null;
		itemBounds = null;

		midlet = null;
		canvas = null;

		System.gc();

		ShareHelper.active = false;

		autoShared = false;
	}

	private static char[] hexDigits = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
		'D', 'E', 'F'
	};

	/**
	 * Percent-encodes the UTF-8 bytes of text into encodedText: letters, digits and . - * _ ! pass
	 * unchanged, a space becomes '+', and other bytes become %XX. For example, "a b#" gives
	 * "a+b%23" and 'é' gives "%C3%A9".
	 */
	public static final void encodeText(String text) {
		byte[] buf = toUtf8(text);
		int length = buf.length;
		int b;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < length;) {
			b = buf[i++];

			if (97 <= b && b <= 122 ||
				65 <= b && b <= 90 ||
				48 <= b && b <= 57 ||
				b == 46 || b == 45 || b == 42 || b == 95 || b == 33) {

				sb.append((char)b);
			} else if (b == 32) {

				sb.append('+');
			} else if (b < 128) {

				appendHexByte(b, sb);
			} else if (b < 224) {

				appendHexByte(b, sb);
				appendHexByte(buf[i++], sb);
			} else if (b < 240) {

				appendHexByte(b, sb);
				appendHexByte(buf[i++], sb);
				appendHexByte(buf[i++], sb);
			}
		}

		encodedText = sb.toString();
	}

	/**
	 * Clears ready, so the overlay stays inactive until init runs; updateTitle is not read.
	 */
	public static final void setShareData(boolean updateTitle, String url, String baseUrl, String fallbackBaseUrl) {
		ShareHelper.ready = false;
		ShareHelper.shareUrl = url;
		ShareHelper.baseUrl = baseUrl;
		ShareHelper.fallbackBaseUrl = fallbackBaseUrl;
	}

	/**
	 * The index is appended as decimal text to baseUrl, and achievementId then selects the
	 * achievement image.
	 */
	public static final void setAchievement(int index) {
		shareUrl = baseUrl + index;

		achievementId = index;
	}

	/**
	 * Setting achievementId to -1 makes the image-taking services use the game icon.
	 */
	public static final void setFallbackAchievement(int index) {
		shareUrl = fallbackBaseUrl + index;

		achievementId = -1;
	}

	private static int prevState;
	private static int lastState = POINTER_NONE;
	private static int lastX;
	private static int lastY;

	/**
	 * Runs one frame: turns the recorded pointer event into lastState, starts the level-triggered
	 * slide-out, handles selection while idle, clears the key flags, then advances the slide.
	 * Returns 2 when inactive, -1 to keep going, or the result of performShare.
	 */
	public static final int update() {
		if (ShareHelper.isActive() == false) {
			return 2;
		}

		lastX = pointerX;
		lastY = pointerY;

		// A release is consumed back to POINTER_NONE and a press to POINTER_PRESS_HANDLED, so each
		// acts in one frame; a drag stays until the next event.
		if (pointerState != POINTER_NONE &&
			pointerState != POINTER_PRESS_HANDLED) {

			prevState = lastState;
			switch (pointerState) {
				case POINTER_RELEASED:
					lastState = POINTER_RELEASED;
					break;
				case POINTER_PRESSED:
					lastState = POINTER_PRESSED;
					break;
				case POINTER_DRAGGED:
					lastState = POINTER_DRAGGED;
					break;
			}

			if (pointerState == POINTER_RELEASED) {
				pointerState = POINTER_NONE;
			}
			if (pointerState == POINTER_PRESSED) {
				pointerState = POINTER_PRESS_HANDLED;
			}

		} else if (lastState == POINTER_RELEASED) {
			// With no new event after a release, prevState catches up to RELEASED, so the release
			// branch below fires only once.
			prevState = lastState;
		}

		// Start the slide animation once for the matching level state
		if (autoShared == false &&
			Level.levelLoaded == true &&
			animState == ANIM_STATE_IDLE &&
			Level.stateId == 2 &&
			(Level.subState == 0 ||
			 Level.subState == 19) &&
			(Level.levelId == 12 ||
			 Level.levelId == 20)
			) {

			startAnimation(0, false);

			autoShared = true;

			pendingIndex = -1;
		}

		if (animState == ANIM_STATE_IDLE) {
			if (lastState == POINTER_PRESSED) {
				selectedIndex = hitTest(lastX, lastY);
				pendingIndex = selectedIndex;
			} else if (lastState == POINTER_DRAGGED) {
				selectedIndex = hitTest(lastX, lastY);

				if (selectedIndex != pendingIndex) {
					pendingIndex = -1;
				}
			} else if (lastState == POINTER_RELEASED && prevState != POINTER_RELEASED) {

				// A tap counts only if the release lands on the same item as the press.
				if (pendingIndex != -1 &&
					hitTest(lastX, lastY) == pendingIndex) {

					selectedIndex = -1;

					// Service 255 is the close item: it slides the row out instead of sharing.
					if (itemBounds[pendingIndex][2] != 255) {
						return performShare();
					}

					startAnimation(animType, false);

				} else {
					selectedIndex = -1;
					pendingIndex = -1;
				}

			} else if (firePressed == true && selectedIndex != -1) {
				// Fire acts on the next frame: firePressed is cleared at the end of this update,
				// and the next branch then finds selectedIndex equal to pendingIndex.
				pendingIndex = selectedIndex;
			} else if (firePressed == false &&
				selectedIndex == pendingIndex &&
				selectedIndex != -1) {

				if (itemBounds[pendingIndex][2] != 255) {
					return performShare();
				}

				startAnimation(animType, false);

			} else if ((currentOffset > maxOffset && leftPressed) ||
				(currentOffset < maxOffset && upPressed)) {

				// On a square canvas neither key pair moves the selection. Stepping back from -1
				// or 0 wraps to the last item.
				selectedIndex--;
				if (selectedIndex < 0) {
					selectedIndex = itemBounds.length - 1;
				}
			} else if ((currentOffset > maxOffset && rightPressed) ||
				(currentOffset < maxOffset && downPressed)) {

				// Stepping forward from -1 gives 0, and stepping past the last item wraps to 0.
				selectedIndex++;
				if (selectedIndex > itemBounds.length - 1) {
					selectedIndex = 0;
				}
			}
		}

		firePressed = false;
		downPressed = false;
		upPressed = false;
		rightPressed = false;
		leftPressed = false;

		switch (animState) {
			case ANIM_STATE_ANIM:
				switch (animType) {
					case 0:
						if (animIncrement > 0) {
							// Forward slide: each frame moves items 0..animTarget by animStep and
							// animTarget grows by one, so item k starts on frame k+1; an item that
							// passes its saved y is pinned there.
							for (int i = 0; i < animTarget + 1; i++) {
								itemBounds[i][1] += animStep;

								if (animForward == true &&
									((animStep > 0 && itemBounds[i][1] > itemBounds[i][6]) ||
									 (animStep < 0 && itemBounds[i][1] < itemBounds[i][6]))) {

									itemBounds[i][1] = itemBounds[i][6];

									if (i == itemBounds.length - 1) {
										animState = ANIM_STATE_IDLE;
									}

								} else if (animForward == false &&
									((animStep < 0 && itemBounds[i][1] < itemBounds[i][6]) ||
									 (animStep > 0 && itemBounds[i][1] > itemBounds[i][6]))) {

									if (i == animTarget) {
										animState = ANIM_STATE_IDLE;

										canvas.repaint();

										return performShare();
									}
								}
							}

						} else {
							// Backward slide: items move down from the last item towards
							// animTarget, which shrinks by one per frame, so item 0 leaves last;
							// once it passes its off-screen target the slide ends and performShare
							// runs.
							for (int i = itemBounds.length - 1; i >= animTarget; i--) {
								itemBounds[i][1] += animStep;

								if (animForward == true &&
									((animStep > 0 && itemBounds[i][1] > itemBounds[i][6]) ||
									 (animStep < 0 && itemBounds[i][1] < itemBounds[i][6]))) {

									itemBounds[i][1] = itemBounds[i][6];

									if (i == 0) {
										animState = ANIM_STATE_IDLE;
									}

								} else if (animForward == false &&
									((animStep < 0 && itemBounds[i][1] < itemBounds[i][6]) ||
									 (animStep > 0 && itemBounds[i][1] > itemBounds[i][6]))) {

									itemBounds[i][1] = itemBounds[i][6];

									if (i == 0) {
										animState = ANIM_STATE_IDLE;

										canvas.repaint();

										return performShare();
									}
								}
							}
						}

						// Clamping keeps animTarget a valid index for both loops once every item
						// is moving.
						animTarget += animIncrement;

						if (animTarget >= itemBounds.length) {
							animTarget = itemBounds.length - 1;
						} else if (animTarget < 0) {
							animTarget = 0;
						}
						break;
				}

				break;
		}

		return -1;
	}

	/**
	 * Shares the pendingIndex item unless the auto slide-out is running or the item is the close
	 * item; in those cases it resets and returns 1. Otherwise it returns -1 after a share attempt,
	 * or 7 when a service value of 7 builds no URL.
	 */
	private static final int performShare() {
		if (autoShared == false && (pendingIndex == -1 || itemBounds[pendingIndex][2] != 255)) {
			// The SMS item goes to the number dialog below; any other item builds a web URL.
			if (indexOf(SHARE_TYPE_SMS, buttonServices) != pendingIndex) {
				Analytics.track(itemBounds[pendingIndex][2]);

				int service = itemBounds[pendingIndex][2];
				String url = null;

				if (service != SHARE_TYPE_SMS) {
					switch (service) {
						case SHARE_TYPE_VKONTAKTE:
							url = "http://www.vkontakte.ru/share.php?url=" + shareUrl;

							if (achievementId == -1) {
								url = url + "&image=http://wap.gamepublisher.example/res/games/majesty/icon.gif";
							} else {
								url = url + "&image=http://wap.gamepublisher.example/res/ach/" + (333 + achievementId) + ".png";
							}
							break;
						case SHARE_TYPE_FACEBOOK:
							// Appending the current time as &rnd makes each Facebook URL distinct.
							url = "http://m.facebook.com/sharer.php?u=" + shareUrl + "&rnd=" + System.currentTimeMillis();
							break;
						case SHARE_TYPE_TWITTER:
							// The text and the link are joined by '+', which form encoding reads
							// as a space.
							url = "http://m.twitter.com/home?status=" + encodedText + "+" + shareUrl;
							break;
						case SHARE_TYPE_MAILRU:
							url = "http://connect.mail.ru/share?url=" + shareUrl;

							if (achievementId == -1) {
								url = url + "&imageurl=http://wap.gamepublisher.example/res/games/majesty/icon.gif";
							} else {
								url = url + "&imageurl=http://wap.gamepublisher.example/res/ach/" + (333 + achievementId) + ".png";
							}
							break;
						case SHARE_TYPE_GRBUZZ:
							url = "http://www.google.com/buzz/post?url=" + shareUrl;

							if (encodedText != null) {
								url = url + paramNames[SHARE_TYPE_GRBUZZ] + encodedText;
							}
							break;
						default:
							break;
					}
				}

				pendingIndex = -1;

				if (url == null) {
					if (service == 7) {
						return 7;
					}

					return -1;
				}

				// A true result from platformRequest means the MIDlet must exit before the
				// platform opens the URL, so notifyDestroyed follows; a false result or an
				// exception keeps the game running.
				if (openUrl(url) == false) {
					return -1;
				}

				midlet.notifyDestroyed();

			} else if (indexOf(SHARE_TYPE_SMS, buttonServices) == pendingIndex) {
				Analytics.track(SHARE_TYPE_SMS);

				pendingIndex = -1;

				SmsDialog smsDialog = new SmsDialog();

				// askNumber blocks until OK or CANCEL. The dialog is shown again as an error
				// notice only for a confirmed number that SmsSender.send returns false for.
				if (smsDialog.askNumber() == true && SmsSender.send(phoneNumber, null) == false) {
					smsDialog.confirmed = false;
					// OK closes the notice because numberField still holds the confirmed number,
					// which passes the non-empty check.
					smsDialog.form = new Form("Send SMS");
					smsDialog.okCommand = new Command("OK", Command.OK, 1);

					try {
						smsDialog.form.append("Send sms error");
						smsDialog.form.addCommand(smsDialog.okCommand);
						smsDialog.form.setCommandListener(smsDialog);
					} catch (Exception e) {
					}

					smsDialog.runDialog();
				}

				phoneNumber = null;
			}

			return -1;
		}

		reset(false);

		return 1;
	}

	/**
	 * Nothing is drawn while inactive; each icon is centred on its item's current x and y.
	 */
	public static final void paint(Graphics g) {
		if (ShareHelper.isActive() == false) {
			return;
		}

		for (int itemIndex = 0; itemIndex < itemBounds.length; itemIndex++) {
			int[] item = itemBounds[itemIndex];

			// Items whose service has no entry in buttonServices are not drawn. images is indexed
			// like buttonServices.
			int buttonIndex = indexOf(item[2], buttonServices);

			if (buttonIndex == -1) {
				continue;
			}

			g.drawImage(images[buttonIndex],
				item[0], item[1],
				Graphics.VCENTER | Graphics.HCENTER);
		}

	}

	/**
	 * Returns the first item whose image rectangle strictly contains the point, centred on [0],[1]
	 * and using half of [3],[4]. For example, a 40 px wide icon at x=100 accepts x from 81 to 119.
	 */
	private static final int hitTest(int x, int y) {
		for (int itemIndex = 0; itemIndex < itemBounds.length; itemIndex++) {
			int itemX = itemBounds[itemIndex][0];
			int itemY = itemBounds[itemIndex][1];

			boolean inside = x < itemX + (itemBounds[itemIndex][3] >> 1)
				&& itemX - (itemBounds[itemIndex][3] >> 1) < x
				&& y < itemY + (itemBounds[itemIndex][4] >> 1)
				&& itemY - (itemBounds[itemIndex][4] >> 1) < y;

			if (inside) {
				return itemIndex;
			}
		}

		return -1;
	}

	public static final int getStatus(int status) {
		return 0;
	}

	public static final boolean isActive() {
		if (ready == false) {
			return false;
		}

		return active;
	}

	public static final boolean isReady() {
		return ready;
	}

	/**
	 * The step is width/20 px per frame (240 gives 12), upward when forward and downward when not.
	 * Forward saves each item's y as its target and moves the item below the screen (height plus
	 * icon height); backward sets that below-screen y as the target.
	 */
	private static final void startAnimation(int type, boolean forward) {
		animType = type;
		animForward = forward;
		animStep = -currentOffset / 20;

		if (animForward == false) {
			animStep = -animStep;
		}

		switch (animType) {
			case 0:
				for (int i = 0; i < itemBounds.length; i++) {
					if (animForward == true) {
						itemBounds[i][5] = itemBounds[i][0];
						itemBounds[i][6] = itemBounds[i][1];
					} else {
						itemBounds[i][5] = itemBounds[i][0];
						itemBounds[i][6] = maxOffset + itemBounds[i][4];
					}

					if (animForward == true) {
						itemBounds[i][1] = maxOffset + itemBounds[i][4];
					}

					if (animForward) {
						animTarget = 0;
					} else {
						animTarget = itemBounds.length - 1;
					}

					animIncrement = (animTarget == 0) ? +1 : -1;
				}
				break;
		}

		animState = ANIM_STATE_ANIM;
	}

	/**
	 * Linear search that returns the first matching index, or -1 when the value is absent.
	 */
	private static final int indexOf(int value, int[] array) {
		for (int i = 0; i < array.length; i++) {
			if (value == array[i]) {
				return i;
			}
		}

		return -1;
	}

	private static boolean openUrl(String url) {
		boolean success = false;

		try {
			success = midlet.platformRequest(url);
		} catch (Exception e) {
		}

		return success;
	}

	/**
	 * Masking with 0xf0 and 0x0f keeps both indexes in 0..15 even for negative byte values; for
	 * example, -61 (0xC3) gives "%C3".
	 */
	private static void appendHexByte(int i, StringBuffer buf) {
		buf.append('%');
		buf.append(hexDigits[(i & 0xf0) >> 4]);
		buf.append(hexDigits[i & 0x0f]);
	}

	/*
	 * Transform string into UTF-8 encoded byte array 1 to 3 bytes per character
	 */
	private static byte[] toUtf8(String unicodeStr) {
		// The first pass sizes the array with the same rules the second pass writes by, so the two
		// must stay in step. A zero char takes two bytes (C0 80), 'é' (0xE9) gives C3 A9, and
		// chars above 0x7FF take three bytes, including each half of a surrogate pair.
		int len = unicodeStr.length();
		int ix = 0;
		char ch;
		int byteArrLen = 0;
		for (ix = 0; ix < len; ix++) {
			ch = unicodeStr.charAt(ix);
			if (ch > 0 && ch <= 0x7F) {
				byteArrLen++;
			} else if (ch > 0x7FF) {
				byteArrLen += 3;
			} else {
				byteArrLen += 2;
			}
		}
		byte[] byteArr = new byte[byteArrLen];
		byteArrLen = 0;
		for (ix = 0; ix < len; ix++) {
			ch = unicodeStr.charAt(ix);
			if (ch > 0 && ch <= 0x7F) {
				byteArr[byteArrLen++] = (byte) ch;
			} else if (ch == 0 || (ch >= 0x80 && ch <= 0x7FF)) {
				byteArr[byteArrLen++] = (byte) (0xC0 | ch >> 6 & 0x1F);
				byteArr[byteArrLen++] = (byte) (0x80 | ch & 0x3F);
			} else {
				byteArr[byteArrLen++] = (byte) (0xE0 | ch >> 12 & 0xF);
				byteArr[byteArrLen++] = (byte) (0x80 | ch >> 6 & 0x3F);
				byteArr[byteArrLen++] = (byte) (0x80 | ch & 0x3F);
			}
		}
		return byteArr;
	}

	/**
	 * Keeps only the latest pointer event for update. While a press is pending or handled, drags
	 * under 10 px on both axes from the stored point are dropped; for example, a press at (50,50)
	 * followed by a drag to (55,58) is ignored.
	 */
	public static final void onPointer(int x, int y, int type) {
		int distanceLimit = 10;

		switch (pointerState) {
			case POINTER_PRESS_HANDLED:
				if (type == POINTER_DRAGGED) {
					int distanceX = x - pointerX;
					int distanceY = y - pointerY;

					// ignore small drags
					if (Math.abs(distanceX) < distanceLimit &&
						Math.abs(distanceY) < distanceLimit) {
						return;
					}
				}

				pointerX = x;
				pointerY = y;
				pointerState = type;
				return;
			case POINTER_NONE:
				pointerX = x;
				pointerY = y;
				pointerState = type;
				return;
			case POINTER_RELEASED:
				break;
			case POINTER_PRESSED:
				if (type == POINTER_DRAGGED) {
					int distanceX = x - pointerX;
					int distanceY = y - pointerY;

					// ignore small drags
					if (Math.abs(distanceX) < distanceLimit &&
						Math.abs(distanceY) < distanceLimit) {
						return;
					}
				}

				break;
			case POINTER_DRAGGED:
				pointerX = x;
				pointerY = y;

				// While dragging, a new press is stored as a drag.
				if (type != POINTER_PRESSED) {
					pointerState = type;
					return;
				}

				pointerState = POINTER_DRAGGED;
				return;
			default:
				return;
		}

		pointerX = x;
		pointerY = y;

		// Reached from a pending press or release: a drag is stored as POINTER_PRESSED at the new
		// point, so update still sees a press, and any other type replaces the state.
		if (type != POINTER_DRAGGED) {
			pointerState = type;
			return;
		}

		pointerState = POINTER_PRESSED;
	}

	private static int keyCode;

	/**
	 * The first match wins, either by game action or by keys 4, 6, 2, 8 and 5; other keys are
	 * ignored.
	 */
	public static final void onKey(int pKeyCode, boolean pressed, Canvas canvas) {
		ShareHelper.keyCode = pKeyCode;

		int gameAction = canvas.getGameAction(ShareHelper.keyCode);

		if (gameAction == Canvas.LEFT ||
			ShareHelper.keyCode == Canvas.KEY_NUM4) {

			leftPressed = pressed;
			return;
		}

		if (gameAction == Canvas.RIGHT ||
			ShareHelper.keyCode == Canvas.KEY_NUM6) {

			rightPressed = pressed;
			return;
		}

		if (gameAction == Canvas.UP ||
			ShareHelper.keyCode == Canvas.KEY_NUM2) {

			upPressed = pressed;
			return;
		}

		if (gameAction == Canvas.DOWN ||
			ShareHelper.keyCode == Canvas.KEY_NUM8) {

			downPressed = pressed;
			return;
		}

		if (gameAction == Canvas.FIRE ||
			ShareHelper.keyCode == Canvas.KEY_NUM5) {

			firePressed = pressed;
			return;
		}
	}

	/**
	 * Called by SmsDialog on OK with the trimmed number.
	 */
	static String setPhoneNumber(String num) {
		phoneNumber = num;
		return num;
	}
}
