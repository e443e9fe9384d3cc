/*
 * Activity showing the membership agreement and privacy texts, loaded in onCreate from
 * NetcuryHelper.memberAgree, with two checkboxes the user must tick before moving on to
 * MemberJoinForm. All clicks, including the checkboxes, go to onClick, which vibrates first and
 * then branches on the view ID.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class MemberJoinAgree extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_join_agree);
		findViewById(R.id.btnLoginDemo).setOnClickListener(this);
		((ImageView) findViewById(R.id.imgLoginMemberRegist)).setImageResource(R.drawable.btm_btn_member_regist_2);
		findViewById(R.id.btnLoginFindPassword).setOnClickListener(this);
		findViewById(R.id.btnMemberJoin).setOnClickListener(this);
		
		// Checkbox taps reach onClick only for the vibration; no case handles them, and their
		// checked state is read when joining.
		findViewById(R.id.checkBox1).setOnClickListener(this);
		findViewById(R.id.checkBox2).setOnClickListener(this);
		
		NetcuryHelper.MemberAgree Agree = NetcuryHelper.memberAgree(this);
		((TextView) findViewById(R.id.txtMemberAgree1)).setText(Agree.Agreement);
		((TextView) findViewById(R.id.txtMemberAgree2)).setText(Agree.Privacy);
	}

	@Override
	public void onClick(View v) {
		// 버튼 누르면 바로 진동 한번 주고, 원래 처리 시작하도록 한다.
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE); 
		vibrator.vibrate(50);
		
		switch (v.getId()) {
			// Each navigation case finishes this screen after starting the next one.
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
			case R.id.btnMemberJoin: {
				// checkBox1 is tested first, so with neither ticked only the first agreement's
				// reminder appears; both must be ticked to start MemberJoinForm and close this
				// screen.
				if (!((CheckBox)findViewById(R.id.checkBox1)).isChecked())
					Toast.makeText(this, R.string.mba_cagree1, Toast.LENGTH_SHORT).show();
				else if (!((CheckBox)findViewById(R.id.checkBox2)).isChecked())
					Toast.makeText(this, R.string.mba_cagree2, Toast.LENGTH_SHORT).show();
				else {
					startActivity(new Intent(getApplication(), MemberJoinForm.class));
					finish();
				}
				break;
			}
		}
	}

}
