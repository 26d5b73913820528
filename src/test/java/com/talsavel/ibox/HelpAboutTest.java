/*
 * Checks the help and about pages reached through the main menu's left menu. Help shows its title
 * and text and scrolls, and once emptied its content view still paints and leaves no translation
 * on the Graphics. About shows the version and a logo image, and shows the customer code only
 * after a category reply has arrived.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.felix.framework.core.GraphicsContext;
import org.felix.framework.core.ImageResource;
import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class HelpAboutTest {

	/** Opens the main menu's "Menu" entry at the position and returns the page it shows. */
	private static ContentScreen open(int entry) throws Exception {
		// open expects the main menu to be current and returns once the page is shown.
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-32);
		// entry counts -2 presses from the first row of the left menu: 3 reaches help and 5
		// reaches about.
		for (int i = 0; i < entry; i++) {
			Phone.key(-2);
		}
		Phone.key(-16);
		Phone.waitFor("the page", () -> Phone.screen() instanceof ContentScreen);
		return (ContentScreen) Phone.screen();
	}

	@Test
	public void helpShowsTheHelpTextAndAboutTheVersionCodeAndLogo() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		ContentScreen help = open(3); // "Hướng dẫn"
		assertEquals("Hướng dẫn sử dụng", Phone.get(help, "marqueeText"));
		assertTrue(Phone.text(help.getContentView()).contains("Màn hình chính"));
		Phone.key(-2);
		Phone.waitFor("the page scrolled", () -> (Integer) Phone.get(help.getContentView(), "scrollY") > 0);
		help.getContentView().clearItems(); // an emptied page paints and leaves the graphics as it found them
		Graphics g = Image.createImage(10, 10).getGraphics();
		help.getContentView().paint(new GraphicsContext(g, null));
		// A translate Y of 0 after paint shows that any translation used for the earlier scroll
		// was undone.
		assertEquals(0, g.getTranslateY());
		Phone.key(-64);

		ContentScreen about = open(5); // "Giới thiệu"
		String text = Phone.text(about.getContentView());
		assertTrue(text, text.contains("Phiên bản 1.0.0"));
		// Before any category reply, no customer code line is present.
		assertFalse(text, text.contains("Mã số khách hàng"));
		// items is the content view's private Vector, searched for an ImageResource as the logo.
		assertTrue(((Vector<?>) Phone.get(about.getContentView(), "items")).stream().anyMatch(i -> i instanceof ImageResource));
		Phone.key(-64);

		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-16); // a category reply stores the customer code
		Phone.waitFor("the games list", () -> Phone.screen() instanceof MenuScreen);
		Phone.key(-256);
		// The code appears once the games reply has been received.
		assertTrue(Phone.text(open(5).getContentView()).contains("Mã số khách hàng: 10001"));
	}
}
