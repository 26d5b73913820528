package com.talsavel.ibox;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.felix.framework.core.Engine;
import org.felix.framework.core.Screen;
import org.microemu.app.Headless;

import server.AppServer;

import unnamed.BaseScreen;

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

	/** Fills the text box the app shows (BaseScreen.showInputBox) and presses its OK command. */
	static void enterText(String text) throws Exception {
		Display display = Display.getDisplay(Engine.getInstance().getMidlet());
		waitFor("a text box", () -> display.getCurrent() instanceof TextBox);
		TextBox box = (TextBox) display.getCurrent();
		box.setString(text);
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(box)) {
			if (((Command) c).getCommandType() == Command.OK) {
				((CommandListener) get(box, "listener")).commandAction((Command) c, box);
			}
		}
	}

	/** The text lines of a ScrollableTextList (a dialog, a page), joined by spaces. */
	static String text(Object list) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Object line : (Vector<?>) get(list, "items")) {
			if (line instanceof String) {
				sb.append(sb.length() > 0 ? " " : "").append(line);
			}
		}
		return sb.toString();
	}

	/** Whether the host has destroyed IBOX (its launcher took over) and the frame loop stopped. */
	static boolean destroyed() throws Exception {
		return org.microemu.MIDletBridge.getCurrentMIDlet() != Engine.getInstance().getMidlet()
				&& !(Boolean) get(Engine.getInstance(), "running");
	}

	/** Waits up to 10 s for the condition; one that meets a null (not created yet) is not met yet. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (NullPointerException notYet) {
				// the app has not created what the condition reads
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The parameters of the last request the server answered whose URL holds the path. */
	static Map<String, String> lastRequest(String path) throws Exception {
		waitFor("a request to " + path, () -> !requested(path, "url").isEmpty());
		List<Map<String, String>> seen = Phone.server.getService().requests;
		synchronized (seen) {
			for (int i = seen.size() - 1;; i--) {
				if (seen.get(i).get("url").contains(path)) {
					return seen.get(i);
				}
			}
		}
	}

	/** The values of one parameter in the requests so far whose URL holds the path, oldest first. */
	static List<String> requested(String path, String param) {
		List<Map<String, String>> seen = Phone.server.getService().requests;
		synchronized (seen) {
			return seen.stream().filter(r -> r.get("url").contains(path)).map(r -> r.get(param))
					.collect(java.util.stream.Collectors.toList());
		}
	}

	/**
	 * Whether the screen has finished with its last reply: its downloader dropped and its bar
	 * enabled again, so a key reaches the dialog the reply showed rather than the download.
	 */
	static boolean settled(BaseScreen screen) throws Exception {
		return get(screen, "downloader") == null && (Boolean) get(screen.getMenuBar(), "enabled");
	}

	/** Presses the keys, then waits for a screen of the given class and returns it. */
	static <T> T press(Class<T> screen, int... keys) throws Exception {
		for (int k : keys) {
			key(k);
		}
		waitFor("a " + screen.getSimpleName(), () -> screen.isInstance(screen()));
		return screen.cast(screen());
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
