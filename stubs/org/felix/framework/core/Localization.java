/*
 * Stand-in for the outside UI framework's Localization (org.felix.framework.core), written for
 * this project: texts from the resource /strings.properties.
 */
package org.felix.framework.core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Looks up texts by key. The table is read once from /strings.properties (UTF-8 lines KEY=value;
 * "\n" in a value is a line break). A missing key, or a missing file, gives the key itself.
 */
public final class Localization {
	private static Hashtable table;

	private Localization() {
	}

	public static synchronized String get(String key) {
		if (table == null)
			table = load();
		String value = (String) table.get(key);
		return value == null ? key : value;
	}

	private static Hashtable load() {
		Hashtable t = new Hashtable();
		InputStream in = Localization.class.getResourceAsStream("/strings.properties");
		if (in == null)
			return t;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int n;
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				String line = text.substring(start, end).trim();
				start = end + 1;
				int eq = line.indexOf('=');
				if (line.length() == 0 || line.charAt(0) == '#' || eq <= 0)
					continue;
				t.put(line.substring(0, eq).trim(), unescape(line.substring(eq + 1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return t;
	}

	/** Turns "\n" into a line break and "\\" into a backslash. */
	private static String unescape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char next = s.charAt(++i);
				sb.append(next == 'n' ? '\n' : next);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
