/*
 * Measures and draws text with a MIDP monospace font of the requested style and size. drawAligned
 * moves the point so that the given anchor bits take effect while drawing always uses a top-left
 * anchor.
 */
package unnamed;

import javax.microedition.lcdui.Font;

import org.felix.framework.core.GraphicsContext;

/**
 * Font Utility, Render Font
 */
public final class FontRenderer extends GlyphWidths {
    private Font font;

    public FontRenderer(int family, int style, int size) {
        this.font = Font.getFont(Font.FACE_MONOSPACE, style,
                size);
    }

    public final int getStringWidth(String str) {
        return this.font.stringWidth(str);
    }

    public final int getCharWidth(char ch) {
        return this.font.charWidth(ch);
    }

    public final int getFontHeight() {
        return font.getHeight();
    }

    public final Font getFont() {
        return font;
    }

    public final void drawString(GraphicsContext g, String str, int x, int y) {
        g.setFont(this);
        // 0x14 is Graphics.TOP | Graphics.LEFT, so (x, y) is the top-left corner of the text.
        g.drawString(str, x, y, 0x14);
    }

    public final void drawAligned(GraphicsContext g, String str, int x, int y, int align) {
        int origX = x;
        // Bits follow the MIDP anchors: 0x1 HCENTER, 0x8 RIGHT, 0x2 VCENTER, 0x20 BOTTOM, and
        // centring wins over RIGHT. For example, a 40-pixel string centred at x=100 is drawn from
        // x=80.
        boolean moveRight = (align & 0x8) > 0;
        boolean moveCenter = (align & 0x1) > 0;
        if (moveCenter) {
            x = origX - (getStringWidth(str) / 2);
        } else if (moveRight) {
            x = origX - getStringWidth(str);
        }
        if ((align & 0x20) > 0) {
            y -= this.getFontHeight();
        } else if ((align & 0x2) > 0) {
            y -= this.getFontHeight() / 2;
        }
        // Unlike drawString, this does not set the font on g, so the shift only matches if g
        // already uses this font.
        g.drawString(str, x, y, 0x14);
    }


}
