/*
 * Reaches CamCfg as a user does, from a row's options button on a CamList logged in through
 * CamListTest's helpers. The settings' result is handed back to that same list, which reconnects
 * the camera it names. Per-camera settings live under preference keys built from the camera's
 * ddnsId, such as CAM_vlx0003_conPW. Effects are checked on the list: online or offline state, and
 * the thumbnail colour of the device it reached.
 */
package kr.vallenix.activity;

import static kr.vallenix.activity.CamListTest.login;
import static kr.vallenix.activity.CamListTest.near;
import static kr.vallenix.activity.CamListTest.shows;
import static kr.vallenix.activity.CamListTest.row;
import static kr.vallenix.activity.CamListTest.text;
import static kr.vallenix.activity.CamListTest.thumbColor;
import static kr.vallenix.activity.CamListTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import kr.vallenix.AppHost;
import kr.vallenix.pro.R;

/** A camera's connection settings, opened from the list's options button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class CamCfgTest {
	/**
	 * Shared by options() and back(): the list that opened the settings, and the intent it opened
	 * them with.
	 */
	private CamList list;
	/**
	 * receiveResult needs this exact intent to match the result to the list's request.
	 */
	private Intent opened;

	@Before
	public void setUp() {
		CamListTest.fresh();
	}

	private CamCfg options(String name) {
		row(list, name).findViewById(R.id.btnCamListOpt).performClick();
		// The list starts the settings for a result, so the intent is taken from the for-result
		// queue.
		opened = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CamCfg.class, opened).setup().get();
	}

	/** Leaves the settings with back and hands their result to the list; returns the camDDnsId it carried. */
	private String back(CamCfg cfg) {
		cfg.findViewById(R.id.btnBack).performClick();
		assertTrue(cfg.isFinishing());
		Intent result = shadowOf(cfg).getResultIntent();
		// Delivers the result to the list as if the settings had just closed, which is when the
		// list may reconnect.
		shadowOf(list).receiveResult(opened, shadowOf(cfg).getResultCode(), result);
		// Empty when nothing was saved, the camera's id after a save.
		return result.getStringExtra("camDDnsId");
	}

	private static void type(CamCfg cfg, int id, String s) {
		((EditText) cfg.findViewById(id)).setText(s);
	}

	private static String field(CamCfg cfg, int id) {
		return ((EditText) cfg.findViewById(id)).getText().toString();
	}

	@Test
	public void connectionAccountStoredAndListReconnects() {
		list = login("tester", "1234");
		// Waits up to 10 s for the camera to come online before its settings are opened.
		until("online", () -> shows(list, "Living room", true), 10000);
		CamCfg cfg = options("Living room");
		// With nothing set on the phone, the fields show the server's account.
		assertEquals("admin", field(cfg, R.id.editConnId));
		assertEquals("1234", field(cfg, R.id.editConnPw));
		assertEquals("", back(cfg)); // nothing saved: no reconnect

		cfg = options("Living room");
		type(cfg, R.id.editConnPw, "password");
		cfg.findViewById(R.id.btnConn).performClick();
		assertEquals("", AppHost.prefs().getString("CAM_vlx0003_conID", null)); // the server's id: no override
		assertEquals("password", AppHost.prefs().getString("CAM_vlx0003_conPW", null));
		assertEquals("vlx0003", back(cfg));
		// Going offline shows the list reconnected with the stored password rather than the
		// server's.
		until("offline with the wrong password", () -> shows(list, "Living room", false), 10000);

		cfg = options("Living room");
		// The stored override is shown again when the settings reopen.
		assertEquals("password", field(cfg, R.id.editConnPw));
		type(cfg, R.id.editConnPw, "1234");
		cfg.findViewById(R.id.btnConn).performClick();
		assertEquals("", AppHost.prefs().getString("CAM_vlx0003_conPW", null)); // equal to the server's: override cleared
		assertEquals("vlx0003", back(cfg));
		until("online again", () -> shows(list, "Living room", true), 10000);
	}

	@Test
	public void addressModesAndManualUrl() {
		list = login("tester", "1234");
		CamCfg cfg = options("Front door");
		assertEquals(View.GONE, cfg.findViewById(R.id.llManualIp).getVisibility()); // HD1: no address
		back(cfg);

		cfg = options("Living room");
		assertTrue(((RadioButton) cfg.findViewById(R.id.radioDdns)).isChecked());
		// The local radio's label ends with the local address the server sent.
		assertTrue(((RadioButton) cfg.findViewById(R.id.radioLocal)).getText().toString().endsWith("127.0.0.1:18103"));
		((RadioButton) cfg.findViewById(R.id.radioLocal)).performClick();
		// Mode values match ItemCamera's constants: 0 public, 1 local, 2 manual. A click stores
		// the mode at once.
		assertEquals(1, AppHost.prefs().getInt("CAM_vlx0003_conMD", -1));
		type(cfg, R.id.editManualUrl, "127.0.0.1:18105");
		// Saving the URL relabels the manual radio but leaves the mode unchanged until that radio
		// is clicked.
		cfg.findViewById(R.id.btnManual).performClick();
		assertEquals("127.0.0.1:18105", AppHost.prefs().getString("CAM_vlx0003_conUrl", null));
		assertTrue(((RadioButton) cfg.findViewById(R.id.radioManual)).getText().toString().endsWith("127.0.0.1:18105"));
		((RadioButton) cfg.findViewById(R.id.radioManual)).performClick();
		assertEquals(2, AppHost.prefs().getInt("CAM_vlx0003_conMD", -1));
		assertEquals("vlx0003", back(cfg));
		// the list reconnects the camera at the manual address: the other device's picture
		until("manual address", () -> near(thumbColor(row(list, "Living room")), Color.parseColor("#D82E5A")), 10000);
		// The row's address text follows the manual URL.
		assertEquals("127.0.0.1:18105", text(row(list, "Living room"), R.id.txtUrl));

		cfg = options("Living room");
		((RadioButton) cfg.findViewById(R.id.radioDdns)).performClick();
		assertEquals(0, AppHost.prefs().getInt("CAM_vlx0003_conMD", -1));
		assertEquals("vlx0003", back(cfg));
		// Back on mode 0, the thumbnail shows the picture from the public address again.
		until("public address", () -> near(thumbColor(row(list, "Living room")), Color.parseColor("#2EA84E")), 10000);
	}

	@Test
	public void unknownCameraShowsNotFoundAndCloses() {
		// No camera has this id. Nothing is logged in, so the settings are opened directly.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamCfg.class).putExtra("camDDnsId", "nocam");
		CamCfg cfg = Robolectric.buildActivity(CamCfg.class, intent).setup().get();
		// The toast reads the given id followed by " Not Found".
		assertEquals("nocam Not Found", ShadowToast.getTextOfLatestToast());
		assertTrue(cfg.isFinishing());
	}
}
