/*
 * Launch activity that shows an intro layout, installs a home-screen shortcut once, and requires
 * three runtime permissions before starting. Once all are granted, either at once or through the
 * request callback, startApp loads the saved id and local camera list. After a three-second delay
 * it applies the saved server host, tries auto-login, and opens either the camera list or the
 * login screen before finishing. Refused permissions end in a settings dialog or a toast, and the
 * activity closes.
 */
package kr.vallenix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import kr.vallenix.activity.CamList;
import kr.vallenix.activity.MemberLogin;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class Main extends Activity {

	private Context ctx;
	final String TAG = "Main";

	/* 프로그램 최초 실행 시 지연 시간. */
	final int TERMINATE_TIME = 3; /* seconds */
	/**
	 * Multiplied by TERMINATE_TIME in startApp: 1000 ms times 3 gives a 3000 ms intro delay.
	 */
	final int DELAYED_TIME = 1000; /* millis */

	private void addShortcut() {
		// Load relevant shared preferences
		SharedPreferences preferences = ctx.getSharedPreferences(
				Constants.PREF_NAME, Context.MODE_PRIVATE);
		// The flag lives in the same preference file, so once it is saved later calls return here
		// without sending the broadcast again.
		if (preferences.getBoolean("PREF_KEY_SHORTCUT_ADDED", false)) {
			return;
		}

		// Activity intent to be launched when taping the shortcut
		Intent shortcutIntent = new Intent(getApplicationContext(), Main.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		// Shortcut intent to be received when installing it, following the
		// guidelines
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getText(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.icon));
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);

		// Store a flag indicating that a shortcut was already added
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("PREF_KEY_SHORTCUT_ADDED", true);
		// commit writes synchronously, so the flag is already stored when the second addShortcut
		// call in onCreate reads it.
		editor.commit();
	}

	void openAppSetting() {
		String packgeName = getPackageName();
		// The dialog cannot be cancelled, so the user must pick one of the two buttons, and both
		// end this activity.
		new AlertDialog.Builder(Main.this)
				.setTitle("알림")
				.setMessage(
						"앱 실행을 위한 권한이 거부되었습니다. 사용을 원하시면 설정에서 해당 권한을 직접 허용하셔야 합니다.")
				.setNeutralButton("설정", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {

							Intent intent = new Intent(
									android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

							intent.setData(Uri.parse("package:"
									+ Main.this.getPackageName()));

							startActivity(intent);

						} catch (Exception e) {

							// If the app-details screen cannot be started, fall back to the
							// general application settings list.
							Intent intent = new Intent(
									android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);

							startActivity(intent);

						}

						// Finishes after either settings screen is started; the permission check
						// runs again the next time onCreate runs.
						finish();
					}
				})
				.setPositiveButton("종료", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create().show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		ctx = Main.this;

		// Adds the shortcut before the permission check; the call inside the granted branch then
		// returns at once because the flag is already saved.
		addShortcut();

		/////////////////////////////////////////
		// 안드로이드 6.0 이상 perrmission 체크

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			addShortcut();
			startApp();
		} else {
			// Reached when at least one permission is missing. If none of the three needs a
			// rationale, the request is made with code 45; otherwise the settings dialog is shown.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.RECORD_AUDIO)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(
							this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(
							this, Manifest.permission.READ_PHONE_STATE)) {

				// 최초로 권한을 요청할 때 팝업이 뜨게 됩니다.
				ActivityCompat
						.requestPermissions(
								this,
								new String[] {
										Manifest.permission.RECORD_AUDIO,
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_PHONE_STATE,
								}, 45);
			} else {// 한번이상 권한을 요청했는데. 거부가 되어 있는상태(check !가 되어있으면 아예 RequestPermission()은 팝업이 안뜨면서 false 가 계속 리턴될겁니다.)
				// 이 경우는 메시지를 따로 보내던가 권한요청 팝업을 직접 띄워 줘야 합니다.
				openAppSetting();
			}
		}

	}

	// 퍼머션 요청했을 때 결과에 대한 콜백 리스너 입니다.
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 45: {
			boolean all_ok = true;
			// grantResults is indexed in parallel with permissions; a single refusal clears
			// all_ok, so the activity finishes instead of starting.
			for (int i = 0; i < permissions.length; i++) {
				String per = permissions[i];
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					Log.i("Main", per + "권한 허용");
				} else {
					Log.i("Main", per + "권한 거절");
					all_ok = false;
				}
			}
			if (all_ok) {
				startApp();
			} else {
				Toast.makeText(this, "권한이 거부되어 종료 됩니다.", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
			return;
		}
		default:
			break;
		}

	}

	void startApp() {
		// permitAll lifts thread-policy checks on the calling main thread, where the delayed task
		// and its login call also run.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.permitAll().build());

		SharedPreferences sharedPreferences = ctx.getSharedPreferences(
				Constants.PREF_NAME, Context.MODE_PRIVATE);

		NetcuryHelper.id = sharedPreferences.getString("id", "");

		NetcuryHelper.camListLocal(ctx, NetcuryHelper.id);

		// 프로그램 최초 실행 시 지연 시간 설정.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sharedPreferences = getSharedPreferences(
						Constants.PREF_NAME, Context.MODE_PRIVATE);

				// Set inside the delayed task, so later calls to Constants.getUrlProcServer see
				// the chosen host; an empty value makes it use the default host. camListLocal
				// above ran before this update.
				Constants.URL_NETCURY_SERVER = sharedPreferences.getString(
						"selectedServerurl", "");

				boolean autoLogin = sharedPreferences.getBoolean("autoLogin",
						false);
				String id = sharedPreferences.getString("id", "");
				String pw = sharedPreferences.getString("password", "");

				// Short-circuit order means memberLogin is only attempted when auto-login is on
				// and both the saved id and password are non-empty; any failure opens the login
				// screen.
				if (autoLogin && !id.equals("") && !pw.equals("")
						&& NetcuryHelper.memberLogin(Main.this, id, pw)) {
					NetcuryHelper.logon = true;
					NetcuryHelper.camListSvr(ctx, id, pw);
					Intent intent = new Intent(getApplication(), CamList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplication(),
							MemberLogin.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}

				// Finishing removes the intro activity, so back navigation from the next screen
				// does not return here.
				finish();
			}
		}, DELAYED_TIME * TERMINATE_TIME);

	}
}
