/*
 * Edits how one camera is reached: the login id and password, and, for cameras other than type
 * HD1, the address mode (public, local or manual) and a manual URL. The camera is looked up from
 * the camDDnsId extra, and every value lives in the shared preferences under keys of the form
 * "CAM_" + ddnsId + suffix. onCreate stores snapshots of the saved values. Each save commits and
 * then calls chkChanged, which compares the stored values with those snapshots, copies them into
 * the camera object, and sets the returned extra to the camera's ddnsId if anything changed, or
 * empty if not.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import kr.vallenix.Constants;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

	public class CamCfg extends Activity implements View.OnClickListener {
		EditText editManualUrl,editConnId,editConnPw;
		ItemCamera camera;
		SharedPreferences myPrefs;
		/**
		 * One editor is created in onCreate and kept for the activity's whole life. The radio
		 * listener and the click handler both use it and commit after each write.
		 */
		SharedPreferences.Editor editor;
		/**
		 * Read once in onCreate. chkChanged always compares against these, so a value that is
		 * changed and then changed back counts as unchanged.
		 */
		String oldConId,oldConPw,oldConUrl;
		int oldConnMode;
		/**
		 * Assigned only for cameras that are not HD1. setConnMode and the btnManual handler run
		 * only in that layout, so these are never read while null.
		 */
		RadioButton radioDdns,radioLocal,radioManual;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cam_cfg);
			
			camera = NetcuryHelper.getCameraByDDnsId(getIntent().getStringExtra("camDDnsId"));

			// Without a camera, every later line would dereference null, so the screen shows a
			// toast, finishes, and returns at once.
			if(camera == null) {
				Toast.makeText(this, getIntent().getStringExtra("camDDnsId") + " Not Found", Toast.LENGTH_LONG).show();;
				finish();
				return;
			}
			
			((View)this.findViewById(R.id.btnBack)).setOnClickListener(this);
			((View)this.findViewById(R.id.btnCamList)).setOnClickListener(this);
			((View)this.findViewById(R.id.btnViewCh)).setOnClickListener(this);
			((View)this.findViewById(R.id.btnMail)).setOnClickListener(this);
			((View)this.findViewById(R.id.btnAppCfg)).setOnClickListener(this);
			
			myPrefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
			editor = myPrefs.edit();
			
			oldConId = myPrefs.getString("CAM_" + camera.ddnsId + "_conID", "");
			oldConPw = myPrefs.getString("CAM_" + camera.ddnsId + "_conPW", "");
			// With nothing saved, the mode defaults to CONN_MODE_PUBLIC.
			oldConnMode = myPrefs.getInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_PUBLIC);
			oldConUrl = myPrefs.getString("CAM_" + camera.ddnsId + "_conUrl", "");
			
			// HD1 cameras hide the whole address section, and chkChanged skips the mode and URL
			// checks for them.
			if(camera.camType.equals("HD1")) {
				((LinearLayout)findViewById(R.id.llManualIp)).setVisibility(View.GONE);
			}else {
				radioDdns = ((RadioButton)this.findViewById(R.id.radioDdns));
				// Each radio label shows the address that mode would use. The manual label shows
				// the stored URL, not what is typed in the edit box.
				radioDdns.setText(getText(R.string.ccfg_manual_ip_03) + camera.getUrlPublic());
				radioDdns.setOnCheckedChangeListener(chkIpCheckedChangeListener);
				
				radioLocal = ((RadioButton)this.findViewById(R.id.radioLocal));
				radioLocal.setText(getText(R.string.ccfg_manual_ip_04) + camera.getUrlLocal());
				radioLocal.setOnCheckedChangeListener(chkIpCheckedChangeListener);
				
				radioManual = ((RadioButton)this.findViewById(R.id.radioManual));
				radioManual.setText(getText(R.string.ccfg_manual_ip_05) + myPrefs.getString("CAM_" + camera.ddnsId + "_conUrl", ""));
				radioManual.setOnCheckedChangeListener(chkIpCheckedChangeListener);

				// Called after the listeners are attached, so checking a button that was not
				// already checked commits the same mode again and runs chkChanged. Because nothing
				// differs from the snapshot, the result stays empty.
				setConnMode();
				
				editManualUrl = (EditText)this.findViewById(R.id.editManualUrl);
				editManualUrl.setText(camera.getUrlDevice());
				((Button)this.findViewById(R.id.btnManual)).setOnClickListener(this);
			}
			
			editConnId = (EditText)this.findViewById(R.id.editConnId);
			editConnId.setText(camera.getConnId());
			// An empty id falls back to "admin"; an empty password below falls back to "123456".
			if(editConnId.getText().toString().equals(""))
				editConnId.setText("admin");
			
			editConnPw = (EditText)this.findViewById(R.id.editConnPw);
			editConnPw.setText(camera.getConnPw());
			if(editConnPw.getText().toString().equals(""))
				editConnPw.setText("123456");
			
			((Button)this.findViewById(R.id.btnConn)).setOnClickListener(this);
			
			// Leaving without saving returns an empty camDDnsId. chkChanged overwrites this result
			// after each save.
			Intent intent = new Intent();
			intent.putExtra("camDDnsId", "");
			setResult(RESULT_CANCELED, intent);
	    }
		
		/**
		 * Only LOCAL and MANUAL have their own buttons; every other stored value, including the
		 * default, checks radioDdns.
		 */
		private void setConnMode() {
			int connMode = myPrefs.getInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_PUBLIC);
			if(connMode == ItemCamera.CONN_MODE_LOCAL) {
				radioLocal.setChecked(true);
			}else if(connMode == ItemCamera.CONN_MODE_MANUAL) {
				radioManual.setChecked(true);
			}else {
				radioDdns.setChecked(true);
			}
		}
		
		private CompoundButton.OnCheckedChangeListener chkIpCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Only the button being turned on writes the mode; its siblings turning off are
				// ignored. The default branch covers radioDdns.
				if(isChecked) {
					switch(button.getId()) {
						case R.id.radioLocal:
							editor.putInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_LOCAL);
							break;
						case R.id.radioManual:
							editor.putInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_MANUAL);
							break;
						default:
							editor.putInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_PUBLIC);
							break;
					}
					
					editor.commit();
					
					chkChanged();
				}
			}
		};
		
		@Override
		public void onClick(View v) {
			Intent intent;
			
			switch(v.getId()) {	
			case R.id.btnAppCfg:
				intent = new Intent(this, AppCfg.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			break;
			case R.id.btnBack : 
				finish();
			break;
			case R.id.btnCamList :
				this.finish();
			break;
			case R.id.btnViewCh :
				intent = new Intent(this, CamMultiView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			break;
			case R.id.btnMail :
				intent = new Intent(this, MailList.class);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			break;
			// Saves the typed URL and refreshes the manual label, but does not select manual mode.
			// The new URL only counts as a change in chkChanged when manual mode is stored.
			case R.id.btnManual:
				editor.putString("CAM_" + camera.ddnsId + "_conUrl", editManualUrl.getText().toString());
				editor.commit();
				radioManual.setText(getText(R.string.ccfg_manual_ip_05) + myPrefs.getString("CAM_" + camera.ddnsId + "_conUrl", ""));
				
				chkChanged();
				break;
			case R.id.btnConn:
				//서버의 id, pw와 입력값이 같으면 저장된값을 지우고, 다르면 입력값을 저장한다.
				if(camera.connIdServer.equals(editConnId.getText().toString()))
					editor.putString("CAM_" + camera.ddnsId + "_conID", "");
				else
					editor.putString("CAM_" + camera.ddnsId + "_conID", editConnId.getText().toString());
				
				if(camera.connPwServer.equals(editConnPw.getText().toString()))
					editor.putString("CAM_" + camera.ddnsId + "_conPW", "");
				else
					editor.putString("CAM_" + camera.ddnsId + "_conPW", editConnPw.getText().toString());
				
				// Committed before chkChanged, because chkChanged reads the values back from the
				// preferences, not from the edit boxes.
				editor.commit();
				
				chkChanged();
				break;
			}
		}
		
		/**
		 * Any difference from the snapshot in id, password or mode marks a change. A new URL
		 * counts only while the stored mode is manual: e.g. a URL changed from A to B with the
		 * mode still public gives no change.
		 */
		protected void chkChanged() {
			boolean isChange = false;
			
			if(!oldConId.equals(myPrefs.getString("CAM_" + camera.ddnsId + "_conID", "")))
				isChange = true;
			
			if(!oldConPw.equals(myPrefs.getString("CAM_" + camera.ddnsId + "_conPW", "")))
				isChange = true;
			
			if(!camera.camType.equals("HD1")) {
				if(oldConnMode != myPrefs.getInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_PUBLIC))
					isChange = true;
				
				if(myPrefs.getInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_PUBLIC) == ItemCamera.CONN_MODE_MANUAL)
					if(!oldConUrl.equals(myPrefs.getString("CAM_" + camera.ddnsId + "_conUrl", "")))
					isChange = true;
			}
			
			// Copies the stored values onto the camera object from the lookup, whether or not
			// anything changed.
			camera.camConnMode = myPrefs.getInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_PUBLIC);
			camera.camUrlDevice = myPrefs.getString("CAM_" + camera.ddnsId + "_conUrl", "");
			camera.connIdDevice = myPrefs.getString("CAM_" + camera.ddnsId + "_conID", "");
			camera.connPwDevice = myPrefs.getString("CAM_" + camera.ddnsId + "_conPW", "");
			
			Intent intent = new Intent();
			if(isChange) 
				intent.putExtra("camDDnsId", camera.ddnsId);
			else
				intent.putExtra("camDDnsId", "");
			// The result code is always RESULT_CANCELED, so the caller can only tell whether
			// something changed from the camDDnsId extra.
			setResult(RESULT_CANCELED, intent);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
	}
