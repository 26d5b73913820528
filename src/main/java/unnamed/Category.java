/*
 * A menu item that also keeps strings and image slots in one Vector, in insertion order; getItems
 * returns that same Vector rather than a copy.
 */
package unnamed;

import java.util.Vector;

public final class Category extends MenuItem
{
  private Vector items = new Vector();


  public Category(String name, String data, String label)
  {
    super(name, data);
    this.label = label;
  }


  public final void addString(String item)
  {
    items.addElement(item);
  }


  public final void addSlot(ImageSlot slot)
  {
    items.addElement(slot);
  }


  public final Vector getItems()
  {
    return items;
  }
}
