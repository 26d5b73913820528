package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * IBOX's JAD attributes and their fallbacks. The built-in addresses are only read here, never
 * contacted; they are taken from IBOX's own fields so that no address is written twice.
 */
public class PropertiesTest {

	private static Object builtIn(String field) throws Exception {
		return Phone.get(Host.midlet, field);
	}

	@Test
	public void blankOrMissingAttributesFallBackAndABadPortThrows() throws Exception {
		Host.start();
		IBOX app = Host.midlet;

		Host.props.remove("Build-id");
		assertEquals("generic_notjad_ibox", app.getBuildId());
		Host.props.put("Build-id", "  ");
		assertEquals("generic_notjad_ibox", app.getBuildId());
		Host.props.put("Build-id", " s40_b7 ");
		assertEquals("s40_b7", app.getBuildId());

		Host.props.remove("MIDlet-Version");
		assertEquals("1.0.0", app.getVersion());
		Host.props.put("MIDlet-Version", "2.1.3");
		assertEquals("2.1.3", app.getVersion());

		Host.props.put("Server-URL", " ");
		assertEquals(builtIn("devServerUrl"), app.getServerUrl());
		Host.props.put("Server-URL", "http://127.0.0.1:2/s");
		assertEquals("http://127.0.0.1:2/s", app.getServerUrl());
		Host.props.remove("Server-Name");
		assertEquals(builtIn("prodServerUrl"), app.getServerName());
		Host.props.put("Server-Name", "http://127.0.0.1:2");
		assertEquals("http://127.0.0.1:2", app.getServerName());

		Host.props.put("AppServer-IP", "127.0.0.3"); // no server list stored
		assertEquals("127.0.0.3", app.getServerIp());
		Host.props.put("AppServer-IP", "");
		assertEquals(builtIn("defaultServerIp"), app.getServerIp());

		Host.props.remove("AppServer-Port");
		assertEquals(builtIn("defaultServerPort"), app.getServerPort());
		Host.props.put("AppServer-Port", " ");
		assertEquals(builtIn("defaultServerPort"), app.getServerPort());
		Host.props.put("AppServer-Port", "9000");
		assertEquals(9000, app.getServerPort());
		Host.props.put("AppServer-Port", "89a");
		assertThrows(NumberFormatException.class, app::getServerPort);
	}
}
