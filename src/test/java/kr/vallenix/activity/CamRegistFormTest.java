/*
 * Exercises the camera registration form as a newly joined member. Each test opens CamRegistForm,
 * sometimes with a serial in the camSn extra, and clicks its check and register buttons, reading
 * back the toast each click shows. A serial must be checked before a DDNS id can be checked or the
 * camera registered, and editing a checked field voids its check; the tests walk these steps in
 * order. A successful registration finishes the form with RESULT_OK, sets the reg_reload
 * preference and appears in the member's camera list fetched from the server.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.vallenix.AppHost;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

/** The registration form, as a fresh member (so no other test's camera list changes). */
@RunWith(RobolectricTestRunner.class)
public class CamRegistFormTest {
	private String id;

	@Before
	public void setUp() {
		AppHost.standIns();
		// The nanoTime suffix gives "rf" plus up to nine digits, so the joined member is unlikely
		// to exist already.
		id = "rf" + System.nanoTime() % 1000000000;
		assertTrue(NetcuryHelper.memberJoin(RuntimeEnvironment.getApplication(), "Form", id, "pw1", "f@mail.example", "010"));
		// reg_reload is removed so that a true value afterwards can only come from this test's
		// registration.
		AppHost.prefs().edit().putString("id", id).putString("password", "pw1").remove("reg_reload").commit();
	}

