/*
 * Stand-in for the outside UI framework's AppInfo (org.felix.framework.core), written for this
 * project: application id and version from the MIDlet's properties.
 */
package org.felix.framework.core;

public final class AppInfo {
	private AppInfo() {
	}

	/** The AppID property, or "IBOX" when it is absent. */
	public static String getAppId() {
		String id = property("AppID");
		return id == null ? "IBOX" : id;
	}

	/** MIDlet-Version as a number made of its digits: 1.0.0 gives 100. */
	public static int getAppVersion() {
		String version = property("MIDlet-Version");
		if (version == null)
			version = "1.0.0";
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < version.length(); i++) {
			char c = version.charAt(i);
			if (c >= '0' && c <= '9')
				digits.append(c);
		}
		try {
			return Integer.parseInt(digits.toString());
		} catch (NumberFormatException e) {
			return 100;
		}
	}

	private static String property(String name) {
		Engine engine = Engine.getInstance();
		if (engine == null || engine.getMidlet() == null)
			return null;
		return engine.getMidlet().getAppProperty(name);
	}
}
