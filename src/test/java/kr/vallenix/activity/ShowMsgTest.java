/*
 * Opens the ShowMsg alarm popup with a title, an area and an optional message, and checks what it
 * shows and how it alerts. The checks cover which sound the player loads, whether the vibrator
 * runs, and that Open or Close stops both. setUp registers a media info provider that records
 * every data source a MediaPlayer is given, so sound() can build the expected source and compare
 * it with what was loaded. The player is read from the static ShowMsg.mMediaPlayer. The last test
 * drives push_mode, push_sound, ringer mode and alarm volume from a table.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import kr.vallenix.AppHost;
import kr.vallenix.Main;
import kr.vallenix.pro.R;

/** The alarm popup: text, siren, tone or vibration as set, Open and Close. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMsgTest {
	/**
	 * Filled by the media info provider in the order players are given sources, so the last
	 * element is the most recent sound.
	 */
	private final List<DataSource> sources = new ArrayList<>();

	@Before
	public void setUp() {
		// the host's media player knows the app's sounds (one second each)
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sources.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0);
	}

	/**
	 * Every alarm carries the title and the area. The message is left out when null so the default
	 * text can be checked. setup() takes the popup through create, start and resume, so sound or
	 * vibration has begun when this returns.
	 */
	private static ActivityController<ShowMsg> alarm(String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMsg.class)
				.putExtra("title", "Guard").putExtra("area", "Front door");
		if (message != null) intent.putExtra("message", message);
		return Robolectric.buildActivity(ShowMsg.class, intent).setup();
	}

	private static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
	}

	/** The sound push_sound names: 1 the phone's ringtone, 2 the door chime, 3 the siren. */
	private static DataSource sound(int pushSound) {
		Context app = RuntimeEnvironment.getApplication();
		if (pushSound == 1) return DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		// A push_sound of 1 gives the default ringtone uri. Any other value gives an
		// android.resource uri, naming guest for 2 and siren for everything else.
		return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + (pushSound == 2 ? R.raw.guest : R.raw.siren));
	}

	private static boolean playing() {
		// True only while a player exists and its shadow is STARTED. A player the popup has
		// cleared to null counts as silent.
		return ShowMsg.mMediaPlayer != null && shadowOf(ShowMsg.mMediaPlayer).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void alarmShowsTextPlaysToneAndCloseStopsIt() throws Exception {
		ShowMsg screen = alarm("Motion detected").get();
		AnimationDrawable siren = (AnimationDrawable) screen.findViewById(R.id.imageSiren).getBackground();
		assertTrue(siren.isRunning());
		android.graphics.drawable.Drawable frame = siren.getCurrent();
		AppHost.idle(300);
		// The siren background animates by itself: after AppHost.idle(300) its current frame is a
		// different drawable.
		assertTrue(siren.getCurrent() != frame);
		AppHost.picture(screen, "ShowMsg");
		assertEquals("Motion detected", ((TextView) screen.findViewById(R.id.txtMsg)).getText().toString());
		// The area line is the alert_guard_area string, a space, and the area extra.
		assertEquals(screen.getString(R.string.alert_guard_area) + " Front door", ((TextView) screen.findViewById(R.id.txtArea)).getText().toString());
		assertTrue(playing()); // push_mode 1 (tone only), push_sound 2 by default
		assertEquals(sound(2), sources.get(0));
		assertFalse(vibrator().isVibrating());

		MediaPlayer player = ShowMsg.mMediaPlayer;
		screen.findViewById(R.id.btnClose).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState()); // stopped and released
		// Close also clears the static player field, so playing() no longer sees it.
		assertNull(ShowMsg.mMediaPlayer);
		assertTrue(screen.isFinishing());
		// Close only finishes the popup and starts no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void openStartsMainAndStopsVibration() {
		// push_mode 3 vibrates without sound. The pattern is 500 then 100, and repeat index 0
		// loops the whole pattern until stopped.
		AppHost.prefs().edit().putInt("push_mode", 3).commit();
		ShowMsg screen = alarm(null).get();
		// Without a message extra, the popup shows Alert!!.
		assertEquals("Alert!!", ((TextView) screen.findViewById(R.id.txtMsg)).getText().toString());
		assertTrue(vibrator().isVibrating());
		assertArrayEquals(new long[] { 500, 100 }, vibrator().getPattern());
		assertEquals(0, vibrator().getRepeat());
		assertNull(ShowMsg.mMediaPlayer);

		screen.findViewById(R.id.btnOpen).performClick();
		// Open starts Main, stops the vibration and finishes the popup.
		assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertFalse(vibrator().isVibrating());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pushModeAndRingerPickToneOrVibration() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// push_mode, ringer mode (mode 4), push_sound, alarm volume -> vibrates, plays
		Object[][] cases = {
				{ 0, AudioManager.RINGER_MODE_NORMAL, 2, 7, false, false },
				{ 2, AudioManager.RINGER_MODE_SILENT, 3, 7, true, true },
				{ 4, AudioManager.RINGER_MODE_SILENT, 2, 7, false, false },
				{ 4, AudioManager.RINGER_MODE_VIBRATE, 2, 7, true, false },
				{ 4, AudioManager.RINGER_MODE_NORMAL, 1, 7, false, true },
				{ 1, AudioManager.RINGER_MODE_NORMAL, 3, 7, false, true },
				{ 1, AudioManager.RINGER_MODE_NORMAL, 2, 0, false, false },
		};
		// Each row sets the preferences, ringer mode and volume before a new popup is built, since
		// the popup reads them as it starts. By the rows, mode 0 neither vibrates nor plays, and
		// mode 2 does both even when silent. Mode 4 follows the ringer: nothing when silent,
		// vibration only in vibrate, tone only when normal. Mode 1 plays unless the alarm volume
		// is 0.
		for (Object[] c : cases) {
			AppHost.prefs().edit().putInt("push_mode", (Integer) c[0]).putInt("push_sound", (Integer) c[2]).commit();
			audio.setRingerMode((Integer) c[1]);
			audio.setStreamVolume(AudioManager.STREAM_ALARM, (Integer) c[3], 0);
			ActivityController<ShowMsg> shown = alarm("x");
			// The row printed as text labels each assertion, so a failure names its case.
			String at = java.util.Arrays.toString(c);
			assertEquals(at, c[4], vibrator().isVibrating());
			assertEquals(at, c[5], playing());
			// When a tone plays, the last recorded source must be the one push_sound names. For
			// example, the mode 4 row with a normal ringer and sound 1 expects the default
			// ringtone.
			if (playing()) assertEquals(at, sound((Integer) c[2]), sources.get(sources.size() - 1));
			// Pausing, stopping and destroying the popup must stop the vibration, the player and
			// the latest wake lock before the next row starts.
			shown.pause().stop().destroy();
			assertFalse(at, vibrator().isVibrating() || playing() || ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}
}
