/*
 * Queues a single type-3 message, which makes the app send action/updatephonenum, then slows
 * server replies to five seconds. Exit is confirmed while that request is still pending. The test
 * expects the thanks dialog with the usage line, then the MIDlet destroyed with its frame loop
 * stopped.
 */
package com.talsavel.ibox;

import org.felix.framework.core.Localization;
import org.junit.Test;

import unnamed.MainMenuScreen;

public class QueuedUpdateExitTest {

	@Test
	public void exitConfirmedWhileTheLastQueuedMessagesUpdatePhoneRequestRuns() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.server.getService().queueMessage(3, "", ""); // the only queued message: an UpdatePhone request
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		MainMenuScreen main = (MainMenuScreen) Phone.screen();
		Phone.server.getService().delay = 5000; // slow replies: the UpdatePhone request is still running below
		Phone.key(-16);
		// Blocks until the updatephonenum request has reached the server, so the exit keys come
		// while it runs.
		Phone.lastRequest("action/updatephonenum");
		Phone.key(-64); // "Thoát"
		Phone.waitFor("the question", () -> Phone.get(main, "dialog") != null
				&& Phone.text(Phone.get(main, "dialog")).equals(Localization.get("EXIT_MESS")));
		Phone.key(-32); // "Có"
		Phone.waitFor("the thanks", () -> Phone.text(Phone.get(main, "dialog")).contains("Đã sử dụng:"));
		Phone.waitFor("the app ended", Phone::destroyed);
	}
}
