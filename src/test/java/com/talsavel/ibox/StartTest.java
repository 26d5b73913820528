/*
 * Starts the app and checks the launch order: the splash screen comes first and stays more than
 * 1.5 s, then the main menu appears. Its "menu" carousel holds 12 entries, and its bar's soft-key
 * labels carry ids 7 and 1.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.CarouselItem;
import unnamed.ItemList;
import unnamed.Label;
import unnamed.MainMenuScreen;
import unnamed.SplashScreen;

public class StartTest {

	@Test
	public void splashThenMainMenuCarousel() throws Exception {
		Phone.start();
		Phone.waitFor("the splash", () -> Phone.screen() instanceof SplashScreen);
		// Taken only once the splash has been seen, so the 1500 ms check measures from that moment
		// until the main menu is seen.
		long shown = System.currentTimeMillis();
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		assertTrue(System.currentTimeMillis() - shown > 1500);

		MainMenuScreen main = (MainMenuScreen) Phone.screen();
		ItemList carousel = (ItemList) Phone.get(main, "menu");
		assertEquals(12, carousel.items.getCount());
		// Index 11 is the last of the 12 entries.
		assertTrue(carousel.getItemAt(11) instanceof CarouselItem);
		Object bar = main.getMenuBar();
		assertEquals(7, ((Label) Phone.get(bar, "leftKey")).getId());
		assertEquals(1, ((Label) Phone.get(bar, "rightKey")).getId());
	}
}
