/**
 * The loaded level: its state, the objects of the map and the path screen's layout.
 */
final class Level {

	static boolean levelLoaded;
	static boolean inMap;
	static int stateId;
	static int subState;
	static int levelId;

	// Per object: [0] x, [1] y, [2] w, [3] h, [4] type, [5] 1 = no target, [6] 1 = the draggable one
	static int[][] objects;
	static int objectCount;
	static int offsetX;
	static int offsetY;

	// Path screen: (x, y) pairs of the path points, their spacing and the bottom bar's margins
	static int[] pathPoints;
	static int pointSpacing;
	static int marginX;
	static int marginY;
	static int panMin;
	static int panMax;
	static int panExtra;
	static int panPosition;

	static final int clamp(int value, int min, int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * A positive step moves the object up, a negative one down.
	 */
	static final void moveObject(int step, int[] object) {
		object[1] -= step;
	}
}
