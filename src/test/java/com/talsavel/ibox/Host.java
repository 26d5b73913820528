package com.talsavel.ibox;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper for the rule tests: the host pieces the plain classes use, with no MIDlet running.
 * MicroEmulator's default device (images, Canvas), a record store in memory and the app
 * properties from {@link #props}. IBOX and its engine are built, as ServerUrls reads them, but
 * never started. One host per test JVM (surefire forks per class).
 */
final class Host {
	/** The app properties (JAD attributes); read on every getAppProperty call. */
	static final Map<String, String> props = new HashMap<>();
	static IBOX midlet;

	/** Sets the device, the record store and the properties, then builds IBOX and its engine. */
	static synchronized void start() throws Exception {
		if (midlet != null) {
			return;
		}
		Headless headless = new Headless();
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		((Common) f.get(headless)).initParams(new ArrayList<>(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		final RecordStoreManager records = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return records;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return props.get(key);
			}

			public InputStream getResourceAsStream(String name) {
				return Host.class.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context) {
			}

			public void destroyMIDletContext(MIDletContext context) {
			}

			public int checkPermission(String permission) {
				return 1;
			}

			public boolean platformRequest(String url) {
				return false;
			}
		});
		props.put("Server-URL", "http://127.0.0.1:1/service/index.php");
		props.put("Server-Name", "http://127.0.0.1:1");
		props.put("AppServer-IP", "127.0.0.1");
		props.putIfAbsent("AppServer-Port", "1");
		midlet = new IBOX();
		new IboxEngine(midlet);
	}

	/** Drops the shared instance of a class, as a new start of the app would not have it. */
	static void forget(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
