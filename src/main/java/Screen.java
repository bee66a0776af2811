/**
 * The canvas size, and a repaint request for the frame loop.
 */
final class Screen {

	static int width;
	static int height;
	static boolean repaint;
}
