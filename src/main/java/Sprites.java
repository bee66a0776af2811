import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The keypad cursor's images: set 74 the target mark, 75 the cursor, 76 the view mode picker,
 * each frame a PNG resource /sprites/SET_FRAME.png.
 */
final class Sprites {

	private static final int FIRST_SET = 74;

	private static final Image[][] images = new Image[3][3];

	private static final Image image(int set, int frame) {
		Image image = images[set - FIRST_SET][frame];

		if (image == null) {
			try {
				image = Image.createImage("/sprites/" + set + "_" + frame + ".png");
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
			images[set - FIRST_SET][frame] = image;
		}

		return image;
	}

	/**
	 * Draws the frame with its top-left corner at (x, y).
	 */
	static final void draw(Graphics g, int x, int y, int set, int frame) {
		g.drawImage(image(set, frame), x, y, Graphics.TOP | Graphics.LEFT);
	}

	static final int getWidth(int set, int frame) {
		return image(set, frame).getWidth();
	}

	static final int getHeight(int set, int frame) {
		return image(set, frame).getHeight();
	}
}
