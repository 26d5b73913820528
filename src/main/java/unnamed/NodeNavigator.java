package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

final class NodeNavigator implements NavigationCallback {
	private final AttributeNode root;
	private AttributeNode current;
	private AttributeNode pending;

	NodeNavigator(AttributeNode root) {
		this.root = root;
	}

	/**
	 * The text goes on the last started element, which stays put even if current has moved since.
	 */
	public final void text(String text) {
		this.pending.setProperty(4, text);
	}

	public final void endElement() {
		this.current = (AttributeNode) this.current.getParent();
	}

	public final void startDocument() {
		this.current = this.root;
	}

	/**
	 * Creates a child under current, links it both ways, copies the attributes as strings, then
	 * makes it current.
	 */
	public final void startElement(String name, Hashtable attributes) {
		this.pending = this.current.createChild(name);
		this.pending.setParent(this.current);
		this.current.setProperty(2, this.pending);

		if (attributes != null) {
			Enumeration keys = attributes.keys();
			if (keys != null) {
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					this.pending.setAttribute(key.toString(), attributes.get(key).toString());
				}
			}
		}

		this.current = this.pending;
	}
}
