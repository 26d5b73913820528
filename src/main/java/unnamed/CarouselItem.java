/*
 * Draws one carousel cell as a square window onto a shared image strip, shifted by the item's
 * index, with the label centred below it. When the cell is selected, paint first draws the cursor
 * image around it. If no cursor image has been set, it draws a rounded accent box instead. The
 * cursor image is static, so setCursorImage changes every instance at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CarouselItem extends BaseItem
{

  private org.felix.framework.core.ImageResource background;
  private static org.felix.framework.core.ImageResource cursorImage;
  private int index = 0;
  private int imageWidth;


  /**
   * Tạo mới một đối tượng <code>CarouselItem</code>.
   */
  public CarouselItem(Object data, org.felix.framework.core.ImageResource background, int index)
  {
    super(data);

    this.background = background;
    this.index = index;

    // The frame side is taken from the strip's height and used as both the window's width and its
    // height.
    imageWidth = background.getHeight();
    background.getWidth();

    // The normal and highlight fonts both become the font set's selected font, so the label uses
    // the same font whether or not the cell is highlighted.
    getStyle().setNormalFont((org.felix.framework.core.Engine.getInstance().getFontSet()).getSelectedFont());
    getStyle().setHighlightFont((org.felix.framework.core.Engine.getInstance().getFontSet()).getSelectedFont());

    updateSize();
  }


  /**
   * Thiết lập ảnh trỏ nhấn khi đối tượng được đánh dấu
   */
  public static void setCursorImage(org.felix.framework.core.ImageResource cursorImage)
  {
    CarouselItem.cursorImage = cursorImage;
  }


  /**
   * Cập nhật kích thước của thành phần.
   */
  public void updateSize()
  {
    super.updateSize();
    // This replaces the height set by super.updateSize with the strip height plus one line of
    // highlight font for the label.
    height = background.getHeight() + styleSheet.getHighlightFont().getFontHeight();
  }


  /**
   * Gọi khi bắt đầu cuộn.
   */
  public void startScroll()
  {
    super.startScroll();
  }


  /**
   * Vẽ thành phần này vào ngữ cảnh đồ họa được truyền vào.
   */
  public void paint(org.felix.framework.core.GraphicsContext g, boolean selected)
  {

    int CX, CY, CW, CH;
    int TX, TY, TW, TH;


    if (selected)
    {
      CX = g.getClipX();
      CY = g.getClipY();
      CW = g.getClipWidth();
      CH = g.getClipHeight();

      if (cursorImage == null)
      {
        g.setColor(styleSheet.getAccentColor());
        g.fillRoundRect(x , y, width ,
                              height , 8, 8);
      }
      else
      {
        // TX is half of how much wider the cursor is than the cell. For example, a cursor 80 wide
        // over a cell 60 wide gives 10, so the clip grows by 10 on each side and the cursor is
        // drawn at x - 10.
        TX = (cursorImage.getWidth() - width) / 2;
        TY = TX;

        g.setClip(x - TX, y - TY,
                              width + (2 * TX), height + (2 * TY));

        g.drawImage(cursorImage, x + ((width - cursorImage.getWidth()) / 2),
                          y - TY + 2, Graphics.LEFT | Graphics.TOP);

        g.setClip(CX, CY, CW, CH);
      }
    }

    TX = g.getClipX();
    TY = g.getClipY();
    TW = g.getClipWidth();
    TH = g.getClipHeight();

    // Tinh toan loai bo mien khong hien thi
    int clipX = x + ((width - imageWidth) / 2);
    int clipY = y;
    int clipW = imageWidth;
    int clipH = imageWidth;

    // These four tests shrink the frame window to fit inside the caller's clip, which is saved in
    // TX..TH and restored after drawing.
    if (clipX < TX)
    {
      clipX = TX;
    }
    if (clipY < TY)
    {
      clipY = TY;
    }
    if ((clipX + imageWidth) > (TX + TW))
    {
      clipW = TX + TW - clipX;
    }
    if ((clipY + imageWidth) > (TY + TH))
    {
      clipH = TY + TH - clipY;
    }

    g.setClip(clipX, clipY, clipW, clipH);
    // Shifting the strip left by index frames puts that frame in the window. For example, index 2
    // with 40-pixel frames draws the strip 80 pixels left of clipX.
    g.drawImage(background, clipX - (index * imageWidth), y,
                      Graphics.LEFT | Graphics.TOP);

    g.setClip(TX, TY, TW, TH);

    // Paint label text
    if (selected)
    {
      g.setColor(styleSheet.getTextColor());
      g.setFont(styleSheet.getHighlightFont());
    }
    else
    {
      g.setFont(styleSheet.getNormalFont());
      g.setColor(styleSheet.getBackgroundColor());
    }

    g.drawString(text, x + (width / 2), y + height,
                      Graphics.HCENTER | Graphics.TOP);
  }
}
