/*
 * Robolectric tests for the Wi-Fi list screen and TabParentActivity, each first resolved through
 * the package manager so that a screen the manifest does not declare fails the test. The list test
 * builds the screen, saves a picture of it through AppHost, and walks the children of llWifiList.
 * The back test stores logon as true, presses Back, and checks that the screen finishes and the
 * preference now reads false.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import kr.vallenix.AppHost;
import kr.vallenix.pro.R;

/** The Wi-Fi sample list screen and TabParentActivity, both as the manifest registers them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamVideoMainCfgWifiTest {

	@Test
	public void wifiListShowsFourNumberedRowsWithDividers() throws Exception {
		// getActivityInfo throws NameNotFoundException for an undeclared activity, so this line
		// alone checks the manifest entry.
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), CamVideoMainCfgWifi.class), 0);
		CamVideoMainCfgWifi screen = Robolectric.buildActivity(CamVideoMainCfgWifi.class).setup().get();
		AppHost.picture(screen, "CamVideoMainCfgWifi");
		LinearLayout list = screen.findViewById(R.id.llWifiList);
		// Seven children are four rows with a divider between each pair, so rows sit at even
		// indexes and dividers at odd ones.
		assertEquals(7, list.getChildCount());
		for (int i = 0; i < 7; i++) {
			View row = list.getChildAt(i);
			if (i % 2 == 1) {
				assertEquals(1, row.getLayoutParams().height);
				continue;
			}
			// i / 2 + 1 numbers the rows from 1: index 0 gives "1", 2 gives "2", 4 gives "3" and 6
			// gives "4".
			assertEquals(String.valueOf(i / 2 + 1), ((TextView) row.findViewById(R.id.txtNo)).getText().toString());
			assertEquals("Olleh WI-FI 22", ((TextView) row.findViewById(R.id.txtSsid)).getText().toString());
			assertEquals(View.VISIBLE, row.findViewById(R.id.btnRegist).getVisibility());
		}
	}

	@Test
	public void tabParentBackStoresLoggedOutAndCloses() throws Exception {
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), TabParentActivity.class), 0);
		AppHost.prefs().edit().putBoolean("logon", true).commit();
		TabParentActivity tab = Robolectric.buildActivity(TabParentActivity.class).setup().get();
		assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(tab.isFinishing());
		// The default of true means this passes only if Back actually wrote false.
		assertFalse(AppHost.prefs().getBoolean("logon", true));
	}
}
