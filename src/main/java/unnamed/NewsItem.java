package unnamed;

/**
 * Item of a news list (content type 3); the text is kept as its content, and the kind is the
 * raw type attribute of its node.
 */
public final class NewsItem extends MenuItem
{

  private String kind;


  public NewsItem(String id, String name, String text)
  {
    super(id, name);
    setContent(text);
  }


  public final String getKind()
  {
    return kind;
  }


  public final void setKind(String kind)
  {
    this.kind = kind;
  }
}
