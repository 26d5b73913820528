/*
 * Opens the first game from the games list and checks that the page asks for item 81, shows the
 * game's text, takes rating 4 from the head of its data and offers two left-menu actions, download
 * by SMS then by web.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ItemList;
import unnamed.LoadingScreen;
import unnamed.MainMenuScreen;
import unnamed.MenuItem;
import unnamed.MenuScreen;

public class GamesTest {

	@Test
	public void gamePageShowsItsTextItsRatingAndItsActions() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.press(MainMenuScreen.class);
		MenuScreen games = Phone.press(MenuScreen.class, -16); // "Game", category 8
		Phone.waitFor("the games", () -> games.getItemView().items.getCount() == 3);
		LoadingScreen page = Phone.press(LoadingScreen.class, -16); // "Đua xe", rated 4
		assertEquals("81", Phone.lastRequest("data/getdata/81").get("id"));
		// contentView is read by reflection, and the wait lasts until the reply's text has been
		// laid out in it.
		Phone.waitFor("the game's text", () -> Phone.text(Phone.get(page, "contentView")).contains("Vượt qua 20 chặng đua tốc độ."));

		// The rating is read from the head item of the page's data, the game itself.
		assertEquals(4, ((MenuItem) page.currentItem.getData().getHead()).getRating());

		ItemList actions = page.getMenuBar().getLeftMenu();
		// The order of the two actions is checked as well as their count.
		assertEquals(2, actions.items.getCount());
		assertEquals("Tải game qua SMS", actions.getItemAt(0).getDataObject().toString());
		assertEquals("Tải game qua web", actions.getItemAt(1).getDataObject().toString());
	}
}
