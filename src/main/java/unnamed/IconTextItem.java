/*
 * A list row that paints its text the way BaseItem does, highlighted and scrolling when selected,
 * and adds a grey subtitle line in a second font below it. The data object must be a MenuItem,
 * because paint casts it to read the subtitle.
 */
package unnamed;

import com.talsavel.ibox.AppResources;

import javax.microedition.lcdui.Graphics;

public final class IconTextItem extends BaseItem
{

  private GlyphWidths font;

  /**
   * Tạo mới một đối tượng biểu tượng và văn bản.
   */
  public IconTextItem(Object data)
  {
    super(data);
    // The subtitle font comes from the engine's font set, which must be an AppResources or this
    // cast throws.
    font = ( (AppResources) org.felix.framework.core.Engine.getInstance().getFontSet()).getFont();

    // BaseItem's constructor sized the row for a single line; this call resizes it for two lines
    // now that the font is known.
    updateSize();
  }


  /**
   * Cập nhật kích thước của thành phần.
   */
  public void updateSize()
  {
    // The row height is the title line, a 3-pixel gap, the subtitle line and the padding; padding
    // 2 is always 0 under StyleSheet.setPadding.
    this.height = getLineHeight() + 3 + font.getFontHeight() +
        styleSheet.getPadding(2) + styleSheet.getPadding(0);
  }


  /**
   * Chiều ngang thành phần.
   */
  public final int getWidth()
  {
    return this.width;
  }


  /**
   * Lấy chiều cao hiện tại của thành phần này.
   */
  public final int getHeight()
  {
    return this.height;
  }


  /**
   * Chiều cao của một dòng đơn.
   */
  public final int getLineHeight()
  {
    return this.getStyle().getHighlightFont().getFontHeight();
  }

  /**
   * Vẽ thành phần này tới ngữ cảnh đồ họa đã cho.
   */
  public final void paint(org.felix.framework.core.GraphicsContext g, boolean selected)
  {
    if (selected)
    {
      paintBackground(g, true);

      g.setColor(styleSheet.getTextColor());
      if (text != null)
      {
        g.setColor(styleSheet.getTextColor());
        g.setFont(styleSheet.getHighlightFont());
        if (scrolling)
        {
          // The text moves 2 pixels per step, at most once every 20 ms. The modulo wraps the
          // offset by text width plus 20, and a second copy drawn that far to the right fills the
          // gap.
          if ((System.currentTimeMillis() - lastScrollTime) > 20)
          {
            scrollOffset -= 2;
            lastScrollTime = System.currentTimeMillis();

            scrollOffset %= textWidth + 20;
          }
          g.drawString(text, scrollOffset, y + styleSheet.getPadding(0));
          g.drawString(text, scrollOffset + 20 + textWidth, y + styleSheet.getPadding(0));
        }
        else
        {
          int textX = x + styleSheet.getPadding(1);
          if ((styleSheet.getTextAnchor() & Graphics.HCENTER) > 0)
          {
            textX += width / 2;
          }
          g.drawString(text, textX, y + styleSheet.getPadding(0),styleSheet.getTextAnchor());
        }
      }
    }
    else
    {
      paintBackground(g, false);

      g.setColor(styleSheet.getBackgroundColor());

      if (isExpandable() && isArrowShown())
      {
        g.setColor(styleSheet.getDisabledColor());
      }

      g.setFont(styleSheet.getNormalFont());

      if (data != null)
      {
        if (scrolling)
        {
          g.drawString(text, x + styleSheet.getPadding(1), y + styleSheet.getPadding(0));
        }
        else
        {
          int textX = x + styleSheet.getPadding(1);
          if ((styleSheet.getTextAnchor() & Graphics.HCENTER) > 0)
          {
            textX += width / 2;
          }
          g.drawString(text, textX, y + styleSheet.getPadding(0),styleSheet.getTextAnchor());
        }
      }
    }

    g.setColor(0x999999);
    g.setFont(font);
    // The subtitle is drawn at x = 5 whatever the row's own x is, one line below the title.
    g.drawString(( (MenuItem) data).getSubtitle(), 5, y +
                      getLineHeight() + styleSheet.getPadding(0));
  }
}
