/*
 * A menu item that carries a label; the constructor that takes a next list uses data as the label
 * when label is null or empty.
 */
package unnamed;

public class LabeledItem extends MenuItem
{

  public LabeledItem(String name, String data, String label)
  {
    super(name, data);
    this.label = label;
  }

  public LabeledItem(String name, String data, String label, NodeList next)
  {
    super(name, data, next);
    if (label == null || "".equals(label))
    {
      label = data;
    }
    this.label = label;
  }


  public final String getName()
  {
    return super.name;
  }


  public final String getLabel()
  {
    return this.label;
  }

}
