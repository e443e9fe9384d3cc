/*
 * Shows and edits app-wide settings kept in the shared preferences file: five on/off toggles, a
 * push-mode radio group, a push-sound radio group, and three emergency name/phone pairs. onCreate
 * reads every stored value into the widgets before it attaches any listener, so restoring the
 * screen writes nothing back. After that, each toggle or radio choice is committed at once by
 * onCheckedChanged. The emergency contacts are saved together in onPause. The bottom-bar buttons
 * either close this screen or open another screen and close this one.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import kr.vallenix.Constants;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

	public class AppCfg extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

		/**
		 * Assigned in onCreate and used by every handler, so no handler may run before onCreate
		 * has set it.
		 */
		SharedPreferences myPrefs;
		ToggleButton toggleDataBlock;
		
		/**
		 * Buttons of the push-mode group, handed to setRadioButton so only one stays checked.
		 * Stored push_mode values 1 to 4 are tied to these ids by the switches in onCreate and
		 * onCheckedChanged, not by their order in this array.
		 */
		private int[] radioPushModeS = {R.id.radioPushModeSound,
										R.id.radioPushModeSoundVibrate,
										R.id.radioPushModeVibrate,
										R.id.radioPushModeDevice};
		
		/**
		 * Push-sound group; stored push_sound values 1 to 3 are matched to these ids by the same
		 * switches.
		 */
		private int[] radioPushSoundS = {R.id.radioPushSoundNormal,
										 R.id.radioPushSoundBipi,
										R.id.radioPushSoundSiren};
		
		/**
		 * This array and the three below are read in step: index i of each describes the same
		 * contact. The loops take their bound from this array only, so all four must stay the same
		 * length.
		 */
		private int[] emergencyNameEditIds = {R.id.editEmeName1,
				 							  R.id.editEmeName2,
				 							  R.id.editEmeName3};
		
		private int[] emergencyTelEditIds = {R.id.editEmeTel1,
				 							 R.id.editEmeTel2,
				 							 R.id.editEmeTel3};
		
		private String[] emergencyNamePrefKeyS = {"eme_name_1",
												  "eme_name_2",
												  "eme_name_3"};
		
		private String[] emergencyTelPrefKeyS = {"eme_tel_1",
												  "eme_tel_2",
												  "eme_tel_3"};
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.app_cfg);

			((View)this.findViewById(R.id.btnCamList)).setOnClickListener(this);
			((View)this.findViewById(R.id.btnViewCh)).setOnClickListener(this);
			((View)this.findViewById(R.id.btnMail)).setOnClickListener(this);
			((ImageView)this.findViewById(R.id.btnAppCfgImg)).setImageResource(R.drawable.btm_btn_setting_2);
			((View)this.findViewById(R.id.btnLogout)).setOnClickListener(this);
			((View)this.findViewById(R.id.btnBack)).setOnClickListener(this);
			
			// This is the same preferences file that CamCfg opens, so keys written there and here
			// live side by side.
			myPrefs = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);

			final boolean dataBlock = myPrefs.getBoolean("data_block", Constants.DEFAULT_DATA_BLOCK);	//2g3g 데이터 전송 차단

			final boolean noScreensaver = myPrefs.getBoolean("no_screensaver", Constants.DEFAULT_NO_SCREENSAVER);

			final boolean pushUse = myPrefs.getBoolean("push_use", Constants.DEFAULT_PUSH_USE);	//푸쉬사용 유무
			// This screen only reads token_state to choose the OK or fail text and never writes
			// it.
			final boolean statusPush = myPrefs.getBoolean("token_state", false);
			// With nothing stored, push mode 1 selects radioPushModeSound and push sound 2 selects
			// radioPushSoundBipi.
			final int pushMode = myPrefs.getInt("push_mode", Constants.DEFAULT_PUSH_MODE);	//푸쉬모드 1:소리, 2:소리+진동, 3:진동, 4:장치 
			final int pushSound = myPrefs.getInt("push_sound", Constants.DEFAULT_PUSH_SOUND);	//푸쉬 모드가 소리일때 소리음 선택.보통/삐삐/사이렌

			final boolean micUse = myPrefs.getBoolean("mic_use", Constants.DEFAULT_MIC_USE);//SW마이크 사용유무
			final boolean softCodec = myPrefs.getBoolean("soft_codec2", Constants.DEFAULT_SOFT_CODEC);//soft codec
			
			((TextView)this.findViewById(R.id.txtTokenState)).setText(statusPush ? getText(R.string.acfg_push_03_ok) : getText(R.string.acfg_push_03_fail));
			((ToggleButton)this.findViewById(R.id.toggleDataBlock)).setChecked(dataBlock);
			((ToggleButton)this.findViewById(R.id.toggleNoScreensaver)).setChecked(noScreensaver);
			((ToggleButton)this.findViewById(R.id.togglePushUse)).setChecked(pushUse);
			((ToggleButton)this.findViewById(R.id.toggleMic)).setChecked(micUse);
			((ToggleButton)this.findViewById(R.id.toggleSoftCodec)).setChecked(softCodec);
			
			
			// A stored value outside 1 to 4 matches no case and leaves the radio buttons as the
			// layout sets them. The listeners are attached only after these calls, so restoring
			// the state fires no writes.
			switch (pushMode) {
				case Constants.PUSH_MODE.SOUND:setRadioButton(radioPushModeS, R.id.radioPushModeSound);break;
				case Constants.PUSH_MODE.SOUND_VIBATE:setRadioButton(radioPushModeS, R.id.radioPushModeSoundVibrate);break;
				case Constants.PUSH_MODE.VIBATE:setRadioButton(radioPushModeS, R.id.radioPushModeVibrate);break;
				case Constants.PUSH_MODE.DEVICE:setRadioButton(radioPushModeS, R.id.radioPushModeDevice);break;
			}
			
			switch (pushSound) {
				case Constants.PUSH_SOUND.NORMAL:setRadioButton(radioPushSoundS, R.id.radioPushSoundNormal);break;
				case Constants.PUSH_SOUND.BIPI:setRadioButton(radioPushSoundS, R.id.radioPushSoundBipi);break;
				case Constants.PUSH_SOUND.SIREN:setRadioButton(radioPushSoundS, R.id.radioPushSoundSiren);break;
			}
			
			((ToggleButton)this.findViewById(R.id.toggleDataBlock)).setOnCheckedChangeListener(this);
			((ToggleButton)this.findViewById(R.id.toggleNoScreensaver)).setOnCheckedChangeListener(this);
			((ToggleButton)this.findViewById(R.id.togglePushUse)).setOnCheckedChangeListener(this);
			((ToggleButton)this.findViewById(R.id.toggleMic)).setOnCheckedChangeListener(this);
			((ToggleButton)this.findViewById(R.id.toggleSoftCodec)).setOnCheckedChangeListener(this);
			((RadioButton)this.findViewById(R.id.radioPushModeSound)).setOnCheckedChangeListener(this);
			((RadioButton)this.findViewById(R.id.radioPushModeSoundVibrate)).setOnCheckedChangeListener(this);
			((RadioButton)this.findViewById(R.id.radioPushModeVibrate)).setOnCheckedChangeListener(this);
			((RadioButton)this.findViewById(R.id.radioPushModeDevice)).setOnCheckedChangeListener(this);
			((RadioButton)this.findViewById(R.id.radioPushSoundNormal)).setOnCheckedChangeListener(this);
			((RadioButton)this.findViewById(R.id.radioPushSoundBipi)).setOnCheckedChangeListener(this);
			((RadioButton)this.findViewById(R.id.radioPushSoundSiren)).setOnCheckedChangeListener(this);
			
			// When a key was never saved, the name box gets the placeholder name and the phone box
			// gets the zero-filled number.
			for(int index=0;index<emergencyNameEditIds.length;index++){
				((EditText)this.findViewById(emergencyNameEditIds[index])).setText(myPrefs.getString(emergencyNamePrefKeyS[index], "홍길동"));
				((EditText)this.findViewById(emergencyTelEditIds[index])).setText(myPrefs.getString(emergencyTelPrefKeyS[index], "000-0000-0000"));
			}
	    }

		
		/**
		 * Checks the button whose id equals id and unchecks every other button in ids; an id not
		 * in ids leaves the whole group unchecked. Each uncheck reaches onCheckedChanged with
		 * isChecked false, and that case stores nothing.
		 */
		void setRadioButton(int[] ids,int id) {
			for(int index=0;index<ids.length;index++){
				if(ids[index] == id){
					((RadioButton)this.findViewById(ids[index])).setChecked(true);
				}else{
					((RadioButton)this.findViewById(ids[index])).setChecked(false);
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()) {	                   
			case R.id.btnCamList : finish();break;
			// Logging out stores an empty password, commits it, and clears NetcuryHelper.logon
			// before the screen closes.
			case R.id.btnLogout : 
				SharedPreferences.Editor editor = myPrefs.edit();
				editor.putString("password", "");
		        editor.commit();
				NetcuryHelper.logon = false;
				// A zero-delay post on the main thread's looper makes finish() run after this
				// click handler returns rather than inside it.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						NetcuryHelper.logon = false;
						finish();
					}
				}, 0);
			break;
			case R.id.btnViewCh : 
				// CLEAR_TOP with SINGLE_TOP brings back an existing CamMultiView in the task and
				// removes the activities above it. This screen then finishes.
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
			case R.id.btnBack :finish();break;
			}
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stays -1 for the toggles and for any uncheck event. The second half of the method
			// relies on that to tell toggles from radio buttons.
			int iRadioN = -1;
			
			// Only radio buttons turning on are stored. The siblings being turned off by
			// setRadioButton arrive here with false and are skipped.
			if(isChecked){
				SharedPreferences.Editor editor = myPrefs.edit();
				
				// Turns the radio id into its 1-based place within its group, e.g.
				// radioPushSoundSiren gives 3 and radioPushModeDevice gives 4. The two groups
				// share the numbers 1 to 3.
				switch(buttonView.getId()){
					case R.id.radioPushModeSoundVibrate:
					case R.id.radioPushSoundBipi:
						iRadioN = 2;
						break;
					case R.id.radioPushModeVibrate:
					case R.id.radioPushSoundSiren:
						iRadioN = 3;
						break;
					case R.id.radioPushModeSound:
					case R.id.radioPushSoundNormal:
						iRadioN = 1;
						break;
					case R.id.radioPushModeDevice:
						iRadioN = 4;
						break;
				}
				
				// Stores the number under the group's key, then unchecks the other buttons of that
				// group. The button already checked does not fire again, so this does not loop.
				switch(buttonView.getId()){
					case R.id.radioPushModeSound:
					case R.id.radioPushModeSoundVibrate:
					case R.id.radioPushModeVibrate:
					case R.id.radioPushModeDevice:
						editor.putInt("push_mode", iRadioN);
						setRadioButton(radioPushModeS, buttonView.getId());
					break;
					case R.id.radioPushSoundNormal:
					case R.id.radioPushSoundBipi:
					case R.id.radioPushSoundSiren:
						setRadioButton(radioPushSoundS, buttonView.getId());
						editor.putInt("push_sound", iRadioN);
					break;
				}
				
				editor.commit();
			}			
			String editorKey = null;
			
			// Reached by toggles in either state, and by unchecked radio buttons, which match no
			// case, so editorKey stays null and nothing is written. A toggle stores both true and
			// false.
			if(iRadioN == -1){
				switch(buttonView.getId()) {
					case R.id.toggleMic : editorKey = "mic_use";break;
					case R.id.togglePushUse : editorKey = "push_use";break;
					case R.id.toggleSoftCodec : editorKey = "soft_codec2";break;
					case R.id.toggleDataBlock : editorKey = "data_block";break;
					case R.id.toggleNoScreensaver : editorKey = "no_screensaver";break;
				}
				
				if(editorKey != null){
					SharedPreferences.Editor editor = myPrefs.edit();
					editor.putBoolean(editorKey, isChecked);
					editor.commit();
				}
			}
		}
		
		@Override
		protected void onPause() {
			super.onPause();

			// All three contacts are rewritten on every pause, whether edited or not. Empty boxes
			// are stored as empty strings.
			SharedPreferences.Editor editor = myPrefs.edit();
			
			for(int index=0;index<emergencyNameEditIds.length;index++){
				editor.putString(emergencyNamePrefKeyS[index],((EditText)this.findViewById(emergencyNameEditIds[index])).getText().toString());
				editor.putString(emergencyTelPrefKeyS[index],((EditText)this.findViewById(emergencyTelEditIds[index])).getText().toString());
			}
			
			editor.commit();
		}
	}
