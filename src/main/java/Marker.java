/**
 * Something on the board that the player can focus.
 */
interface Marker {

	boolean hasFlag(int flag);
}
