/*
 * Tests the screen that searches the local network for cameras and shows, for each serial found,
 * whether the server lets the member register it. searched() polls until the search reports done,
 * then turns the list into serial → state. The state is REGISTER when the row's register button
 * shows, and otherwise the row's text. One test leaves and resumes the screen mid-search while
 * collecting uncaught exceptions from any thread. The other registers a found camera through
 * CamRegistForm, searches again, then follows the form's result back into the screen and on to the
 * member's camera list.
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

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
import standin.StandInData;

/** The LAN search (TUTK search + UDP probe to pref lan_search_addr) with the server's registration state per row. */
@RunWith(RobolectricTestRunner.class)
public class CamRegistLanTest {
	/**
	 * Put in place of a row's text when that row's register button is visible.
	 */
	private static final String REGISTER = "[register]";

	@Before
	public void setUp() {
		AppHost.standIns();
	}

	/** Waits for the running search to end and gives its rows: serial -> register button or the row's text. */
	private static Map<String, String> searched(CamRegistLan lan) {
		String done = lan.getString(R.string.camrs_msg_02);
		long end = System.currentTimeMillis() + 30000;
		// Polls for up to 30 seconds in 100 ms steps; the message must read camrs_msg_02 and the
		// reload button must be enabled at the same time for the search to count as ended.
		while (!(done.equals(((TextView) lan.findViewById(R.id.txtMsg)).getText().toString()) && lan.findViewById(R.id.btnReload).isEnabled())
				&& System.currentTimeMillis() < end)
			AppHost.settle(100);
		assertEquals(View.GONE, lan.findViewById(R.id.progressSearch).getVisibility());
		Map<String, String> rows = new LinkedHashMap<>();
		LinearLayout list = lan.findViewById(R.id.llCamList);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.txtSn) == null) continue; // divider line
			// Row numbers run 1, 2, 3 over the rows kept, so dividers do not count.
			assertEquals(String.valueOf(rows.size() + 1), ((TextView) row.findViewById(R.id.txtNo)).getText().toString());
			String sn = ((TextView) row.findViewById(R.id.txtSn)).getText().toString();
			String state = row.findViewById(R.id.btnRegist).getVisibility() == View.VISIBLE ? REGISTER
					: ((TextView) row.findViewById(R.id.txtRegist)).getText().toString();
			// put returns the earlier value for a repeated serial, so a duplicate row fails with
			// its serial named.
			assertEquals("listed once: " + sn, null, rows.put(sn, state));
		}
		return rows;
	}

	private static View row(CamRegistLan lan, String serial) {
		LinearLayout list = lan.findViewById(R.id.llCamList);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView sn = list.getChildAt(i).findViewById(R.id.txtSn);
			if (sn != null && serial.equals(sn.getText().toString())) return list.getChildAt(i);
		}
		// A serial that is not listed fails the test instead of returning null.
		throw new AssertionError(serial + " not listed");
	}

	@Test
	public void leavingAndComingBackDuringTheSearchCrashesNothing() throws Exception {
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Every uncaught exception on a thread without its own handler is collected instead of
		// ending the run; the old default handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			ActivityController<CamRegistLan> screen = Robolectric.buildActivity(CamRegistLan.class).setup();
			Thread.sleep(300); // the search is under way
			// A full leave-and-return cycle while the search is still under way.
			screen.pause().stop().restart().start().resume();
			assertEquals(6, searched(screen.get()).size());
			// A further 1.5 s lets late work of the interrupted search run before the crashes are
			// counted.
			AppHost.settle(1500);
			assertEquals(crashes.toString(), 0, crashes.size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void searchFindsEachCameraOnceAndARegisteredOneIsListed() {
		// A new member, so HD1VLXAAAAAAAAAAAAA4 is free for it to register.
		String id = "rl" + System.nanoTime() % 1000000000, serial = "HD1VLXAAAAAAAAAAAAA4";
		assertTrue(NetcuryHelper.memberJoin(RuntimeEnvironment.getApplication(), "Lan", id, "pw1", "l@mail.example", "010"));
		AppHost.prefs().edit().putString("id", id).putString("password", "pw1").commit();
		CamRegistLan lan = Robolectric.buildActivity(CamRegistLan.class, new Intent(RuntimeEnvironment.getApplication(), CamRegistLan.class)).setup().get();

		Map<String, String> rows = searched(lan);
		// every camera on the "LAN": HD1 ones through the TUTK search, the others through the UDP probe
		Set<String> cameras = new HashSet<>();
		JSONArray devices = StandInData.get().optJSONArray("cameras");
		for (int i = 0; i < devices.length(); i++) cameras.add(devices.optJSONObject(i).optString("serial"));
		// The listed serials equal the serials of the cameras in the seeded data, no more and no
		// fewer.
		assertEquals(cameras, rows.keySet());
		String exist = lan.getString(R.string.camrs_list_exist);
		// RCVLX...19 is not in the server's catalogue
		assertEquals(Arrays.asList(exist, exist, REGISTER, exist, lan.getString(R.string.camrs_list_deny)),
				Arrays.asList(rows.get("HD1VLXAAAAAAAAAAAAA1"), rows.get("HD1VLXAAAAAAAAAAAAA2"), rows.get(serial),
						rows.get("RCVLX000000000000003"), rows.get("RCVLX000000000000019")));

		// The register button opens the form with the serial in camSn, and checking and
		// registering there succeeds.
		row(lan, serial).findViewById(R.id.btnRegist).performClick();
		Intent toForm = shadowOf(lan).getNextStartedActivity();
		assertEquals(CamRegistForm.class.getName(), toForm.getComponent().getClassName());
		assertEquals(serial, toForm.getStringExtra("camSn"));
		CamRegistForm form = AppHost.launch(toForm);
		form.findViewById(R.id.btnChkSn).performClick();
		form.findViewById(R.id.btnCamRegist).performClick();
		assertTrue(form.isFinishing());

		// reload: a new search, now with the camera registered
		lan.findViewById(R.id.btnReload).performClick();
		// While the new search runs, the reload button is disabled and the message shows
		// camrs_msg_01.
		assertFalse(lan.findViewById(R.id.btnReload).isEnabled());
		assertEquals(lan.getString(R.string.camrs_msg_01), ((TextView) lan.findViewById(R.id.txtMsg)).getText().toString());
		rows = searched(lan);
		assertEquals(cameras, rows.keySet());
		assertEquals(exist, rows.get(serial));

		// A cancelled result from the form leaves the screen open; the form's own result code,
		// RESULT_OK after the registration, finishes it.
		shadowOf(lan).receiveResult(toForm, Activity.RESULT_CANCELED, null);
		assertFalse(lan.isFinishing());
		shadowOf(lan).receiveResult(toForm, shadowOf(form).getResultCode(), null);
		assertTrue(lan.isFinishing());

		// the member's camera list shows it
		Activity login = Robolectric.buildActivity(MemberLogin.class).setup().get();
		((EditText) login.findViewById(R.id.edtLoginId)).setText(id);
		((EditText) login.findViewById(R.id.edtLoginPwd)).setText("pw1");
		login.findViewById(R.id.btnLogin).performClick();
		Activity camList = AppHost.next(login);
		assertEquals(CamList.class, camList.getClass());
		boolean listed = false;
		// Polls for up to 20 seconds, settling 200 ms after each pass, until the list adapter
		// holds the catalogue's DDNS id for the new camera.
		for (long end = System.currentTimeMillis() + 20000; !listed && System.currentTimeMillis() < end; AppHost.settle(200)) {
			ListAdapter rowsShown = ((ListView) camList.findViewById(R.id.listCam)).getAdapter();
			for (int i = 0; i < rowsShown.getCount(); i++) listed |= "vlx0004".equals(rowsShown.getItem(i)); // the catalogue's DDNS id
		}
		assertTrue(listed);
	}
}
