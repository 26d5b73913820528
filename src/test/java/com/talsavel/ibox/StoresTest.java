package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ItemStore;
import unnamed.ListStore;
import unnamed.RecentIds;

/** What the app keeps: settings, saved lists, the server list, the ids seen. */
public class StoresTest {

	@BeforeClass
	public static void host() throws Exception {
		Host.start(); // an empty record store in memory
	}

	@Test
	public void settingsComeBackOnTheNextStart() throws Exception {
		SettingsStore settings = SettingsStore.getInstance();
		assertEquals(50, settings.getVersion()); // nothing stored yet
		assertEquals("", settings.getSettingValue());

		settings.setVersion(80);
		settings.setSettingValue(" KH42 ");
		assertEquals("KH42", settings.getSettingValue());
		Host.forget(SettingsStore.class);
		settings = SettingsStore.getInstance();
		assertEquals(80, settings.getVersion());
		assertEquals("KH42", settings.getSettingValue());
	}

	@Test
	public void aSavedListReplacesTheOldOneWhole() throws Exception {
		assertThrows(RecordStoreNotFoundException.class, () -> ListStore.load(0)); // the screens catch it
		Vector<String> picks = new Vector<>(Arrays.asList("VNM", "Cổ phiếu Đà Nẵng", "FPT"));
		ListStore.save(0, picks);
		assertEquals(picks, ListStore.load(0));
		ListStore.save(0, new Vector<>(Arrays.asList("ACB")));
		assertEquals(Arrays.asList("ACB"), ListStore.load(0));
		ListStore.save(1, new Vector<>(Arrays.asList("Chương 3")));
		assertEquals(Arrays.asList("ACB"), ListStore.load(0)); // each list id is its own store
	}

	@Test
	public void theServerListIsWalkedRoundFromItsSecondEntry() throws Exception {
		ItemStore servers = ItemStore.getInstance();
		assertNull(servers.nextItem()); // nothing stored: the caller falls back to AppServer-IP
		servers.saveItems(new Vector<>(Arrays.asList("10.0.0.1", "10.0.0.2", "10.0.0.3")), 8989);
		assertEquals("10.0.0.2", servers.nextItem());
		assertEquals("10.0.0.3", servers.nextItem());
		assertEquals("10.0.0.1", servers.nextItem());
		servers.saveItems(new Vector<>(), 8989); // an empty list keeps the old one and its place
		assertEquals("10.0.0.2", servers.nextItem());
		servers.saveItems(new Vector<>(Arrays.asList("10.0.0.9")), 8989);
		assertEquals("10.0.0.9", servers.nextItem());
		assertEquals("10.0.0.9", servers.nextItem());
	}

	@Test
	public void recentIdsKeepTheLast1024NumbersOnce() throws Exception {
		RecentIds seen = RecentIds.getInstance();
		assertFalse(seen.contains("5"));
		seen.remember("5");
		assertTrue(seen.contains("5"));
		seen.remember("tin-6"); // not a number: not kept
		assertFalse(seen.contains("tin-6"));
		seen.remember("6");
		seen.remember("5"); // already there: keeps its old place
		for (int id = 1000; id < 1000 + 1022; id++) {
			seen.remember(Integer.toString(id));
		}
		assertTrue(seen.contains("5"));
		seen.remember("3000"); // the 1025th: the oldest, 5, goes
		assertFalse(seen.contains("5"));
		assertTrue(seen.contains("6"));
		assertTrue(seen.contains("1000"));
		assertTrue(seen.contains("3000"));
	}
}
