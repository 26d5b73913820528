package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.felix.framework.core.GraphicsContext;
import org.junit.Test;

import unnamed.GlyphWidths;

/** GlyphWidths.wrap, which cuts the pages' text into the lines they show. */
public class WrapTest {

	/** A font whose every character is w pixels wide. */
	private static GlyphWidths font(final int w) {
		return new GlyphWidths() {
			public int getFontHeight() {
				return 10;
			}

			public int getStringWidth(String s) {
				return s.length() * w;
			}

			public int getCharWidth(char c) {
				return w;
			}

			public void drawString(GraphicsContext g, String s, int x, int y) {
			}
		};
	}

	@Test
	public void linesBreakAtSpacesTitlesUseTheTitleFontAndWidthZeroKeepsLinesWhole() {
		GlyphWidths text = font(1), title = font(2);
		assertEquals(Arrays.asList("aa", "bbb", "cc"), GlyphWidths.wrap(text, title, "aa bbb cc", 5));
		assertEquals(Arrays.asList("abcd", "efgh", "ij"), GlyphWidths.wrap(text, title, "abcdefghij", 4)); // no space
		assertEquals(Arrays.asList("ab", "#", "cd"), GlyphWidths.wrap(text, title, "ab\n#\ncd", 10));
		// "ab cd" is 5 wide in the text font but 10 in the title font
		assertEquals(Arrays.asList("$ab", "$cd"), GlyphWidths.wrap(text, title, "$ab cd", 6));
		assertEquals(Arrays.asList("ab cd"), GlyphWidths.wrap(text, title, "ab cd", 6));
		assertEquals(Arrays.asList("aa bbb cc", "$aa bbb cc"), GlyphWidths.wrap(text, title, "aa bbb cc\n$aa bbb cc", 0));
	}
}