	private static CamRegistForm form(String camSn) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CamRegistForm.class);
		if (camSn != null) i.putExtra("camSn", camSn);
		return Robolectric.buildActivity(CamRegistForm.class, i).setup().get();
	}

	/** Clicks and gives the toast the click showed (null: none). */
	private static String click(Activity a, int viewId) {
		// Resetting first means a count of zero shows this click raised no toast; when a click
		// raises several, the latest one is returned.
		ShadowToast.reset();
		a.findViewById(viewId).performClick();
		return ShadowToast.shownToastCount() == 0 ? null : ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int viewId, String text) {
		((EditText) a.findViewById(viewId)).setText(text);
	}

	private static boolean shown(Activity a, int viewId) {
		return a.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	private static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** The camera of this serial in the member's list from the server, null when it is not there. */
	private ItemCamera listed(String serial) {
		// Asks the server anew on each call, so a registration made between two calls is seen.
		for (ItemCamera c : NetcuryHelper.camListSvr(RuntimeEnvironment.getApplication(), id, "pw1"))
			if (serial.equals(c.camSerial)) return c;
		return null;
	}

	/**
	 * A finished form, RESULT_OK and reg_reload set together show that the form completed a
	 * registration.
	 */
	private void assertRegistered(CamRegistForm f) {
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertTrue(AppHost.prefs().getBoolean("reg_reload", false));
	}

	@Test
	public void serialWithDdnsIdRegistersInAutoMode() {
		String serial = "HD1VLXAAAAAAAAAAAA12";
		CamRegistForm f = form(serial);
		// An HD1 serial checks as available and selects automatic DDNS, with the DDNS id already
		// filled in from the serial.
		assertEquals(text(R.string.camrm_msg_sn_able), click(f, R.id.btnChkSn));
		assertTrue(((RadioButton) f.findViewById(R.id.radioDdnsAuto)).isChecked());
		assertTrue(shown(f, R.id.llRegType) && shown(f, R.id.llDdnsAuto) && !shown(f, R.id.llDdnsManual));
		assertEquals("vlx0012", ((EditText) f.findViewById(R.id.editDdnsId1)).getText().toString());
		// the type choice switches the sections
		click(f, R.id.radioDdnsManual);
		assertTrue(!shown(f, R.id.llDdnsAuto) && shown(f, R.id.llDdnsManual));
		click(f, R.id.radioDdnsAuto);
		assertTrue(shown(f, R.id.llDdnsAuto) && !shown(f, R.id.llDdnsManual));

		type(f, R.id.editDdnsName, "Porch");
		// The serial is absent before the click, so its presence afterwards proves the
		// registration.
		assertEquals(null, listed(serial));
		click(f, R.id.btnCamRegist);
		assertRegistered(f);
		ItemCamera cam = listed(serial);
		assertEquals("vlx0012", cam.ddnsId);
		assertEquals("Porch", cam.ddnsName);
	}

	@Test
	public void manualModeNeedsACheckedDdnsIdAndPassword() {
		// A fresh DDNS id per run, "rg" plus up to eight digits, so the availability check can
		// pass.
		String serial = "RCVLX000000000000013", ddnsId = "rg" + System.nanoTime() % 100000000;
		CamRegistForm f = form(serial);
		assertEquals(text(R.string.camrm_msg_sn_able), click(f, R.id.btnChkSn));
		// An RCVLX serial offers only manual DDNS: the type choice and the automatic section stay
		// hidden.
		assertTrue(((RadioButton) f.findViewById(R.id.radioDdnsManual)).isChecked());
		assertTrue(!shown(f, R.id.llRegType) && !shown(f, R.id.llDdnsAuto) && shown(f, R.id.llDdnsManual));

		assertEquals(text(R.string.camrm_msg_ddnsid_req), click(f, R.id.btnDdnsIdChk));
		assertEquals(text(R.string.camrm_msg_ddnsid_req), click(f, R.id.btnCamRegist));
		type(f, R.id.editDdnsId2, "vlx0001"); // a registered camera's id
		assertEquals(text(R.string.camrm_msg_ddnsid_exist), click(f, R.id.btnDdnsIdChk));
		type(f, R.id.editDdnsId2, "vlx0004"); // held by the catalogue for another serial
		assertEquals(text(R.string.camrm_msg_ddnsid_exist), click(f, R.id.btnDdnsIdChk));
		type(f, R.id.editDdnsId2, "no id!");
		assertEquals(text(R.string.camrm_msg_ddnsid_deny), click(f, R.id.btnDdnsIdChk));
		// A refused id counts as unchecked, so registering asks for a check.
		assertEquals(text(R.string.camrm_msg_ddnsid_check), click(f, R.id.btnCamRegist));
		type(f, R.id.editDdnsId2, ddnsId);
		assertEquals(text(R.string.camrm_msg_ddnsid_able), click(f, R.id.btnDdnsIdChk));
		// With the id checked, registering now stops at the missing password.
		assertEquals(text(R.string.camrm_msg_ddnspw_req), click(f, R.id.btnCamRegist));
		type(f, R.id.editDdnsPw2, "ddnspw");

		// editing a checked field voids its check
		type(f, R.id.editDdnsId2, ddnsId);
		assertEquals(text(R.string.camrm_msg_ddnsid_check), click(f, R.id.btnCamRegist));
		click(f, R.id.btnDdnsIdChk);
		// Retyping the serial, even unchanged, voids the serial check and hides the manual
		// section; both buttons then ask for a serial check.
		type(f, R.id.editCamSn, serial);
		assertFalse(shown(f, R.id.llDdnsManual));
		assertEquals(text(R.string.camrm_msg_sn_check), click(f, R.id.btnCamRegist));
		assertEquals(text(R.string.camrm_msg_sn_check), click(f, R.id.btnDdnsIdChk));
		click(f, R.id.btnChkSn); // checking the serial again clears the DDNS fields
		assertEquals("", ((EditText) f.findViewById(R.id.editDdnsId2)).getText().toString());
		type(f, R.id.editDdnsId2, ddnsId);
		click(f, R.id.btnDdnsIdChk);

		// Nothing has been registered yet, so reg_reload is still unset.
		assertFalse(AppHost.prefs().getBoolean("reg_reload", false));
		click(f, R.id.btnCamRegist);
		assertRegistered(f);
		assertEquals(ddnsId, listed(serial).ddnsId);
	}

	@Test
	public void emptyRegisteredAndUnknownSerialsAreRefused() {
		CamRegistForm f = form(null);
		// With no serial, both the check and the register button ask for one.
		assertEquals(text(R.string.camrm_msg_sn_req), click(f, R.id.btnChkSn));
		assertEquals(text(R.string.camrm_msg_sn_req), click(f, R.id.btnCamRegist));
		type(f, R.id.editCamSn, "HD1VLXAAAAAAAAAAAA12");
		assertEquals(text(R.string.camrm_msg_sn_check), click(f, R.id.btnCamRegist));
		assertEquals(text(R.string.camrm_msg_sn_check), click(f, R.id.btnDdnsIdChk));

		type(f, R.id.editCamSn, "HD1VLXAAAAAAAAAAAAA1"); // the seeded member's camera
		// A serial already registered to a member is refused, and registering still asks for a
		// checked serial.
		assertEquals(text(R.string.camrm_msg_sn_exist), click(f, R.id.btnChkSn));
		assertEquals(text(R.string.camrm_msg_sn_check), click(f, R.id.btnCamRegist));
		type(f, R.id.editCamSn, "NOSUCHSERIAL0000001");
		// An unknown serial is denied and opens none of the DDNS sections.
		assertEquals(text(R.string.camrm_msg_sn_deny), click(f, R.id.btnChkSn));
		assertTrue(!shown(f, R.id.llRegType) && !shown(f, R.id.llDdnsAuto) && !shown(f, R.id.llDdnsManual));
		assertEquals(text(R.string.camrm_msg_sn_check), click(f, R.id.btnCamRegist));
		// After every refusal the form is still open and reg_reload stays unset.
		assertFalse(f.isFinishing());
		assertFalse(AppHost.prefs().getBoolean("reg_reload", false));
	}
}
