/*
 * Checks a utilities row that asks for a word: after "hello" is entered, the lookup request
 * carries the row id 111, the word as kw and service type 15, and a content page shows the
 * meaning.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class LookupTest {

	@Test
	public void aWordEntryAsksForTextAndShowsTheLookup() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		for (int i = 0; i < 3; i++) {
			Phone.key(-8);
		}
		Phone.key(-16); // "Tiện ích", category 11
		Phone.waitFor("the utilities list", () -> Phone.screen() instanceof MenuScreen);
		MenuScreen list = (MenuScreen) Phone.screen();
		// The four rows are waited for so that the select key acts on a filled list.
		Phone.waitFor("the rows", () -> list.getItemView().items.getCount() == 4);

		Phone.key(-16); // 111, serviceType 15
		Phone.enterText("hello");
		Phone.waitFor("the word", () -> Phone.screen() instanceof ContentScreen);
		// The request is read after the page appears, so the lookup has already been sent.
		Map<String, String> word = Phone.lastRequest("data/lookup");
		assertEquals("111", word.get("id"));
		assertEquals("hello", word.get("kw"));
		assertEquals("15", word.get("stype"));
		ContentScreen page = (ContentScreen) Phone.screen();
		Phone.waitFor("the meaning", () -> Phone.text(page.getContentView()).contains("hello: xin chào"));
	}
}
