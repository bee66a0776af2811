import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen game canvas. Keys go to the share overlay while it is up, else to the keypad
 * cursor; pointer events go to the share overlay. The frame loop runs on its own thread.
 */
class Game extends Canvas implements Runnable {

	private static final int FRAME_TIME = 50;

	private final MIDlet midlet;

	private Image frame;

	Game(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public void run() {
		// The share overlay reads the current displayable, so it starts once this canvas shows.
		while (isShown() == false) {
			sleep();
		}
		ShareHelper.init(midlet);
		frame = Image.createImage(getWidth(), getHeight());

		while (true) {
			TargetCursor.update();
			// Off the event thread: the SMS prompt blocks here until it is answered.
			ShareHelper.update();

			// Drawn on this thread, which changes what is drawn; paint only copies the frame.
			Graphics g = frame.getGraphics();
			g.setColor(0x204020);
			g.fillRect(0, 0, getWidth(), getHeight());
			ShareHelper.paint(g);
			TargetCursor.paint(g);

			// Every frame is drawn anew, which serves a repaint that a cursor click asked for too.
			Screen.repaint = false;
			repaint();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(FRAME_TIME);
		} catch (InterruptedException e) {
		}
	}

	protected void paint(Graphics g) {
		if (frame != null) {
			g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		onKey(keyCode, true);
	}

	protected void keyReleased(int keyCode) {
		onKey(keyCode, false);
	}

	private void onKey(int keyCode, boolean pressed) {
		// The overlay is modal: a cursor click would take its key selection away.
		if (ShareHelper.isActive()) {
			ShareHelper.onKey(keyCode, pressed, this);
		} else {
			TargetCursor.onKey(keyCode, pressed, this);
		}
	}

	protected void pointerPressed(int x, int y) {
		ShareHelper.onPointer(x, y, 1);
	}

	protected void pointerReleased(int x, int y) {
		ShareHelper.onPointer(x, y, 0);
	}

	protected void pointerDragged(int x, int y) {
		ShareHelper.onPointer(x, y, 2);
	}
}
