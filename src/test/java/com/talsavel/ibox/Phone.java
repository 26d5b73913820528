package com.talsavel.ibox;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.felix.framework.core.Engine;
import org.felix.framework.core.Screen;
import org.microemu.app.Headless;

import server.AppServer;

/**
 * Test helper: the server stand-in on free loopback ports and IBOX started from its JAD on the
 * headless phone host, as a user starts it. One app per test JVM (surefire forks per class).
 */
final class Phone {
	static AppServer server;

	static void start() throws Exception {
		server = new AppServer();
		server.start(0, 0);
		String jad = new String(Files.readAllBytes(Paths.get("src/main/resources/ibox.jad")), StandardCharsets.UTF_8)
				.replace("http://127.0.0.1:8080", server.getServerName())
				.replace("AppServer-Port: 8989", "AppServer-Port: " + server.getGatewayPort());
		File file = File.createTempFile("ibox", ".jad");
		file.deleteOnExit();
		try (FileWriter out = new FileWriter(file)) {
			out.write(jad);
		}
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", file.getPath(),
				"com.talsavel.ibox.IBOX" });
	}

	/** The screen the engine shows now. */
	static Screen screen() throws Exception {
		return (Screen) get(Engine.getInstance(), "screen");
	}

	/** Presses a key (an app key code) as the keypad does. */
	static void key(int code) {
		Engine.getInstance().sendKey(code);
	}

	/** Waits up to 10 s for the condition. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The parameters of the last request the server answered whose URL holds the path. */
	static Map<String, String> lastRequest(String path) throws Exception {
		List<Map<String, String>> seen = Phone.server.getService().requests;
		waitFor("a request to " + path, () -> seen.stream().anyMatch(r -> r.get("url").contains(path)));
		synchronized (seen) {
			for (int i = seen.size() - 1;; i--) {
				if (seen.get(i).get("url").contains(path)) {
					return seen.get(i);
				}
			}
		}
	}

	/** Reads a field of the object, from its class or a superclass. */
	static Object get(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}
}
