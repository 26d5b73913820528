/*
 * Moves the main-menu carousel four steps left to the weather entry and opens its content page. It
 * then checks the page text, the two images loaded into their slots, the order they were requested
 * in, and the first two entries of the page's left menu.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.felix.framework.core.ImageResource;
import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.ItemList;
import unnamed.MainMenuScreen;

public class TextPageTest {

	@Test
	public void paragraphsTitlesImagesAndActions() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		for (int i = 0; i < 4; i++) {
			Phone.key(-4); // from "Game" to "Thời tiết"
		}
		Phone.key(-16);
		Phone.waitFor("the weather page", () -> Phone.screen() instanceof ContentScreen);
		ContentScreen page = (ContentScreen) Phone.screen();
		// The content view may still be null right after the screen switch, so the wait checks it
		// before reading its text.
		Phone.waitFor("the page's text", () -> page.getContentView() != null
				&& Phone.text(page.getContentView()).contains("Đà Nẵng: nắng"));
		// A leading "$" marks a title line, the form GlyphWidths.wrap sets in the title font.
		assertTrue(Phone.text(page.getContentView()).startsWith("$Thời tiết ngày"));

		Vector<?> lines = (Vector<?>) Phone.get(page.getContentView(), "items");
		// An image counts only once it is wider than 10 px; the wait needs two such entries among
		// the content view's items.
		Phone.waitFor("both images in their slots", () -> lines.stream()
				.filter(o -> o instanceof ImageResource && ((ImageResource) o).getWidth() > 10).count() == 2);
		// Both resource indexes were requested, in this order.
		assertEquals("[thoitiet-bac, thoitiet-nam]", Phone.requested("resource/getresource", "index").toString());

		ItemList menu = page.getMenuBar().getLeftMenu();
		// The left soft key's label reads "Menu", and the menu it opens starts with these two
		// entries.
		assertEquals("Menu", Phone.get(Phone.get(page.getMenuBar(), "leftKey"), "text"));
		assertEquals("Nhận tin thời tiết", menu.getItemAt(0).getDataObject().toString());
		assertEquals("Xem trên web", menu.getItemAt(1).getDataObject().toString());
	}
}
