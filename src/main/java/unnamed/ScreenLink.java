package unnamed;

/**
 * A node of a NodeList. Walks go from the head through getPrevious to the tail, so "previous"
 * is the following node and "next" the one before it.
 */
public interface ScreenLink
{

  public ScreenLink getPrevious();

  public ScreenLink getNext();

  public void setPrevious(ScreenLink previous);

  public void setNext(ScreenLink next);

  /**
   * The list of children of this node, or null if it has none.
   */
  public NodeList getData();
}
