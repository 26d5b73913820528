package unnamed;

import java.util.Vector;

/**
 * One entry of a server list: id, display name, its child list and the list that holds it, its
 * actions (a Vector of ResultEntry) and the values the parser reads from its node.
 */
public class MenuItem implements ScreenLink
{

  protected String id;
  protected String name;
  protected String label;
  private NodeList data;
  private NodeList parent;
  private Vector actions = new Vector();
  private int type;
  private int responseType;
  private String content;
  private String subtitle;
  private boolean icon = false;
  private boolean searchable = false;
  private int rating;
  private ScreenLink previous;
  private ScreenLink next;


  public MenuItem(String id, String name)
  {
    this.id = id;
    this.name = name;
  }


  public MenuItem(String id, String name, NodeList parent)
  {
    this(id, name);
    this.parent = parent;
  }


  public MenuItem(String id, String name, int type)
  {
    this(id, name);
    this.type = type;
  }


  public final String getId()
  {
    return id;
  }


  /**
   * The display name.
   */
  public String getName()
  {
    return name;
  }


  public String toString()
  {
    return getName();
  }


  /**
   * The list of children. It is created on first use, with this item as its cursor, so it is
   * never null.
   */
  public final NodeList getData()
  {
    if (data == null)
    {
      data = new NodeList();
      data.setCursor(this);
    }
    return data;
  }


  public final void setData(NodeList data)
  {
    this.data = data;
  }


  /**
   * The list that holds this item; null for an item that no list holds.
   */
  public final NodeList getParent()
  {
    return parent;
  }


  public final void setParent(NodeList parent)
  {
    this.parent = parent;
  }


  /**
   * The actions, a Vector of ResultEntry; empty unless set.
   */
  public final Vector getActions()
  {
    return actions;
  }


  public final void setActions(Vector actions)
  {
    this.actions = actions;
  }


  public final int getType()
  {
    return type;
  }


  public final void setType(int type)
  {
    this.type = type;
  }


  /**
   * The screen type of the children already loaded.
   */
  public final int getResponseType()
  {
    return responseType;
  }


  public final void setResponseType(int responseType)
  {
    this.responseType = responseType;
  }


  public final String getContent()
  {
    return content;
  }


  public final void setContent(String content)
  {
    this.content = content;
  }


  public String getSubtitle()
  {
    return subtitle;
  }


  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }


  public final boolean hasIcon()
  {
    return icon;
  }


  public final void setIcon(boolean icon)
  {
    this.icon = icon;
  }


  public final boolean isSearchable()
  {
    return searchable;
  }


  public final void setSearchable(boolean searchable)
  {
    this.searchable = searchable;
  }


  /**
   * Rating from 0 to 5 stars.
   */
  public final int getRating()
  {
    return rating;
  }


  public final void setRating(int rating)
  {
    this.rating = rating;
  }


  public final ScreenLink getPrevious()
  {
    return previous;
  }


  public final ScreenLink getNext()
  {
    return next;
  }


  public final void setPrevious(ScreenLink previous)
  {
    this.previous = previous;
  }


  public final void setNext(ScreenLink next)
  {
    this.next = next;
  }
}
