/*
 * Checks the customer code round trip across two category requests. The first request carries
 * check_msg=1 and getid=new, and the code from its reply, 10001, is saved in SettingsStore. The
 * next request, to another category, sends that code as copy_id, omits getid, and has a url
 * parameter starting with the server URL.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class OpenCategoryTest {

	@Test
	public void fireOnCarouselItemLoadsItsScreenAndStoresTheCustomerCode() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);

		Phone.key(-16); // the carousel starts on "Game", category 8
		Phone.waitFor("the games list", () -> Phone.screen() instanceof MenuScreen);
		Map<String, String> first = Phone.lastRequest("data/getdata/8");
		assertEquals("1", first.get("check_msg"));
		assertEquals("new", first.get("getid"));
		MenuScreen list = (MenuScreen) Phone.screen();
		Phone.waitFor("the rows", () -> list.getItemView().items.getCount() == 3);
		// Polling for the rows first ensures the reply has been parsed before the stored code is
		// read.
		assertEquals("10001", SettingsStore.getInstance().getSettingValue());

		Phone.key(-256);
		Phone.waitFor("the main menu again", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-8);
		Phone.key(-16); // "Truyện", category 9
		Phone.waitFor("the stories list", () -> Phone.screen() instanceof MenuScreen);
		Map<String, String> second = Phone.lastRequest("data/getdata/9");
		assertEquals("10001", second.get("copy_id"));
		assertFalse(second.containsKey("getid"));
		assertTrue(second.get("url").startsWith(Phone.server.getServerUrl()));
	}
}
