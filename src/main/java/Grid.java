/**
 * The 16 places of the kind 6 list, each holding a slot, and which slots are unlocked.
 */
final class Grid {

	static int[] slots = new int[16];
	// Bit n set: slot n is unlocked
	static int unlocked;

	static final int slotAt(int place) {
		return slots[place];
	}

	/**
	 * The flag is false for every caller here and changes nothing.
	 */
	static final boolean isUnlocked(int slot, boolean flag) {
		return (unlocked & 1 << slot) != 0;
	}
}
