/*
 * Drives the MailList screen with a member saved in preferences. It checks that notices are paged
 * two to a page with one indicator dot per page, that a notice button opens its link, and that the
 * member's events are listed newest first. Each test opens its own screen through open(), and the
 * helpers text, page and dot read views back by id. The guard calls in the first test run before
 * open(), so they are among the events the new screen shows.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.vallenix.AppHost;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

/** Notices and member events, as the bottom bar opens them. */
@RunWith(RobolectricTestRunner.class)
public class MailListTest {

	@Before
	public void setUp() {
		// AppHost.standIns runs before every test. The saved id and password are the login the
		// screen works with. commit writes them synchronously, so they are in place before any
		// screen is launched.
		AppHost.standIns();
		AppHost.prefs().edit().putString("id", "tester").putString("password", "1234").commit();
	}

	/**
	 * Builds the launch intent against the Robolectric application and returns the MailList that
	 * AppHost.launch gives back for it.
	 */
	private static MailList open() {
		return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MailList.class));
	}

	/**
	 * Casts the found view to TextView. The id must name a TextView inside v, or this throws.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The notice page whose first title is so. */
	private static View page(ViewPager pager, String title) {
		// Searches the pager's attached children, not adapter positions, and returns null when no
		// page shows that title. A later text() call on that null would throw.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.txtTitle1).equals(title)) return pager.getChildAt(i);
		return null;
	}

	private static int dot(MailList m, int i) {
		// Robolectric's drawable shadow records the resource a drawable was created from.
		// Comparing it with icon_slider_1 and icon_slider_2 tells which dot marks the current
		// page.
		return shadowOf(((ImageView) ((ViewGroup) m.findViewById(R.id.viewGroup)).getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void noticesTwoPerPageWithDotsLinksAndEvents() {
		// the member set and cleared the guard of a camera: two events after the seeded motion event
		assertTrue(NetcuryHelper.camSetGuard(RuntimeEnvironment.getApplication(), "tester", "1234", "vlx0001", "start"));
		assertTrue(NetcuryHelper.camSetGuard(RuntimeEnvironment.getApplication(), "tester", "1234", "vlx0001", "off"));
		MailList m = open();

		ViewPager pager = m.findViewById(R.id.pagerNotice);
		// Three notices at two per page give ceil(3 / 2) = 2 pages, and the indicator group holds
		// one dot per page.
		assertEquals(2, pager.getAdapter().getCount()); // three notices
		assertEquals(2, ((ViewGroup) m.findViewById(R.id.viewGroup)).getChildCount());
		View first = page(pager, "Service notice"), second = page(pager, "Push alarms");
		assertEquals("New firmware", text(first, R.id.txtTitle2));
		assertEquals("2026.12.01", text(first, R.id.txtDate1));
		// The second page holds only the third notice, so its second title slot is left empty.
		assertEquals("", text(second, R.id.txtTitle2));
		// Before any change, page 0 is current: its dot uses icon_slider_2 and the other dot uses
		// icon_slider_1. setCurrentItem(1) swaps the two, so the dots follow the page.
		assertEquals(R.drawable.icon_slider_2, dot(m, 0));
		assertEquals(R.drawable.icon_slider_1, dot(m, 1));
		pager.setCurrentItem(1);
		assertEquals(R.drawable.icon_slider_1, dot(m, 0));
		assertEquals(R.drawable.icon_slider_2, dot(m, 1));

		// btnMsg1 on the second page belongs to that page's first notice, the third overall.
		// Clicking it starts a VIEW intent whose data is that notice's link, read back with
		// getNextStartedActivity.
		second.findViewById(R.id.btnMsg1).performClick();
		Intent link = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.camservice.example/notice/3", link.getDataString());

		LinearLayout events = m.findViewById(R.id.listEvent);
		// Events come newest first: the guard off call is at index 0 and the start call at index
		// 1. The seeded motion event, older than both and on another camera, is the last child.
		View off = events.getChildAt(0), on = events.getChildAt(1), motion = events.getChildAt(events.getChildCount() - 1);
		assertEquals(m.getString(R.string.mail_event_03), text(off, R.id.txtMsg));
		assertEquals("vlx0001", text(off, R.id.txtCamId));
		assertEquals(m.getString(R.string.mail_event_02), text(on, R.id.txtMsg));
		assertEquals(m.getString(R.string.mail_event_01), text(motion, R.id.txtMsg));
		assertEquals("vlx0002", text(motion, R.id.txtCamId));
		// The event time is shown on two lines, the date with dot-and-space separators above the
		// clock time.
		assertEquals("2026. 12. 16\n09:00:00", text(motion, R.id.txtDate));
	}

	@Test
	public void bottomBarOpensOtherScreens() {
		// bar and to are parallel arrays. A null in to means the button finishes the screen
		// without starting another, as the camera list and back buttons do.
		int[] bar = {R.id.btnViewCh, R.id.btnAppCfg, R.id.btnCamList, R.id.btnBack};
		Class<?>[] to = {CamMultiView.class, AppCfg.class, null, null};
		for (int i = 0; i < bar.length; i++) {
			// A fresh screen is opened for each button because every click finishes the screen it
			// was made on.
			MailList m = open();
			m.findViewById(bar[i]).performClick();
			assertTrue(m.isFinishing());
			Intent next = shadowOf(m).getNextStartedActivity();
			// Both an expected null and no started intent map to null, so one assert covers both
			// kinds of button.
			assertEquals(to[i] == null ? null : to[i].getName(), next == null ? null : next.getComponent().getClassName());
		}
	}
}
