package unnamed;

/**
 * Object chứa tất cả các cấu hình sẽ được sử dụng để paint một
 * <code>Component</code>.
 */
public final class StyleSheet
{

  /**
   * Colours are 0xRRGGBB ints.
   */
  private int backgroundColor = 0xffffff;
  private int borderColor = 0x1C1C1C;
  private int textColor = 0xEFC705;
  private int accentColor = 0x4A4849;
  private int disabledColor = 0x888888;

  /**
   * Index order for both arrays, as read by getPadding and getMargin: 0 top, 1 bottom, 2 left, 3
   * right.
   */
  private int[] paddings = new int[4];
  private int[] margins = new int[4];

  /**
   * When false, BaseItem fills unselected rows with the border colour; when true it leaves their
   * background unpainted.
   */
  private boolean visible = true;

  /**
   * BaseItem subtracts this from the row width when deciding whether a label must scroll.
   */
  private int spacing = 5;
  private int shadowColor = 0x666666;

  private int dimColor = 0x999999;

  private int highlightColor = 0x494949;

  // Fonts
  private GlyphWidths normalFont = (org.felix.framework.core.Engine.getInstance().getFontSet()).getNormalFont();
  /**
   * Both fonts are read from the engine's font set when the sheet is built, so the engine must
   * already exist by then.
   */
  private GlyphWidths highlightFont = (org.felix.framework.core.Engine.getInstance().getFontSet()).getHighlightFont();

  /**
   * Used as the drawString anchor. 20 is Graphics.TOP | Graphics.LEFT (16 | 4). Adding HCENTER
   * makes BaseItem shift the text to the middle of the row.
   */
  private int textAnchor = 20;

  /**
   * Khởi tạo đối tượng mới với các cấu hình mặt định
   */
  public StyleSheet()
  {
    // Phần khoảng cách giữa dòng chữ và border
    this.setPadding(0, 0, 2, 0);

    // Lề
    this.setMargin(2, 2, 0, 0);
  }


  /**
   * Thiết lập phần đệm. Các giá trị không được âm.
   * Tham số thứ hai không được dùng, phần đệm ở vị trí 2 luôn là 0.
   */
  public final void setPadding(int top, int left, int bottom, int right)
  {
    if ((top >= 0) && (bottom >= 0) && (right >= 0))
    {
      // With the default setPadding(0, 0, 2, 0) the array becomes {0, 2, 0, 0}, so getPadding(1)
      // returns 2.
      paddings[0] = top;
      paddings[2] = 0;
      paddings[1] = bottom;
      paddings[3] = right;
    }
    // thong bao loi
    else
    {
      throw new IllegalArgumentException("padding cannot be negative");
    }
  }


  /**
   * Thiết lập lề: giá trị lớn hơn hoặc bằng 0.
   */
  public final void setMargin(int top, int left, int bottom, int right)
  {
    // All four values are checked before anything is written, so a rejected call leaves the old
    // margins intact.
    if ((top >= 0) && (bottom >= 0) && (right >= 0) && (left >= 0))
    {
      // With the default setMargin(2, 2, 0, 0) the array becomes {2, 0, 2, 0}.
      margins[0] = top;
      margins[2] = left;
      margins[1] = bottom;
      margins[3] = right;
    }
    // thong bao loi
    else
    {
      throw new IllegalArgumentException("margin cannot be negative");
    }
  }


  /**
   * Lấy giá trị phần đệm ở một hướng nhất định
   */
  public final int getPadding(int orientation)
  {
    // Only 0..3 are accepted. Any other value throws instead of reading outside the array.
    if ((orientation < 0) || (orientation > 3))
    {
      throw new IllegalArgumentException("wrong orientation " + orientation);
    }
    return paddings[orientation];
  }


  /**
   * Lấy giá trị lề ở một hướng chỉ ra
   */
  public final int getMargin(int orientation)
  {
    if ((orientation < 0) || (orientation > 3))
    {
      throw new IllegalArgumentException("wrong orientation " + orientation);
    }
    return margins[orientation];
  }


  /**
   * Thiết lập màu đường viền
   */
  public final void setBorderColor(int color)
  {
    this.borderColor = color;
  }


  /**
   * Thiết lập màu nền
   */
  public final void setBackgroundColor(int color)
  {
    this.backgroundColor = color;
  }


  /**
   * Lấy màu đường nhấn
   */
  public final int getAccentColor()
  {
    return accentColor;
  }


  /**
   * Thiết lập màu nhấn
   */
  public final void setAccentColor(int color)
  {
    this.accentColor = color;
  }


  /**
   * Cho biết màu chữ hiện tại
   */
  public final int getTextColor()
  {
    return textColor;
  }


  /**
   * Thiết lập màu chữ
   */
  public final void setTextColor(int color)
  {
    this.textColor = color;
  }


  /**
   * Lấy màu đường viền
   */
  public final int getBorderColor()
  {
    return borderColor;
  }


  /**
   * Lấy màu nền
   */
  public final int getBackgroundColor()
  {
    return backgroundColor;
  }


  /**
   * Lấy màu bóng
   */
  public final int getShadowColor()
  {
    return shadowColor;
  }


  /**
   * Lấy màu chìm
   */
  public final int getDimColor()
  {
    return dimColor;
  }


  /**
   * Lấy khoảng trống lớn nhất giữa các thành phần
   */
  public final int getSpacing()
  {
    return spacing;
  }


  /**
   * Lấy màu của vùng được đánh dấu
   */
  public final int getHighlightColor()
  {
    return highlightColor;
  }


  /**
   * Lấy font hiện tại để paint vùng được chọn
   */
  public final GlyphWidths getHighlightFont()
  {
    return highlightFont;
  }


  /**
   * Thiết lập font hiện tại để paint vùng được chọn
   */
  public final void setHighlightFont(GlyphWidths highlightFont)
  {
    this.highlightFont = highlightFont;
  }


  /**
   * Lấy font bình thường
   */
  public final GlyphWidths getNormalFont()
  {
    return normalFont;
  }


  /**
   * Thiết lập font hiển thị bình thường
   */
  public final void setNormalFont(GlyphWidths normalFont)
  {
    this.normalFont = normalFont;
  }


  /**
   * Trả về <code>true</code> nếu một thành phần đang hiển thị
   */
  public final boolean isVisible()
  {
    return this.visible;
  }


  /**
   * Thiết lập hoặc bỏ thiết lập hiển thị một thành phần
   */
  public final void setVisible(boolean visible)
  {
    this.visible = visible;
  }


  /**
   * Lấy kiểu neo dùng khi vẽ chữ
   */
  public final int getTextAnchor()
  {
    return this.textAnchor;
  }


  /**
   * Thiết lập kiểu neo dùng khi vẽ chữ
   */
  public final void setTextAnchor(int textAnchor)
  {
    this.textAnchor = textAnchor;
  }


  /**
   * Lấy màu khi một đối tượng bị vô hiệu hóa
   */
  public final int getDisabledColor()
  {
    return disabledColor;
  }
}
