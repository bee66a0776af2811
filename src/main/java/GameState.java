/**
 * The screen the game is on, and the size of its side panel.
 */
final class GameState {

	static int state;
	static int panelWidth;
	static int panelHeight;
}
