package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base list row. It holds the data object, a label taken from data.toString(), links to
 * neighbouring rows, and marquee state for labels wider than the row.
 */
public class BaseItem extends Component implements ScreenLink
{

  protected Object data;
  private BaseItem previous;
  private BaseItem next;
  protected String text = "";
  protected boolean scrolling = false;
  protected int scrollOffset;
  protected int textWidth;
  protected long lastScrollTime;
  private boolean focused;
  private boolean arrowShown = false;
  private boolean expandable = false;


  /**
   * Khởi tạo thành phần.
   */
  public BaseItem(Object data)
  {
    // A height of -1 means "derive the height from the highlight font".
    this(data, -1);
  }


  /**
   * Khởi tạo đối tượng mới với kích thước cho trước.
   */
  private BaseItem(Object data, int height)
  {
    this.data = data;
    focused = false;

    // data must not be null here, since toString is called on it.
    text = this.data.toString();
    width = (org.felix.framework.core.Engine.getInstance().getWidth());
    if (height == -1)
    {
      // Font height plus bottom and top margin. With the default margins and a 14 px font this
      // gives 18.
      this.height = getStyle().getHighlightFont().getFontHeight() +
          styleSheet.getMargin(2) + styleSheet.getMargin(0);
    }
    else
    {
      this.height = height;
    }
    textWidth = styleSheet.getHighlightFont().getStringWidth(text);
    // Scrolls only if the text is wider than the space left. For example, 240 - 2 - 0 - 5 = 233 px
    // with the default paddings and spacing.
    scrolling = width - styleSheet.getPadding(1) -
        styleSheet.getPadding(3) - styleSheet.getSpacing() < textWidth;
  }


  /**
   * Thiết lập nhãn của đối tượng.
   */
  public final void setText(String text)
  {
    this.text = text;
    // Width and scrolling are recomputed so the marquee follows the new text.
    textWidth = styleSheet.getHighlightFont().getStringWidth(this.text);
    scrolling = width - styleSheet.getPadding(1) -
        styleSheet.getPadding(3) - styleSheet.getSpacing() < textWidth;
  }


  /**
   * Gọi khi cập nhật kích thước thành phần.
   */
  public void updateSize()
  {
      // Replaces the constructor's margin-based height. Subclasses call this first and then
      // enlarge the result.
      height = getLineHeight() + styleSheet.getPadding(2) + styleSheet.getPadding(0);
  }


  /**
   * Độ rộng thành phần.
   */
  public int getWidth()
  {
    return width;
  }


  /**
   * Chiều cao thành phần.
   */
  public int getHeight()
  {
    return height;
  }


  /**
   * Chiều cao của một dòng đơn bằng với chiều cao của font được đánh dấu.
   */
  public int getLineHeight()
  {
    return this.getStyle().getHighlightFont().getFontHeight();
  }


  /**
   * Thiết lập chiều cao.
   */
  public final void setHeight(int height)
  {
    this.height = height;
  }


  /**
   * Thiết lập độ rộng của thành phần.
   */
  public final void setWidth(int width)
  {
    this.width = width;
    this.width -= styleSheet.getMargin(1) + styleSheet.getMargin(3);
    scrolling = this.width- styleSheet.getPadding(1) -
        styleSheet.getPadding(3) < textWidth;
  }


  /**
   * Thiết lập trục y.
   */
  public final void setY(int y)
  {
    this.y = y;
  }


  /**
   * Thiết lập trục x.
   */
  public final void setX(int x)
  {
    this.x = x;
  }

  public final int getX()
  {
    return this.x;
  }

  public final int getY()
  {
    return this.y;
  }


