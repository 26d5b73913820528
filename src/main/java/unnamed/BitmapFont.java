package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.felix.framework.core.GraphicsContext;

/**
 * Font read from a .bmf resource. The app ships no .bmf file, so opening one fails with an
 * IOException and the callers fall back to system fonts. The glyph format is not known here:
 * a font file that does exist is measured and drawn with the plain system font.
 */
public final class BitmapFont extends GlyphWidths {
	private FontRenderer glyphs;

	public BitmapFont(String path) throws IOException {
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			throw new IOException("font not found: " + path);
		}
		in.close();
		glyphs = new FontRenderer(32, 0, 0);
	}

	public final int getFontHeight() {
		return glyphs.getFontHeight();
	}

	public final int getStringWidth(String str) {
		return glyphs.getStringWidth(str);
	}

	public final int getCharWidth(char ch) {
		return glyphs.getCharWidth(ch);
	}

	public final void drawString(GraphicsContext g, String str, int x, int y) {
		glyphs.drawString(g, str, x, y);
	}
}
