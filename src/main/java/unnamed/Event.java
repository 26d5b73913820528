package unnamed;

/**
 * Carries the object a selection came from to a MenuListener: a Label for a soft key, the chosen
 * BaseItem for a list or menu row.
 */
public final class Event {
	private Object source;

	public Event(Object source) {
		this.source = source;
	}

	public final Object getSource() {
		return source;
	}
}
