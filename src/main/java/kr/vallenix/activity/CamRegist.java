/*
 * Menu screen offering three ways to register a camera: a LAN search screen, a QR scan through the
 * zxing IntentIntegrator, or the manual form. A successful scan is passed as the camSn extra into
 * CamRegistForm, so scanning and manual entry end in the same form. The navigation buttons start
 * another top-level screen and finish this one, while the back button only finishes it.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import kr.vallenix.pro.R;

public class CamRegist extends Activity implements View.OnClickListener
{
    private final int ACTIVITY_REQUEST_CODE_QRCODE = 1001;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.cam_regist);

	findViewById(R.id.btnGoBack).setOnClickListener(this);
	findViewById(R.id.btnAuto).setOnClickListener(this);
	findViewById(R.id.btnQr).setOnClickListener(this);
	findViewById(R.id.btnManual).setOnClickListener(this);
	findViewById(R.id.btnCamList).setOnClickListener(this);
	findViewById(R.id.btnViewCh).setOnClickListener(this);	
	findViewById(R.id.btnMail).setOnClickListener(this);
	findViewById(R.id.btnAppCfg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
	// Auto and manual registration leave this screen on the back stack so the user comes back to
	// it, while the navigation targets finish it so it is not left behind them.
	switch (v.getId()) {
	case R.id.btnGoBack:
	    finish();
	    break;

	case R.id.btnAuto:
	    startActivity(new Intent(this, CamRegistLan.class));
	    break;

	case R.id.btnQr:
	    // The integrator starts the scanner with startActivityForResult, so the scan comes back
	    // through onActivityResult below.
	    IntentIntegrator integrator = new IntentIntegrator(this);
	    integrator.setTitleByID(R.string.camr_qr_01);
	    integrator.setMessageByID(R.string.camr_qr_02);
	    integrator.setButtonYesByID(R.string.camr_qr_03);
	    integrator.setButtonNoByID(R.string.camr_qr_04);
	    integrator.initiateScan();
	    break;

	case R.id.btnManual:
	    startActivity(new Intent(this, CamRegistForm.class));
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

    @Override
    public void onActivityResult(int requestCode,
	    int resultCode, Intent intent)
    {
	if(requestCode == IntentIntegrator.REQUEST_CODE && resultCode != RESULT_CANCELED)
	{
	    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

	    // A blank or missing scan does nothing; CamRegistForm only fills its serial field with the
	    // value, and the server check still has to be run there.
	    if (result.getContents() != null && !result.getContents().equals(""))
	    {
		Intent camIntent = new Intent(getBaseContext(), CamRegistForm.class);
		camIntent.putExtra("camSn", result.getContents());
		startActivity(camIntent);
	    }
	}
    }

}
