/*
 * Keeps up to 1024 recently seen numeric ids in a singleton created on first use, and answers
 * whether an id string has been seen. Strings that do not parse as an int are never stored and
 * never found.
 */
package unnamed;

public final class RecentIds {
	// ring buffer of the last 1024 ids, -1 marks an empty slot
	private int[] ids = new int[1024];
	private int cursor = 0;
	private static RecentIds instance;

	private RecentIds() {
		for (int i = 0; i < 1024; ++i) {
			ids[i] = -1;
		}
	}

	public static RecentIds getInstance() {
		if (instance == null) {
			instance = new RecentIds();
		}
		return instance;
	}

	public final void remember(String idStr) {
		if (contains(idStr)) {
			return;
		}
		try {
			int value = Integer.parseInt(idStr);
			// Once all slots are used, the oldest slot is overwritten; the 1025th id goes to slot
			// 0.
			ids[cursor++ % 1024] = value;
		} catch (Exception ignored) {
		}
	}

	public final boolean contains(String idStr) {
		try {
			int value = Integer.parseInt(idStr);
			for (int i = 0; i < 1024; ++i) {
				if (ids[i] == value) {
					return true;
				}
			}
		} catch (Exception ignored) {
		}
		return false;
	}
}
