/*
 * Checks the multi-camera tile screen. setUp logs tester in through NetcuryHelper and fills the
 * shared NetcuryHelper.arItem with three cameras. openFromList reaches CamMultiView through
 * CamList's button, so the screen gets the same intent the app would give it. Tests press the
 * tiles-a-page, reload, auto-sequence and toggle controls, then read the result from the pager:
 * shows() samples a slot's centre pixel, dots() reads the page indicator and checked() reads the
 * toggles. A page's cameras start half a second after the page is selected, so most actions are
 * followed by AppHost.idle(600). letGo stops the cameras after each test.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.vallenix.AppHost;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

/** Tester's three cameras (two HD1, one HTTP) in 1/4/5 tiles a page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamMultiViewTest {
	/**
	 * Centre colours expected from the pictures of arItem 0, 1 and 2, indexed like the slots of
	 * the first page.
	 */
	private static final int[] COLOURS = {Color.parseColor("#2E6FD8"), Color.parseColor("#D8862E"), Color.parseColor("#2EA84E")};

	@Before
	public void setUp() {
		AppHost.standIns();
		// a fresh start of the app, logged in as MemberLogin does: the list's cameras connect
		letGo();
		// firstrun_3g_alert "Y" marks the first-run notice as answered, as the OK button in
		// CamListTest stores it.
		AppHost.prefs().edit().putString("id", "tester").putString("password", "1234").putString("firstrun_3g_alert", "Y").commit();
		assertTrue(NetcuryHelper.memberLogin(RuntimeEnvironment.getApplication(), "tester", "1234"));
		NetcuryHelper.logon = true;
		NetcuryHelper.camListSvr(RuntimeEnvironment.getApplication(), "tester", "1234");
		// Confirms the order the tests depend on: slot i and COLOURS[i] belong to arItem i.
		assertEquals("vlx0001 vlx0002 vlx0003", NetcuryHelper.arItem.get(0).ddnsId + " " + NetcuryHelper.arItem.get(1).ddnsId + " " + NetcuryHelper.arItem.get(2).ddnsId);
	}

	/** The cameras of the list stop (their threads would go on into later tests). */
	@After
	public void letGo() {
		AppHost.letCamerasGo();
	}

	/** The phone is on Wi-Fi (the host's network), or on mobile data as Robolectric's default. */
	private static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks a connected Wi-Fi network on the ConnectivityManager's shadow. Without it, the
		// data-block setting on mobile data keeps the pictures from showing.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** CamList's multi-view button, the screen in the manifest's portrait. */
	private static CamMultiView openFromList() {
		// The list is built only to press its multi-view button; the intent it starts is used to
		// build CamMultiView.
		CamList list = Robolectric.buildActivity(CamList.class).setup().get();
		list.findViewById(R.id.btnViewCh).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(CamMultiView.class.getName(), intent.getComponent().getClassName());
		ActivityController<CamMultiView> c = Robolectric.buildActivity(CamMultiView.class, intent);
		// The orientation is requested before setup, so the first layout is already portrait.
		c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		c.setup();
		AppHost.idle(600); // the page's cameras start half a second after it is selected
		return c.get();
	}

	/** A view of the (only) page. */
	private static View tile(CamMultiView m, String name, int slot) {
		// Finds ids by name, such as logo_3 or monitorB_2. Returns null when no laid-out page has
		// that slot, which the tests use to tell how many tiles a page has.
		return m.findViewById(m.getResources().getIdentifier(name + "_" + slot, "id", m.getPackageName()));
	}

	/** Whether a page's slot shows the picture of the camera with this colour (HD1: the Monitor, HTTP: the ImageView). */
	private static boolean shows(CamMultiView m, int slot, int colour) {
		ViewGroup pager = m.findViewById(R.id.pagerMonitor);
		// Checks every page the pager currently holds, and a slot matches on any of them.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView b = pager.getChildAt(i).findViewById(m.getResources().getIdentifier("monitorB_" + slot, "id", m.getPackageName()));
			View v = pager.getChildAt(i).findViewById(m.getResources().getIdentifier("monitorC_" + slot, "id", m.getPackageName()));
			Bitmap bmp = null;
			// A visible BitmapDrawable in monitorB is used when present; otherwise the visible
			// monitorC view is drawn into a bitmap of its size.
			if (b != null && b.getVisibility() == View.VISIBLE && b.getDrawable() instanceof BitmapDrawable) {
				bmp = ((BitmapDrawable) b.getDrawable()).getBitmap();
			} else if (v != null && v.getVisibility() == View.VISIBLE && v.getWidth() > 0) {
				bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
				v.draw(new Canvas(bmp));
			}
			// 0 stands for no picture and is far from all three COLOURS. The match rule is the
			// same sum of RGB differences below 30 as CamListTest.near.
			int c = bmp == null ? 0 : bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
			if (Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour)) + Math.abs(Color.blue(c) - Color.blue(colour)) < 30)
				return true;
		}
		return false;
	}

	/** The dots, 'o' for the page on screen. */
	private static String dots(CamMultiView m) {
		ViewGroup g = m.findViewById(R.id.viewGroup);
		StringBuilder sb = new StringBuilder();
		// Compares ConstantState identity with icon_slider_2's. One character is written per
		// indicator, so "..o" means the third of three pages is on screen.
		Object on = m.getDrawable(R.drawable.icon_slider_2).getConstantState();
		for (int i = 0; i < g.getChildCount(); i++)
			sb.append(((ImageView) g.getChildAt(i)).getDrawable().getConstantState() == on ? 'o' : '.');
		return sb.toString();
	}

	private static boolean checked(CamMultiView m, int id) {
		return ((ToggleButton) m.findViewById(id)).isChecked();
	}

	@Test
	public void allCamerasInTiles_onePageOfFourOrFive_tileTapOpensOneTile_reload() throws Exception {
		onWifi();
		CamMultiView m = openFromList();
		// AppHost.waitFor polls until all three slots show their camera.
		AppHost.waitFor("three pictures", () -> shows(m, 0, COLOURS[0]) && shows(m, 1, COLOURS[1]) && shows(m, 2, COLOURS[2]));
		AppHost.picture(m, "CamMultiView");
		// Four tiles a page is the starting layout.
		assertTrue(checked(m, R.id.imgCh4) && !checked(m, R.id.imgCh1) && !checked(m, R.id.imgCh5));
		// Three cameras fit on one page of four, so there is a single dot.
		assertEquals("o", dots(m));
		assertEquals(View.VISIBLE, tile(m, "logo", 3).getVisibility()); // no fourth camera

		// reload: the tiles go back to the logo and the cameras start again
		m.findViewById(R.id.btnReload).performClick();
		// Checked at once, before any idle: after reload the tiles are back to the logo and the
		// HTTP tile's image is hidden.
		assertEquals(View.VISIBLE, tile(m, "logo", 0).getVisibility());
		assertEquals(View.GONE, tile(m, "monitorB", 2).getVisibility());
		AppHost.idle(600);
		AppHost.waitFor("pictures after reload", () -> shows(m, 0, COLOURS[0]) && shows(m, 2, COLOURS[2]));

		m.findViewById(R.id.btnCh5).performClick();
		AppHost.idle(600);
		// logo_4 exists only in the five-tile layout.
		AppHost.waitFor("five tiles", () -> tile(m, "logo", 4) != null && shows(m, 0, COLOURS[0]) && shows(m, 2, COLOURS[2]));
		assertTrue(checked(m, R.id.imgCh5) && !checked(m, R.id.imgCh4));
		assertEquals("o", dots(m));

		// a tap on the HTTP camera's tile: one tile a page, on its page
		tile(m, "monitorB", 2).performClick();
		AppHost.idle(600);
		assertTrue(checked(m, R.id.imgCh1) && !checked(m, R.id.imgCh5));
		// With one camera a page, page index 2 holds the third camera, the HTTP one.
		assertEquals(2, ((ViewPager) m.findViewById(R.id.pagerMonitor)).getCurrentItem());
		assertEquals("..o", dots(m));
		// A one-tile page has no slot 1.
		assertTrue(tile(m, "logo", 1) == null);
		AppHost.waitFor("its picture alone", () -> shows(m, 0, COLOURS[2]));
	}

	@Test
	public void pausedBeforeThePageLoadsStartsNoCamera_resumeStartsThem() {
		onWifi();
		ActivityController<CamMultiView> c = Robolectric.buildActivity(CamMultiView.class);
		c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		c.setup().pause(); // within the half second before the page's cameras start
		AppHost.idle(600);
		// arItem 0 is an HD1 camera, and its isVideoShow flag is read to see whether its video was
		// started.
		ItemCamera hd1 = NetcuryHelper.arItem.get(0);
		assertFalse(hd1.isVideoShow);
		c.resume();
		AppHost.idle(600);
		assertTrue(hd1.isVideoShow);
		c.pause();
		// Pausing must stop the video at once, without any idle.
		assertFalse(hd1.isVideoShow);
	}

	@Test
	public void memberWithNoCamerasOpensWithNoTiles_buttonsAndBottomBarStillWork() {
		// Stops setUp's cameras before switching to a different member.
		letGo();
		// A nanoTime-based id is unlikely to already exist, so the join can succeed.
		String id = "m" + System.nanoTime();
		assertTrue(NetcuryHelper.memberJoin(RuntimeEnvironment.getApplication(), "New Member", id, "pw1", "", "010-1234-5678"));
		AppHost.prefs().edit().putString("id", id).putString("password", "pw1").commit();
		assertTrue(NetcuryHelper.memberLogin(RuntimeEnvironment.getApplication(), id, "pw1"));
		NetcuryHelper.camListSvr(RuntimeEnvironment.getApplication(), id, "pw1");
		CamMultiView m = openFromList();
		// With no cameras there are no pages, so there are no dots.
		assertEquals("", dots(m));
		m.findViewById(R.id.btnReload).performClick();
		m.findViewById(R.id.btnCh1).performClick();
		m.findViewById(R.id.btnAutoSeq).performClick();
		// Gives the auto sequence two seconds to run with nothing to show, which must not change
		// the state.
		AppHost.idle(2000);
		assertTrue(checked(m, R.id.imgCh1));
		assertEquals("", dots(m));
		m.findViewById(R.id.btnMail).performClick();
		assertEquals(MailList.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void autoSequenceStepsThirtyToTenAndOff_andTurnsPages() {
		onWifi();
		CamMultiView m = openFromList();
		// One camera a page gives three pages.
		m.findViewById(R.id.btnCh1).performClick();
		AppHost.idle(600);
		assertEquals("o..", dots(m));
		TextView timer = m.findViewById(R.id.txtTimer);
		assertEquals("30", timer.getText().toString());
		// Each press steps the interval down by 5, from 30 to 10, then to OFF, then back to 30.
		// After these ten presses it stands at 10.
		for (String step : new String[] {"25", "20", "15", "10", "OFF", "30", "25", "20", "15", "10"}) {
			m.findViewById(R.id.btnAutoSeq).performClick();
			assertEquals(step, timer.getText().toString());
		}
		// After 10.5 s of a 10 s interval the countdown shows 0, but the page has not turned yet.
		AppHost.idle(10500);
		assertEquals("0", timer.getText().toString());
		assertEquals(0, ((ViewPager) m.findViewById(R.id.pagerMonitor)).getCurrentItem());
		AppHost.idle(1000); // the 11th second turns the page
		assertEquals(1, ((ViewPager) m.findViewById(R.id.pagerMonitor)).getCurrentItem());
		assertEquals(".o.", dots(m));
		AppHost.waitFor("the next camera", () -> shows(m, 0, COLOURS[1]));
		// 22 s covers two more 11-second turns: to the third page, then wrapping back to the
		// first.
		AppHost.idle(22000); // page 2, then back to the first
		assertEquals(0, ((ViewPager) m.findViewById(R.id.pagerMonitor)).getCurrentItem());

		// From 10 the next press turns the sequence OFF.
		m.findViewById(R.id.btnAutoSeq).performClick();
		assertEquals("OFF", timer.getText().toString());
		// With the sequence OFF, 40 s must leave the page where it is.
		AppHost.idle(40000);
		assertEquals(0, ((ViewPager) m.findViewById(R.id.pagerMonitor)).getCurrentItem());
	}

	@Test
	public void dataBlockOnMobileDataShowsTheMessage_togglesAreStored() {
		CamMultiView m = openFromList(); // on mobile data, data block on (the default)
		AppHost.idle(600);
		assertTrue(checked(m, R.id.toggleDataBlock));
		// The message covers the slot of each of the three cameras.
		for (int slot = 0; slot < 3; slot++) assertEquals(View.VISIBLE, tile(m, "video_msg", slot).getVisibility());

		m.findViewById(R.id.toggleDataBlock).performClick();
		// The toggle writes the preference at once.
		assertFalse(AppHost.prefs().getBoolean("data_block", true));
		AppHost.idle(600);
		AppHost.waitFor("pictures", () -> shows(m, 0, COLOURS[0]) && shows(m, 2, COLOURS[2]));
		assertEquals(View.GONE, tile(m, "video_msg", 0).getVisibility());
		m.findViewById(R.id.toggleDataBlock).performClick();
		assertTrue(AppHost.prefs().getBoolean("data_block", false));
		AppHost.idle(600);
		assertEquals(View.VISIBLE, tile(m, "video_msg", 0).getVisibility());

		assertFalse(checked(m, R.id.toggleNoScreensaver));
		m.findViewById(R.id.toggleNoScreensaver).performClick();
		assertTrue(AppHost.prefs().getBoolean("no_screensaver", false));
		// While no_screensaver is on, the window keeps the screen on.
		assertTrue((m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// A screen opened afresh must read both toggles back from the preferences.
		CamMultiView again = openFromList();
		assertTrue(checked(again, R.id.toggleNoScreensaver) && checked(again, R.id.toggleDataBlock));
		assertTrue((again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}
