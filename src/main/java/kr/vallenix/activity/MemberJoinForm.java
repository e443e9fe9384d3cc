/*
 * A sign-up screen that collects name, id, password (entered twice), email and phone, and
 * registers the account through NetcuryHelper. The id must pass a server duplicate check before
 * submission can proceed. isIdChk becomes true only when NetcuryHelper.memberIdChk succeeds, and
 * any edit to the id field clears it, so a submit always refers to a check of the text currently
 * typed. A failed validation shows a toast and moves focus to the field at fault. The demo and
 * password-recovery buttons open those screens and close this one.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class MemberJoinForm extends Activity implements View.OnClickListener{
	/**
	 * Holds the last toast so the next message can cancel it first; rapid messages replace each
	 * other instead of queueing.
	 */
	Toast msgToast = null;
	/**
	 * True only after a successful duplicate check of the id now in the field; reset by the text
	 * watcher and at the start of every check.
	 */
	boolean isIdChk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_join_form);
		
		findViewById(R.id.btnChkDup).setOnClickListener(this);
		findViewById(R.id.btnWriteOk).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnLoginDemo).setOnClickListener(this);

		((ImageView)findViewById(R.id.imgLoginMemberRegist)).setImageResource(R.drawable.btm_btn_member_regist_2);
		findViewById(R.id.btnLoginFindPassword).setOnClickListener(this);

		((EditText)findViewById(R.id.editId)).addTextChangedListener(new TextWatcher() {    
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {    
		    }
		                 
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }
	                      
	        @Override
	        public void afterTextChanged(Editable s) {
				// Any change to the id invalidates an earlier check, even retyping the same text,
				// so the check button must be pressed again.
				isIdChk = false;
	        }
		});   
		isIdChk = false;
	}
	void msg(String msg) {
		if(msgToast != null) 
			msgToast.cancel();
		msgToast = Toast.makeText(this, msg, Toast.LENGTH_LONG );
		msgToast.show();
	}
	void msg(@StringRes int resId) {
		if(msgToast != null) 
			msgToast.cancel();
		msgToast = Toast.makeText(this, getText(resId), Toast.LENGTH_LONG ); 
		msgToast.show();
	}

	@Override
	public void onClick(View v) {
		// Every click vibrates for 50 ms before the button is identified.
		Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		myVib.vibrate(50);

		String id;
		
		id			=		((EditText)findViewById(R.id.editId)).getText().toString();
		
		switch(v.getId()){
		case R.id.btnChkDup:
			// Cleared before checking so that an empty id or a failed server check leaves the flag
			// false.
			isIdChk = false;
			if(id.equals("")) {
				msg(getText(R.string.mbj_msg_id).toString() + getText(R.string.mbj_msg_req).toString());
				findViewById(R.id.editId).requestFocus();
				break;
			}
			if(NetcuryHelper.memberIdChk(this, ((EditText)findViewById(R.id.editId)).getText().toString()))
				isIdChk = true;
            break;
		case R.id.btnWriteOk:
			String nm		=		((EditText)findViewById(R.id.editName)).getText().toString();
			String pw		=		((EditText)findViewById(R.id.editPassword)).getText().toString();
			String pwre		=		((EditText)findViewById(R.id.editPasswordRe)).getText().toString();
			String email	=		((EditText)findViewById(R.id.editEmail)).getText().toString();
			String tel2		=		((EditText)findViewById(R.id.editTel2)).getText().toString();
			
			// Checks run in a fixed order: name, id, password, password match, then duplicate
			// check, and the first failure stops the branch. Example: name "Kim", id "abc",
			// passwords "1" and "2" give the mismatch toast and focus on the password field, with
			// no network call.
			if(nm.equals("")) {
				msg(getText(R.string.mbj_msg_name).toString() + getText(R.string.mbj_msg_req).toString());
				findViewById(R.id.editName).requestFocus();
				break;
			}
			if(id.equals("")) {
				msg(getText(R.string.mbj_msg_id).toString() + getText(R.string.mbj_msg_req).toString());
				findViewById(R.id.editId).requestFocus();
				break;
			}
			if(pw.equals("")) {
				msg(getText(R.string.mbj_msg_password).toString() + getText(R.string.mbj_msg_req).toString());
				findViewById(R.id.editPassword).requestFocus();
				break;
			}
			if(!pw.equals(pwre)) {
				msg(R.string.mbj_msg_password_match);
				findViewById(R.id.editPassword).requestFocus();
				break;
			}

			if(!isIdChk) {
				msg(R.string.mbj_msg_01);
				findViewById(R.id.editId).requestFocus();
				break;
			}
			// Email and tel2 are passed as typed, possibly empty; the screen closes only when the
			// join call reports success.
			if(NetcuryHelper.memberJoin(this, nm, id, pw, email, tel2))
				finish();
			break;

        case R.id.btnLoginDemo:startActivity(new Intent(getApplication(), CamDemoMain.class));		
			finish();
            break;
			
        case R.id.btnLoginMemberRegist:startActivity(new Intent(getApplication(), MemberJoinAgree.class));		
			finish();
            break;
			
        case R.id.btnLoginFindPassword:startActivity(new Intent(getApplication(), MemberFindPassword.class));		
			finish();
            break;
			
			
		// Cancel closes the form without saving anything.
		case R.id.btnCancel:
			finish();
            break;
		}
	}
}
