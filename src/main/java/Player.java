/**
 * The player's view and dialog state: the open dialog's kind, rows and list, the two lists of
 * state 13, and the screen boxes of the buttons that the keypad cursor clicks.
 */
final class Player {

	static int viewMode;
	static int kind;
	static Marker focus;

	// Dialog rows: {x, y, w, h, type} each
	static int[][] rows;
	static int rowCount;

	// The kind 6 and 7 list
	static int menuX;
	static int menuY;
	static int menuWidth;
	static int menuHeight;
	static int headerHeight;
	static int contentHeight;
	static int rowHeight;
	static int selectedRow;
	static int rowTimer;
	static int scrollOffset;

	// The two lists of state 13
	static int slotX;
	static int slotY;
	static int slotOffsetX;
	static int slotOffsetY;
	static int slotHeight;
	static int scrollX;
	static int scrollXLimit;
	static int secondX;
	static int secondY;
	static int secondOffsetX;
	static int secondHeight;
	static int scrollY;
	static int scrollYLimit;

	static int rightButtonX;
	static int rightButtonY;
	static int rightButtonWidth;
	static int rightButtonHeight;
	static int starButtonX;
	static int starButtonY;
	static int starButtonWidth;
	static int starButtonHeight;
	static int poundButtonX;
	static int poundButtonY;
	static int poundButtonWidth;
	static int poundButtonHeight;

	static int dialogLeftButtonY;
	static int dialogLeftButtonWidth;
	static int dialogLeftButtonHeight;
	static int dialogRightButtonX;
	static int dialogRightButtonY;
	static int dialogRightButtonWidth;
	static int dialogRightButtonHeight;

	// (x, y) pairs of the markers of state 26
	static int[] markerPoints;
	static int markerWidth;
	static int markerHeight;

	/**
	 * The picked marker becomes the focus.
	 */
	static final void useMarker(Marker marker) {
		focus = marker;
	}
}
