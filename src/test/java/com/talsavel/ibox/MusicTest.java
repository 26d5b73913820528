/*
 * Plays a track from the "Âm nhạc" category and checks pause, volume, next and previous track, and
 * the player's release on back. player and waitForPlaying read the InfoScreen's private fields by
 * reflection. A track counts as playing only when the screen's downloader is gone, a Player exists
 * in STARTED state and the paused flag is false. The same key toggles pause and play. Volume keys
 * change volumeLevel, and SettingsStore's version follows it.
 */
package com.talsavel.ibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.InfoScreen;
import unnamed.MainMenuScreen;
import unnamed.MenuScreen;

public class MusicTest {

	static Player player(InfoScreen screen) throws Exception {
		return (Player) Phone.get(screen, "player");
	}

	static void waitForPlaying(InfoScreen screen) throws Exception {
		// All four parts must hold at once, since a player may exist while its download is still
		// running or while it is paused.
		Phone.waitFor("the track playing", () -> Phone.get(screen, "downloader") == null && player(screen) != null && player(screen).getState() == Player.STARTED
				&& Phone.get(screen, "paused").equals(false));
	}

	@Test
	public void trackPlaysPausesChangesVolumeAndTrackAndStopsOnBack() throws Exception {
		Phone.start();
		Phone.server.getService().setWelcomeMessages(false);
		Phone.press(MainMenuScreen.class);
		MenuScreen albums = Phone.press(MenuScreen.class, -4, -16); // "Âm nhạc", category 7
		Phone.waitFor("the albums", () -> albums.getItemView().items.getCount() == 2);
		Phone.key(-16); // "Nhạc trẻ", album 71
		Phone.waitFor("the tracks", () -> Phone.screen() != albums && Phone.screen() instanceof MenuScreen);
		MenuScreen tracks = (MenuScreen) Phone.screen();
		Phone.waitFor("the tracks' rows", () -> tracks.getItemView().items.getCount() == 4);
		InfoScreen music = Phone.press(InfoScreen.class, -16); // "Mùa hè", 711.mid

		// The track is fetched through resource/getresource with the track id and, as type, the
		// category id 7.
		Map<String, String> asked = Phone.lastRequest("resource/getresource");
		assertEquals("711", asked.get("id"));
		assertEquals("7", asked.get("type"));
		waitForPlaying(music);
		// Waiting for mediaTime to reach 1000000 shows playback advancing, not merely started.
		Phone.waitFor("the time running", () -> (Long) Phone.get(music, "mediaTime") >= 1000000L);

		Phone.key(-16);
		// A paused MIDP Player stays PREFETCHED, so it can start again without refetching.
		Phone.waitFor("paused", () -> player(music).getState() == Player.PREFETCHED && Phone.get(music, "paused").equals(true));
		Phone.key(-16);
		waitForPlaying(music);

		Phone.key(-1);
		Phone.waitFor("louder", () -> Phone.get(music, "volumeLevel").equals(60));
		assertEquals(60, SettingsStore.getInstance().getVersion());
		Phone.key(-2);
		Phone.key(-2);
		Phone.waitFor("softer", () -> SettingsStore.getInstance().getVersion() == 40);

		Phone.key(-8);
		Phone.waitFor("the next track", () -> "712".equals(Phone.lastRequest("resource/getresource").get("id")));
		assertEquals("Biển xanh", music.currentItem.getName());
		waitForPlaying(music);
		Phone.key(-4);
		Phone.waitFor("the first track again", () -> "711".equals(Phone.lastRequest("resource/getresource").get("id")));
		waitForPlaying(music);

		// The reference is kept because leaving the screen nulls the field, and the old player's
		// state is checkable only through it.
		Player playing = player(music);
		assertEquals(tracks, Phone.press(MenuScreen.class, -64));
		Phone.waitFor("the player closed", () -> playing.getState() == Player.CLOSED);
		assertNull(player(music));
	}
}
