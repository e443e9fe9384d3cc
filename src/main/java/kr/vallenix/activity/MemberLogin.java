/*
 * A login screen that restores saved credentials from shared preferences and, on success, moves on
 * to the camera list. The id is always prefilled; the password and the auto-login box are restored
 * only when autoLogin was saved as true. Login() asks NetcuryHelper.memberLogin to authenticate,
 * then saves the credentials, marks the session as logged on, loads the camera list and replaces
 * this screen with CamList. The back key quits the whole app through CameraApp instead of just
 * closing this screen.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import kr.vallenix.Constants;
import kr.vallenix.custom.ItemServerInfo;
import kr.vallenix.helper.CameraApp;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class MemberLogin extends Activity  implements View.OnClickListener{
    public static final String TAG = "MemberLogin";
	
	/**
	 * Preferences file named by Constants.PREF_NAME, holding the keys autoLogin, id and password.
	 */
	SharedPreferences myPrefs;
	boolean autoLogin;
	String strId,strPwd;
	Spinner countrySpinner;

	ArrayList<ItemServerInfo> countryArray = null;
	ArrayList<String> countryNameArray = null;

	ArrayAdapter<String> adapter;
    boolean chkGetCounry = false;	// 서버 리스트 가져온 지 여부
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myPrefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
		// With nothing saved these default to false and empty strings, so the fields start blank.
		autoLogin 	= 	myPrefs.getBoolean("autoLogin", false);
		strId 		= 	myPrefs.getString("id", "");
		strPwd 		= 	myPrefs.getString("password", "");

		setContentView(R.layout.member_login);

		findViewById(R.id.btnLoginDemo).setOnClickListener(this);
		findViewById(R.id.btnLoginMemberRegist).setOnClickListener(this);
		findViewById(R.id.btnLoginFindPassword).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);

		((EditText)findViewById(R.id.edtLoginId)).setText(strId);
		EditText et = ((EditText)findViewById(R.id.edtLoginPwd));
		if(autoLogin){
			et.setText(strPwd);
			((CheckBox)findViewById(R.id.chkAutoLogin)).setChecked(true);
		}
		
		String country = Locale.getDefault().getCountry();
		if(country != null && country.length() > 0 ){
		}
		        
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event acts; repeats from a held key fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            ((CameraApp) getApplicationContext()).quitApp();
        	event.startTracking();
            // Returning true consumes the key, so the default back behaviour of finishing this
            // activity does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onClick(View v){
		Vibrator myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		myVib.vibrate(50);
		  
        switch(v.getId()){
        case R.id.btnLogin:Login();
            break;
        // Unlike the join form, these buttons leave this screen open, so pressing back in the new
        // screen returns here.
        case R.id.btnLoginDemo:startActivity(new Intent(getApplication(), CamDemoMain.class));		
			break;
        case R.id.btnLoginMemberRegist:startActivity(new Intent(getApplication(), MemberJoinAgree.class));		
			break;
        case R.id.btnLoginFindPassword:startActivity(new Intent(getApplication(), MemberFindPassword.class));		
			break;
		default:
			break;
        }
	}
	
	public void onTouch(View v){
		
	}
	
	// 로그인
	public void Login(){
		strId			= ((EditText)findViewById(R.id.edtLoginId)).getText().toString();
		strPwd			= ((EditText)findViewById(R.id.edtLoginPwd)).getText().toString();
		SharedPreferences.Editor editor = myPrefs.edit();
		
		// With the box unchecked, saved credentials are erased before the attempt, so even a
		// failed login forgets them.
		if(!((CheckBox)findViewById(R.id.chkAutoLogin)).isChecked()){ // 자동 로그인 체크 해제시 리셋
			editor.remove("autoLogin");
			editor.remove("id");
			editor.remove("password");
			editor.commit();
		}
		
		if(NetcuryHelper.memberLogin(this, strId, strPwd)){
			CameraApp camApp = (CameraApp)getApplicationContext();

			// On success the current id and password are saved whatever the checkbox state; with
			// it unchecked, autoLogin is false, so the next launch prefills only the id.
			editor.putBoolean("autoLogin", ((CheckBox)findViewById(R.id.chkAutoLogin)).isChecked());
			editor.putString("id", strId);
			editor.putString("password", strPwd);
			editor.commit();
		
			NetcuryHelper.logon=true;		
			NetcuryHelper.camListSvr(this, strId, strPwd);
			Intent intent = new Intent(getApplication(), kr.vallenix.activity.CamList.class);
			// CLEAR_TOP with SINGLE_TOP reuses a CamList already in the task and removes the
			// activities above it, instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}else{
			// The generic failure toast appears only when lastMsg is the same object as the
			// literal "".
			if(NetcuryHelper.lastMsg == "")
				msg(getString(R.string.login_login_fail));
		}
	}
	public void msg(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();	
	}
	public void msgLong(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();	
	}
}
