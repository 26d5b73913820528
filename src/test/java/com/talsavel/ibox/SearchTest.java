/*
 * The main menu's left menu gains a seventh search entry only when the selected category offers
 * search: "Game" does and "Viettel" does not. The test opens that entry for "Game" and types "co"
 * into the app's TextBox. It then checks that data/search got kw=co and id=8, and that the results
 * list holds one hit, "Cờ tướng".
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import unnamed.MainMenuScreen;
import unnamed.MenuItem;
import unnamed.MenuScreen;

public class SearchTest {

	@Test
	public void menuSearchOfTheSelectedCategoryListsTheHits() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		MainMenuScreen main = (MainMenuScreen) Phone.screen();
		Phone.key(-8);
		Phone.key(-8); // "Viettel" offers no search
		// Moving to "Viettel" shrinks the menu to six entries; waiting on the count shows the menu
		// is rebuilt when the selection changes.
		Phone.waitFor("six menu entries", () -> main.getMenuBar().getLeftMenu().items.getCount() == 6);
		Phone.key(-4);
		Phone.key(-4); // back on "Game", which does
		Phone.waitFor("the search entry", () -> main.getMenuBar().getLeftMenu().items.getCount() == 7);

		Phone.key(-32);
		// Six moves down reach the seventh entry, the search one, counting from the first.
		for (int i = 0; i < 6; i++) {
			Phone.key(-2);
		}
		Phone.key(-16); // "Tìm kiếm Game"
		Phone.enterText("co");
		Phone.waitFor("the results", () -> Phone.screen() instanceof MenuScreen);
		Map<String, String> search = Phone.lastRequest("data/search");
		assertEquals("co", search.get("kw"));
		assertEquals("8", search.get("id"));
		MenuScreen list = (MenuScreen) Phone.screen();
		Phone.waitFor("one hit", () -> list.getItemView().items.getCount() == 1);
		// The row's data object is the MenuItem built from the search reply.
		assertEquals("Cờ tướng", ((MenuItem) list.getItemView().getItemAt(0).getDataObject()).getName());
	}
}
