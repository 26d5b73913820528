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
	 * The error goes on the last requested node, which stays put even if current has moved since.
	 */
	public final void onError(String errorMessage) {
		this.pending.setProperty(4, errorMessage);
	}

	public final void onBack() {
		this.current = (AttributeNode) this.current.getParent();
	}

	public final void onCancel() {
		this.current = this.root;
	}

	/**
	 * Creates a child under current, links it both ways, copies params as string attributes, then
	 * makes it current.
	 */
	public final void sendRequest(String target, Hashtable params) {
		this.pending = this.current.createChild(target);
		this.pending.setParent(this.current);
		this.current.setProperty(2, this.pending);

		if (params != null) {
			Enumeration keys = params.keys();
			if (keys != null) {
				while (keys.hasMoreElements()) {
					Object key = keys.nextElement();
					this.pending.setAttribute(key.toString(), params.get(key).toString());
				}
			}
		}

		this.current = this.pending;
	}
}
