/*
 * The MIDlet entry point creates the IboxEngine and supplies server settings read from application
 * properties. Each getter falls back to a built-in field value when its property is missing or
 * blank. The server IP is first taken from ItemStore's next item, before the property is
 * consulted.
 */
package com.talsavel.ibox;

import org.felix.framework.core.Engine;
import org.felix.framework.core.xMidlet;

import unnamed.ItemStore;

public class IBOX extends xMidlet {

	private String devServerUrl = "http://10.58.41.149/service/index.php";
	private String prodServerUrl = "http://appstore.example/service/index.php";

	private String defaultServerIp = "10.58.41.148";
	private int defaultServerPort = 8989;

	protected Engine createEngine() {
		return new IboxEngine(this);
	}

	/**
	 * Application version.
	 * 
	 * @return String
	 */
	public String getVersion() {
		String midletVersion = getAppProperty("MIDlet-Version");
		if (midletVersion == null)
			midletVersion = "1.0.0";
		return midletVersion;
	}

	/**
	 * Application build id.
	 * 
	 * @return String
	 */
	public String getBuildId() {
		String buildId = getAppProperty("Build-id");
		// A blank or whitespace-only id counts as absent, and a present id is returned trimmed.
		if (buildId == null || "".equals(buildId.trim())) {
			return "generic_notjad_ibox";
		}
		return buildId.trim();
	}

	/**
	 * Gets the default url for this application.
	 * 
	 * @return String
	 */
	public String getServerUrl() {
		String url = getAppProperty("Server-URL");
		// A present URL is returned untrimmed, unlike the build id.
		if (url == null || "".equals(url.trim())) {
			url = devServerUrl;
		}
		return url;
	}

	/**
	 * Gets the server name for this application.
	 * 
	 * @return String
	 */
	public String getServerName() {
		String url = getAppProperty("Server-Name");
		if (url == null || "".equals(url.trim())) {
			// When Server-Name is absent, the prodServerUrl field is used.
			url = prodServerUrl;
		}
		return url;
	}

	public String getServerIp() {
        // nextItem is consulted on every call, and the property is read only when it returns null.
        String ip = ItemStore.getInstance().nextItem();
        if (ip == null) {
            ip = getAppProperty("AppServer-IP");
        }
		// A blank value from either source still falls back to the default IP.
		if (ip == null || "".equals(ip.trim())) {
			ip = defaultServerIp;
		}
		return ip;
	}

	public int getServerPort() {
		String port = getAppProperty("AppServer-Port");
		int pNum = 0;
		if (port == null || "".equals(port.trim())) {
			pNum = defaultServerPort;
		} else {
			// The port text is parsed untrimmed, so a value with spaces or non-digits throws
			// NumberFormatException.
			pNum = Integer.parseInt(port);
		}
		return pNum;
	}
}
