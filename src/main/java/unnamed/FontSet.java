package unnamed;

public class FontSet
{
  /**
   * Fonts.
   */
  protected GlyphWidths normalFont, titleFont, highlightFont, textFont,selectedFont;

  public static boolean useCustomFonts = false;

  /**
   * Khởi tạo đối tượng mới.
   */
  protected FontSet()
  {
    // Runs from the constructor, so an override in a subclass runs before that subclass's own
    // field initialisers.
    loadFonts();
  }


  /**
   * Load cau hinh font
   */
  protected void loadFonts()
  {
    // Any failure switches all five fonts to system fonts, so bitmap and system fonts are never
    // mixed.
    try
    {
      normalFont = new BitmapFont("/cFont.bmf");
      highlightFont = new BitmapFont("/cFontHL.bmf");

      titleFont = new BitmapFont("/tFont.bmf");
      // Text and selected fonts share the title font object.
      textFont = titleFont;
      selectedFont = titleFont;
    }
    catch (Exception exc)
    {
      useDefaultFonts();
    }
  }


  /**
   * Thiết lập font mặc định.
   */
  protected final void useDefaultFonts()
  {
    // Normal and highlight share one object; title, text and selected share another.
    highlightFont = normalFont = new FontRenderer(32, 0, 0);
    selectedFont = titleFont = textFont = new FontRenderer(32, 1, 0);
  }


  /**
   * Lấy font có độ rộng bằng nhau.
   */
  public final GlyphWidths getNormalFont()
  {
    return this.normalFont;
  }


  /**
   * Lấy font được đánh dấu.
   */
  public final GlyphWidths getHighlightFont()
  {
    return this.highlightFont;
  }


  /**
   * Lấy font dạng tiêu đề.
   */
  public final GlyphWidths getTitleFont()
  {
    return this.titleFont;
  }


  /**
   * Lấy font khi một thành phần được lựa chọn
   */
  public final GlyphWidths getSelectedFont()
  {
    return this.selectedFont;
  }


  /**
   * Lấy font dùng để hiển thị thân văn bản.
   */
  public final GlyphWidths getTextFont()
  {
    return this.textFont;
  }


  /**
   * Tải ảnh từ tài nguyên có tên cho trước; trả về null nếu lỗi.
   */
  public static org.felix.framework.core.ImageResource loadImage(String name)
  {
    // A leading "/" is added, so "icons.png" loads "/icons.png". Any Throwable, errors included,
    // yields null.
    try
    {
      return new org.felix.framework.core.ImageResource(new StringBuffer().append("/").append(name).toString());
    }
    catch (Throwable exc)
    {
      return null;
    }
  }
}
