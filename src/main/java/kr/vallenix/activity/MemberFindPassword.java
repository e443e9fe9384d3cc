/*
 * Activity for recovering a password: it checks the ID and phone fields, passes them to
 * NetcuryHelper.memberFindPassword, and also offers bottom buttons to the demo and
 * member-registration screens. Every click first vibrates briefly, then branches on the view ID,
 * and messages go through the two msg overloads, which share one Toast field.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class MemberFindPassword extends Activity implements View.OnClickListener {

	// 메시지 출력을 위한 Toast 객체 (전역으로 생성 후 처리한다)
	Toast msgToast = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_find_password);
		
		findViewById(R.id.btnLoginDemo).setOnClickListener(this);
		findViewById(R.id.btnLoginMemberRegist).setOnClickListener(this);
		((ImageView) findViewById(R.id.imgLoginFindPassword)).setImageResource(R.drawable.btm_btn_lock_2);
		
		findViewById(R.id.btnFindPassword).setOnClickListener(this);
	}
	
	// 메시지 출력 함수
	// 기존 메시지 있으면 없애고 새로 표시한다.
	void msg(String msg) {
		// Cancelling the previous toast first makes a new message replace it at once instead of
		// queueing behind a long one.
		if (msgToast != null)
			msgToast.cancel();
		msgToast =
		    Toast.makeText(this,
		    		msg, 
		                   Toast.LENGTH_LONG);
		msgToast.show();
	}
	void msg(@StringRes int msg) {
		if (msgToast != null)
			msgToast.cancel();
		msgToast =
		    Toast.makeText(this,
		    		getText(msg), 
		                   Toast.LENGTH_LONG);
		msgToast.show();
	}
	
	@Override
	public void onClick(View v) {
		// 버튼 누르면 바로 진동 한번 주고, 원래 처리 시작하도록 한다.
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE); 
		// Runs for every registered button, before any check or navigation.
		vibrator.vibrate(50);
		
		switch (v.getId()) {
			case R.id.btnFindPassword: {
				// 모든 내용이 바르게 채워졌는지 검증
				String id = ((EditText) findViewById(R.id.editId)).getText().toString();
				String tel2 = ((EditText) findViewById(R.id.editTel2)).getText().toString();
		
				// 아이디
				if (id.equals("")) {
					// Fields are checked in order, so only the first empty one is reported and
					// focused; e.g. with both empty only the ID is reported.
					msg(getText(R.string.mbj_msg_id).toString() + getText(R.string.mbj_msg_req).toString());
					findViewById(R.id.editId).requestFocus();
				}
				// 전화번호
				else if (tel2.equals("")) {
					msg(getText(R.string.mbj_msg_tel2).toString() + getText(R.string.mbj_msg_req).toString());
					findViewById(R.id.editTel2).requestFocus();
				}
				else if (NetcuryHelper.memberFindPassword(this, id, tel2)) {
					// Only a true result from the helper shows the success message and closes the
					// screen; on false nothing is shown from here and the form stays open.
					msg(R.string.fpass_finish);
					finish();
				}
				break;
			}
			// Navigation cases start the target screen and finish this one, so it does not stay on
			// the back stack.
			case R.id.btnLoginDemo: { 
				startActivity(new Intent(getApplication(), CamDemoMain.class));
				finish();
				break;
			}
			case R.id.btnLoginFindPassword: {
				startActivity(new Intent(getApplication(), MemberFindPassword.class));
				finish();
				break;
			}
			case R.id.btnLoginMemberRegist: {
				startActivity(new Intent(getApplication(), MemberJoinAgree.class));
				finish();
				break;
			}
		}
	}
	
}
