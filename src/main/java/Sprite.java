/**
 * A sprite on the board, at board position (x, y) in cell (col, row).
 */
final class Sprite implements Marker {

	int x;
	int y;
	int category;
	int flags;
	int col;
	int row;
	int type;
	int variant;

	public final boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}
}
