package unnamed;

import java.util.Vector;

import org.felix.framework.core.GraphicsContext;

/**
 * Base of the app's fonts: measures and draws text, and wraps text into lines.
 */
public abstract class GlyphWidths {

	public abstract int getFontHeight();

	public abstract int getStringWidth(String str);

	public abstract int getCharWidth(char ch);

	/**
	 * Draws str with its top-left corner at (x, y).
	 */
	public abstract void drawString(GraphicsContext g, String str, int x, int y);

	/**
	 * Draws the lines top-left aligned, lineHeight apart, and returns the height they take.
	 */
	public int drawLines(GraphicsContext g, Vector lines, int x, int y, int lineHeight) {
		int count = lines.size();
		for (int i = 0; i < count; i++) {
			g.drawString((String) lines.elementAt(i), x, y + i * lineHeight, 0x14);
		}
		return count * lineHeight;
	}

	/**
	 * Splits text at line breaks and wraps each part to width, at a space where there is one. A
	 * "#" line (separator) is kept as it is; a line starting with "$" is a title, measured without
	 * the "$" in titleFont, and each of its wrapped lines keeps the "$". A width of 0 or less
	 * means no wrapping.
	 */
	public static Vector wrap(GlyphWidths font, GlyphWidths titleFont, String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (true) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String part = text.substring(start, end);
			if (part.equals("#")) {
				lines.addElement(part);
			} else if (part.startsWith("$")) {
				wrapLine(titleFont, part.substring(1), "$", width, lines);
			} else {
				wrapLine(font, part, "", width, lines);
			}
			if (end >= text.length()) {
				break;
			}
			start = end + 1;
		}
		return lines;
	}

	private static void wrapLine(GlyphWidths font, String s, String prefix, int width, Vector lines) {
		if (width <= 0 || font == null || font.getStringWidth(s) <= width) {
			lines.addElement(prefix + s);
			return;
		}
		int lineStart = 0;
		int len = s.length();
		while (lineStart < len) {
			int end = lineStart;
			int w = 0;
			while (end < len && w + font.getCharWidth(s.charAt(end)) <= width) {
				w += font.getCharWidth(s.charAt(end));
				end++;
			}
			if (end >= len) {
				lines.addElement(prefix + s.substring(lineStart));
				break;
			}
			int space = s.lastIndexOf(' ', end);
			if (space > lineStart) {
				end = space;
			} else if (end == lineStart) {
				end++;
			}
			lines.addElement(prefix + s.substring(lineStart, end));
			lineStart = end;
			while (lineStart < len && s.charAt(lineStart) == ' ') {
				lineStart++;
			}
		}
	}
}
