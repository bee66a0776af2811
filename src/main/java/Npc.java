/**
 * Screen boxes of the NPC button and of the NPC base button, which is gone once used.
 */
final class Npc {

	static int x;
	static int y;
	static int width;
	static int height;

	static int baseX;
	static int baseY;
	static int baseWidth;
	static int baseHeight;
	static boolean gone;
}
