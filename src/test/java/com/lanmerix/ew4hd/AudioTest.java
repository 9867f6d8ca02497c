/*
 * Drives EW4Activity's static music and effect calls, after a launch, against Robolectric's
 * MediaPlayer and SoundPool shadows. The music test checks that preloading a path makes exactly
 * one player, that the activity's pause and resume reach it, and how stop, replay and end behave.
 * The effects test checks load caching, the deferred play of an unloaded effect, unloading and the
 * effects volume.
 */
package com.lanmerix.ew4hd;

import static com.lanmerix.ew4hd.GameHost.launch;
import static com.lanmerix.ew4hd.GameHost.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** The engine's music and sound calls, after the activity has started. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	private String file(String name) throws Exception {
		File file = files.newFile(name);
		// Each file gets four bytes so that it exists and has content.
		Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
		return file.getPath();
	}

	@Test
	public void backgroundMusicPlaysLoopsFollowsTheActivityAndKeepsItsVolume() throws Exception {
		String music = file("theme.mp3");
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source reports a 1000 ms duration with no preparation delay, and each new
		// player is collected so the test can count how many were created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<EW4Activity> controller = launch();

		EW4Activity.preloadBackgroundMusic(music);
		// A second preload of the same path must not create another player.
		EW4Activity.preloadBackgroundMusic(music);
		EW4Activity.setBackgroundMusicVolume(0.4f);
		EW4Activity.playBackgroundMusic(true);
		assertEquals(1, players.size());
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(music), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0f);

		controller.pause();
		assertTrue(printed("engine: nativePause()"));
		assertFalse(player.isPlaying());
		controller.resume();
		assertTrue(player.isPlaying());
		assertEquals(0.4f, EW4Activity.getBackgroundMusicVolume(), 0f);

		EW4Activity.stopBackgroundMusic(false);
		assertFalse(player.isPlaying());
		EW4Activity.playBackgroundMusic(false);
		assertTrue(player.isPlaying());
		assertFalse(player.isLooping());

		// After end the player is gone, so play only logs and creates no new player.
		EW4Activity.end();
		EW4Activity.playBackgroundMusic(true);
		assertEquals(1, players.size());
	}

	@Test
	public void effectsLoadOncePerPathPlayUnloadAndTakeTheVolume() throws Exception {
		String shot = file("shot.ogg");
		String boom = file("boom.ogg");
		launch();
		ecSound sound = GameHost.field(EW4Activity.class, null, "soundPlayer");
		// mSoundPool is package-visible so the test can reach its shadow.
		ShadowSoundPool pool = shadowOf(sound.mSoundPool);

		EW4Activity.preloadEffect(shot);
		EW4Activity.preloadEffect(shot);
		// Marks the shot sample as loaded, as the pool's completion would on a device.
		pool.notifyPathLoaded(shot, true);
		EW4Activity.setEffectsVolume(0.5f);
		// playEffect returns the stream id, which is expected to be 1 for the pool's first play.
		assertEquals(1, EW4Activity.playEffect(shot));
		assertEquals(1, pool.getPathPlaybacks(shot).size());
		assertEquals(0.5f, pool.getPathPlaybacks(shot).get(0).leftVolume, 0f);
		assertEquals(0.5f, EW4Activity.getEffectsVolume(), 0f);

		// An effect not yet loaded plays once its loading is complete.
		assertEquals(0, EW4Activity.playEffect(boom));
		assertFalse(pool.wasPathPlayed(boom));
		pool.notifyPathLoaded(boom, true);
		assertTrue(pool.wasPathPlayed(boom));

		EW4Activity.stopAllEffects();
		EW4Activity.unloadEffect(shot);
		// After unloading, the path is unknown again, so play queues a new load and returns 0 with
		// no second playback.
		assertEquals(0, EW4Activity.playEffect(shot));
		assertEquals(1, pool.getPathPlaybacks(shot).size());

		EW4Activity.end();
		assertEquals(0, EW4Activity.playEffect(shot));
	}
}
