/*
 * Opens the main menu's left-soft-key menu, moves down twice and picks "Gửi cho bạn bè", then
 * enters a phone number. The number must go out as the tellfriend request's exparam. The server's
 * reply dialog must name it, and the right soft key closes that dialog while the main menu stays
 * current.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MainMenuScreen;

public class TellFriendTest {

	@Test
	public void phoneNumberGoesToTellFriendAndTheReplyIsShown() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		MainMenuScreen main = (MainMenuScreen) Phone.screen();
		Phone.key(-32);
		Phone.key(-2);
		Phone.key(-2);
		Phone.key(-16); // "Gửi cho bạn bè"
		Phone.enterText("0912345678");
		assertEquals("0912345678", Phone.lastRequest("action/tellfriend").get("exparam"));
		Phone.waitFor("the server's message", () -> Phone.get(main, "dialog") != null
				&& Phone.text(Phone.get(main, "dialog")).contains("tới số 0912345678") && Phone.settled(main));

		Phone.key(-64); // "Tiếp tục"
		// The dialog field turns null on close, which is what the wait tests.
		Phone.waitFor("the dialog closed", () -> Phone.get(main, "dialog") == null);
		assertEquals(main, Phone.screen());
	}
}
