/*
 * Holds the application's single shared set of images and fonts, created lazily by getInstance.
 * The constructor loads the background and decoration images. loadFonts fills the inherited font
 * fields, using bitmap fonts on screens no larger than 320 by 320 and the defaults otherwise.
 * getFont returns the separate glyph-width font, which is only set once loadFonts has run.
 */
package com.talsavel.ibox;

import java.io.IOException;

import org.felix.framework.core.Engine;
import org.felix.framework.core.ImageResource;

import unnamed.BitmapFont;
import unnamed.FontRenderer;
import unnamed.FontSet;
import unnamed.GlyphWidths;

public final class AppResources extends FontSet {

	/** Singleton instance */
	private static AppResources instance;

	/** Background and decoration images */
	public ImageResource titleImage;
	public ImageResource footerImage;
	public ImageResource bgrImage;
	public ImageResource bgrTopImage;
	private GlyphWidths font;

	/**
	 * private constructor to enforce singleton behaviour
	 */
	private AppResources() {
		// An IOException on any of these four images ends this block, so that image and the ones
		// after it stay null.
		try {
			titleImage = new ImageResource("/title.png");
			footerImage = new ImageResource("/footer.png");
			new ImageResource("/loadbg.png");
			bgrImage = new ImageResource("/bgr.png");
		} catch (IOException ioe) {
			// images that fail to load stay null
		}
		try {
			// This image loads in its own block and catches any Exception, so its failure leaves
			// the earlier images in place.
			bgrTopImage = new ImageResource("/bgrtop.png");
		} catch (Exception e) {
			// images that fail to load stay null
		}
	}

	/**
	 * Singleton method.
	 * 
	 * @return AppResources
	 */
	public static AppResources getInstance() {
		if (instance == null) {
			instance = new AppResources();
		}
		return instance;
	}

	/**
	 * Load all the fonts
	 */
	public void loadFonts() {
		// Both sides must be at most 320, so a 240x320 screen takes bitmap fonts while a 240x400
		// screen takes the defaults.
		if (Engine.getInstance().getWidth() <= 320 && Engine.getInstance().getHeight() <= 320) {
			try {
				normalFont = new BitmapFont("/cFont.bmf");
				// The highlight, title and text fonts share the normal font object, and only the
				// selected font is separate.
				highlightFont = normalFont;
				titleFont = normalFont;
				selectedFont = new BitmapFont("/mFont.bmf");
				textFont = titleFont;
			} catch (Exception e) {
				useDefaultFonts();
			}

			try {
				font = new BitmapFont("/sFont.bmf");
			} catch (Exception e) {
				e.printStackTrace();
				font = new FontRenderer(32, 0, 8);
			}
		} else {
			useDefaultFonts();
			font = new FontRenderer(32, 0, 8);
		}
	}

	public GlyphWidths getFont() {
		// Returns null until loadFonts has been called.
		return font;
	}

}
