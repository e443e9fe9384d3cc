/*
 * Drives the camera list end to end under Robolectric. Each test resets shared state through
 * fresh(), logs in on MemberLogin through login(), then finds rows by camera name with row() and
 * checks overlays, thumbnails and guard labels against what NetcuryServer and CameraDevices hold.
 * until() does the waiting: it polls a condition while AppHost.settle lets queued work run, and
 * fails after a deadline. returnsWhileServerBusy holds NetcuryServer's class lock on another
 * thread to show that UI actions return without waiting on the server. quits() installs a
 * SecurityManager so a System.exit can be seen without ending the JVM. Tests that change server or
 * device values restore them in finally blocks so later tests see the first values.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.misc.objc.NSNotificationCenter;

import kr.vallenix.AppHost;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.CameraApp;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;
import standin.CameraDevices;
import standin.NetcuryServer;

/** The camera list after a login through MemberLogin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class CamListTest {

	/**
	 * Runs before every test, so each one starts from the same empty camera list and granted
	 * permission.
	 */
	@Before
	public void setUp() {
		fresh();
	}

	/** The stand-ins, an empty camera list (its objects outlive a test) and the phone-state permission the app asked at its start. */
	public static void fresh() {
		AppHost.standIns();
		AppHost.letCamerasGo();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Polls ok until it returns true, and fails the test, naming what, once more than ms
	 * milliseconds have passed. Between checks AppHost.settle(100) lets pending work run so the
	 * condition can change. The condition is tested before the deadline, so one that already holds
	 * returns at once, even with ms 0.
	 */
	public static void until(String what, BooleanSupplier ok, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!ok.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out: " + what);
			AppHost.settle(100);
		}
	}

	/** Logs in on the login screen as a user does and returns the list once its rows came from the server. */
	public static CamList login(String id, String pw) {
		return login(id, pw, false);
	}

	/** busy: the list opens while the server is busy with another caller, and must not wait for it. */
	static CamList login(String id, String pw, boolean busy) {
		// setup() takes MemberLogin through create, start and resume, so its fields and button
		// exist before they are filled and clicked.
		MemberLogin login = Robolectric.buildActivity(MemberLogin.class).setup().get();
		((EditText) login.findViewById(R.id.edtLoginId)).setText(id);
		((EditText) login.findViewById(R.id.edtLoginPwd)).setText(pw);
		login.findViewById(R.id.btnLogin).performClick();
		// A one-element array lets the lambda store the opened list, since a lambda can capture
		// only effectively final locals.
		CamList[] list = new CamList[1];
		Runnable open = () -> list[0] = AppHost.next(login);
		// In busy mode the list must open while the other thread still holds the server lock, or
		// the assertion fails.
		if (busy) assertTrue("the list waited for the server", returnsWhileServerBusy(open));
		else open.run();
		// An enabled reload button is taken as the sign that the server's rows arrived; the wait
		// is at most 10 s.
		until("list loaded", () -> list[0].findViewById(R.id.btnReload).isEnabled(), 10000);
		return list[0];
	}

	/** Runs r on the UI thread while another caller keeps the server busy (it answers one call at a time, under its class lock) for up to 20 s; true when r came back before the server was free. */
	static boolean returnsWhileServerBusy(Runnable r) {
		// busy tells this thread the lock is taken; back tells the holder it may let go.
		CountDownLatch busy = new CountDownLatch(1), back = new CountDownLatch(1);
		Thread other = new Thread(() -> {
			// While this monitor is held, any server call that synchronizes on NetcuryServer.class
			// waits until back is counted down or 20 s pass.
			synchronized (NetcuryServer.class) {
				busy.countDown();
				try {
					back.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		other.start();
		try {
			// Waiting here makes sure r starts only after the lock is held.
			busy.await();
			r.run();
			// This is read before back is released, so true means r came back while the other
			// thread still held the lock.
			boolean before = other.isAlive();
			back.countDown();
			// The join makes sure the lock is free before the caller goes on.
			other.join();
			return before;
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The row on screen that shows the camera named so. */
	public static View row(CamList list, String name) {
		ListView lv = list.findViewById(R.id.listCam);
		// A fixed 720x2000 px measure and layout make the ListView create child views for its rows
		// without a window. Only rows that fit become children.
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 2000); // all rows laid out
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.txtCamName);
			// Only a visible name counts, and the first match is returned.
			if (t.getVisibility() == View.VISIBLE && t.getText().toString().equals(name)) return lv.getChildAt(i);
		}
		// Returns null when no laid-out row shows the name. The test uses this, for example, for a
		// camera a sub user does not see.
		return null;
	}

	/** Whether the camera's row shows the online overlay (play) or, with online false, the offline one (tap to reconnect). */
	public static boolean shows(CamList list, String name, boolean online) {
		// Throws NullPointerException when no row shows the name, because row() then returns null.
		return row(list, name).findViewById(online ? R.id.snapshotPlay : R.id.snapshotPlayNo).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns pixel (5,5) of the row's snapshot bitmap, or 0 when no drawable is set. The cast
	 * fails if the drawable is not a BitmapDrawable.
	 */
	static int thumbColor(View row) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) row.findViewById(R.id.snapshot)).getDrawable();
		return d == null ? 0 : d.getBitmap().getPixel(5, 5);
	}

	/**
	 * A match is a sum of absolute red, green and blue differences below 30; alpha is ignored. For
	 * example, rgb(190,45,38) against rgb(200,40,40) gives 10+5+2=17, a match. The tolerance lets
	 * a JPEG-saved thumbnail still match its colour.
	 */
	static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.green(color) - Color.green(expected))
				+ Math.abs(Color.blue(color) - Color.blue(expected)) < 30;
	}

	/** Runs r and tells whether it quit the app (System.exit, which is stopped here). */
	static boolean quits(Runnable r) {
		// The previous manager is put back in finally, so code after the call runs as it did
		// before.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// The marked exception makes System.exit unwind to the catch below instead of
				// ending the JVM. The empty checkPermission allows every other action.
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(java.security.Permission p) {
			}
		});
		try {
			r.run();
			return false;
		} catch (SecurityException e) {
			// Only the marked exception counts as a quit; any other SecurityException gives false.
			return "exit".equals(e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void adminListShowsCamerasThumbnailsAndGoesOn() throws Exception {
		// Writes a solid 64x48 image as vlx0001's saved snapshot in CameraApp.saveFolderDirs. The
		// Front door row is later expected to show this colour before any live picture.
		Bitmap saved = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		saved.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream out = new FileOutputStream(new File(CameraApp.saveFolderDirs, "vlx0001.snp"))) {
			saved.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		CamList list = login("tester", "1234");

		// first run: the 3G notice, OK stores "Y"; the admin's push token went to the server
		AlertDialog notice = null;
		// Keeps the last shown AlertDialog that is not a ProgressDialog. If there is none, notice
		// stays null and the next lines fail.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) notice = (AlertDialog) d;
		assertEquals(list.getString(R.string.txt_msg_3g), shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles briefly so the OK click's effects are processed before the preference is read.
		AppHost.idle(10);
		assertEquals("Y", AppHost.prefs().getString("firstrun_3g_alert", ""));
		until("token sent", () -> AppHost.prefs().getBoolean("token_state", false), 10000);
		// An empty token_msg after token_state turned true is the expected result of the token
		// upload.
		assertEquals("", AppHost.prefs().getString("token_msg", null));

		// rows: three cameras and the register row; HD1 online through the TUTK session, the HTTP camera by its snapshot
		until("cameras online", () -> shows(list, "Front door", true) && shows(list, "Garage", true) && shows(list, "Living room", true), 10000);
		assertEquals(4, ((ListView) list.findViewById(R.id.listCam)).getAdapter().getCount());
		assertTrue(near(thumbColor(row(list, "Living room")), Color.parseColor("#2EA84E")));
		assertTrue(near(thumbColor(row(list, "Front door")), Color.rgb(200, 40, 40)));
		assertEquals(list.getString(R.string.clist_guard_01), text(row(list, "Front door"), R.id.txtGuard));
		assertEquals(list.getString(R.string.clist_guard_on), text(row(list, "Garage"), R.id.txtGuard));
		assertEquals(list.getString(R.string.clist_guard_standby), text(row(list, "Living room"), R.id.txtGuard));

		// Tapping an online camera's play overlay must start CamVideoMain with that camera's id.
		row(list, "Garage").findViewById(R.id.snapshotPlay).performClick();
		Intent video = shadowOf(list).getNextStartedActivity();
		assertEquals(CamVideoMain.class.getName(), video.getComponent().getClassName());
		assertEquals("vlx0002", video.getStringExtra("camDDnsId"));

		ListView lv = list.findViewById(R.id.listCam);
		// Child 3 is the register row, which comes after the three cameras.
		lv.getChildAt(3).findViewById(R.id.btnCamRegist).performClick();
		assertEquals(CamRegist.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Each bottom-bar button is paired by index with the activity it must start.
		int[] bar = {R.id.btnViewCh, R.id.btnMail, R.id.btnAppCfg};
		Class<?>[] to = {CamMultiView.class, MailList.class, AppCfg.class};
		for (int i = 0; i < bar.length; i++) {
			list.findViewById(bar[i]).performClick();
			assertEquals(to[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		}

		// On the list with no row open, back must both finish the activity and call System.exit.
		assertTrue(quits(() -> back(list)));
		assertTrue(list.isFinishing());
	}

	static void back(CamList list) {
		// Calls onKeyDown directly instead of dispatching the event, so the activity's own back
		// handling runs.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	public static String text(View row, int id) {
		// Throws if the row has no view with this id or that view is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void guardButtonChangesGuardOnServerAndShowsResult() throws Exception {
		CamList list = login("tester", "1234", true); // the list and its token upload do not wait for the server
		int[] msgs = {R.string.cl_pop_guard_start_02, R.string.cl_pop_guard_stop_02};
		int[] labels = {R.string.clist_guard_on, R.string.clist_guard_01};
		for (int i = 0; i < 2; i++) { // off -> start, then back to off
			// Keeps the dialog shown before the tap, so the wait below can tell when a new one
			// appears.
			Dialog shown = ShadowDialog.getLatestDialog();
			// The guard tap must return while the server lock is held, so the tap itself does not
			// wait for the server.
			assertTrue(returnsWhileServerBusy(row(list, "Front door").findViewById(R.id.btnGuard)::performClick));
			until("guard dialog", () -> ShadowDialog.getLatestDialog() != shown, 10000);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(list.getString(msgs[i]), ((TextView) d.findViewById(R.id.txtMsg)).getText().toString());
			d.findViewById(R.id.btnOk).performClick();
			assertFalse(d.isShowing());
			AppHost.idle(10);
			assertEquals(list.getString(labels[i]), text(row(list, "Front door"), R.id.txtGuard));
			// camInfo asks the server directly: after the first pass secuMod1 is "02", after the
			// second it is "01" again, matching the labels shown.
			assertEquals(i == 0 ? "02" : "01", NetcuryHelper.camInfo(list, "tester", "1234", "vlx0001").secuMod1);
		}
		NetcuryServer.setCamera("tester", "vlx0001", "ddns_id", "gone"); // the camera went from the server
		try {
			row(list, "Front door").findViewById(R.id.btnGuard).performClick();
			// With the camera's id renamed on the server, the server's own reply text, "Not
			// Found", must show as a toast.
			until("the server's message", () -> "Not Found".equals(ShadowToast.getTextOfLatestToast()), 10000);
		} finally {
			// The id is restored whether or not the wait succeeded, because later tests use this
			// camera.
			NetcuryServer.setCamera("tester", "gone", "ddns_id", "vlx0001");
		}
	}

	@Test
	public void tokenNotIssuedYetAndComingBackRedrawsOnce() throws Exception {
		// With issued false no push token is available, so the login must not record token_state.
		FirebaseInstanceId.issued = false;
		try {
			login("tester", "1234");
			assertFalse(AppHost.prefs().contains("token_state"));
		} finally {
			// The flag is static and shared by all tests, so it is restored in finally.
			FirebaseInstanceId.issued = true;
		}
		// Builds a second CamList directly and cycles it through two stop and restart rounds. One
		// CameraSnapshotCompleted must then redraw it once, not once per start.
		ActivityController<CamList> screen = Robolectric.buildActivity(CamList.class).setup();
		screen.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
		CountDownLatch loaded = new CountDownLatch(1); // each start loads the list: the loads end before the screen does
		// A task on AsyncTask's serial executor runs after tasks queued earlier. The await result
		// is not checked; a timeout would show up as failed assertions below.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await(20, TimeUnit.SECONDS);
		AppHost.idle(10);
		assertEquals(1, redraws(screen.get()));
		screen.pause().stop().destroy();
		// After destroy, the notification must no longer reach the list's adapter.
		assertEquals(0, redraws(screen.get()));
	}

	/** How often one "CameraSnapshotCompleted" redraws the list's rows. */
	static int redraws(CamList list) {
		int[] n = {0};
		DataSetObserver count = new DataSetObserver() {
			@Override
			public void onChanged() {
				n[0]++;
			}
		};
		// The observer is registered only around the post, so it counts only redraws made during
		// that call and is not left on the adapter afterwards.
		list.myListAdapter.registerDataSetObserver(count);
		NSNotificationCenter.defaultCenter().postNotification("CameraSnapshotCompleted", null, null);
		list.myListAdapter.unregisterDataSetObserver(count);
		return n[0];
	}

	@Test
	public void longPressMovesCameraToTopKeptOverReload() {
		CamList list = login("tester", "1234");
		View living = row(list, "Living room");
		// A long press opens the row's move-to-top layer.
		living.findViewById(R.id.itemContainer).performLongClick();
		assertEquals(View.VISIBLE, living.findViewById(R.id.llTopBtnLayer).getVisibility());
		living.findViewById(R.id.llTopBtn).performClick();
		// After the move, Living room (vlx0003) is stored at order 0 and Front door (vlx0001)
		// moves to 1.
		assertEquals(0, AppHost.prefs().getInt("CAM_vlx0003_listOrd", -1));
		assertEquals(1, AppHost.prefs().getInt("CAM_vlx0001_listOrd", -1));

		assertFalse(quits(() -> back(list))); // back first closes the open row
		// Gives the row's close time to finish before its layer is checked.
		AppHost.idle(500);
		assertEquals(View.GONE, living.findViewById(R.id.llTopBtnLayer).getVisibility());
		assertFalse(list.isFinishing());

		list.findViewById(R.id.btnReload).performClick();
		assertEquals(list.getString(R.string.clist_reloadcamlist), ShadowToast.getTextOfLatestToast());
		until("reloaded", () -> list.findViewById(R.id.btnReload).isEnabled(), 10000);
		ListView lv = list.findViewById(R.id.listCam);
		// Called only for its layout pass, so lv's children show the reloaded order.
		row(list, "Living room");
		// The stored order must survive the reload.
		assertEquals("Living room", text(lv.getChildAt(0), R.id.txtCamName));
		assertEquals("Front door", text(lv.getChildAt(1), R.id.txtCamName));
	}

	@Test
	public void offlineTapReconnectsOrOpensSettings() {
		// The map from CameraDevices.state(18103) is changed in place to change what the device
		// accepts.
		java.util.Map<String, String> device = CameraDevices.state(18103);
		try {
			// With the password changed on the device, the app's stored one no longer works, so
			// the row is expected to show offline.
			device.put("user1_pwd", "changed-on-camera");
			CamList list = login("tester", "1234");
			until("offline", () -> shows(list, "Living room", false), 10000);
			// The password is set back before the tap, so the reconnect can succeed.
			device.put("user1_pwd", "1234");
			row(list, "Living room").findViewById(R.id.snapshotPlayNo).performClick();
			until("back online", () -> shows(list, "Living room", true), 10000);
			// A reconnect in place must start no activity.
			assertNull(shadowOf(list).getNextStartedActivity());

			// the server has no connection id/password for the camera: the tap opens its settings
			assertTrue(NetcuryHelper.camConnPassword(list, "tester", "1234", "vlx0003", "", ""));
			list.findViewById(R.id.btnReload).performClick();
			until("offline", () -> list.findViewById(R.id.btnReload).isEnabled() && shows(list, "Living room", false), 10000);
			row(list, "Living room").findViewById(R.id.snapshotPlayNo).performClick();
			Intent cfg = shadowOf(list).getNextStartedActivityForResult().intent;
			assertEquals(CamCfg.class.getName(), cfg.getComponent().getClassName());
			assertEquals("vlx0003", cfg.getStringExtra("camDDnsId"));
		} finally {
			// Restores the device password and the server's connection credentials for later
			// tests. It uses the application context because list may not have been created.
			device.put("user1_pwd", "1234");
			NetcuryHelper.camConnPassword(RuntimeEnvironment.getApplication(), "tester", "1234", "vlx0003", "admin", "1234");
		}
	}

	@Test
	public void cameraMovedOnServerIsReconnectedAtItsNewAddress() throws Exception {
		assertNull(NetcuryHelper.camInfo(RuntimeEnvironment.getApplication(), "tester", "1234", "vlx0003")); // not listed yet
		CamList list = login("tester", "1234");
		until("first address", () -> near(thumbColor(row(list, "Living room")), Color.parseColor("#2EA84E")), 10000);
		try { // the camera reports another port: camInfo (as after a guard change) and a reload reconnect it there
			NetcuryServer.setCamera("tester", "vlx0003", "port", "18105");
			// camInfo alone must make the list pick up the new port and reconnect there.
			NetcuryHelper.camInfo(list, "tester", "1234", "vlx0003");
			until("new address", () -> near(thumbColor(row(list, "Living room")), Color.parseColor("#D82E5A")), 10000);
			// The port is set back first, and then a reload must reconnect the camera at the old
			// port.
			NetcuryServer.setCamera("tester", "vlx0003", "port", "18103");
			list.findViewById(R.id.btnReload).performClick();
			until("address back", () -> near(thumbColor(row(list, "Living room")), Color.parseColor("#2EA84E")), 10000);
		} finally {
			NetcuryServer.setCamera("tester", "vlx0003", "port", "18103");
		}
	}

	@Test
	public void subUserSeesSharedCamerasAndGetsErrorAuth() {
		CamList list = login("@tester", "1111");
		// No token upload is recorded for this user.
		assertFalse(AppHost.prefs().contains("token_state"));
		// Three rows: the two shared cameras and the register row. Garage is not among them.
		assertEquals(3, ((ListView) list.findViewById(R.id.listCam)).getAdapter().getCount());
		assertNull(row(list, "Garage"));
		String auth = list.getString(R.string.error_auth);
		row(list, "Front door").findViewById(R.id.btnGuard).performClick();
		assertEquals(auth, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// findViewById on the activity returns the first view with this id in the tree.
		list.findViewById(R.id.btnCamRegist).performClick();
		assertEquals(auth, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((ListView) list.findViewById(R.id.listCam)).getChildAt(2).findViewById(R.id.btnCamRegist).performClick();
		assertEquals(auth, ShadowToast.getTextOfLatestToast());
		// None of the refused actions may start an activity.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
