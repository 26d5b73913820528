/*
 * Checks that a reply the app cannot parse shows the localized ERROR text in a dialog over the
 * stories list, that -64 closes the dialog, and that the same row then opens its content page.
 */
package com.talsavel.ibox;

import org.felix.framework.core.Localization;
import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class ErrorReplyTest {

	@Test
	public void unparsableReplyShowsErrorAndTheListStaysUsable() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		Phone.key(-8);
		MenuScreen stories = Phone.press(MenuScreen.class, -16); // "Truyện"
		Phone.waitFor("the stories", () -> stories.getItemView().items.getCount() == 2);

		// Only the next reply is broken: the later press of the same row must reach a
		// ContentScreen.
		Phone.server.getService().breakNext = true;
		Phone.key(-16);
		// settled(stories) is waited for as well, so the close key is not sent while the screen is
		// still changing.
		Phone.waitFor("the ERROR dialog", () -> (Boolean) Phone.get(stories, "dialogShown")
				&& Phone.text(Phone.get(stories, "dialog")).equals(Localization.get("ERROR")) && Phone.settled(stories));
		Phone.key(-64); // "Quay lại" closes the dialog
		Phone.waitFor("the dialog closed", () -> !(Boolean) Phone.get(stories, "dialogShown"));
		Phone.press(ContentScreen.class, -16);
	}
}