  /**
   * Vẽ thành phần này vào ngữ cảnh đồ họa được truyền vào.
   */
  public void paint(org.felix.framework.core.GraphicsContext g, boolean selected)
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
          // Advances 2 px at most every 20 ms. The remainder by textWidth + 20 keeps the offset
          // within one text length plus gap.
          if ((System.currentTimeMillis() - lastScrollTime) > 20)
          {
            scrollOffset -= 2;
            lastScrollTime = System.currentTimeMillis();

            scrollOffset %= textWidth + 20;
          }
          g.drawString(text, scrollOffset, y + styleSheet.getPadding(0));
          // A second copy 20 px behind the first closes the loop.
          g.drawString(text, scrollOffset + 20 + textWidth, y + styleSheet.getPadding(0));
        }
        else
        {
          int textX = x + styleSheet.getPadding(1);
          // With an HCENTER anchor, x moves to the middle of the row.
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
          g.drawString(text, x + styleSheet.getPadding(1),
              y + styleSheet.getPadding(0));
        }
        else
        {
          int textX = x + styleSheet.getPadding(1);
          if ((styleSheet.getTextAnchor() & Graphics.HCENTER) > 0)
          {
            textX += width / 2;
          }
          g.drawString( text, textX, y + styleSheet.getPadding(0),
              styleSheet.getTextAnchor());
        }
      }
    }
  }


  /**
   * Ve hinh nen.
   */
  public final void paintBackground(org.felix.framework.core.GraphicsContext g, boolean selected)
  {
    if (selected)
    {
      g.setColor(styleSheet.getAccentColor());
      // Starts one pixel down, so the row's top pixel line is left unpainted.
      g.fillRect(x, y + 1, width, height - 1);
    }
    else
    {
      // Visible rows get no fill here, so whatever is behind them shows through.
      if (!styleSheet.isVisible())
      {
        g.setColor(styleSheet.getBorderColor());
        g.fillRect(x, y, width, height);
      }
    }
  }


  /**
   * Trả về phần tử trước đó, được lưu trong trường next.
   */
  public final ScreenLink getPrevious()
  {
    return next;
  }


  /**
   * Trả về phần tử tiếp theo, được lưu trong trường previous.
   */
  public final ScreenLink getNext()
  {
    return previous;
  }


  /**
   * Thiết lập phần tử trước đó, lưu vào trường next.
   */
  public final void setPrevious(ScreenLink previous)
  {
    this.next = (BaseItem) previous;
  }


  /**
   * Thiết lập phần tử tiếp theo, lưu vào trường previous.
   */
  public final void setNext(ScreenLink next)
  {
    this.previous = (BaseItem) next;
  }


  public final Object getDataObject()
  {
    return data;
  }


  /**
   * Goi khi bat dau cuon.
   */
  public void startScroll()
  {
    // Set 2000 ms ahead, so the difference checked in paint stays negative. The text rests about 2
    // s before it starts moving.
    lastScrollTime = System.currentTimeMillis() + 2000;
    // Scrolling begins from the text's normal resting position.
    scrollOffset = x + styleSheet.getPadding(1);
  }



  /**
   * Goi khi thanh phan bi tro
   */
  public final void setFocused(boolean value)
  {
    this.focused = value;
  }


  /**
   * Trả về <code>true</code> nếu thành phần này đang tập trung
   */
  public final boolean isFocused()
  {
    return focused;
  }


  /**
   * Trả về <code>true</code> nếu đối tượng này có thể mở rộng
   */
  public final boolean isExpandable()
  {
    return expandable;
  }


  /**
   * Đánh dấu đối tượng này có thể mở rộng hay không.
   */
  public final void setExpandable(boolean expandable)
  {
    this.expandable = expandable;
  }


  /**
   * Trả về true nếu mũi tên hiện thị.
   */
  public final boolean isArrowShown()
  {
    return arrowShown;
  }


  /**
   *  Thiết lập hiển thị mũi tên phía sau
   */
  public final void setArrowShown(boolean arrowShown)
  {
    this.arrowShown = arrowShown;
  }

  /**
   * Luon tra ve null.
   */
  public final NodeList getData()
  {
    // The stored object is returned by getDataObject.
    return null;
  }

}
