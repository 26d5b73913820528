/*
 * Drives the app on the headless phone host with key presses and checks its list screens. The
 * "Game" list fills three rows whose icons are requested one by one, in row order. The "Bóng đá"
 * list shows ten rows a page, with the page count in its marquee, and turns pages forward and
 * back. After a row has been opened and left, that row shows its arrow and an unopened row does
 * not. Each key is followed by Phone.waitFor polling, because screens and rows are built after
 * server replies arrive.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DetailScreen;
import unnamed.IconTextItem;
import unnamed.ItemList;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;
import unnamed.SelectableIconItem;

public class MenuListTest {

	@Test
	public void rowsIconsPagesAndSeenArrows() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);

		Phone.key(-16); // "Game": three rows with icons, fetched one by one
		Phone.waitFor("the games list", () -> Phone.screen() instanceof MenuScreen);
		// The ItemList is read once and polled afterwards, so the checks rely on the screen
		// refilling this same view rather than replacing it.
		ItemList games = ((MenuScreen) Phone.screen()).getItemView();
		Phone.waitFor("the three icons", () -> games.items.getCount() == 3
				&& ((SelectableIconItem) games.getItemAt(2)).isSelected());
		// requested lists the parameter oldest first, so this proves one geticon request per row,
		// asked in row order 81, 82, 83.
		assertEquals("[81, 82, 83]", Phone.requested("resource/geticon", "index").toString());

		Phone.key(-256);
		Phone.waitFor("the main menu again", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-4);
		Phone.key(-4);
		Phone.key(-4);
		Phone.key(-16); // "Bóng đá": 12 entries with subtitles, 10 a page, marked cv=1
		Phone.waitFor("the football list", () -> Phone.screen() instanceof MenuScreen);
		MenuScreen football = (MenuScreen) Phone.screen();
		ItemList rows = football.getItemView();
		// Twelve entries at ten a page give two pages: ten rows here and the remaining two on page
		// 2.
		Phone.waitFor("page 1", () -> rows.items.getCount() == 10);
		assertEquals("Bóng đá [1/2]", Phone.get(football, "marqueeText"));
		assertTrue(rows.getItemAt(0) instanceof IconTextItem);

		Phone.key(-8);
		Phone.waitFor("page 2", () -> rows.items.getCount() == 2);
		// Showing the second page sent page=1, while the marquee reads 2/2.
		assertEquals("1", Phone.lastRequest("data/getdata/5").get("page"));
		assertEquals("Bóng đá [2/2]", Phone.get(football, "marqueeText"));
		Phone.key(-4);
		Phone.waitFor("page 1 again", () -> rows.items.getCount() == 10);

		Phone.key(-2);
		Phone.waitFor("the second row chosen", () -> rows.selected == rows.getItemAt(1));
		Phone.key(-16);
		Phone.waitFor("the entry", () -> Phone.screen() instanceof DetailScreen);
		assertEquals("502", ((DetailScreen) Phone.screen()).currentItem.getId());
		Phone.key(-256);
		// Back returns to the very same MenuScreen object, which is why rows can still be checked
		// below.
		Phone.waitFor("the list again", () -> Phone.screen() == football);
		assertTrue(rows.getItemAt(1).isArrowShown());
		assertFalse(rows.getItemAt(0).isArrowShown());
	}
}
