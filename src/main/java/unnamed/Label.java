package unnamed;

/**
 * Nhan gom ID va noi dung hien thi.
 */
public final class Label
{

  private String text;
  private int id;
  private boolean visible = true;


  /**
   * Khoi tao mot nhan voi ID da cho va noi dung la text.
   */
  public Label(int id, String text)
  {
    this.id = id;
    this.text = text;
  }


  /**
   * Goi khi lay ID cua nhan.
   */
  public final int getId()
  {
    return id;
  }


  /**
   * Hien hoac an nhan. Nhan luon duoc ve.
   */
  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }


  /**
   * Sua noi dung nhan.
   */
  public final void setText(String text)
  {
    this.text = text;
  }


  /**
   * Draw the label on screen.
   *
   * @param gc the graphics context
   * @param x top left corner
   * @param y top left corner
   * @param align valid alignment mode
   */
  public final void draw(org.felix.framework.core.GraphicsContext gc, int x, int y, int align)
  {
    // Only the empty string is skipped. A null text passes this check and reaches drawString.
    if (!"".equals(this.text))
    {
      gc.drawString(text, x, y, align);
    }
  }


  /**
   * Tinh toan do rong cua nhan voi cac cau hinh style.
   */
  public final int measureWidth(StyleSheet style)
  {
    // Width is always measured with the style's normal font, whatever font draw is given.
    return style.getNormalFont().getStringWidth(text);
  }
}
