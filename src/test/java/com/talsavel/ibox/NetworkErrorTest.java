/*
 * Stops the test server while the news screen is open and waits until the app's shared Downloader
 * sees its LineConnection closed. Asking for details then shows the localized NET_ERROR dialog.
 * Closing it keeps the left key usable. After the server restarts, the same key opens the item's
 * page.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.felix.framework.core.Localization;
import org.junit.Test;

import unnamed.ContentScreen;
import unnamed.DetailScreen;
import unnamed.Downloader;
import unnamed.LineConnection;
import unnamed.MainMenuScreen;

public class NetworkErrorTest {

	@Test
	public void serverDownShowsNetErrorAndTheNewsStayUsable() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		DetailScreen news = Phone.press(DetailScreen.class, -4, -4, -16); // "Tin tức"

		// Both ports are kept so the restart listens where the written JAD points the app.
		int gateway = Phone.server.getGatewayPort(), http = Phone.server.getHttpPort();
		Phone.server.stop();
		Field downloader = Downloader.class.getDeclaredField("instance");
		downloader.setAccessible(true);
		LineConnection connection = (LineConnection) Phone.get(Phone.get(downloader.get(null), "worker"), "connection");
		Phone.waitFor("the app to see the server gone", () -> !connection.isOpen());
		Phone.key(-32); // "Chi tiết"
		Phone.waitFor("the NET_ERROR dialog", () -> (Boolean) Phone.get(news, "dialogShown")
				&& Phone.text(Phone.get(news, "dialog")).equals(Localization.get("NET_ERROR")) && Phone.settled(news));
		Phone.key(-64); // "Quay lại" closes the dialog
		Phone.waitFor("the dialog closed", () -> !(Boolean) Phone.get(news, "dialogShown"));
		assertEquals("Chi tiết", Phone.get(Phone.get(news.getMenuBar(), "leftKey"), "text"));

		Phone.server.start(gateway, http);
		Phone.key(-32);
		Phone.waitFor("the item's page", () -> Phone.screen() instanceof ContentScreen && Phone.screen() != news);
	}
}
