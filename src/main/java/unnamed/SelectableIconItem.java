/*
 * A list row with an optional icon on the left, the text beside it and an optional grey subtitle
 * below. The text scrolls when the row is selected and the text is too wide, and with an icon the
 * scroll is clipped to start right of the icon. The data object must be a MenuItem, because
 * updateSize and paint both cast it to read the subtitle.
 */
package unnamed;

import com.talsavel.ibox.AppResources;

import javax.microedition.lcdui.Graphics;

public final class SelectableIconItem extends BaseItem
{
  private org.felix.framework.core.ImageResource icon;
  private GlyphWidths font;
  /**
   * paint takes its own selected parameter, which hides this field; only isSelected and
   * setSelected use the field.
   */
  private boolean selected = false;

  /**
   * Tạo mới một đối tượng <code>SelectableIconItem</code>.
   */
  public SelectableIconItem(Object data)
  {
    super(data);

    font = ((AppResources) org.felix.framework.core.Engine.getInstance().getFontSet()).getFont();

    // updateSize is called here rather than from BaseItem's constructor, so font is already set
    // when updateSize reads it.
    updateSize();
  }


  /**
   * Cập nhật kích thước của thành phần.
   */
  public void updateSize()
  {
    super.updateSize();

    if (icon != null)
    {
      // For example, an icon 32 high makes the row at least 42 high, leaving 5 pixels above and
      // below the icon when it is centred.
      height = Math.max(height, icon.getHeight() + 10);
    }

    if (((MenuItem) data).getSubtitle() != null)
    {
      // A subtitle needs room for a second line: the title height, a 3-pixel gap, the subtitle
      // font height and the padding.
      height = Math.max(height,
          getLineHeight() + 3 + font.getFontHeight() + styleSheet.getPadding(2)
          + styleSheet.getPadding(0));
    }

  }


  /**
   * Gọi khi bắt đầu cuộn.
   */
  public void startScroll()
  {
    super.startScroll();

    if (icon != null)
    {
      // Scrolling restarts just right of the icon plus a 6-pixel gap, and whether to scroll at all
      // is recomputed with that width taken off the room for text.
      scrollOffset = x + styleSheet.getPadding(1) + icon.getWidth() + 6;
      scrolling = width - styleSheet.getPadding(1) - styleSheet.getPadding(3) -
          icon.getWidth() - 6 < textWidth;
    }
  }


  /**
   * Vẽ thành phần này vào ngữ cảnh đồ họa được truyền vào.
   */
  public void paint(org.felix.framework.core.GraphicsContext g, boolean selected)
  {

    int textX = 0;

    if (icon != null)
    {
      // Text starts the icon width plus 6 to the right of the left padding; with no icon it starts
      // at the padding.
      textX = icon.getWidth() + 6;
    }

    if (selected)
    {
      paintBackground(g, true);

      g.setColor(styleSheet.getTextColor());
      if (icon != null)
      {
        g.drawImage(icon, x + 3, y + ((height - icon.getHeight()) / 2), Graphics.LEFT | Graphics.TOP);
      }
      if (text != null)
      {
        g.setColor(styleSheet.getTextColor());
        g.setFont(styleSheet.getHighlightFont());
        if (scrolling)
        {
          if ((System.currentTimeMillis() - lastScrollTime) > 20)
          {
            scrollOffset -= 2;
            lastScrollTime = System.currentTimeMillis();

            // The modulo keeps the offset within one text width plus 20, so the second copy drawn
            // that far to the right takes over as the first one leaves.
            scrollOffset %= (textWidth + 20);
          }

          if (icon != null)
          {

            int CX, CY, CW, CH;

            CX = g.getClipX();
            CY = g.getClipY();
            CW = g.getClipWidth();
            CH = g.getClipHeight();

            // The clip begins where the text begins, so scrolled text never covers the icon; the
            // previous clip is saved and restored afterwards.
            g.setClip(x + styleSheet.getPadding(1) + icon.getWidth() + 6, y, width,
                                  height);

            g.drawString(text, scrollOffset, y + styleSheet.getPadding(0));
            g.drawString(text, scrollOffset + 20 + textWidth, y + styleSheet.getPadding(0));

            g.setClip(CX, CY, CW, CH);

          }
          else
          {
            g.drawString(text, scrollOffset, y + styleSheet.getPadding(0));
            g.drawString(text, scrollOffset + 20 + textWidth, y + styleSheet.getPadding(0));
          }
        }
        else
        {
          int textLeft = x + styleSheet.getPadding(1) + textX;
          g.drawString(text, textLeft, y + styleSheet.getPadding(0),
                            styleSheet.getTextAnchor());
        }
      }
    }
    else
    {
      paintBackground(g, false);
      g.setColor(styleSheet.getBackgroundColor());

      if (icon != null)
      {
        g.drawImage(icon, x + 3, y + ((height - icon.getHeight()) / 2),
                          Graphics.LEFT | Graphics.TOP);
      }

      if (isExpandable() && isArrowShown())
      {
        g.setColor(styleSheet.getDisabledColor());
      }

      g.setFont(styleSheet.getNormalFont());
      if (data != null)
      {
        // An unselected row draws the text once at its start position, without scrolling.
        g.drawString(text , x + styleSheet.getPadding(1) + textX,
                          y + styleSheet.getPadding(0));
      }
    }

    if (((MenuItem) data).getSubtitle() != null)
    {
      g.setColor(0x999999);
      g.setFont(font);
      g.drawString(((MenuItem) data).getSubtitle(),
                    x + styleSheet.getPadding(1) + textX,
                    y + getLineHeight() + styleSheet.getPadding(0));
    }
  }

  /**
   * Thiết lập giá trị của icon
   */
  public void setIcon(org.felix.framework.core.ImageResource icon)
  {
    this.icon = icon;

    // cập nhật lại kích thước của đối tượng
    updateSize();
  }


  /**
   * Trả về <code>true</code> nếu thành phần này đang được lựa chọn.
   */
  public boolean isSelected()
  {
    return selected;
  }


  /**
   * Đánh dấu thành phần là đã được lựa chọn hoặc bỏ chọn.
   */
  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }
}
