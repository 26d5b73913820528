package unnamed;

import java.util.Vector;

/**
 * A node of a parsed XML document: an ordered list of children, each either an AttributeNode
 * (element) or a String (text).
 */
public class Node
{
	private Vector children;

	public final int getCount()
	{
		return this.children == null ? 0 : this.children.size();
	}

	/**
	 * The child at index i: an AttributeNode or a String.
	 */
	public final Object getNode(int i)
	{
		return this.children.elementAt(i);
	}

	/**
	 * The child at index i when it is an element, null when it is text.
	 */
	public final AttributeNode getElement(int i)
	{
		Object o = this.getNode(i);
		return o instanceof AttributeNode ? (AttributeNode) o : null;
	}

	/**
	 * The first direct child element with the given name, or null.
	 */
	public final AttributeNode getChild(String name)
	{
		for(int i = 0; i < this.getCount(); ++i) {
			AttributeNode e = this.getElement(i);
			if(e != null && name.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The direct text children joined, "" when there are none.
	 */
	public final String getText()
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < this.getCount(); ++i) {
			Object o = this.getNode(i);
			if(o instanceof String) {
				sb.append((String) o);
			}
		}
		return sb.toString();
	}

	/**
	 * A new element with the given name; it is not attached to this node.
	 */
	public final AttributeNode createChild(String name)
	{
		AttributeNode child = new AttributeNode();
		child.name = name;
		return child;
	}

	/**
	 * Key 2 appends a child element, key 4 appends a text child.
	 */
	public final void setProperty(int key, Object value)
	{
		if(key == 2 || key == 4) {
			if(this.children == null) {
				this.children = new Vector();
			}
			this.children.addElement(value);
		}
	}

	/**
	 * The first element with the given name below this node, depth first, or null.
	 */
	public AttributeNode findChild(String name)
	{
		return find(this, name);
	}

	private static AttributeNode find(Node node, String name)
	{
		for(int i = 0; i < node.getCount(); ++i) {
			AttributeNode e = node.getElement(i);
			if(e != null) {
				if(name.equals(e.getName())) {
					return e;
				}
				AttributeNode found = find(e, name);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
