package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * IBOX's gateway attributes: a blank address falls back to the built-in one (only read here,
 * never contacted), a port that is no number throws.
 */
public class PropertiesTest {

	@Test
	public void aBlankAddressFallsBackAndABadPortThrows() throws Exception {
		Host.start();
		IBOX app = Host.midlet;
		Host.props.put("AppServer-IP", "");
		assertEquals(Phone.get(app, "defaultServerIp"), app.getServerIp());
		Host.props.put("AppServer-Port", "89a");
		assertThrows(NumberFormatException.class, app::getServerPort);
	}
}
