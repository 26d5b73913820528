/*
 * Queues three server messages before the main menu appears. It checks that they show in order as
 * dialogs: a notice first, then a confirm whose "Có" sends one framed request to the message's
 * URL. Each of the two replies brings a notice to dismiss before the games list opens. After that,
 * the main menu's update entry offers 1.1.0, and accepting it hands the download URL to the host's
 * Message listener and ends the app.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class VersionCheckTest {

	/**
	 * Gives "" when no dialog is open, so the contains checks in the waits never read a null text.
	 */
	private static String dialog(MainMenuScreen main) throws Exception {
		return Phone.get(main, "dialog") == null ? "" : Phone.text(Phone.get(main, "dialog"));
	}

	@Test
	public void queuedMessagesInOrderThenTheUpdateOfferOpensTheUrlAndExits() throws Exception {
		// The listener may add from another thread while a wait streams over the list, and a
		// copy-on-write list allows both without a ConcurrentModificationException.
		List<String> opened = new CopyOnWriteArrayList<>();
		Message.addListener((level, title, text, e) -> opened.add(text));
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.server.getService().queueMessage(2, "Thông báo bảo trì", "");
		Phone.server.getService().queueMessage(3, "", "");
		Phone.server.getService().queueMessage(4, Phone.server.getServerUrl() + "/action/updatephonenum/", "Cập nhật số máy?");
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		MainMenuScreen main = (MainMenuScreen) Phone.screen();

		Phone.key(-16); // the first request brings the messages
		Phone.waitFor("the notice", () -> dialog(main).contains("Thông báo bảo trì") && Phone.settled(main));
		Phone.key(-64); // "Tiếp tục": the UpdatePhone request goes by plain HTTP
		Phone.waitFor("the confirm", () -> dialog(main).contains("Cập nhật số máy?") && Phone.settled(main));
		assertTrue(Phone.lastRequest("action/updatephonenum").get("url").startsWith("/action/updatephonenum"));
		// A lambda can only capture effectively final locals, so a one-element array holds the
		// last dialog seen. Each reply's wait then demands a different dialog object, not the one
		// just dismissed.
		Object[] shown = {Phone.get(main, "dialog")};
		Phone.key(-32); // "Có": a framed request to the message's URL
		for (int reply = 0; reply < 2; reply++) { // each updatephonenum reply brings its notice
			Phone.waitFor("a reply's notice", () -> Phone.get(main, "dialog") != shown[0] && dialog(main).contains("10001")
					&& Phone.settled(main));
			shown[0] = Phone.get(main, "dialog");
			Phone.key(-64);
		}
		String framed = Phone.server.getServerUrl() + "/action/updatephonenum";
		// Two replies came back, yet only one request went to the framed URL.
		assertEquals(1, Phone.requested(framed, "url").stream().filter(url -> url.startsWith(framed)).count());
		Phone.waitFor("the games list last", () -> Phone.screen() instanceof MenuScreen);
		Phone.key(-256);
		Phone.waitFor("the main menu", () -> Phone.screen() == main);
		// Left soft key, four moves down, then fire: the update entry.
		Phone.key(-32);
		for (int i = 0; i < 4; i++) {
			Phone.key(-2);
		}
		Phone.key(-16); // "Cập nhật phiên bản"
		Phone.waitFor("the update offer", () -> dialog(main).contains("Đã có phiên bản 1.1.0") && Phone.settled(main));
		// The version check sent the running version, 1.0.0.
		assertEquals("1.0.0", Phone.lastRequest("resource/checknewversion").get("version"));
		Phone.key(-32); // "Có"
		Phone.waitFor("the download page opened", () -> opened.stream().anyMatch(t -> t.endsWith("/download/app-1.1.0.jad")));
		// The last step: the app must end after the download page opens.
		Phone.waitFor("the app ended", Phone::destroyed);
	}
}
