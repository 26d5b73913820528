/*
 * Opens the lottery regions from the main menu, picks the first region and checks the results
 * page: its title, the special prize with a five-digit number, the third row with two numbers,
 * eight rows, scrolling to -50 and back, and the return to the same regions list.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ChapterListPage;
import unnamed.ConfigEntry;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class LotteryTest {

	@Test
	public void prizesAndNumbersScrollAndBack() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		for (int i = 0; i < 5; i++) {
			Phone.key(-4); // from "Game" to "Xổ số"
		}
		Phone.key(-16);
		Phone.waitFor("the regions", () -> Phone.screen() instanceof MenuScreen);
		MenuScreen regions = (MenuScreen) Phone.screen();
		Phone.waitFor("three regions", () -> regions.getItemView().items.getCount() == 3);

		Phone.key(-16); // "Miền Bắc"
		Phone.waitFor("the results", () -> Phone.screen() instanceof ChapterListPage);
		ChapterListPage page = (ChapterListPage) Phone.screen();
		assertEquals("Miền Bắc", Phone.get(page, "marqueeText"));
		// The head of the data is the first row shown.
		ConfigEntry first = (ConfigEntry) page.currentItem.getData().getHead();
		assertEquals("Đặc biệt", first.getName());
		// Labels are matched by pattern only, so the checks hold for any digits.
		assertTrue(first.getLabel().matches("\\d{5}"));
		// Two getPrevious steps from the head reach the third row shown.
		ConfigEntry third = (ConfigEntry) first.getPrevious().getPrevious();
		assertEquals("Giải nhì", third.getName());
		assertTrue(third.getLabel().matches("\\d{5} - \\d{5}"));
		assertEquals(8, page.currentItem.getData().getCount());

		// Keys are sent only once the content is measured taller than the page less one row and
		// its spacing, so the scroll can move.
		Phone.waitFor("the page measured", () -> (Integer) Phone.get(page, "contentHeight") > page.getHeight() - Dimens.rowHeight - Dimens.rowSpacing);
		Phone.key(-2);
		// Here one -2 press moves scrollOffset to -50, not -100 as on the rates page.
		Phone.waitFor("scrolled down", () -> (Integer) Phone.get(page, "scrollOffset") == -50);
		Phone.key(-1);
		Phone.waitFor("scrolled up", () -> (Integer) Phone.get(page, "scrollOffset") == 0);
		Phone.key(-256);
		Phone.waitFor("the regions again", () -> Phone.screen() == regions);
	}
}
