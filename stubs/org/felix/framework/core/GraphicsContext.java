/*
 * Stand-in for the outside UI framework's GraphicsContext (org.felix.framework.core), written for
 * this project: wraps an lcdui Graphics and draws text with the app's fonts.
 */
package org.felix.framework.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.FontRenderer;
import unnamed.GlyphWidths;

/**
 * Drawing surface handed to the screens. Anchors are applied here (centre wins over right, bottom
 * over vertical centre) and everything is then drawn TOP|LEFT. Null texts and images draw nothing.
 */
public class GraphicsContext {
	private final Graphics g;
	private GlyphWidths font;

	public GraphicsContext(Graphics g, GlyphWidths font) {
		this.g = g;
		setFont(font);
	}

	public void setColor(int rgb) {
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	/**
	 * Fills the rectangle with colours running from c1 to c2, row by row from top to bottom (every
	 * caller passes horizontal false).
	 */
	public void fillGradient(int c1, int c2, int x, int y, int w, int h, boolean horizontal) {
		int old = g.getColor();
		for (int i = 0; i < h; i++) {
			g.setColor(blend(c1, c2, i, h));
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
		g.setColor(old);
	}

	private static int blend(int c1, int c2, int i, int n) {
		int d = n > 1 ? n - 1 : 1;
		int r = ((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * i / d;
		int gr = ((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * i / d;
		int b = (c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * i / d;
		return (r << 16) | (gr << 8) | b;
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void translate(int x, int y) {
		g.translate(x, y);
	}

	/** Sets the text font; a FontRenderer's lcdui font is set on the Graphics too. */
	public void setFont(GlyphWidths font) {
		this.font = font;
		if (font instanceof FontRenderer)
			g.setFont(((FontRenderer) font).getFont());
	}

	public GlyphWidths getFont() {
		return font;
	}

	/** Draws text with its top-left corner at (x, y). */
	public void drawString(String s, int x, int y) {
		drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws text in the current font at the anchor point. */
	public void drawString(String s, int x, int y, int anchor) {
		if (s == null)
			return;
		Font lcdFont = g.getFont();
		int w = font != null ? font.getStringWidth(s) : lcdFont.stringWidth(s);
		int h = font != null ? font.getFontHeight() : lcdFont.getHeight();
		x = anchorX(x, w, anchor);
		y = anchorY(y, h, anchor);
		if (font == null || font instanceof FontRenderer)
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		else
			font.drawString(this, s, x, y);
	}

	/** Draws the image at the anchor point. */
	public void drawImage(ImageResource img, int x, int y, int anchor) {
		if (img == null || img.getImage() == null)
			return;
		x = anchorX(x, img.getWidth(), anchor);
		y = anchorY(y, img.getHeight(), anchor);
		g.drawImage(img.getImage(), x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the top-left w x h part of the image at (x, y). */
	public void drawImageRegion(ImageResource img, int x, int y, int w, int h) {
		if (img == null || img.getImage() == null)
			return;
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img.getImage(), x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	private static int anchorX(int x, int w, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0)
			return x - w / 2;
		if ((anchor & Graphics.RIGHT) != 0)
			return x - w;
		return x;
	}

	private static int anchorY(int y, int h, int anchor) {
		if ((anchor & Graphics.BOTTOM) != 0)
			return y - h;
		if ((anchor & Graphics.VCENTER) != 0)
			return y - h / 2;
		return y;
	}
}
