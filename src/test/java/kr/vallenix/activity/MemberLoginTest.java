/*
 * Runs the login screen through good, refused and messageless logins, its bottom buttons and the
 * back key. A good login opens CamList, saves the id, password and auto-login choice, and sets the
 * static admin flag. A refused login keeps the screen open and shows a toast. setUp removes the
 * saved login so every screen starts blank unless a test stores one, and login() fills the fields
 * and clicks in one step.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import kr.vallenix.AppHost;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;
import standin.NetcuryServer;

/** The login screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberLoginTest {

	@Before
	public void setUp() {
		AppHost.standIns();
		// Only the three login keys are removed, so other settings stay. commit makes the removal
		// visible before any screen reads preferences.
		AppHost.prefs().edit().remove("autoLogin").remove("id").remove("password").commit();
	}

	private MemberLogin login(String id, String pw, boolean auto) {
		// setup() has already run onCreate, which may fill the fields from preferences. The texts
		// and the box set afterwards override whatever was loaded.
		MemberLogin screen = Robolectric.buildActivity(MemberLogin.class).setup().get();
		((EditText) screen.findViewById(R.id.edtLoginId)).setText(id);
		((EditText) screen.findViewById(R.id.edtLoginPwd)).setText(pw);
		((CheckBox) screen.findViewById(R.id.chkAutoLogin)).setChecked(auto);
		screen.findViewById(R.id.btnLogin).performClick();
		return screen;
	}

	private static String started(MemberLogin screen) {
		// getNextStartedActivity consumes the intent it returns, so each call reports only the
		// activity started since the previous call.
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void loginSavesPrefsAndOpensCamList() throws Exception {
		AppHost.picture(Robolectric.buildActivity(MemberLogin.class).setup().get(), "MemberLogin");
		MemberLogin screen = login("tester", "1234", true);
		assertEquals(CamList.class.getName(), started(screen));
		assertTrue(screen.isFinishing());
		SharedPreferences prefs = AppHost.prefs();
		assertTrue(prefs.getBoolean("autoLogin", false));
		assertEquals("tester", prefs.getString("id", ""));
		assertEquals("1234", prefs.getString("password", ""));
		// logon and isAdmin are static fields of NetcuryHelper, so their values carry over to
		// later logins in this test.
		assertTrue(NetcuryHelper.logon && NetcuryHelper.isAdmin);

		// the next login screen comes filled in from the saved login
		MemberLogin again = Robolectric.buildActivity(MemberLogin.class).setup().get();
		assertEquals("tester", ((EditText) again.findViewById(R.id.edtLoginId)).getText().toString());
		assertEquals("1234", ((EditText) again.findViewById(R.id.edtLoginPwd)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chkAutoLogin)).isChecked());

		// a sub-user logs in too, but is no admin
		assertEquals(CamList.class.getName(), started(login("@tester", "1111", false)));
		assertFalse(NetcuryHelper.isAdmin);
		// The read defaults to true, so false here proves the unticked box wrote false over the
		// true saved earlier.
		assertFalse(AppHost.prefs().getBoolean("autoLogin", true));
	}

	@Test
	public void wrongPasswordOrEmptyFieldsAreRefusedWithServerMessage() {
		AppHost.prefs().edit().putBoolean("autoLogin", true).putString("id", "tester").putString("password", "1234").commit();
		// The four tries are a wrong password, an id never used, and two with empty fields. All
		// four are answered with the same server text, not a separate message from the screen.
		String[][] tries = { { "tester", "wrong" }, { "nobody" + System.nanoTime(), "1234" }, { "", "" }, { "tester", "" } };
		for (String[] t : tries) {
			ShadowToast.reset();
			MemberLogin screen = login(t[0], t[1], false);
			assertNull(started(screen));
			assertFalse(screen.isFinishing());
			assertEquals("The id or password is wrong.", ShadowToast.getTextOfLatestToast());
		}
		// an unticked auto-login forgets the saved login
		assertFalse(AppHost.prefs().contains("autoLogin") || AppHost.prefs().contains("password"));
	}

	@Test
	public void refusalWithoutServerMessageIsNoLogin() {
		// failWithoutMsg makes the server refuse without a message, and the screen then shows its
		// own login_login_fail text. The finally block resets the static flag so later tests get
		// normal replies.
		NetcuryServer.failWithoutMsg = true;
		try {
			MemberLogin screen = login("tester", "wrong", false);
			assertNull(started(screen));
			assertEquals(screen.getString(R.string.login_login_fail), ShadowToast.getTextOfLatestToast());
		} finally {
			NetcuryServer.failWithoutMsg = false;
		}
	}

	@Test
	public void bottomButtonsOpenTheirScreensAndBackQuits() {
		MemberLogin screen = Robolectric.buildActivity(MemberLogin.class).setup().get();
		// Each bottom button starts its own screen. Because started() consumes the intent, each
		// assert sees only the latest button's intent.
		screen.findViewById(R.id.btnLoginDemo).performClick();
		assertEquals(CamDemoMain.class.getName(), started(screen));
		screen.findViewById(R.id.btnLoginMemberRegist).performClick();
		assertEquals(MemberJoinAgree.class.getName(), started(screen));
		screen.findViewById(R.id.btnLoginFindPassword).performClick();
		assertEquals(MemberFindPassword.class.getName(), started(screen));

		// back quits the app: the process is killed and the VM told to exit (trapped here)
		SecurityManager before = System.getSecurityManager();
		// This manager throws only for exitVM permissions, turning the exit call into a
		// SecurityException the test can catch; every other check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM")) throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}
		});
		try {
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if onKeyDown returned without trying to exit.
			throw new AssertionError("back did not quit");
		} catch (SecurityException exited) {
			// The process kill is already recorded when the exit is trapped, so the screen kills
			// its process before asking the VM to exit.
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			// The old security manager is restored in finally whatever the outcome, so later tests
			// run with it.
			System.setSecurityManager(before);
			NetcuryHelper.setCameraList(new java.util.ArrayList<>()); // as the restarted process has it
		}
	}
}
