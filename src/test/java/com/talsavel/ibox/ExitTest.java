/*
 * Checks the exit path of the main menu. Some traffic is made first, the exit key asks the
 * EXIT_MESS question, "Không" closes it, and "Có" shows a thanks dialog that ends with the
 * kilobytes used. The app must still be alive when the thanks shows and must end only after more
 * than 1.5 seconds.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.felix.framework.core.Localization;
import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.HttpTask;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class ExitTest {

	@Test
	public void exitAsksThenThanksWithTheKilobytesAndEndsTheApp() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		MainMenuScreen main = (MainMenuScreen) Phone.screen();
		Phone.key(-16); // some traffic first
		Phone.waitFor("the games list", () -> Phone.screen() instanceof MenuScreen);
		Phone.key(-256);
		Phone.waitFor("the main menu again", () -> Phone.screen() == main);
		// Visiting a page and coming back is done so that the wait below sees the right key
		// labelled "Thoát" before -64 is used for exit.
		Phone.press(ContentScreen.class, -32, -2, -2, -2, -16); // "Hướng dẫn"
		Phone.key(-64); // "Quay lại"
		Phone.waitFor("the main menu with its exit key", () -> Phone.screen() == main
				&& Phone.get(Phone.get(main.getMenuBar(), "rightKey"), "text").equals("Thoát"));

		Phone.key(-64); // "Thoát"
		Phone.waitFor("the question", () -> Phone.get(main, "dialog") != null);
		assertEquals(Localization.get("EXIT_MESS"), Phone.text(Phone.get(main, "dialog")));
		Phone.key(-64); // "Không"
		Phone.waitFor("the question closed", () -> Phone.get(main, "dialog") == null);
		Phone.key(-64);
		Phone.waitFor("the question again", () -> Phone.get(main, "dialog") != null);
		Phone.key(-32); // "Có"
		Phone.waitFor("the thanks", () -> Phone.text(Phone.get(main, "dialog")).contains("Đã sử dụng:"));
		long shown = System.currentTimeMillis();
		// The figure is HttpTask.totalBytes divided by 1024, at least 1: 3000 bytes give 2, and
		// 500 bytes give 1.
		int kb = Math.max(1, (int) (HttpTask.totalBytes / 1024));
		assertTrue(Phone.text(Phone.get(main, "dialog")).endsWith("Đã sử dụng: " + kb + "kb"));
		// The app is checked to be alive while the thanks shows; the end must then come more than
		// 1500 ms after the thanks appeared.
		assertFalse(Phone.destroyed());
		Phone.waitFor("the app ended", Phone::destroyed);
		assertTrue(System.currentTimeMillis() - shown > 1500);
	}
}
