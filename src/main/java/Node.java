/**
 * A link of the board's sprite list.
 */
final class Node {

	Sprite sprite;
	Node next;

	final Node next() {
		return next;
	}

	final Sprite sprite() {
		return sprite;
	}
}
