/*
 * Drives the SD-card recordings screen of a connected camera through Robolectric. Each test logs
 * in, lets the listed cameras connect and opens CamRecPlayer for one DDNS id. It then clicks the
 * screen's views and dialogs, polling with AppHost.waitFor until the expected state appears.
 * Helpers read the file list back as "type time" rows, turn those rows into type letters and
 * minute gaps, and judge playback by the colour at the centre of the monitor view. Expected row
 * counts, megabytes and names follow from the seeded camera data; the two tests that add to that
 * data take it out again in finally blocks.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tutk.IOTC.SimDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.vallenix.AppHost;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;
import standin.StandInData;

/**
 * The SD-card recordings of an HD1 camera (standins.json: vlx0001 has recordings 20 min (20 s, continuous),
 * 95 min (60 s), 300 min (90 s) and 1000 min (120 s, events) old; vlx0002 one 45 min old).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamRecPlayerTest {
	/**
	 * Colour expected at the centre of the monitor while a record plays; showsPicture accepts a
	 * pixel whose red, green and blue differences from it add up to less than 30.
	 */
	private static final int HD1_COLOUR = Color.parseColor("#2E6FD8");

	@Before
	public void setUp() {
		AppHost.standIns();
		// a fresh start of the app, logged in as MemberLogin does: the list's cameras connect
		letGo();
		// Credentials go into the preferences and the login must succeed before the camera list is
		// fetched; open() later looks its camera up through NetcuryHelper by DDNS id.
		AppHost.prefs().edit().putString("id", "tester").putString("password", "1234").commit();
		assertTrue(NetcuryHelper.memberLogin(RuntimeEnvironment.getApplication(), "tester", "1234"));
		NetcuryHelper.logon = true;
		NetcuryHelper.camListSvr(RuntimeEnvironment.getApplication(), "tester", "1234");
	}

	/** The cameras of the list stop (their threads would go on into later tests). */
	@After
	public void letGo() {
		AppHost.letCamerasGo();
	}

	/** Opens the recordings the way CamVideoMain's recordings button does, once the camera is connected. */
	private static CamRecPlayer open(String ddnsId) {
		// Waits for channel 0 before opening, because the screen does not search while that
		// channel is down (rebootBeforeAnySearch builds the screen directly to get that case).
		AppHost.waitFor("camera connected", () -> NetcuryHelper.getCameraByDDnsId(ddnsId).cameraC.isChannelConnected(0));
		// The camera is passed by DDNS id under the extra "camDDnsId"; setup() runs create, start
		// and resume, so the returned activity is already resumed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamRecPlayer.class).putExtra("camDDnsId", ddnsId)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(CamRecPlayer.class, intent).setup().get();
	}

	/** The rows as "type time". */
	private static List<String> rows(CamRecPlayer p) {
		// Each child of listFile is one record row, in the order shown on screen, which is newest
		// first in the default search.
		LinearLayout list = p.findViewById(R.id.listFile);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i), R.id.txtType) + " " + text(list.getChildAt(i), R.id.txtFile));
		return rows;
	}

	/**
	 * Waits for exactly n rows, not at least n, so a list that grows past n fails the wait.
	 */
	private static List<String> waitRows(CamRecPlayer p, int n) {
		AppHost.waitFor(n + " rows", () -> rows(p).size() == n);
		return rows(p);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for any TextView whose text equals the given text exactly; a view that is
	 * not a ViewGroup ends the loop at once because the instanceof test fails.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/**
	 * Clicks the play button inside the given row; rows count from 0, newest first.
	 */
	private static void play(CamRecPlayer p, int row) {
		((LinearLayout) p.findViewById(R.id.listFile)).getChildAt(row).findViewById(R.id.btnPlay).performClick();
	}

	/**
	 * The tests read btn_vplay as the play state: VISIBLE while paused, stopped or ended, GONE
	 * during playback.
	 */
	private static int vplay(CamRecPlayer p) {
		return p.findViewById(R.id.btn_vplay).getVisibility();
	}

	/**
	 * Draws the monitor into a bitmap of its own size and checks only the centre pixel; the
	 * class's native graphics mode is what makes the drawing produce real pixels.
	 */
	private static boolean showsPicture(View monitor) {
		Bitmap b = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
		monitor.draw(new Canvas(b));
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// A centre pixel off by 10 in each channel sums to 30 and does not count as a picture; off
		// by 9 in each it sums to 27 and does.
		return Math.abs(Color.red(c) - Color.red(HD1_COLOUR)) + Math.abs(Color.green(c) - Color.green(HD1_COLOUR)) + Math.abs(Color.blue(c) - Color.blue(HD1_COLOUR)) < 30;
	}

	/** The rows' types, and the minutes between their times: "T E E 75 205". */
	private static String typesAndGaps(CamRecPlayer p, List<String> rows) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each row starts with its localized type label and a space: recp_search_file_01 becomes
		// T, recp_search_file_02 becomes E, anything else becomes ?.
		for (String r : rows) sb.append(r.startsWith(p.getString(R.string.recp_search_file_01) + " ") ? "T " : r.startsWith(p.getString(R.string.recp_search_file_02) + " ") ? "E " : "? ");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 1; i < rows.size(); i++) {
			String a = rows.get(i - 1), b = rows.get(i); // each ends in the record's time
			// The last 19 characters are the yyyy-MM-dd HH:mm:ss time; a 20-minute-old row
			// followed by a 95-minute-old one gives 75, positive because newer rows come first.
			sb.append((f.parse(a.substring(a.length() - 19)).getTime() - f.parse(b.substring(b.length() - 19)).getTime()) / 60000).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Clicks a button of the latest dialog, which must be an AlertDialog (the date and time
	 * pickers are), then idles briefly so the button's listener has run.
	 */
	private static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		AppHost.idle(10);
	}

	@Test
	public void lastHoursListedNewestFirst_playPauseSwitchEndAndBack() throws Exception {
		CamRecPlayer p = open("vlx0001");
		assertEquals("Front door", text(p.getWindow().getDecorView(), R.id.txtCamName));
		assertEquals("T E E 75 205", typesAndGaps(p, waitRows(p, 3))); // 20, 95 and 300 minutes old, newest first

		p.findViewById(R.id.btnSdCard).performClick();
		Dialog sd = ShadowDialog.getLatestDialog();
		// All four recordings count, including the 1000-minute one that is not listed: 20 + 60 +
		// 90 + 120 = 290 MB used, and 16000 - 290 = 15710 MB free.
		assertEquals("16000MB", text(sd.getWindow().getDecorView(), R.id.txtSdTotal));
		assertEquals("290MB", text(sd.getWindow().getDecorView(), R.id.txtSdUsage)); // 1 MB a recorded second
		assertEquals("15710MB", text(sd.getWindow().getDecorView(), R.id.txtSdFree));
		// This camera's card dialog shows the format section, and btnClose dismisses the dialog.
		assertEquals(View.VISIBLE, sd.findViewById(R.id.llSdFormat).getVisibility());
		sd.findViewById(R.id.btnClose).performClick();
		assertFalse(sd.isShowing());

		// Row 1 is the 95-minute record; its time is copied to txtFilename as soon as it is
		// chosen, before playback starts.
		play(p, 1);
		assertEquals(text(((LinearLayout) p.findViewById(R.id.listFile)).getChildAt(1), R.id.txtFile), text(p.getWindow().getDecorView(), R.id.txtFilename));
		AppHost.waitFor("the record plays", () -> vplay(p) == View.GONE && showsPicture(p.findViewById(R.id.monitorSoft)));
		AppHost.picture(p, "CamRecPlayer");

		// A tap on the playing monitor pauses it and shows the control panel camMPannel; btn_vplay
		// resumes and hides the panel again.
		p.findViewById(R.id.monitorSoft).performClick();
		AppHost.waitFor("paused", () -> vplay(p) == View.VISIBLE && p.findViewById(R.id.camMPannel).getVisibility() == View.VISIBLE);
		p.findViewById(R.id.btn_vplay).performClick();
		AppHost.waitFor("resumed", () -> vplay(p) == View.GONE && p.findViewById(R.id.camMPannel).getVisibility() == View.GONE);

		// another record while one plays: the first stops, then the new one starts, plays (20 s at ten times) and ends
		play(p, 0);
		assertEquals(text(((LinearLayout) p.findViewById(R.id.listFile)).getChildAt(0), R.id.txtFile), text(p.getWindow().getDecorView(), R.id.txtFilename));
		AppHost.waitFor("stopped", () -> vplay(p) == View.VISIBLE);
		AppHost.idle(100);
		AppHost.waitFor("the other record plays", () -> vplay(p) == View.GONE);
		// The record reaches its end with no click, which brings back the not-playing state.
		AppHost.waitFor("its end", () -> vplay(p) == View.VISIBLE);

		p.findViewById(R.id.btnGoBack).performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void searchDialogRangeAndType_stopStaysAfterStart() throws Exception {
		CamRecPlayer p = open("vlx0001");
		waitRows(p, 3);

		// yesterday 00:00 until now, motion events only: the older record shows up, the continuous one not
		p.findViewById(R.id.btnSearch).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		// The stop date defaults to today, in the yyyy/MM/dd form the button shows.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
		assertEquals(today, text(search.getWindow().getDecorView(), R.id.btnStopDate));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		search.findViewById(R.id.btnStartDate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		// The picker's positive button writes the chosen date onto btnStartDate.
		answer(DialogInterface.BUTTON_POSITIVE);
		search.findViewById(R.id.btnStartTime).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(0, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("00:00", text(search.getWindow().getDecorView(), R.id.btnStartTime));
		((Spinner) search.findViewById(R.id.spinEventType)).setSelection(1);
		AppHost.idle(10);
		search.findViewById(R.id.btnOK).performClick();
		assertFalse(search.isShowing());
		// 1000 minutes is under 24 hours, so that record always lies after yesterday 00:00; the
		// gaps are 300 - 95 = 205 and 1000 - 300 = 700.
		assertEquals("E E E 205 700", typesAndGaps(p, waitRows(p, 3))); // 95, 300 and 1000 minutes old

		// a stop before the start is refused; a start after the stop takes the stop along; that range holds nothing
		p.findViewById(R.id.btnSearch).performClick();
		search = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		search.findViewById(R.id.btnStopDate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		answer(DialogInterface.BUTTON_POSITIVE);
		// A stop date two days back would come before the start, so it is refused and the button
		// keeps today.
		assertEquals(today, text(search.getWindow().getDecorView(), R.id.btnStopDate));
		// -2 + 3 leaves day one day ahead of today, which is after the current stop.
		day.add(Calendar.DAY_OF_MONTH, 3);
		search.findViewById(R.id.btnStartDate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		answer(DialogInterface.BUTTON_POSITIVE);
		String tomorrow = new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
		assertEquals(tomorrow, text(search.getWindow().getDecorView(), R.id.btnStartDate));
		// The stop is moved to the new start date as well, so the range never ends before it
		// begins.
		assertEquals(tomorrow, text(search.getWindow().getDecorView(), R.id.btnStopDate));
		search.findViewById(R.id.btnOK).performClick();
		// A fixed wait instead of a condition, since an empty result gives nothing to wait for.
		AppHost.settle(1500);
		assertEquals(0, rows(p).size());

		// opened in the afternoon (15:xx in the default time zone set here), the dialog starts today 00:00; cancel searches nothing
		TimeZone zone = TimeZone.getDefault();
		try {
			int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// The offset puts the local hour at 15: with utcHour 6, (15 - 6 + 36) % 24 - 12 = 9,
			// so UTC+9; with utcHour 20 it is 31 % 24 - 12 = -5. The +36 keeps the left side of %
			// positive, and offsets stay within -12 to +11 hours.
			TimeZone.setDefault(new SimpleTimeZone(((15 - utcHour + 36) % 24 - 12) * 3600000, "afternoon"));
			p.findViewById(R.id.btnSearch).performClick();
			search = ShadowDialog.getLatestDialog();
			// The expected date is formatted after the zone change, so it is today in that zone,
			// which can differ from the date in UTC.
			assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(search.getWindow().getDecorView(), R.id.btnStartDate));
			assertEquals("00:00", text(search.getWindow().getDecorView(), R.id.btnStartTime));
		} finally {
			// The real default zone is put back even when an assertion fails, so later tests are
			// not run at 15:xx.
			TimeZone.setDefault(zone);
		}
		search.findViewById(R.id.btnCancel).performClick();
		assertFalse(search.isShowing());
	}

	@Test
	public void noSdCardDialogLeaves_unknownCameraNotFound() throws Exception {
		// sd_mb 0 for this serial makes the camera report no card; the finally block removes the
		// key so other tests see the seeded card size.
		StandInData.camera("HD1VLXAAAAAAAAAAAAA1").put("sd_mb", 0);
		try {
			CamRecPlayer p = open("vlx0001");
			// The no-card dialog is told apart from the card dialog by having no txtSdTotal; its
			// btnClose finishes the screen.
			AppHost.waitFor("no-card dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.txtSdTotal) == null);
			ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
			AppHost.idle(10);
			assertTrue(p.isFinishing());
		} finally {
			StandInData.camera("HD1VLXAAAAAAAAAAAAA1").remove("sd_mb");
		}

		// For an id that is in no camera list only create() is run, and the activity finishes at
		// once with a toast naming the id.
		CamRecPlayer p = Robolectric.buildActivity(CamRecPlayer.class,
				new Intent(RuntimeEnvironment.getApplication(), CamRecPlayer.class).putExtra("camDDnsId", "vlx9999")).create().get();
		assertTrue(p.isFinishing());
		assertEquals("vlx9999 Not Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rebootAndFormatWithTheirDialogs() {
		// vlx0002 has a single record, 45 minutes old.
		CamRecPlayer p = open("vlx0002");
		waitRows(p, 1);

		p.findViewById(R.id.btnSdCard).performClick();
		Dialog sd = ShadowDialog.getLatestDialog();
		sd.findViewById(R.id.btnReboot).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Reboot asks first with sdcard_pop_reboot_01; confirming shows a progress dialog carrying
		// sdcard_pop_reboot_02 until the camera is back.
		assertEquals(p.getString(R.string.sdcard_pop_reboot_01), text(ask.getWindow().getDecorView(), android.R.id.message));
		answer(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor("restarting", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(shows(progress.getWindow().getDecorView(), p.getString(R.string.sdcard_pop_reboot_02)));
		AppHost.waitFor("restarted", () -> !progress.isShowing());
		waitRows(p, 1); // searched again once the camera is back

		// The card dialog sd was never closed, so its format button is clicked on the same dialog
		// opened before the reboot.
		sd.findViewById(R.id.btnSdFormat).performClick();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(p.getString(R.string.sdcard_pop_format_01), text(ask.getWindow().getDecorView(), android.R.id.message));
		answer(DialogInterface.BUTTON_POSITIVE);
		// The format is done once the toast shows sdcard_pop_format_03.
		AppHost.waitFor("formatted", () -> p.getString(R.string.sdcard_pop_format_03).equals(ShadowToast.getTextOfLatestToast()));

		// the listed record is gone: nothing plays
		play(p, 0);
		AppHost.settle(1500);
		// The row still listed points at the erased record, so after 1.5 s the monitor shows no
		// picture.
		assertFalse(showsPicture(p.findViewById(R.id.monitorSoft)));
		p.findViewById(R.id.btnGoBack).performClick();

		// A second screen for the same camera lists nothing, and its card dialog reports 0MB used,
		// since the format removed the only record.
		CamRecPlayer again = open("vlx0002");
		AppHost.settle(1500);
		assertEquals(0, rows(again).size());
		again.findViewById(R.id.btnSdCard).performClick();
		assertEquals("0MB", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtSdUsage));
	}

	@Test
	public void panelPauseResumesAndStopStops() {
		CamRecPlayer p = open("vlx0001");
		waitRows(p, 3);
		play(p, 2); // 90 s, 9 s here
		AppHost.waitFor("the record plays", () -> showsPicture(p.findViewById(R.id.monitorSoft)));
		p.findViewById(R.id.monitorSoft).performClick();
		AppHost.waitFor("paused", () -> vplay(p) == View.VISIBLE && p.findViewById(R.id.camMPannel).getVisibility() == View.VISIBLE);
		// btn_vpause, pressed while paused, resumes playback.
		p.findViewById(R.id.btn_vpause).performClick();
		AppHost.waitFor("resumed", () -> vplay(p) == View.GONE);
		p.findViewById(R.id.monitorSoft).performClick();
		AppHost.waitFor("paused again", () -> vplay(p) == View.VISIBLE);
		// btn_vstop ends the record instead of pausing it; the settle gives the stop time to take
		// effect before the play button is tried.
		p.findViewById(R.id.btn_vstop).performClick();
		AppHost.settle(500);
		p.findViewById(R.id.btn_vplay).performClick(); // stopped: nothing to resume
		AppHost.settle(1000);
		assertEquals(View.VISIBLE, vplay(p));
	}

	@Test
	public void rebootBeforeAnySearch() {
		AppHost.waitFor("camera connected", () -> NetcuryHelper.getCameraByDDnsId("vlx0002").cameraC.isChannelConnected(0));
		ItemCamera cam = NetcuryHelper.getCameraByDDnsId("vlx0002");
		cam.cameraC.stop(0); // channel 0 not up yet as the screen opens: no search
		// Built directly instead of through open(), which would wait for the connection the test
		// has just stopped.
		CamRecPlayer p = Robolectric.buildActivity(CamRecPlayer.class,
				new Intent(RuntimeEnvironment.getApplication(), CamRecPlayer.class).putExtra("camDDnsId", "vlx0002")).setup().get();
		// The channel comes back with the camera's own connection id and password only after the
		// screen opened, so the reboot runs on a screen that never searched.
		cam.cameraC.start(0, cam.getConnId(), cam.getConnPw());
		AppHost.waitFor("channel 0 up", () -> cam.cameraC.isChannelConnected(0));
		p.findViewById(R.id.btnSdCard).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnReboot).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor("restarting", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		AppHost.waitFor("restarted", () -> !progress.isShowing());
		// The screen stays open through the reboot even though no search ran before it.
		assertFalse(p.isFinishing());
	}

	@Test
	public void eventsOfOneTimeAllListed() throws Exception {
		// now is cut down to whole seconds, the precision the rows' times carry.
		long now = System.currentTimeMillis() / 1000 * 1000;
		List<long[]> added = new ArrayList<>();
		for (int i = 0; i < 30; i++) added.add(new long[] {now - (i % 2 + 1) * 60000, 10, 1}); // 1 and 2 minutes old, by turns
		// record(..., true) adds each array to this serial's camera; the finally block passes the
		// same arrays with false to take them out.
		for (long[] r : added) SimDevice.record("HD1VLXAAAAAAAAAAAAA1", r, true);
		try {
			CamRecPlayer p = open("vlx0001");
			// All 33 rows are listed; the 30 new records are newer than the 20-minute one, so they
			// come first and the seeded three fill positions 30 to 32.
			assertEquals("T E E 75 205", typesAndGaps(p, waitRows(p, 33).subList(30, 33))); // after the 30, newest first
		} finally {
			for (long[] r : added) SimDevice.record("HD1VLXAAAAAAAAAAAAA1", r, false);
		}
	}
}
