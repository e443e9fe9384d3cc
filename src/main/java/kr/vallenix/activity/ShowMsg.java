/*
 * A full-screen alert that wakes the device, shows over the lock screen and plays the configured
 * vibration and sound. onCreate sets the window flags, takes a wake lock and disables the
 * keyguard, then fills in the area and message from the intent extras and starts the siren
 * animation. selfOpen starts feedback according to the push_mode and push_sound preferences, and
 * selfClose stops it. The open and close buttons, the back key and onStop call selfClose and
 * re-enable the keyguard, while onDestroy releases the wake lock. The media player is static and
 * shared between instances, so a new alert's selfOpen first stops whatever an earlier one left
 * playing.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import kr.vallenix.Constants;
import kr.vallenix.Main;
import kr.vallenix.pro.R;

public class ShowMsg extends Activity {
	/**
	 * Taken from the siren image's background, so the layout must give that view an
	 * AnimationDrawable background or the cast fails.
	 */
	private AnimationDrawable frameAnimation;
	
	static MediaPlayer mMediaPlayer;
	
	KeyguardManager.KeyguardLock keyLock;
	/**
	 * Acquired in onCreate without a timeout and released only in onDestroy.
	 */
	PowerManager.WakeLock wl;
	
	/**
	 * Non-null only while a repeating vibration runs; selfClose cancels it and clears the field.
	 */
	Vibrator vib;
	SharedPreferences myPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myPrefs = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
		
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; ON_AFTER_RELEASE keeps
		// it lit briefly after release.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE , "LODU");
	    wl.acquire();
	    
	    getWindow().addFlags(
				   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
  			       |WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
  			       |WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
  			       |WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
        km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE); // 잠금 관리자 권한 구함
        keyLock = km.newKeyguardLock("keyguard"); // 잠금 설정과 해제를 위한 Lock 객체 생성
        // Stays disabled until reenableKeyguard is called from the close button, the back key or
        // onStop.
        keyLock.disableKeyguard(); // 잠금 해제

		// The starting intent must carry extras; getExtras gives null without them and the next
		// line would throw.
		Bundle b = this.getIntent().getExtras();
		String title = b.getString("title");

		String msg = b.getString("message");
		String area = b.getString("area");

		// A missing message falls back to a fixed text.
		if(msg == null)msg = "Alert!!";
		
		setContentView(R.layout.alert_guard);

		ImageView btnImg = (ImageView)findViewById(R.id.imageSiren);
		frameAnimation = (AnimationDrawable) btnImg.getBackground();
		
		frameAnimation.start();
		
		((TextView)this.findViewById(R.id.txtArea)).setText( getText(R.string.alert_guard_area) +" "+area );
		((TextView)this.findViewById(R.id.txtMsg)).setText(msg);
		
		
		this.findViewById(R.id.btnOpen).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ShowMsg.this, Main.class));
						// Sound and vibration are stopped before this alert finishes and the main
						// screen takes over.
						selfClose(ShowMsg.this);
						finish();
					}
				}
		);
		this.findViewById(R.id.btnClose).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selfClose(ShowMsg.this);
						finish();
						// Runs after finish() because finish only schedules the close and returns.
						keyLock.reenableKeyguard();
					}
				}
		);
		
		selfOpen(this);
	}
	 
	@Override
    protected void onPause() {
        Log.d("ShowMsg", "onPause");
        super.onPause();
    }

    @Override
    protected void onStart() {
        Log.d("ShowMsg", "onPause");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.d("ShowMsg", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d("ShowMsg", "onResume");
        super.onResume();
    }
    
    @Override
    protected void onPostResume() {
        Log.d("ShowMsg", "onPostResume");
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        Log.d("ShowMsg", "onStop");
        super.onStop();
		// Leaving the screen by any route, such as the home key, silences the alert and restores
		// the keyguard.
		selfClose(this);
		keyLock.reenableKeyguard();
    }
    @Override
    protected void onDestroy() {
        Log.d("ShowMsg", "onDestroy");
        // The release is guarded so it is not called on a lock that is not held.
        if(wl.isHeld()) wl.release();
        super.onDestroy();
    }
    KeyguardManager km;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back silences the alert and consumes the key, so the screen itself stays up until a
        // button or onStop closes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			selfClose(this);
			keyLock.reenableKeyguard();
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Safe to call repeatedly: each resource is released and set to null, so a second call does
	 * nothing.
	 */
	public void selfClose(Context context){
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if(vib != null){
			vib.cancel();
			vib = null;
		}
	}
	public void selfOpen(Context context){
		
		// Stops earlier feedback first so repeated opens never stack players or vibrations.
		selfClose(context);
		
		AudioManager am	= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		boolean chkVib = false; // 진동 사용
		boolean chkSnd = false; // 소리 사용
		
		// A mode matching no case leaves both sound and vibration off.
		int pushMode = this.myPrefs.getInt("push_mode", Constants.DEFAULT_PUSH_MODE); // 진동 OFF;
		switch (pushMode){
			case 0 : // off
				break;
			case Constants.PUSH_MODE.SOUND : // 소리만
				chkSnd = true;
				break;
			case Constants.PUSH_MODE.SOUND_VIBATE : // 진동 && 소리
				chkVib = true;
				chkSnd = true;
				break;
			case Constants.PUSH_MODE.VIBATE : // 진동만
				chkVib = true;
				break;
			case Constants.PUSH_MODE.DEVICE : // 폰 상태 사용
				// DEVICE follows the phone's ringer mode: silent gives nothing, vibrate gives
				// vibration only, normal gives sound only.
				switch (am.getRingerMode()) {
					case AudioManager.RINGER_MODE_SILENT :
						chkVib = false;
						chkSnd = false;
						break;
					case AudioManager.RINGER_MODE_VIBRATE :
						chkVib = true;
						chkSnd = false;
						break;
					case AudioManager.RINGER_MODE_NORMAL :
						chkVib = false;
						chkSnd = true;
						break;
				}
				break;
		}
		
		// 진동
		if(chkVib)  { // wait 500 ms, vibrate 100 ms, repeat
			Log.d("PUSH", "Start Vibrator");
			vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern {500, 100} with repeat index 0: wait 500 ms, vibrate 100 ms, then loop from
			// the start until cancelled.
			vib.vibrate(new long[] { 500, 100 }, 0);
		}
		// 소리
		if(chkSnd) {
			Log.d("PUSH", "Start Sound");
			try {
				//	사운드 사용하기
				int toneDefaultIdx = this.myPrefs.getInt("push_sound", Constants.DEFAULT_PUSH_SOUND);

				switch (toneDefaultIdx){
					case Constants.PUSH_SOUND.NORMAL : 
						mMediaPlayer = new MediaPlayer();
						// The default ringtone needs an explicit setDataSource and a synchronous
						// prepare, which may throw the IOException caught below.
						mMediaPlayer.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
						mMediaPlayer.prepare();
						break;
					case Constants.PUSH_SOUND.BIPI : // 딩동
						// MediaPlayer.create returns an already prepared player, or null on
						// failure, which the start check below allows for.
						mMediaPlayer = MediaPlayer.create(context, R.raw.guest);
						break;

					case Constants.PUSH_SOUND.SIREN : // 사이렌
							mMediaPlayer = MediaPlayer.create(context, R.raw.siren);
						break;
				}
				// Playback is also gated on the alarm stream volume; at zero the player exists but
				// is never started, and selfClose still releases it.
				if(mMediaPlayer != null && am.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
						mMediaPlayer.start();

			} catch (IOException e) {
				// A sound failure is only logged; any vibration already started keeps running.
				e.printStackTrace();
			}
		}
	}
}
