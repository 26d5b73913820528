/*
 * Keeps a name plus name/value string pairs, each stored as a two-element array in a Vector that
 * is created on the first setAttribute call. findChild passes the lookup to the parent when one is
 * set, so lookups climb toward a node without a parent.
 */
package unnamed;

import java.util.Vector;

public final class AttributeNode extends Node
{
	protected String name;
	private Vector attributes;
	private Node parent;

	public final AttributeNode findChild(String name) {
		if(this.parent == null) {
			return super.findChild(name);
		} else {
			return this.parent.findChild(name);
		}
	}

	/**
	 * Scans the pairs in order and returns the value of the first matching pair, or null when none
	 * matches or no attribute was ever set.
	 */
	public final String getAttribute(String name) {
		for(int i = 0; i < (this.attributes == null?0:this.attributes.size()); ++i) {
			if(name.equals(((String[])this.attributes.elementAt(i))[0])) {
				return ((String[])this.attributes.elementAt(i))[1];
			}
		}

		return null;
	}

	public final String getName() {
		return this.name;
	}

	public final Node getParent() {
		return this.parent;
	}

	/**
	 * A null value removes an existing pair, but a name not yet present is appended even with a
	 * null value.
	 */
	public final void setAttribute(String name, String value) {
		if(this.attributes == null) {
			this.attributes = new Vector();
		}

		for(int i = this.attributes.size() - 1; i >= 0; --i) {
			String[] attrA;
			if((attrA = (String[])this.attributes.elementAt(i))[0].equals(name)) {
				if(value == null) {
					this.attributes.removeElementAt(i);
					return;
				}

				attrA[1] = value;
				return;
			}
		}

		this.attributes.addElement(new String[]{name, value});
	}

	protected final void setParent(Node node)
	{
		this.parent = node;
	}
}
