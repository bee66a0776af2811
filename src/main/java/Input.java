/**
 * Whether the right button of the path screen's bottom bar takes input.
 */
final class Input {

	static boolean enabled;
}
