/*
 * A menu item with a title and a subtitle that are set after construction; getSubtitle supplies
 * the grey second line that the icon rows draw.
 */
package unnamed;

public final class TitledItem extends MenuItem
{

  private String title;

  private String subtitle;

  /** Written by the parser; nothing reads it. */
  private String composer;

  public TitledItem(String name, String data, NodeList next)
  {
    super(name, data, next);
  }


  public final void setTitle(String title)
  {
    this.title = title;
  }


  public final void setComposer(String composer)
  {
    this.composer = composer;
  }


  public final void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }


  public final String getTitle()
  {
    return title;
  }


  public final String getSubtitle()
  {
    // This stays null until setSubtitle runs, and a null subtitle makes SelectableIconItem skip
    // the subtitle line.
    return subtitle;
  }

}
