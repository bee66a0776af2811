/**
 * The game board: its sprites, view origin and pan, and the menu's spots and anchors.
 */
final class Board {

	static Node nodes;
	static int originX;
	static int originY;
	static int panX;
	static int panY;

	// flags[col][row]: bit 1 marks a cell whose sprite can be picked
	static int[][] flags;

	// Menu: 9 spots of {x, y, w, h}, the focused one, and the {w, h} of the two corner anchors
	static int[] spots;
	static int focusIndex;
	static int[] anchorA;
	static int[] anchorB;
}
