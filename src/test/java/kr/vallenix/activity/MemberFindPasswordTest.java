/*
 * Reaches the find-password screen from the login screen's button and checks the toast each
 * submission shows. Empty fields are refused on the screen, a wrong or unknown id and phone pair
 * gets the server's refusal text, and only the matching pair finishes the screen.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kr.vallenix.AppHost;
import kr.vallenix.pro.R;

/** Find password by id and phone number. */
@RunWith(RobolectricTestRunner.class)
public class MemberFindPasswordTest {

	@Before
	public void setUp() {
		AppHost.standIns();
	}

	private static String ask(MemberFindPassword screen, String id, String tel) {
		((EditText) screen.findViewById(R.id.editId)).setText(id);
		((EditText) screen.findViewById(R.id.editTel2)).setText(tel);
		// Clearing earlier toasts makes the returned text belong to this click only; if the click
		// shows no toast, the result is null.
		ShadowToast.reset();
		screen.findViewById(R.id.btnFindPassword).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void idAndPhoneAreCheckedByTheServer() {
		MemberLogin login = Robolectric.buildActivity(MemberLogin.class).setup().get();
		login.findViewById(R.id.btnLoginFindPassword).performClick();
		MemberFindPassword screen = AppHost.next(login);
		String req = screen.getString(R.string.mbj_msg_req);

		// Empty fields are reported id first, then phone. Each message is the field name followed
		// by the shared mbj_msg_req suffix.
		assertEquals(screen.getString(R.string.mbj_msg_id) + req, ask(screen, "", ""));
		assertEquals(screen.getString(R.string.mbj_msg_tel2) + req, ask(screen, "tester", ""));
		assertEquals("No member has this id and phone number.", ask(screen, "tester", "010-9999-9999"));
		assertEquals("No member has this id and phone number.", ask(screen, "nobody" + System.nanoTime(), "010-0000-0000"));
		assertFalse(screen.isFinishing());
		// Only the pair the server accepts finishes the screen, with the fpass_finish toast.
		assertEquals(screen.getString(R.string.fpass_finish), ask(screen, "tester", "01000000000"));
		assertTrue(screen.isFinishing());
	}

}
