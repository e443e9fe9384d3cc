/*
 * Opens AppCfg as a logged-in user with a stored push token. It checks that each toggle and radio
 * choice reaches the preferences as soon as it is clicked and is shown again when the screen
 * reopens. The emergency contacts are written only when the screen pauses. Logout blanks the saved
 * password, drops the logon flag and closes the screen.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.vallenix.AppHost;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

/** The app settings, as the bottom bar opens them. */
@RunWith(RobolectricTestRunner.class)
public class AppCfgTest {

	@Before
	public void setUp() {
		AppHost.standIns();
		// token_state true is what makes the token status read the acfg_push_03_ok string.
		AppHost.prefs().edit().putString("id", "tester").putString("password", "1234").putBoolean("token_state", true).commit();
		NetcuryHelper.logon = true;
	}

	/**
	 * setup() takes the activity through create, start and resume, as opening it does.
	 */
	private static ActivityController<AppCfg> open() {
		return Robolectric.buildActivity(AppCfg.class, new Intent(RuntimeEnvironment.getApplication(), AppCfg.class)).setup();
	}

	private static CompoundButton button(AppCfg cfg, int id) {
		return cfg.findViewById(id);
	}

	@Test
	public void eachToggleAndRadioIsStoredAtOnce() {
		AppCfg cfg = open().get();
		assertEquals(cfg.getString(R.string.acfg_push_03_ok), ((TextView) cfg.findViewById(R.id.txtTokenState)).getText().toString());
		int[] toggles = {R.id.togglePushUse, R.id.toggleDataBlock, R.id.toggleNoScreensaver, R.id.toggleMic, R.id.toggleSoftCodec};
		String[] keys = {"push_use", "data_block", "no_screensaver", "mic_use", "soft_codec2"};
		// The three arrays line up by index. Each click must flip the stored value away from its
		// default. Reading with that same default means a key that was never written fails the
		// check.
		boolean[] defaults = {true, true, false, true, true};
		for (int i = 0; i < toggles.length; i++) {
			assertEquals(keys[i], defaults[i], button(cfg, toggles[i]).isChecked());
			button(cfg, toggles[i]).performClick();
			assertEquals(keys[i], !defaults[i], AppHost.prefs().getBoolean(keys[i], defaults[i]));
		}
		assertTrue(button(cfg, R.id.radioPushModeSound).isChecked());
		assertTrue(button(cfg, R.id.radioPushSoundBipi).isChecked());
		button(cfg, R.id.radioPushModeDevice).performClick();
		button(cfg, R.id.radioPushSoundSiren).performClick();
		// Each radio stores a number: device 4, siren 3, vibrate 3. The reads default to 0, so a
		// missing key cannot pass.
		assertEquals(4, AppHost.prefs().getInt("push_mode", 0));
		assertEquals(3, AppHost.prefs().getInt("push_sound", 0));
		button(cfg, R.id.radioPushModeVibrate).performClick();
		assertEquals(3, AppHost.prefs().getInt("push_mode", 0));
		// The mode radios form one group, so choosing vibrate unchecks device.
		assertFalse(button(cfg, R.id.radioPushModeDevice).isChecked());

		// A fresh activity reads only the preferences, so what it shows proves what was stored.
		cfg = open().get(); // shown again as stored
		assertTrue(button(cfg, R.id.radioPushModeVibrate).isChecked());
		assertTrue(button(cfg, R.id.radioPushSoundSiren).isChecked());
		assertTrue(button(cfg, R.id.toggleNoScreensaver).isChecked());
		assertFalse(button(cfg, R.id.togglePushUse).isChecked());
	}

	@Test
	public void contactsStoredOnPauseAndLogoutClearsLogin() {
		ActivityController<AppCfg> controller = open();
		AppCfg cfg = controller.get();
		assertEquals("홍길동", ((EditText) cfg.findViewById(R.id.editEmeName1)).getText().toString());
		((EditText) cfg.findViewById(R.id.editEmeName2)).setText("Kim");
		((EditText) cfg.findViewById(R.id.editEmeTel2)).setText("010-1234-5678");
		// Typing alone stores nothing.
		assertFalse(AppHost.prefs().contains("eme_name_2"));
		controller.pause();
		assertEquals("Kim", AppHost.prefs().getString("eme_name_2", null));
		assertEquals("010-1234-5678", AppHost.prefs().getString("eme_tel_2", null));
		// Pause writes every contact field, including the third telephone number, which still
		// holds its default.
		assertEquals("000-0000-0000", AppHost.prefs().getString("eme_tel_3", null));
		// Resumed again before the click, as a screen the user can tap would be.
		controller.resume();

		cfg.findViewById(R.id.btnLogout).performClick();
		// The password becomes an empty string rather than being removed, and the id is kept.
		assertEquals("", AppHost.prefs().getString("password", null));
		assertEquals("tester", AppHost.prefs().getString("id", null));
		assertFalse(NetcuryHelper.logon);
		// The screen finishes in a posted step, so the looper must run briefly before isFinishing
		// turns true.
		AppHost.idle(10);
		assertTrue(cfg.isFinishing());
	}
}
