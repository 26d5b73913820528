package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.felix.framework.core.Engine;
import org.junit.Test;

import server.Service;
import unnamed.ItemStore;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class ServerListTest {

	@Test
	public void theRepliedServerListIsStoredAndTheNextServerIsUsed() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Field svr = Service.class.getDeclaredField("svr");
		svr.setAccessible(true);
		svr.set(Phone.server.getService(), "127.0.0.5;127.0.0.6");
		Phone.waitFor("the main menu", () -> Phone.screen() instanceof MainMenuScreen);
		IBOX midlet = (IBOX) Engine.getInstance().getMidlet();
		assertEquals("127.0.0.1", midlet.getServerIp()); // AppServer-IP while nothing is stored

		Phone.key(-16); // the first request asks check_msg=1, whose reply holds <svr>
		Phone.waitFor("the games list", () -> Phone.screen() instanceof MenuScreen);
		assertEquals("127.0.0.6", midlet.getServerIp());

		Field store = ItemStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null); // as a new start: the list is read back from the record store
		assertEquals("127.0.0.6", midlet.getServerIp());
	}
}
