/*
 * Walks the app from launch as far as it gets. For each screen it prints the class, the picture
 * file AppHost writes and the visible texts. A permission request is answered only if one was
 * made. The intro then gets 3 s of looper time, and the one activity it started is followed. The
 * run ends without failing wherever nothing is started. The login step runs only when the login
 * property is set and the reached screen has a login id field.
 */
package kr.vallenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import kr.vallenix.pro.R;

/**
 * The start (README): launches the app through its manifest's launcher intent with the stand-ins on loopback,
 * answers the permission dialog as a user does (-Dgrant=false refuses), and writes a picture of each screen it
 * reaches to target/. With -Dlogin=id:password it types them into the login screen and logs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.standIns();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = AppHost.launch(launch);
		show(screen);

		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(screen).getNextStartedActivity(); // the permission dialog
			// Any value other than "false", including an unset property, grants.
			boolean grant = !"false".equals(System.getProperty("grant"));
			int[] answers = new int[asked.requestedPermissions.length];
			java.util.Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			System.out.println("permission dialog answered: " + (grant ? "allow" : "deny"));
			screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
		}
		AppHost.idle(3000);
		// Printed when the answer closed the screen, as a refusal does.
		if (screen.isFinishing()) System.out.println(screen.getClass().getSimpleName() + " closed");
		Activity next = AppHost.next(screen);
		if (next == null) return;
		show(next);

		String login = System.getProperty("login");
		if (login != null && next.findViewById(R.id.edtLoginId) != null) {
			// Limit 2 keeps any further colons in the password: "id:a:b" gives "id" and "a:b".
			String[] idPw = login.split(":", 2);
			((EditText) next.findViewById(R.id.edtLoginId)).setText(idPw[0]);
			((EditText) next.findViewById(R.id.edtLoginPwd)).setText(idPw[1]);
			((Button) next.findViewById(R.id.btnLogin)).performClick();
			// The login answer comes back on a background thread, so real time has to pass while
			// the looper runs what that thread posts.
			AppHost.settle(1500);
			Activity list = AppHost.next(next);
			if (list != null) {
				// Gives the list's cameras time to connect before its picture is taken.
				AppHost.settle(3000);
				show(list);
			}
		}
	}

	private static void show(Activity screen) throws Exception {
		System.out.println("screen " + screen.getClass().getSimpleName() + " (" + AppHost.picture(screen, screen.getClass().getSimpleName()) + ")");
		System.out.println("  shows: " + AppHost.shows(screen));
	}
}
