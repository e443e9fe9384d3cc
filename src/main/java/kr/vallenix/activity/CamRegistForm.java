/*
 * Form that registers one camera serial with the account whose id and password are kept in shared
 * preferences. The user first checks the serial with NetcuryHelper.camSerialInfo. A usable serial
 * sets chkSn and shows the automatic or the manual DDNS section, depending on whether the server
 * returned a DDNS id. In manual mode the DDNS id must also pass camDdnsIdChk, which sets
 * chkDdnsId. Text watchers clear these flags whenever the checked field is edited, so registration
 * only goes ahead with values that were checked as they now read.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import kr.vallenix.Constants;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class CamRegistForm extends Activity implements View.OnClickListener
{
    EditText editCamSn;
    EditText editDdnsId1;
    EditText editDdnsId2;
    EditText editDdnsPw2;
    /**
     * True only after the serial now in editCamSn passed the server check; it gates both the DDNS
     * id check and registration.
     */
    boolean chkSn = false;
    /**
     * True only after the current editDdnsId2 text passed the DDNS id check; only manual
     * registration needs it.
     */
    boolean chkDdnsId = false;
    RadioButton radioDdnsAuto;
    RadioButton radioDdnsManual;
    LinearLayout llRegType;
    LinearLayout llDdnsAuto;
    LinearLayout llDdnsManual;

    NetcuryHelper.CamDdnsIdChkRes camDdnsIdChkRes;
    NetcuryHelper.CamSerialInfoRes camSerialInfoRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.cam_regist_form);

	findViewById(R.id.btnGoBack).setOnClickListener(this);
	findViewById(R.id.btnCamRegist).setOnClickListener(this);
	findViewById(R.id.btnCamList).setOnClickListener(this);
	findViewById(R.id.btnViewCh).setOnClickListener(this);	
	findViewById(R.id.btnMail).setOnClickListener(this);
	findViewById(R.id.btnAppCfg).setOnClickListener(this);
	findViewById(R.id.btnChkSn).setOnClickListener(this);
	findViewById(R.id.btnDdnsIdChk).setOnClickListener(this);

	radioDdnsAuto = (RadioButton)findViewById(R.id.radioDdnsAuto);
	radioDdnsManual = (RadioButton)findViewById(R.id.radioDdnsManual);
	radioDdnsAuto.setOnClickListener(this);
	radioDdnsManual.setOnClickListener(this);

	Intent i = getIntent();
	editCamSn = (EditText)findViewById(R.id.editCamSn);
	// The serial comes from CamRegist after a QR scan or from a CamRegistLan search row; with no
	// extra the field starts empty.
	editCamSn.setText(i.getStringExtra("camSn"));
	radioDdnsAuto = (RadioButton)findViewById(R.id.radioDdnsAuto);
	radioDdnsManual = (RadioButton)findViewById(R.id.radioDdnsManual);

	llRegType = (LinearLayout)findViewById(R.id.llRegType);
	llDdnsAuto = (LinearLayout)findViewById(R.id.llDdnsAuto);
	llDdnsManual = (LinearLayout)findViewById(R.id.llDdnsManual);
	
	editDdnsId1 = (EditText)findViewById(R.id.editDdnsId1);
	editDdnsId2 = (EditText)findViewById(R.id.editDdnsId2);
	editDdnsPw2 = (EditText)findViewById(R.id.editDdnsPw2);

	editCamSn.addTextChangedListener(new TextWatcher() {
	    public void afterTextChanged (Editable s) {
		// Any edit voids the earlier serial check and hides the DDNS sections, so the serial must
		// be checked again before registering.
		chkSn = false;
		llRegType.setVisibility(View.GONE);
		llDdnsAuto.setVisibility(View.GONE);
		llDdnsManual.setVisibility(View.GONE);
	    }
	    public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
	    public void onTextChanged (CharSequence s, int start, int before, int count) {}
	});
	editDdnsId2.addTextChangedListener(new TextWatcher() {
	    public void afterTextChanged (Editable s) {
		chkDdnsId = false;
	    }
	    public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
	    public void onTextChanged (CharSequence s, int start, int before, int count) {}
	});

    }

    Toast msgToast = null;
    /**
     * Cancels the previous toast so quick messages replace each other instead of queueing.
     */
    void msg(String msg) {
	if(msgToast != null) msgToast.cancel();
	msgToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
	msgToast.show();
    }
    void msg(@StringRes int resId) {
	if(msgToast != null) msgToast.cancel();
	msgToast = Toast.makeText(this, getText(resId), Toast.LENGTH_LONG);
	msgToast.show();
    }

    @Override
    public void onClick(View v)
    {
	// Credentials are read on every click because all three server calls below need them; missing
	// values become empty strings.
	SharedPreferences preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
	String netcuryId = preferences.getString("id", "");
	String netcuryPw = preferences.getString("password", "");

	switch (v.getId()) {
	case R.id.btnGoBack:
	    finish();
	    break;

	case R.id.radioDdnsAuto:
	    llDdnsAuto.setVisibility(View.VISIBLE);
	    llDdnsManual.setVisibility(View.GONE);
	    break;

	case R.id.radioDdnsManual:
	    llDdnsAuto.setVisibility(View.GONE);
	    llDdnsManual.setVisibility(View.VISIBLE);
	    break;

	case R.id.btnChkSn:
	    String camSn = editCamSn.getText().toString();

	    if(camSn.equals("")) {
		msg(R.string.camrm_msg_sn_req);
		editCamSn.requestFocus();
		return;
	    }

	    camSerialInfoRes = NetcuryHelper.camSerialInfo(this, netcuryId, netcuryPw, camSn);

	    // Only registeredChk 01 accepts the serial. Code 02 and any other code show two different
	    // messages, and a failed call (success false) shows no message here but still hides the
	    // sections.
	    if(camSerialInfoRes.success == true && camSerialInfoRes.registeredChk.equals("01")) {
		msg(R.string.camrm_msg_sn_able);

		// A DDNS id from the server selects automatic mode and shows the type choice. Otherwise
		// manual mode is forced and the choice is hidden. Clearing editDdnsId2 in both branches
		// also resets chkDdnsId through its watcher.
		if(camSerialInfoRes.ddnsId != null && !camSerialInfoRes.ddnsId.equals("")){
		    editDdnsId1.setText(camSerialInfoRes.ddnsId);
		    editDdnsId2.setText("");

		    radioDdnsAuto.setChecked(true);
		    llRegType.setVisibility(View.VISIBLE);
		    llDdnsAuto.setVisibility(View.VISIBLE);
		    llDdnsManual.setVisibility(View.GONE);
		}
		else {
		    radioDdnsManual.setChecked(true);
		    editDdnsId1.setText("");
		    editDdnsId2.setText("");
		    llRegType.setVisibility(View.GONE);
		    llDdnsAuto.setVisibility(View.GONE);
		    llDdnsManual.setVisibility(View.VISIBLE);
		}

		chkSn = true;
	    }
	    else {
		if(camSerialInfoRes.success == true) {
		    if(camSerialInfoRes.registeredChk.equals("02")) msg(R.string.camrm_msg_sn_exist);
		    else msg(R.string.camrm_msg_sn_deny);
		}

		llRegType.setVisibility(View.GONE);
		llDdnsAuto.setVisibility(View.GONE);
		llDdnsManual.setVisibility(View.GONE);

		chkSn = false;
	    }
	    break;

	case R.id.btnDdnsIdChk:
	    // The DDNS id can only be checked after the serial, which keeps the two checks in order.
	    if(!chkSn) {
		msg(R.string.camrm_msg_sn_check);
		return;
	    }

	    String ddnsId = editDdnsId2.getText().toString();
	    if(ddnsId.equals("")) {
		msg(R.string.camrm_msg_ddnsid_req);
		return;
	    }

	    camDdnsIdChkRes = NetcuryHelper.camDdnsIdChk(this, netcuryId, netcuryPw, ddnsId);

	    // Uses the same code scheme as the serial check: only id_chk 01 marks the id as usable.
	    if(camDdnsIdChkRes.success == true && camDdnsIdChkRes.id_chk.equals("01")) {
		msg(R.string.camrm_msg_ddnsid_able);

		chkDdnsId = true;
	    }
	    else {
		if(camDdnsIdChkRes.success == true) {
		    if(camDdnsIdChkRes.id_chk.equals("02")) msg(R.string.camrm_msg_ddnsid_exist);
		    else msg(R.string.camrm_msg_ddnsid_deny);
		}

		chkDdnsId = false;
	    }
	    break;

	case R.id.btnCamRegist:
	    camSn = editCamSn.getText().toString();
	    if(camSn.equals("")) {
		msg(R.string.camrm_msg_sn_req);
		return;
	    }

	    if(!chkSn) {
		msg(R.string.camrm_msg_sn_check);
		return;
	    }

	    // Automatic mode sends the DDNS id and password as empty strings; manual mode needs a
	    // checked id and a non-empty password.
	    boolean isDdnsAuto = ((RadioButton)findViewById(R.id.radioDdnsAuto)).isChecked();
	    String isDdnsId = "";
	    String isDdnsPw = "";

	    if(!isDdnsAuto)
	    {
		isDdnsId = editDdnsId2.getText().toString();
		if(isDdnsId.equals("")) {
		    msg(R.string.camrm_msg_ddnsid_req);
		    return;
		}
		if(!chkDdnsId) {
		    msg(R.string.camrm_msg_ddnsid_check);
		    return;
		}

		isDdnsPw = editDdnsPw2.getText().toString();
		if(isDdnsPw.equals("")) {
		    msg(R.string.camrm_msg_ddnspw_req);
		    return;
		}
	    }

	    // The name field is not validated; an empty name is sent as it is.
	    String isDdnsName = ((TextView)findViewById(R.id.editDdnsName)).getText().toString();

	    boolean isRes = NetcuryHelper.camRegist(this, netcuryId, netcuryPw, isDdnsAuto, isDdnsId, isDdnsPw, isDdnsName, camSn);
	    	    
	    // RESULT_OK lets CamRegistLan close too when it started this form for a result. A failed
	    // registration leaves the user on the form with the entered values.
	    if(isRes == true) {
		SharedPreferences.Editor prefsEditor = preferences.edit(); 
		prefsEditor.putBoolean("reg_reload", true);
		prefsEditor.commit();

		setResult(RESULT_OK);
		finish();
	    }

	    break;

	case R.id.btnViewCh : startActivity(new Intent(this, CamMultiView.class));
	finish();
	break;

	case R.id.btnCamList : startActivity(new Intent(this, CamList.class));
	finish();
	break;

	case R.id.btnMail : startActivity(new Intent(this, MailList.class));
	finish();
	break;

	case R.id.btnAppCfg : startActivity(new Intent(this, AppCfg.class));
	finish();
	break;

	default: break;
	}
    }
	
}
