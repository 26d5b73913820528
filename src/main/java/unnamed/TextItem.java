package unnamed;

/**
 * Item of a text list (content type 2); the description is kept as its content.
 */
public final class TextItem extends MenuItem
{

  public TextItem(String id, String name, String description)
  {
    super(id, name);
    setContent(description);
  }
}
