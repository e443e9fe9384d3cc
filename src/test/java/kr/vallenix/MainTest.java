/*
 * Launches the app through the package manager's launcher intent into Main, answers its audio
 * permission request and checks where the intro leads. Without a saved login it goes to
 * MemberLogin. With saved credentials it logs in automatically and goes to CamList. A refusal
 * closes the app with a toast. setUp points the app at the local server through AppHost.standIns
 * and removes any saved autoLogin and password, so each test decides the login state itself.
 */
package kr.vallenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import kr.vallenix.activity.CamList;
import kr.vallenix.activity.MemberLogin;
import kr.vallenix.helper.NetcuryHelper;

/** The start through the manifest's launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Before
	public void setUp() {
		AppHost.standIns();
		AppHost.prefs().edit().remove("autoLogin").remove("password").commit();
	}

	/**
	 * Gives every requested permission the same answer. On allow it also grants the permissions on
	 * the application's shadow, so later permission checks agree with the answers given to the
	 * callback.
	 */
	private Activity launchAndAnswer(boolean allow) {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = AppHost.launch(launch);
		assertEquals(Main.class, main.getClass());
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		shadowOf(main).getNextStartedActivity(); // the permission dialog
		assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
		int[] answers = new int[asked.requestedPermissions.length];
		java.util.Arrays.fill(answers, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
		return main;
	}

	@Test
	public void grantedWithoutSavedLoginShowsLoginAfterIntro() {
		Activity main = launchAndAnswer(true);
		// The intro's delay lies between 2900 and 3100 ms of looper time: nothing is started
		// before it, and the next screen is started after it.
		AppHost.idle(2900);
		assertNull(shadowOf(main).peekNextStartedActivity());
		AppHost.idle(200);
		Activity next = AppHost.next(main);
		assertEquals(MemberLogin.class, next.getClass());
		assertTrue(main.isFinishing());
	}

	@Test
	public void refusedClosesWithToast() {
		Activity main = launchAndAnswer(false);
		assertTrue(main.isFinishing());
		// The toast carries the refusal text, and no intro follows, even after 3 s.
		assertEquals("권한이 거부되어 종료 됩니다.", ShadowToast.getTextOfLatestToast());
		AppHost.idle(3000);
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	@Test
	public void savedAutoLoginGoesToCamListAfterIntro() {
		AppHost.prefs().edit().putBoolean("autoLogin", true).putString("id", "tester").putString("password", "1234").commit();
		// Cleared first, so that the later assert proves the automatic login set it.
		NetcuryHelper.logon = false;
		Activity main = launchAndAnswer(true);
		AppHost.idle(2900);
		assertNull(shadowOf(main).peekNextStartedActivity());
		AppHost.idle(200);
		assertEquals(CamList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(NetcuryHelper.logon && main.isFinishing());

		// next start (permissions granted now): a saved password the server refuses leads to the login screen
		AppHost.prefs().edit().putString("password", "wrong").commit();
		main = AppHost.launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// The permissions are already granted, so no dialog is answered, and 3100 ms covers the
		// whole intro in one step.
		AppHost.idle(3100);
		assertEquals(MemberLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
