/*
 * Opens the stories list and hands MenuScreen its bookmark option directly as an event. It then
 * checks the three left-menu commands of the bookmark screen. The left soft key opens them, the
 * right soft key closes them, and a second right-soft-key press returns to the very same stories
 * screen.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.BaseItem;
import unnamed.ChapterSelectScreen;
import unnamed.Event;
import unnamed.IndexedItem;
import unnamed.ItemList;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class StoryBookmarksTest {

	@Test
	public void bookmarkScreenOffersItsThreeCommandsAndBackReturns() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.press(MainMenuScreen.class);
		// Right once, then fire: the second carousel entry.
		MenuScreen stories = Phone.press(MenuScreen.class, -8, -16); // "Truyện", category 9
		// Waits for both rows so the list has loaded before the event reaches the screen.
		Phone.waitFor("the stories", () -> stories.getItemView().items.getCount() == 2);

		// MenuScreen's own option 241 (no bar offers it).
		stories.handleEvent(new Event(new BaseItem(new IndexedItem(241, "Bookmark"))));

		ChapterSelectScreen bookmarks = Phone.press(ChapterSelectScreen.class);
		ItemList commands = bookmarks.getMenuBar().getLeftMenu();
		assertEquals(3, commands.items.getCount());
		assertEquals("Chọn", commands.getItemAt(0).getDataObject().toString());
		assertEquals("Xóa truyện đã đánh dấu", commands.getItemAt(1).getDataObject().toString());
		assertEquals("Xóa hết truyện đã đánh dấu", commands.getItemAt(2).getDataObject().toString());
		Phone.key(-32);
		Phone.waitFor("the commands open", () -> Phone.get(bookmarks.getMenuBar(), "menuOpen").equals(true));
		// The right soft key acts by state: while the commands are open it cancels. Only once the
		// wait sees them closed does the next press go back.
		Phone.key(-64); // "Hủy"
		Phone.waitFor("the commands closed", () -> Phone.get(bookmarks.getMenuBar(), "menuOpen").equals(false));
		Phone.key(-64); // "Quay lại"
		// Compares with == so the earlier stories instance must come back, not a new one.
		Phone.waitFor("the stories again", () -> Phone.screen() == stories);
	}
}
