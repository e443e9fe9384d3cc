/*
 * Tests the registration menu. Its QR button goes through zxing's IntentIntegrator, which either
 * offers to install a scanner or starts the scan intent. The scanner's answer is fed back with
 * receiveResult and opens CamRegistForm with the scanned serial, which is then registered. The
 * second test checks where the menu's buttons and bottom bar lead, and that the bar buttons and
 * back finish the menu.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.vallenix.AppHost;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

/** The register menu, its QR scan through zxing's IntentIntegrator (the scanner app is the host's part) and its bar. */
@RunWith(RobolectricTestRunner.class)
public class CamRegistTest {
	/**
	 * Action of zxing's scan intent; a ResolveInfo registered for it makes the package manager
	 * report a scanner app.
	 */
	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	@Before
	public void setUp() {
		AppHost.standIns();
	}

	private static CamRegist menu() {
		return Robolectric.buildActivity(CamRegist.class, new Intent(RuntimeEnvironment.getApplication(), CamRegist.class)).setup().get();
	}

	/** The scanner app's answer to the scan intent. */
	private static void answer(Activity a, Intent scan, int resultCode, String contents) {
		// The scanned text travels in SCAN_RESULT and its format in SCAN_RESULT_FORMAT, the extras
		// IntentIntegrator reads back from the result.
		Intent data = new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		shadowOf(a).receiveResult(scan, resultCode, data);
	}

	@Test
	public void scannedSerialOpensTheFormAndRegisters() {
		// A new member, so HD1VLXAAAAAAAAAAAA11 is free for it to register.
		String id = "rq" + System.nanoTime() % 1000000000, serial = "HD1VLXAAAAAAAAAAAA11";
		assertTrue(NetcuryHelper.memberJoin(RuntimeEnvironment.getApplication(), "Scan", id, "pw1", "q@mail.example", "010"));
		AppHost.prefs().edit().putString("id", id).putString("password", "pw1").commit();
		CamRegist menu = menu();

		// no scanner app yet: the integrator offers to install one with the menu's texts
		menu.findViewById(R.id.btnQr).performClick();
		// Nothing handles the scan intent yet, so no activity starts and an install offer appears
		// instead.
		assertNull(shadowOf(menu).getNextStartedActivity());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.camr_qr_01), shadowOf(offer).getTitle().toString());
		assertEquals(menu.getString(R.string.camr_qr_02), shadowOf(offer).getMessage().toString());
		offer.dismiss();

		// Registers a scanner activity for the SCAN action in the default category, so the next
		// click finds it and targets its package.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), scanner);
		menu.findViewById(R.id.btnQr).performClick();
		Intent scan = shadowOf(menu).getNextStartedActivity();
		assertEquals(SCAN, scan.getAction());
		assertEquals("com.google.zxing.client.android", scan.getPackage());

		// A cancelled scan and an empty result start nothing; only a non-empty result with
		// RESULT_OK opens the form.
		answer(menu, scan, Activity.RESULT_CANCELED, serial);
		answer(menu, scan, Activity.RESULT_OK, "");
		assertNull(shadowOf(menu).getNextStartedActivity());
		answer(menu, scan, Activity.RESULT_OK, serial);
		Intent toForm = shadowOf(menu).getNextStartedActivity();
		assertEquals(CamRegistForm.class.getName(), toForm.getComponent().getClassName());
		assertEquals(serial, toForm.getStringExtra("camSn"));

		// Registering from the launched form finishes it, and the server list then holds the
		// serial under the DDNS id vlx0011.
		CamRegistForm form = AppHost.launch(toForm);
		form.findViewById(R.id.btnChkSn).performClick();
		form.findViewById(R.id.btnCamRegist).performClick();
		assertTrue(form.isFinishing());
		boolean listed = false;
		for (ItemCamera c : NetcuryHelper.camListSvr(form, id, "pw1")) listed |= serial.equals(c.camSerial) && "vlx0011".equals(c.ddnsId);
		assertTrue(listed);
	}

	@Test
	public void menuButtonsAndBottomBar() {
		CamRegist menu = menu();
		// Auto opens the LAN search and Manual opens the form without camSn; neither finishes the
		// menu.
		menu.findViewById(R.id.btnAuto).performClick();
		assertEquals(CamRegistLan.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.btnManual).performClick();
		Intent manual = shadowOf(menu).getNextStartedActivity();
		assertEquals(CamRegistForm.class.getName(), manual.getComponent().getClassName());
		assertFalse(manual.hasExtra("camSn"));
		assertFalse(menu.isFinishing());

		// Bar buttons and the screens they open, paired by index.
		int[] bar = { R.id.btnCamList, R.id.btnViewCh, R.id.btnMail, R.id.btnAppCfg };
		Class<?>[] to = { CamList.class, CamMultiView.class, MailList.class, AppCfg.class };
		for (int i = 0; i < bar.length; i++) {
			// A new menu for each button, since each bar click finishes the menu it is on.
			CamRegist m = menu();
			m.findViewById(bar[i]).performClick();
			assertEquals(to[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
			assertTrue(m.isFinishing());
		}
		// Back starts no screen and finishes the menu.
		menu.findViewById(R.id.btnGoBack).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(menu.isFinishing());
	}
}
