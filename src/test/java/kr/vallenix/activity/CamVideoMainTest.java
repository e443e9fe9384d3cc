/*
 * Drives the live-video screen end to end under Robolectric, the way a member reaches it: log in
 * through NetcuryHelper, which fetches the camera list and connects the cameras, then build
 * CamVideoMain with a camDDnsId extra. Cameras answer on their own threads, so most checks poll
 * with eventually while the main looper runs. Assertions read either the screen's views, toasts
 * and dialogs, or the device's side: SimDevice.state for the two TUTK cameras by UID, and
 * CameraDevices.state for CGI settings by port. setUp copies the HTTP camera's settings so an
 * @After method can restore them, and tests that change a camera's password, Wi-Fi or video
 * settings undo that in finally blocks from a separate Camera session. Every controller built is
 * kept in opened so that tearDown can destroy it before AppHost lets the cameras go.
 */
package kr.vallenix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.SimDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.vallenix.AppHost;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;
import standin.CameraDevices;

/**
 * Live video, started as CamList starts it: the HD1 (TUTK) cameras vlx0001 (NTI-300FHD) and vlx0002 (NTI-300MINI),
 * and (tests named http...) the HTTP camera vlx0003, whose CGI settings the camera stand-in keeps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamVideoMainTest {
	/**
	 * Device UIDs of vlx0001 and vlx0002, used as keys for SimDevice.state and for separate
	 * sessions in deviceSide.
	 */
	static final String FHD = "HD1VLXAAAAAAAAAAAAA1", MINI = "HD1VLXAAAAAAAAAAAAA2";
	Application app;
	/**
	 * Controller of the screen most recently built by start; tests use it to pause, deliver a new
	 * intent to the same instance, and resume.
	 */
	ActivityController<CamVideoMain> ctl;
	/**
	 * Each controller built in a test, so tearDown can pause, stop and destroy all of them even
	 * when an assertion failed part way.
	 */
	final List<ActivityController<CamVideoMain>> opened = new ArrayList<>();
	/**
	 * http is the live map the camera on port 18103 reads and writes, so a put here changes the
	 * camera at once, while httpSaved is the copy taken in setUp.
	 */
	Map<String, String> http, httpSaved; // the HTTP camera's kept settings

	@Before
	public void setUp() {
		AppHost.standIns();
		// new HashMap copies the entries as they are now; http keeps the live map, so later
		// changes show up in http but not in httpSaved.
		httpSaved = new HashMap<>(http = CameraDevices.state(18103));
		app = RuntimeEnvironment.getApplication();
		// Capture and record write under DCIM/vallenix only with storage mounted; one test sets it
		// removed to see the error toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// data_block false lets video play whatever the network, and removing mic_use leaves
		// talking at its default until a test stores false.
		AppHost.prefs().edit().putBoolean("data_block", false).remove("mic_use").commit();
		login("tester", "1234");
	}

	@After
	public void tearDown() {
		// Pausing, stopping and destroying each screen lets it release its camera session and
		// threads before the next test starts.
		for (ActivityController<CamVideoMain> c : opened) c.pause().stop().destroy();
		opened.clear();
		AppHost.letCamerasGo();
	}

	@After
	public void setHttpCameraBack() {
		// Restores every key saved in setUp, undoing password, Wi-Fi, flip, relay and
		// reboot-counter changes made through the screen or directly.
		http.putAll(httpSaved);
		// The password tests also change vlx0003's connection password on the server, so it is set
		// back to 1234 there as well.
		NetcuryHelper.camConnPassword(app, "tester", "1234", "vlx0003", "admin", "1234");
	}

	/** As MemberLogin does: login, prefs, then the member's camera list, which connects the cameras. */
	private void login(String id, String pw) {
		// A second login within a test first drops the screens and cameras of the earlier one, so
		// the new member's list connects them afresh.
		tearDown();
		// The login must succeed before the id and password are stored, because later server calls
		// and the camera list read them.
		assertTrue(NetcuryHelper.memberLogin(app, id, pw));
		AppHost.prefs().edit().putString("id", id).putString("password", pw).commit();
		NetcuryHelper.camListSvr(app, id, pw);
	}

	/** CamList's tap once the list shows the camera online. */
	private CamVideoMain open(String ddnsId) throws Exception {
		// 800 ms gives the connections started by the list time to come up, as when the list shows
		// the camera online before the tap.
		AppHost.settle(800);
		// The orientation comes from the manifest entry, so start applies the same one Android
		// would.
		return start(ddnsId, app.getPackageManager().getActivityInfo(new ComponentName(app, CamVideoMain.class), 0).screenOrientation);
	}

	/** The host applies the requested orientation (the manifest's, or the one asked for before the screen turned), as Android does. */
	private CamVideoMain start(String ddnsId, int orientation) {
		// The only extra is camDDnsId; the controller joins opened before setup, so it is torn
		// down even if creating the screen fails.
		opened.add(ctl = Robolectric.buildActivity(CamVideoMain.class, new Intent(app, CamVideoMain.class).putExtra("camDDnsId", ddnsId)));
		// Requested on the activity before setup runs onCreate, so the screen is created already
		// in that orientation.
		ctl.get().setRequestedOrientation(orientation);
		CamVideoMain a = ctl.setup().get();
		AppHost.idle(1100); // the screen's start-up requests after 1 s
		// After the delayed requests fire, settle gives the cameras' replies time to reach the
		// screen.
		AppHost.settle(1200);
		return a;
	}

	private CamVideoMain openHttp() throws Exception {
		CamVideoMain a = open("vlx0003");
		// The HTTP camera is ready once its first frame has been set on monitorB.
		eventually(true, () -> picture(a) != null);
		return a;
	}

	private static Bitmap picture(CamVideoMain a) {
		ImageView m = a.findViewById(R.id.monitorB);
		// Null until a BitmapDrawable is set, which lets callers poll for the first picture.
		return m.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) m.getDrawable()).getBitmap() : null;
	}

	/** Waits (up to 20 s of real time, the main looper running) until actual gives expected: cameras answer on their own threads. */
	private static void eventually(Object expected, Supplier<?> actual) {
		// Each pass runs the main looper for 50 ms; when the 20 s pass, the assert after the loop
		// fails with the last value seen.
		for (long end = System.currentTimeMillis() + 20000; !expected.equals(actual.get()) && System.currentTimeMillis() < end; ) AppHost.settle(50);
		assertEquals(expected, actual.get());
	}

	private static Object dev(String uid, String key) {
		// Reads the device's own record of a setting, for example its last pan-tilt command or
		// whether it is listening.
		return SimDevice.state(uid).get(key);
	}

	private static void touch(View v, int action) {
		// One event at (1, 1) with down time and event time both now; the settle afterwards lets
		// the screen's handler and any camera request run.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
		AppHost.settle(200);
	}

	private static void tap(Activity a, int id) {
		// performClick runs the click listener directly; the 300 ms settle lets the request it
		// starts and its reply go through.
		a.findViewById(id).performClick();
		AppHost.settle(300);
	}

	private static String txt(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean on(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	private static String dialogMsg() {
		// Reads txtMsg of the app's own dialog layout, so it works only when the newest dialog is
		// one of those.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg)).getText().toString();
	}

	private static void yes() {
		// Confirms the app's yes/no dialog and waits for what the confirmation starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		AppHost.settle(300);
	}

	private String text(int resId) {
		return app.getString(resId);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Another client of the camera, over its own session: changes the device under the app, or sets it back. */
	private static void deviceSide(String uid, String pw, int type, byte[] req) {
		// A new Camera object with its own session, independent of the one the screen uses.
		Camera c = new Camera();
		c.connect(uid);
		// The password given must be the camera's current one, or the request below is not
		// accepted.
		c.start(0, "admin", pw);
		c.sendIOCtrl(0, type, req);
		AtomicInteger done = new AtomicInteger(); // a snapshot is taken after the request: the device has handled it
		c.SetCameraListener(done::incrementAndGet);
		// The snapshot's file goes to the temp folder; its only use is the listener callback that
		// counts it.
		c.setSnapshot(null, new File(System.getProperty("java.io.tmpdir"), "deviceSide.jpg").getPath());
		eventually(1, done::get);
		// Disconnecting ends this extra session so it does not stay alongside the screen's.
		c.disconnect();
	}

	@Test
	public void liveViewShowsPictureFpsModeAndSdIndicator() throws Exception {
		CamVideoMain a = open("vlx0001");
		// 5fps appears only once frames are decoded, so every check after this runs with video
		// playing.
		eventually("5fps", () -> txt(a, R.id.txtFps));
		AppHost.picture(a, "CamVideoMain");
		View monitor = a.findViewById(R.id.monitorCsoft); // soft decoding is the default
		// The soft decoder draws into the view rather than setting a bitmap, so the view is drawn
		// into an offscreen bitmap to sample it.
		Bitmap shot = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
		monitor.draw(new Canvas(shot));
		int px = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2); // the camera's colour, #2E6FD8
		// A difference of under 12 in red and blue is accepted; the message shows the pixel in hex
		// when it fails.
		assertTrue(Integer.toHexString(px), Math.abs(Color.red(px) - 0x2E) < 12 && Math.abs(Color.blue(px) - 0xD8) < 12);
		// The session mode text shows the local connection string once the session is up.
		eventually(text(R.string.vm_conn_local), () -> txt(a, R.id.txtSessionMode));
		eventually(true, () -> on(a, R.id.btnResSD)); // quality 3 is 640 wide
		eventually(false, () -> on(a, R.id.btnResHD));
	}

	@Test
	public void ptzArrowsZoomHomeAndPreset() throws Exception {
		CamVideoMain a = open("vlx0001");
		// The order matches the codes the device records: ptzUp at index 0 gives "1", ptzRightDown
		// at index 7 gives "8".
		int[] arrows = { R.id.ptzUp, R.id.ptzDown, R.id.ptzLeft, R.id.ptzLeftUp, R.id.ptzLeftDown, R.id.ptzRight, R.id.ptzRightUp, R.id.ptzRightDown };
		for (int i = 0; i < arrows.length; i++) {
			touch(a.findViewById(arrows[i]), MotionEvent.ACTION_DOWN);
			touch(a.findViewById(arrows[i]), MotionEvent.ACTION_UP);
			eventually(String.valueOf(i + 1), () -> dev(FHD, "ptz")); // IO control 4097, codes 1..8
		}
		SeekBar zoom = a.findViewById(R.id.seekZoom);
		touch(a.findViewById(R.id.btnZoomPlus), MotionEvent.ACTION_DOWN);
		AppHost.idle(450); // held: a step every 200 ms
		touch(a.findViewById(R.id.btnZoomPlus), MotionEvent.ACTION_UP);
		// The 600 ms after release must add no further step, so progress is 13 only if stepping
		// stopped on release.
		AppHost.idle(600);
		assertEquals(13, zoom.getProgress());
		// The device's last command reads "23" after zooming in and "24" after zooming out.
		eventually("23", () -> dev(FHD, "ptz"));
		touch(a.findViewById(R.id.btnZoomMinus), MotionEvent.ACTION_DOWN);
		touch(a.findViewById(R.id.btnZoomMinus), MotionEvent.ACTION_UP);
		// One short press and release moves exactly one step back, from 13 to 12.
		assertEquals(12, zoom.getProgress());
		eventually("24", () -> dev(FHD, "ptz"));

		View home = a.findViewById(R.id.ptzHome);
		touch(home, MotionEvent.ACTION_DOWN);
		touch(home, MotionEvent.ACTION_UP);
		// A short press: idling the looper 100 ms lets the press handling run, and the camera is
		// then sent to preset 0 with a toast.
		AppHost.idle(100);
		AppHost.settle(200);
		eventually("preset 0", () -> dev(FHD, "ptz"));
		eventually(text(R.string.msg_goto_home), () -> toast());
		touch(home, MotionEvent.ACTION_DOWN);
		AppHost.idle(800); // a long press
		touch(home, MotionEvent.ACTION_UP);
		// Holding home past a long press asks whether to save the current position as the home
		// preset.
		eventually(text(R.string.preset_confirm), () -> dialogMsg());
		yes();
		eventually(text(R.string.preset_complete), () -> dialogMsg());
		// After yes, the device's preset set holds 0, the slot that home goes to.
		assertTrue(((Set<?>) dev(FHD, "presets")).contains(0));
	}

	@Test
	public void miniSendsDiagonalsAndRelayThroughCgi() throws Exception {
		CamVideoMain a = open("vlx0002");
		touch(a.findViewById(R.id.ptzUp), MotionEvent.ACTION_DOWN);
		// The up arrow on this camera still reaches the device as IO control code "1".
		eventually("1", () -> dev(MINI, "ptz"));
		touch(a.findViewById(R.id.ptzRightDown), MotionEvent.ACTION_DOWN);
		// The diagonal goes instead through CGI to the camera on port 18102, which records
		// "downright".
		assertEquals("downright", CameraDevices.state(18102).get("ptz"));
		touch(a.findViewById(R.id.ptzRightDown), MotionEvent.ACTION_UP);
		// Releasing the diagonal sends "stop" through CGI.
		assertEquals("stop", CameraDevices.state(18102).get("ptz"));
		tap(a, R.id.btnSwitchOn);
		yes();
		// The relay on this camera is switched through CGI too; the dialog after it confirms the
		// change.
		assertEquals("on", CameraDevices.state(18102).get("relay"));
		eventually(text(R.string.cl_pop_remote_sw_on_02), () -> dialogMsg());
		tap(a, R.id.btnSwitchOff);
		yes();
		assertEquals("off", CameraDevices.state(18102).get("relay"));
		eventually(text(R.string.cl_pop_remote_sw_off_02), () -> dialogMsg());
	}

	@Test
	public void brightnessContrastDefaultAndFlip() throws Exception {
		CamVideoMain a = open("vlx0001");
		SeekBar bright = a.findViewById(R.id.seekBright), contrast = a.findViewById(R.id.seekContrast);
		// The TUTK brightness bar has six positions, 0 to 5, against 0 to 15 for the HTTP camera.
		assertEquals(5, bright.getMax());
		eventually(3, () -> bright.getProgress()); // read from the camera
		eventually(3, () -> contrast.getProgress());
		tap(a, R.id.btnBrightPlus);
		tap(a, R.id.btnContrastMinus);
		// One tap of each button moves one step: brightness 3 to 4, contrast 3 to 2, both read
		// back from the device.
		eventually(4, () -> dev(FHD, "bright"));
		eventually(2, () -> dev(FHD, "contrast"));
		// The default button sets brightness and contrast back to 3 together.
		tap(a, R.id.btnBrightDef);
		eventually(3, () -> dev(FHD, "bright"));
		eventually(3, () -> dev(FHD, "contrast"));
		// Flip toggles the device's videoMode between 3 and 0, and the button's checked state
		// follows each change.
		tap(a, R.id.btnFlip);
		eventually(3, () -> dev(FHD, "videoMode"));
		eventually(true, () -> on(a, R.id.btnFlip));
		tap(a, R.id.btnFlip);
		eventually(0, () -> dev(FHD, "videoMode"));
		eventually(false, () -> on(a, R.id.btnFlip));
	}

	@Test
	public void captureRecordListenAndTalk() throws Exception {
		CamVideoMain a = open("vlx0001");
		tap(a, R.id.btnCapture);
		eventually(text(R.string.vm_snapshot_success), () -> toast());
		tap(a, R.id.btnRecord);
		tap(a, R.id.btnRecord);
		// One capture plus one recording (the first record tap starts it, the second stops it)
		// leave exactly two files in the folder.
		File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/vallenix").listFiles();
		assertEquals(2, files.length);
		// Names are the camera's DDNS id, an underscore and 14 digits, with jpg for the capture
		// and mp4 for the recording.
		for (File f : files) assertTrue(f.getName(), f.getName().matches("vlx0001_\\d{14}\\.(jpg|mp4)") && f.length() > 0);

		tap(a, R.id.btnListen);
		// The listen button makes the device start sending sound, seen as listening 1.
		eventually(1, () -> dev(FHD, "listening"));
		View talk = a.findViewById(R.id.btnTalk);
		touch(talk, MotionEvent.ACTION_DOWN);
		// Pressing talk turns speaking on, and listening goes off on both the device and the
		// button while talking.
		eventually(1, () -> dev(FHD, "speaking"));
		eventually(0, () -> dev(FHD, "listening"));
		eventually(false, () -> on(a, R.id.btnListen));
		touch(talk, MotionEvent.ACTION_UP);
		eventually(0, () -> dev(FHD, "speaking"));
		eventually(1, () -> dev(FHD, "listening")); // listens again
		eventually(true, () -> on(a, R.id.btnListen));
		tap(a, R.id.btnListen);
		eventually(0, () -> dev(FHD, "listening"));

		// With mic_use false, pressing talk only shows a toast and the device never starts
		// speaking.
		AppHost.prefs().edit().putBoolean("mic_use", false).commit();
		touch(talk, MotionEvent.ACTION_DOWN);
		eventually(text(R.string.acfg_mic_use_03), () -> toast());
		eventually(0, () -> dev(FHD, "speaking"));
		// Without mounted storage, capture fails with the SD card toast instead of writing a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tap(a, R.id.btnCapture);
		eventually(text(R.string.vm_snapshot_error_sdcard), () -> toast());
	}

	@Test
	public void relayGuardAndEmergencyCall() throws Exception {
		// The slot-2 emergency contact is read from these keys when the emergency dialog is built.
		AppHost.prefs().edit().putString("eme_name_2", "Mom").putString("eme_tel_2", "010-1234-5678").commit();
		CamVideoMain a = open("vlx0001");
		tap(a, R.id.btnSwitchOn);
		yes();
		eventually(1, () -> dev(FHD, "relay")); // IO control 1102; its reply 1103 opens the dialog
		eventually(text(R.string.cl_pop_remote_sw_on_02), () -> dialogMsg());
		tap(a, R.id.btnSwitchOff);
		yes();
		eventually(0, () -> dev(FHD, "relay"));
		eventually(text(R.string.cl_pop_remote_sw_off_02), () -> dialogMsg());

		tap(a, R.id.btnGuardOn);
		eventually(text(R.string.cl_pop_guard_start_02), () -> dialogMsg());
		eventually(text(R.string.vm_guard_on), () -> txt(a, R.id.txtGuardState));
		// Guard on sets the server's secuMod2 for this camera to "01"; guard off, below, sets
		// secuMod1 to "01".
		assertEquals("01", NetcuryHelper.camInfo(app, "tester", "1234", "vlx0001").secuMod2);
		tap(a, R.id.btnGuardOff);
		eventually(text(R.string.cl_pop_guard_stop_02), () -> dialogMsg());
		eventually(text(R.string.vm_guard_off), () -> txt(a, R.id.txtGuardState));
		assertEquals("01", NetcuryHelper.camInfo(app, "tester", "1234", "vlx0001").secuMod1);

		tap(a, R.id.btnEmergency);
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup tels = d.findViewById(R.id.llTels);
		// Three rows, with the slot-2 contact at index 1.
		assertEquals(3, tels.getChildCount());
		assertEquals("Mom", ((TextView) tels.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
		// The contact's call button, then 112 and 119: each starts an ACTION_CALL with a tel: URI.
		tels.getChildAt(1).findViewById(R.id.btnTel).performClick();
		d.findViewById(R.id.btn112).performClick();
		d.findViewById(R.id.btn119).performClick();
		for (String tel : new String[] { "tel:119", "tel:112", "tel:010-1234-5678" }) { // the last started first
			Intent call = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(tel, call.getDataString());
		}
	}

	@Test
	public void reloadRotateLandscapePadAndRecordings() throws Exception {
		CamVideoMain a = open("vlx0001");
		tap(a, R.id.btnReload);
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(CamVideoMain.class.getName(), again.getComponent().getClassName());
		assertEquals("vlx0001", again.getStringExtra("camDDnsId"));
		// Exactly FLAG_ACTIVITY_SINGLE_TOP, so the running screen receives the intent instead of a
		// new one opening.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, again.getFlags());

		tap(a, R.id.btnLandscape);
		// The button only requests landscape; the test then plays Android's part by switching
		// qualifiers and building a new screen.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land"); // Android turns the screen and builds the screen again
		CamVideoMain land = start("vlx0001", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		View pad = land.findViewById(R.id.ptzMPannel);
		// In landscape the pan-tilt pad starts hidden until btnShowPtz is tapped.
		assertEquals(View.GONE, pad.getVisibility());
		tap(land, R.id.btnShowPtz);
		assertEquals(View.VISIBLE, pad.getVisibility());
		touch(land.findViewById(R.id.ptzRight), MotionEvent.ACTION_DOWN);
		eventually("6", () -> dev(FHD, "ptz"));
		// The pad stays visible through 6 s while an arrow is held, and hides within 6 s of the
		// release.
		AppHost.idle(6000);
		assertEquals(View.VISIBLE, pad.getVisibility()); // stays while held
		touch(land.findViewById(R.id.ptzRight), MotionEvent.ACTION_UP);
		AppHost.idle(6000);
		assertEquals(View.GONE, pad.getVisibility());
		// btnVartical, as it is spelled, asks for portrait on the landscape screen.
		tap(land, R.id.btnVartical);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, land.getRequestedOrientation());

		// The first, portrait screen is still open; its recordings button starts CamRecPlayer for
		// the same camera and finishes itself.
		tap(a, R.id.btnRecPlay);
		Intent rec = shadowOf(a).getNextStartedActivity();
		assertEquals(CamRecPlayer.class.getName(), rec.getComponent().getClassName());
		assertEquals("vlx0001", rec.getStringExtra("camDDnsId"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void dataBlockOffWifiStopsVideoUntilOverridden() throws Exception {
		AppHost.prefs().edit().putBoolean("data_block", true).commit(); // and the phone is not on Wi-Fi
		CamVideoMain a = open("vlx0001");
		// With data blocking on and no Wi-Fi, the data panel is shown and no frames are counted.
		assertEquals(View.VISIBLE, a.findViewById(R.id.camDataPannel).getVisibility());
		assertNotEquals("5fps", txt(a, R.id.txtFps));
		// The toggle stores data_block false and starts the screen again for the same camera.
		tap(a, R.id.toggleDataBlock);
		assertFalse(AppHost.prefs().getBoolean("data_block", true));
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals("vlx0001", again.getStringExtra("camDDnsId"));
		ctl.pause().newIntent(again).resume(); // single top: the same screen comes back
		AppHost.settle(1200);
		// After the new intent the panel is gone and video plays, with the SD indicator checked as
		// at a normal start.
		assertEquals(View.GONE, a.findViewById(R.id.camDataPannel).getVisibility());
		eventually("5fps", () -> txt(a, R.id.txtFps));
		eventually(true, () -> on(a, R.id.btnResSD));
	}

	@Test
	public void settingsNameAndCameraPassword() throws Exception {
		CamVideoMain a = open("vlx0001");
		AppHost.prefs().edit().putString("CAM_vlx0001_conPW", "1234").commit(); // kept by CamCfg
		tap(a, R.id.btnCfg);
		// The settings menu is shown once the looper has run for 1 s.
		AppHost.idle(1000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
		// A name that differs between runs, so a name left by an earlier run cannot make the check
		// pass.
		String name = "Porch " + System.nanoTime() % 1000;
		try {
			// The first tap opens the name edit row; the second, after typing, saves the name and
			// closes the row.
			tap(a, R.id.btnEditCamName);
			((TextView) a.findViewById(R.id.editCamName)).setText(name);
			tap(a, R.id.btnEditCamName);
			assertEquals(View.GONE, a.findViewById(R.id.llCamNameEdit).getVisibility());
			eventually(name, () -> txt(a, R.id.txtCamName));
			assertEquals(name, NetcuryHelper.camInfo(app, "tester", "1234", "vlx0001").ddnsName);
		} finally {
			// The server's name for vlx0001 is set back even when an assertion above fails.
			NetcuryHelper.camDdnsNameSet(app, "tester", "1234", "vlx0001", "Front door");
		}

		// Each row holds the old password, the new one, its repeat and the suffix of the expected
		// toast: {"1234", "5", "6", "04"} expects ccfg_password_change_04.
		String[][] checks = { { "", "", "", "10" }, { "9999", "5", "5", "11" }, { "1234", "", "", "07" }, { "1234", "5", "6", "04" },
				{ "1234", "1234567890123456", "1234567890123456", "05" } };
		for (String[] c : checks) {
			password(a, c[0], c[1], c[2]);
			// getIdentifier finds the string resource by the name built from the suffix.
			assertEquals(app.getString(app.getResources().getIdentifier("ccfg_password_change_" + c[3], "string", app.getPackageName())), toast());
		}
		try {
			password(a, "1234", "4321", "4321");
			eventually(text(R.string.ccfg_password_change_06), () -> toast());
			eventually("4321", () -> dev(FHD, "password")); // the camera first,
			assertEquals("4321", NetcuryHelper.camInfo(app, "tester", "1234", "vlx0001").connPwServer); // then the server
			assertEquals("4321", AppHost.prefs().getString("CAM_vlx0001_conPW", ""));
			// After 600 ms the screen starts itself again for the same camera, using the new
			// password.
			AppHost.idle(600);
			assertEquals("vlx0001", shadowOf(a).getNextStartedActivity().getStringExtra("camDDnsId")); // and a reload

			// The camera now has 5555, so the app's 4321 no longer matches.
			deviceSide(FHD, "4321", 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("4321", "5555")); // changed elsewhere
			password(a, "4321", "1234", "1234");
			eventually(text(R.string.ccfg_password_change_08), () -> toast()); // the camera refuses,
			assertEquals("4321", NetcuryHelper.camInfo(app, "tester", "1234", "vlx0001").connPwServer); // so the server is not told
		} finally {
			// Whatever password the device ended with, it is set back to 1234 from a separate
			// session, then on the server, and the stored copy is removed.
			String pw = (String) dev(FHD, "password");
			deviceSide(FHD, pw, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(pw, "1234"));
			NetcuryHelper.camConnPassword(app, "tester", "1234", "vlx0001", "admin", "1234");
			AppHost.prefs().edit().remove("CAM_vlx0001_conPW").commit();
		}
	}

	/**
	 * Fills the old, new and repeated password fields and taps change; the toast reports the
	 * outcome.
	 */
	private static void password(CamVideoMain a, String old, String pw1, String pw2) {
		((TextView) a.findViewById(R.id.editAdminPwOld)).setText(old);
		((TextView) a.findViewById(R.id.editAdminPw1)).setText(pw1);
		((TextView) a.findViewById(R.id.editAdminPw2)).setText(pw2);
		tap(a, R.id.btnAdminPw);
	}

	@Test
	public void settingsWifiResolutionReverseLightingRecordingAndReboot() throws Exception {
		// tapped before the list shows it online: the screen connects the camera again and must use that new session
		CamVideoMain a = start("vlx0002", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try {
			tap(a, R.id.btnCfg);
			AppHost.idle(1000);
			AppHost.settle(300);
			Spinner res = a.findViewById(R.id.spinnerResolution), rev = a.findViewById(R.id.spinnerVideoReverse), mode = a.findViewById(R.id.spinnerVideoMode);
			eventually(true, () -> res.isEnabled() && rev.isEnabled() && mode.isEnabled()); // the camera answered
			// Position 2 of the resolution list stands for the device's quality 3.
			eventually(2, () -> res.getSelectedItemPosition()); // quality 3
			eventually("sim-ap-home", () -> txt(a, R.id.txtWiFiSSID)); // the one it is on
			tap(a, R.id.btnScanWifi);
			Dialog scan = ShadowDialog.getLatestDialog();
			ViewGroup rows = scan.findViewById(R.id.llWifiList);
			eventually(6, () -> rows.getChildCount()); // 3 access points, each with its line
			// Rows sit at even indexes with dividers between, so index 2 is the second access
			// point, numbered "2".
			assertEquals("2", ((TextView) rows.getChildAt(2).findViewById(R.id.txtNo)).getText().toString());
			// Registering a row puts its SSID into the screen's Wi-Fi field.
			rows.getChildAt(2).findViewById(R.id.btnRegist).performClick();
			eventually("sim-ap-office", () -> txt(a, R.id.txtWiFiSSID));
			((TextView) a.findViewById(R.id.editWifiPw)).setText("secret");
			// The typed password and the chosen SSID go to the device, which then reports
			// sim-ap-office.
			tap(a, R.id.btnWifiChang);
			eventually(text(R.string.wifi_04), () -> toast());
			eventually("sim-ap-office", () -> dev(MINI, "wifi"));

			// These choices are only staged in the menu; tapping btnCfg again sends them.
			res.setSelection(1);
			rev.setSelection(1);
			mode.setSelection(2);
			((CompoundButton) a.findViewById(R.id.toggleBtnRecording)).setChecked(true);
			((CompoundButton) a.findViewById(R.id.radioRecording2)).setChecked(true);
			tap(a, R.id.btnCfg);
			// Resolution position 1 gives quality 2, reverse position 1 gives videoMode 3, mode
			// position 2 gives environment 2, and the second recording radio gives recordType 2.
			eventually(2, () -> dev(MINI, "quality"));
			eventually(3, () -> dev(MINI, "videoMode"));
			eventually(2, () -> dev(MINI, "environment"));
			eventually(2, () -> dev(MINI, "recordType"));
			AppHost.idle(600);
			ctl.pause().newIntent(shadowOf(a).getNextStartedActivity()).resume(); // the screen reloads itself
			AppHost.settle(1200);
			eventually(true, () -> on(a, R.id.btnResHD)); // now 1280 wide

			tap(a, R.id.btnCfg);
			AppHost.idle(1000);
			tap(a, R.id.btnReboot);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(text(R.string.sdcard_pop_reboot_01), shadowOf(ask).getMessage().toString());
			// The positive button of the confirmation asks the camera to reboot.
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			eventually(true, () -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing()); // on the camera's yes
			Dialog progress = ShadowDialog.getLatestDialog();
			eventually(false, progress::isShowing); // until the camera drops the session
		} finally {
			// Every setting changed above is put back from separate sessions with password 1234,
			// the Wi-Fi back to sim-ap-home.
			deviceSide(MINI, "1234", 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte) 3));
			deviceSide(MINI, "1234", 880, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte) 0));
			deviceSide(MINI, "1234", 864, AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(0, (byte) 0));
			deviceSide(MINI, "1234", 784, AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0, (byte) 0));
			deviceSide(MINI, "1234", 834, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent("sim-ap-home".getBytes(), new byte[0], (byte) 1, (byte) 3));
		}
	}

	@Test
	public void wrongCameraPasswordIsReported() throws Exception {
		// The password is changed before logging in again, so the app connects with 1234 and is
		// refused.
		deviceSide(FHD, "1234", 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("1234", "7777"));
		try {
			// Logging in again makes the list connect the camera anew, now with a password the
			// camera no longer accepts.
			login("tester", "1234");
			start("vlx0001", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			eventually(text(R.string.vm_wrong_password), () -> toast());
		} finally {
			// The camera gets 1234 back whether or not the toast appeared.
			deviceSide(FHD, "7777", 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("7777", "1234"));
		}
	}

	@Test
	public void subUserGetsErrorAuthExceptWhereAllowed() throws Exception {
		login("@tester", "1111");
		assertNull(NetcuryHelper.getCameraByDDnsId("vlx0002")); // not shared with the sub-user
		CamVideoMain a = open("vlx0001");
		// Each of these buttons must show only the error_auth toast; the assertion message names
		// the view that failed.
		for (int id : new int[] { R.id.btnCapture, R.id.btnRecord, R.id.btnListen, R.id.btnFlip, R.id.btnBrightPlus, R.id.btnGuardOn,
				R.id.btnSwitchOn, R.id.btnCfg, R.id.btnRecPlay }) {
			// Resetting before each tap makes each check read the toast from that tap alone.
			ShadowToast.reset();
			tap(a, id);
			assertEquals(app.getResources().getResourceEntryName(id), text(R.string.error_auth), toast());
		}
		// No file was written, no dialog opened and the screen stays open.
		assertNull(new File(Environment.getExternalStorageDirectory(), "DCIM/vallenix").list());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(a.isFinishing());
		// The device's last pan-tilt command is kept to show the arrow sent nothing.
		String ptz = (String) dev(FHD, "ptz");
		touch(a.findViewById(R.id.ptzDown), MotionEvent.ACTION_DOWN);
		eventually(text(R.string.error_auth), () -> toast());
		assertEquals(ptz, dev(FHD, "ptz"));

		ShadowToast.reset();
		touch(a.findViewById(R.id.btnTalk), MotionEvent.ACTION_DOWN); // talk is not limited
		eventually(1, () -> dev(FHD, "speaking"));
		touch(a.findViewById(R.id.btnTalk), MotionEvent.ACTION_UP);
		// Emergency, reload and back stay available to this member and show no toast.
		tap(a, R.id.btnEmergency);
		assertNotNull(ShadowDialog.getLatestDialog());
		tap(a, R.id.btnReload);
		assertNotNull(shadowOf(a).getNextStartedActivity());
		assertNull(toast());
		tap(a, R.id.btnGoBack);
		assertTrue(a.isFinishing());
	}
	@Test
	public void httpLiveViewBrightnessContrastDefaultAndFlip() throws Exception {
		CamVideoMain a = openHttp();
		AppHost.picture(a, "CamVideoMain-http");
		Bitmap pic = picture(a);
		// The bitmap has the camera's own width, 320.
		assertEquals(320, pic.getWidth()); // the screen asks for 320x240
		int px = pic.getPixel(10, 10); // the camera's colour, #2EA84E
		// Within 8 of the camera's red and green; the message shows the pixel in hex.
		assertTrue(Integer.toHexString(px), Math.abs(Color.red(px) - 0x2E) < 8 && Math.abs(Color.green(px) - 0xA8) < 8);
		assertTrue(on(a, R.id.btnResSD));
		AppHost.idle(1000); // the counter shows frames a second
		eventually(true, () -> txt(a, R.id.txtFps).matches("[1-9]\\d*fps"));
		// The HTTP camera has no recordings button and no zoom controls.
		assertEquals(View.GONE, a.findViewById(R.id.btnRecPlay).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llZoom).getVisibility());

		SeekBar bright = a.findViewById(R.id.seekBright), contrast = a.findViewById(R.id.seekContrast);
		// The camera's brightness 128 shifted right by 4 gives 8, and 15 is the highest position.
		assertEquals(8, bright.getProgress()); // 128 >> 4
		assertEquals(15, bright.getMax());
		assertEquals(3, contrast.getProgress());
		assertEquals(6, contrast.getMax());
		tap(a, R.id.btnBrightPlus);
		tap(a, R.id.btnContrastMinus);
		// One step adds 16: 144 is 9 × 16, and one contrast step takes 3 to 2.
		assertEquals("144", http.get("brightness"));
		assertEquals("2", http.get("contrast"));
		tap(a, R.id.btnBrightDef);
		assertEquals("128", http.get("brightness"));
		assertEquals("3", http.get("contrast"));
		tap(a, R.id.btnFlip);
		// Flip writes "3" to the camera, and a second tap writes "0".
		assertEquals("3", http.get("flip"));
		tap(a, R.id.btnFlip);
		assertEquals("0", http.get("flip"));
	}

	@Test
	public void httpPtzFollowsFlipAndHomeAndRelay() throws Exception {
		CamVideoMain a = openHttp();
		int[] arrows = { R.id.ptzUp, R.id.ptzDown, R.id.ptzLeft, R.id.ptzRight, R.id.ptzLeftUp, R.id.ptzRightUp, R.id.ptzLeftDown, R.id.ptzRightDown };
		// Without flip each arrow sends the opposite command: up gives T_DOWN, left gives P_RIGHT,
		// left-up gives PT_RIGHT_DOWN.
		String[] unflipped = { "T_DOWN", "T_UP", "P_RIGHT", "P_LEFT", "PT_RIGHT_DOWN", "PT_LEFT_DOWN", "PT_RIGHT_UP", "PT_LEFT_UP" };
		for (int i = 0; i < arrows.length; i++) {
			touch(a.findViewById(arrows[i]), MotionEvent.ACTION_DOWN);
			assertEquals(unflipped[i], http.get("ptz"));
			touch(a.findViewById(arrows[i]), MotionEvent.ACTION_UP);
			// Every release sends PT_UP_STOP, whatever the arrow.
			assertEquals("PT_UP_STOP", http.get("ptz"));
		}
		tap(a, R.id.btnFlip); // flip 3: the picture's directions are the camera's
		// With flip on, each arrow sends its own direction.
		String[] flipped = { "T_UP", "T_DOWN", "P_LEFT", "P_RIGHT", "PT_LEFT_UP", "PT_RIGHT_UP", "PT_LEFT_DOWN", "PT_RIGHT_DOWN" };
		for (int i = 0; i < arrows.length; i++) {
			touch(a.findViewById(arrows[i]), MotionEvent.ACTION_DOWN);
			assertEquals(flipped[i], http.get("ptz"));
		}
		View home = a.findViewById(R.id.ptzHome);
		touch(home, MotionEvent.ACTION_DOWN);
		touch(home, MotionEvent.ACTION_UP);
		AppHost.idle(100);
		// A short press on home sends PT_CENTER and shows the home toast.
		assertEquals("PT_CENTER", http.get("ptz"));
		assertEquals(text(R.string.msg_goto_home), toast());

		tap(a, R.id.btnSwitchOn);
		yes();
		// The relay is switched through the camera's settings, and the dialog confirms each
		// change.
		assertEquals("on", http.get("relay"));
		assertEquals(text(R.string.cl_pop_remote_sw_on_02), dialogMsg());
		tap(a, R.id.btnSwitchOff);
		yes();
		assertEquals("off", http.get("relay"));
		assertEquals(text(R.string.cl_pop_remote_sw_off_02), dialogMsg());
	}

	/** The microphone gives sound as fast as a person speaks, counting what the app reads in spoken. */
	private static void microphone(AtomicInteger spoken) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				// Each read waits 20 ms, so the thread reading the microphone is paced instead of
				// looping without pause.
				SystemClock.sleep(20);
				// addAndGet counts the bytes first; a read of len > 0 returns len.
				return spoken.addAndGet(len) > 0 ? len : 0;
			}
		});
	}

	@Test
	public void httpCaptureRecordListenAndTalk() throws Exception {
		AtomicInteger played = new AtomicInteger(), spoken = new AtomicInteger();
		// The listener counts bytes written to any AudioTrack; it is static, so finally removes it
		// for later tests.
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(speaker);
		microphone(spoken);
		try {
			CamVideoMain a = openHttp();
			File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/vallenix");
			tap(a, R.id.btnCapture);
			assertEquals(text(R.string.vm_snapshot_success), toast());
			tap(a, R.id.btnRecord);
			// Recording for 800 ms gives the file frames before it is stopped.
			AppHost.settle(800);
			tap(a, R.id.btnRecord);
			File[] files = dir.listFiles();
			assertEquals(2, files.length);
			// This camera's recording is an avi file, where the TUTK cameras write mp4.
			for (File f : files) assertTrue(f.getName(), f.getName().matches("vlx0003_\\d{14}\\.(jpg|avi)") && f.length() > 0);

			CompoundButton listen = a.findViewById(R.id.btnListen);
			listen.performClick();
			eventually(true, () -> played.get() > 0); // the camera's sound is played
			touch(a.findViewById(R.id.btnTalk), MotionEvent.ACTION_DOWN);
			// Talking unchecks listen, and the release checks it again.
			assertFalse(listen.isChecked());
			eventually(true, () -> spoken.get() > 0); // the microphone is read for the camera
			touch(a.findViewById(R.id.btnTalk), MotionEvent.ACTION_UP);
			assertTrue(listen.isChecked());
		} finally {
			ShadowAudioTrack.removeAudioDataListener(speaker);
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void httpSettingsWifiPasswordResolutionReverseLighting() throws Exception {
		CamVideoMain a = openHttp();
		tap(a, R.id.btnCfg);
		AppHost.idle(1000);
		Spinner res = a.findViewById(R.id.spinnerResolution), rev = a.findViewById(R.id.spinnerVideoReverse), mode = a.findViewById(R.id.spinnerVideoMode);
		assertEquals(1, res.getSelectedItemPosition()); // 320x240
		assertEquals(0, rev.getSelectedItemPosition());
		assertEquals(0, mode.getSelectedItemPosition());
		// The recording settings are hidden for this camera.
		assertEquals(View.GONE, a.findViewById(R.id.cfgRecording).getVisibility());

		tap(a, R.id.btnWifiChang);
		// Tapping change before a network is picked only shows wifi_03.
		assertEquals(text(R.string.wifi_03), toast());
		tap(a, R.id.btnScanWifi);
		AppHost.idle(14000); // the camera scans
		Dialog scan = ShadowDialog.getLatestDialog();
		ViewGroup rows = scan.findViewById(R.id.llWifiList);
		assertEquals(6, rows.getChildCount());
		// A row shows the SSID, the hardware address in brackets and the security.
		assertEquals("Office-2G [02:00:00:00:10:02] WPAPSK(AES)", ((TextView) rows.getChildAt(2).findViewById(R.id.txtSsid)).getText().toString());
		rows.getChildAt(2).findViewById(R.id.btnRegist).performClick();
		((TextView) a.findViewById(R.id.editWifiPw)).setText("secret");
		tap(a, R.id.btnWifiChang);
		assertEquals(text(R.string.wifi_04), toast());
		// Only the SSID is stored for the network, and the typed password goes under wifi_wpa_psk.
		assertEquals("Office-2G", http.get("wifi_ssid"));
		assertEquals("secret", http.get("wifi_wpa_psk"));

		password(a, "1234", "4321", "4321");
		assertEquals(text(R.string.ccfg_password_change_06), toast());
		// The new password reaches user1_pwd on the camera and, after that, the server.
		assertEquals("4321", http.get("user1_pwd"));
		assertEquals("4321", NetcuryHelper.camInfo(app, "tester", "1234", "vlx0003").connPwServer);
		http.put("user1_pwd", "5555"); // changed elsewhere
		password(a, "4321", "1234", "1234");
		assertEquals(text(R.string.ccfg_password_change_08), toast());
		assertEquals("4321", NetcuryHelper.camInfo(app, "tester", "1234", "vlx0003").connPwServer);
		// The camera gets back the password the app now uses, so the settings request below is
		// accepted.
		http.put("user1_pwd", "4321");

		res.setSelection(0);
		rev.setSelection(1);
		mode.setSelection(2);
		tap(a, R.id.btnCfg); // made with the new password
		// Resolution position 0 is written as "32", and the picture grows to 640 wide.
		assertEquals("32", http.get("resolution"));
		assertEquals("3", http.get("flip"));
		assertEquals("2", http.get("mode"));
		eventually(true, () -> picture(a).getWidth() == 640);
		eventually(true, () -> on(a, R.id.btnResHD));
	}

	@Test
	public void httpRebootWaitsAndCloses() throws Exception {
		CamVideoMain a = openHttp();
		tap(a, R.id.btnCfg);
		AppHost.idle(1000);
		tap(a, R.id.btnReboot);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		// The reboot counter rises by exactly one from the value saved in setUp.
		assertEquals(String.valueOf(Integer.parseInt(httpSaved.get("reboots")) + 1), http.get("reboots"));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.sdcard_pop_reboot_title), shadowOf(progress).getTitle().toString());
		// After 20 s without the camera the progress dialog closes, the screen finishes and shows
		// the network error.
		AppHost.idle(20000);
		assertFalse(progress.isShowing());
		assertTrue(a.isFinishing());
		assertEquals(text(R.string.vm_error_network), toast());
	}

	@Test
	public void httpPasswordChangeKeepsOtherUsersAndLogsNoPassword() throws Exception {
		http.put("user2_name", "guest");
		// A password with &, = and +, which mean something in a query string, so it arrives
		// unchanged only if encoded.
		http.put("user2_pwd", "a&b=c+d");
		CamVideoMain a = openHttp();
		tap(a, R.id.btnCfg);
		AppHost.idle(1000);
		password(a, "1234", "4321", "4321");
		assertEquals(text(R.string.ccfg_password_change_06), toast());
		assertEquals("4321", http.get("user1_pwd"));
		assertEquals("a&b=c+d", http.get("user2_pwd")); // the other user's, sent back as it was
		// No log line, of any tag, may hold the other user's password text.
		for (org.robolectric.shadows.ShadowLog.LogItem l : org.robolectric.shadows.ShadowLog.getLogs())
			assertFalse(l.tag + ": " + l.msg, String.valueOf(l.msg).contains("a&b=c+d"));
	}

	@Test
	public void miniCgiWithTheStoredAccountAndItsAnswerRead() {
		// The camera object comes from the list that login fetched; no screen is opened.
		kr.vallenix.component.CameraTUTK c = NetcuryHelper.getCameraByDDnsId("vlx0002").cameraC;
		// The relay CGI on port 18102, the same port whose state is checked below.
		String relay = "http://127.0.0.1:18102/web/cgi-bin/hi3510/param.cgi?cmd=relayctrl&-act=";
		// getCgi returns the body of the camera's answer.
		assertEquals("[Succeed]set ok.succeed.", c.getCgi(relay + "on"));
		assertEquals("on", CameraDevices.state(18102).get("relay"));
		// An answer without var lines parses to an empty object.
		assertEquals(0, kr.vallenix.component.CameraTUTK.parserVarToJsonObject(c.getCgi(relay + "off")).length()); // no var lines
		assertEquals("off", CameraDevices.state(18102).get("relay"));
		assertEquals(0, kr.vallenix.component.CameraTUTK.parserVarToJsonObject(c.getCgi("http://127.0.0.1:1/")).length()); // out of reach: ""
	}

	@Test
	public void httpLeavingWhileTalkingLetsTheMicrophoneAndVideoGo() throws Exception {
		AtomicInteger spoken = new AtomicInteger();
		microphone(spoken);
		try {
			CamVideoMain a = openHttp();
			// The reference is kept so the thread can be checked after the screen is destroyed.
			Thread video = a.videoThreadB;
			touch(a.findViewById(R.id.btnTalk), MotionEvent.ACTION_DOWN);
			eventually(true, () -> spoken.get() > 0);
			// Removed from opened so tearDown does not destroy it a second time.
			opened.remove(ctl);
			ctl.pause().stop().destroy(); // the screen is left while talking
			AppHost.settle(300);
			// The count read 300 ms after leaving must stay the same through another 600 ms.
			int read = spoken.get();
			AppHost.settle(600);
			assertEquals(read, spoken.get()); // the microphone is no longer read
			eventually(false, () -> video.isAlive()); // nor the video looper left running
		} finally {
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void httpFrameDueNowIsShown() throws Exception {
		CamVideoMain a = openHttp();
		// A 64 by 48 frame, narrower than the camera's 320, so a width of 64 shows this frame was
		// drawn.
		Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("t", 0);
		info.put("data", new com.misc.objc.NSData(jpg.toByteArray()));
		// Each poll posts a new frame with keys t, data and tick, sent as from the screen's
		// cameraB, until one is shown.
		eventually(64, () -> { // a frame whose tick is the camera's clock now, as the library sends it
			info.put("tick", net.reecam.ipc.libs.IpCamera.times(null));
			com.misc.objc.NSNotificationCenter.defaultCenter().postNotification("IPCamera_Image_Notification", a.cameraB, info);
			return picture(a).getWidth();
		});
	}

	@Test
	public void httpCaptureBeforeAnyPictureSaysSo() throws Exception {
		http.put("user1_pwd", "5555"); // the camera sends no picture to the app's password
		CamVideoMain a = open("vlx0003");
		tap(a, R.id.btnCapture);
		// With no frame received there is nothing to save, so capture shows the save error.
		assertEquals(text(R.string.vm_snapshot_error_save), toast());
		// The folder is there but holds no file.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "DCIM/vallenix").list().length);
	}

	@Test
	public void reloadWhenTheServerRefusesTheLookup() throws Exception {
		CamVideoMain a = open("vlx0001");
		AppHost.prefs().edit().putString("password", "9999").commit(); // the member's password changed elsewhere
		tap(a, R.id.btnReload);
		// Even with the server refusing the lookup, reload starts the screen again for the same
		// camera.
		assertEquals("vlx0001", shadowOf(a).getNextStartedActivity().getStringExtra("camDDnsId"));
	}
}
