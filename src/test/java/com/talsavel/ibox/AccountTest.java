/*
 * Checks that the account entry, reached through the main menu's left menu, asks the server for
 * item -245 and opens a content page whose text holds the customer code 10001.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.MainMenuScreen;

public class AccountTest {

	@Test
	public void accountInfoFromTheMainMenu() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-32);
		Phone.key(-16); // "Thông tin tài khoản"
		Phone.waitFor("the account page", () -> Phone.screen() instanceof ContentScreen);
		// The id of the last request to that path must be -245, the id the entry asks for.
		assertEquals("-245", Phone.lastRequest("data/getdata/-245").get("id"));
		ContentScreen account = (ContentScreen) Phone.screen();
		Phone.waitFor("the customer code", () -> Phone.text(account.getContentView()).contains("Mã khách hàng: 10001"));
	}
}
