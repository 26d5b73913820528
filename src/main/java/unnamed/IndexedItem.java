package unnamed;

/**
 * Payload of a menu-bar row: a fixed index the screens switch on, and the label shown for it.
 */
public final class IndexedItem {
	private int index;
	private String label;

	public IndexedItem(int index, String label) {
		this.index = index;
		this.label = label;
	}

	public final int getIndex() {
		return index;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The row shows the label.
	 */
	public final String toString() {
		return label;
	}
}
