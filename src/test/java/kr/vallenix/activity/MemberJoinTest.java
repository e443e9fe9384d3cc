/*
 * Walks a new member through the join agreement and the join form, checking each refusal as a
 * toast, then logs the new member in. The agreement needs both boxes ticked before it opens the
 * form. The form checks name, id, password and its repeat in that order, and will not submit until
 * the current id has passed the duplicate check. The id is built from System.nanoTime so the join
 * does not collide with an id the server already knows.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import kr.vallenix.AppHost;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

/** The join agreement and the join form; a joined member logs in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberJoinTest {

	@Before
	public void setUp() {
		AppHost.standIns();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clears earlier toasts, clicks, and returns the latest toast text, or null if the click
	 * showed none.
	 */
	private static String toastAfterClick(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void agreementNeedsBothBoxes() throws Exception {
		MemberLogin login = Robolectric.buildActivity(MemberLogin.class).setup().get();
		login.findViewById(R.id.btnLoginMemberRegist).performClick();
		MemberJoinAgree agree = AppHost.next(login);
		AppHost.picture(agree, "MemberJoinAgree");
		assertTrue(((TextView) agree.findViewById(R.id.txtMemberAgree1)).getText().toString().startsWith("Terms of use:"));
		assertTrue(((TextView) agree.findViewById(R.id.txtMemberAgree2)).getText().toString().startsWith("Privacy:"));

		// With neither box ticked, the first agreement's message shows. Ticking only box 2 still
		// shows it, so box 1 is checked first.
		assertEquals(agree.getString(R.string.mba_cagree1), toastAfterClick(agree, R.id.btnMemberJoin));
		agree.findViewById(R.id.checkBox2).performClick();
		assertEquals(agree.getString(R.string.mba_cagree1), toastAfterClick(agree, R.id.btnMemberJoin));
		agree.findViewById(R.id.checkBox2).performClick();
		agree.findViewById(R.id.checkBox1).performClick();
		// Unticking box 2 and ticking box 1 moves the refusal to the second agreement, and no
		// screen is started while either box is unticked.
		assertEquals(agree.getString(R.string.mba_cagree2), toastAfterClick(agree, R.id.btnMemberJoin));
		assertNull(shadowOf(agree).peekNextStartedActivity());
		agree.findViewById(R.id.checkBox2).performClick();
		// With both boxes ticked, the click starts MemberJoinForm and finishes the agreement
		// screen.
		agree.findViewById(R.id.btnMemberJoin).performClick();
		assertEquals(MemberJoinForm.class, AppHost.next(agree).getClass());
		assertTrue(agree.isFinishing());
	}

	@Test
	public void joinFormChecksThenJoinedMemberLogsIn() throws Exception {
		String id = "m" + System.nanoTime();
		MemberJoinForm form = Robolectric.buildActivity(MemberJoinForm.class).setup().get();
		String req = form.getString(R.string.mbj_msg_req);
		// With every field empty, the name is the first one reported.
		assertEquals(form.getString(R.string.mbj_msg_name) + req, toastAfterClick(form, R.id.btnWriteOk));
		type(form, R.id.editName, "New Member");
		// The duplicate-check button refuses an empty id with the same message the submit button
		// gives.
		assertEquals(form.getString(R.string.mbj_msg_id) + req, toastAfterClick(form, R.id.btnChkDup));
		assertEquals(form.getString(R.string.mbj_msg_id) + req, toastAfterClick(form, R.id.btnWriteOk));
		type(form, R.id.editId, id);
		assertEquals(form.getString(R.string.mbj_msg_password) + req, toastAfterClick(form, R.id.btnWriteOk));
		type(form, R.id.editPassword, "pw1");
		type(form, R.id.editPasswordRe, "pw2");
		// Differing password and repeat are refused while the phone is still empty, so the match
		// is checked before the phone.
		assertEquals(form.getString(R.string.mbj_msg_password_match), toastAfterClick(form, R.id.btnWriteOk));
		type(form, R.id.editPasswordRe, "pw1");
		type(form, R.id.editTel2, "010-1234-5678");
		// With every field filled, submit still gives mbj_msg_01, the refusal shown while the id
		// has not passed the duplicate check.
		assertEquals(form.getString(R.string.mbj_msg_01), toastAfterClick(form, R.id.btnWriteOk));

		// a taken id stays unchecked; a free one is checked until it is edited
		type(form, R.id.editId, "tester");
		assertEquals("This id is already in use.", toastAfterClick(form, R.id.btnChkDup));
		assertEquals(form.getString(R.string.mbj_msg_01), toastAfterClick(form, R.id.btnWriteOk));
		type(form, R.id.editId, id);
		assertEquals("This id can be used.", toastAfterClick(form, R.id.btnChkDup));
		// Appending x makes an id other than the one that passed, so submit refuses again.
		// Retyping and rechecking the original id restores the check.
		type(form, R.id.editId, id + "x");
		assertEquals(form.getString(R.string.mbj_msg_01), toastAfterClick(form, R.id.btnWriteOk));
		type(form, R.id.editId, id);
		toastAfterClick(form, R.id.btnChkDup);
		assertFalse(form.isFinishing());
		// Success greets the member by the typed name and finishes the form.
		assertEquals("Welcome, New Member.", toastAfterClick(form, R.id.btnWriteOk));
		assertTrue(form.isFinishing());

		// the new member logs in and sees a camera list holding only the register row
		MemberLogin login = Robolectric.buildActivity(MemberLogin.class).setup().get();
		type(login, R.id.edtLoginId, id);
		type(login, R.id.edtLoginPwd, "pw1");
		login.findViewById(R.id.btnLogin).performClick();
		Activity list = AppHost.next(login);
		assertEquals(CamList.class, list.getClass());
		// A member with no cameras still gets one list entry, the register row, whose ddnsId is
		// this marker string.
		assertEquals(1, NetcuryHelper.getCameraList().size());
		assertEquals("%$LISTREGIST$%", NetcuryHelper.getCameraList().get(0).ddnsId);
		AppHost.picture(list, "CamList-newMember");
		// the same id cannot join twice
		assertEquals("This id is already in use.", toastAfterClick(form, R.id.btnChkDup));
	}
}
