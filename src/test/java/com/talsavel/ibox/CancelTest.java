/*
 * Checks that -64 cancels a slow category download while its progress bar shows, leaving the main
 * menu current, and that a category asked for while the cancelled reply is still on its way opens
 * its own list.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MainMenuScreen;
import unnamed.MenuItem;
import unnamed.MenuScreen;

public class CancelTest {

	@Test
	public void rightSoftKeyCancelsTheDownloadAndTheMenuWorksAgain() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		MainMenuScreen main = (MainMenuScreen) Phone.screen();
		Phone.server.getService().delay = 10000; // a slow reply
		Phone.key(-16);
		// Confirms that the request for category 8 reached the server before the cancel.
		Phone.lastRequest("data/getdata/8");
		assertTrue(((unnamed.Downloader) Phone.get(main, "downloader")).isVisible()); // the progress bar

		Phone.key(-64); // "Hủy"
		Phone.waitFor("the bar gone", () -> Phone.get(main, "downloader") == null);
		assertEquals(main, Phone.screen());

		Phone.key(-8);
		Phone.key(-16); // "Truyện", category 9, asked while the cancelled reply is still on its way
		// The pause keeps the second request under the 10000 delay before the delay is lifted.
		Thread.sleep(500);
		Phone.server.getService().delay = 0;
		Phone.waitFor("the stories list", () -> Phone.screen() instanceof MenuScreen);
		MenuScreen list = (MenuScreen) Phone.screen();
		Phone.waitFor("the rows", () -> list.getItemView().items.getCount() == 2);
		// Row 1 is checked by name, so the list shown must come from the stories reply and not
		// from the late games reply.
		assertEquals("Truyện cười", ((MenuItem) list.getItemView().getItemAt(1).getDataObject()).getName());
	}
}
