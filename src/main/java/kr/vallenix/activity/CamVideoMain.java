/*
 * Shows live video from one camera, picked by the "camDDnsId" intent extra, and lets an admin move
 * it, zoom, talk, listen, record, snapshot and change its settings. HD1 cameras go through
 * cameraC: requests go out as numbered IOCtrl messages, and replies come back on driver threads
 * through receiveIOCtrlData. Those replies become Messages on `handler`, which updates the
 * controls and the m* fields that hold the last known camera values. Other cameras go through
 * cameraB: NSNotificationCenter observers feed JPEG frames and audio into looper threads, and
 * settings are read and written synchronously. onResume rebuilds the whole layout and starts the
 * stream, and onPause stops it. mainCfgClose sends only the settings whose spinner choice differs
 * from a known m* value.
 */
package kr.vallenix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.misc.objc.NSData;
import com.misc.objc.NSNotification;
import com.misc.objc.NSNotificationCenter;
import com.misc.objc.NSSelector;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.vallenix.Constants;
import kr.vallenix.component.CameraREECAM;
import kr.vallenix.component.CameraTUTK;
import kr.vallenix.component.VerticalSeekBar;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.CameraApp;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

import net.reecam.ipc.libs.IpCamera;
import net.reecam.ipc.libs.SimpleAudioTrack;

import org.json.JSONException;

@SuppressLint("all")
public class CamVideoMain extends Activity implements OnTouchListener,
		OnClickListener, CameraListener, IRegisterIOTCListener,
		MonitorClickListener,MediaCodecListener {

	/**
	 * The application object, cast to CameraApp; it re-initialises or releases a camera's drivers
	 * through initCamera and uninitCam.
	 */
	CameraApp cameraApp;
	/**
	 * Holds codec choice, screen-on and data-block switches, microphone permission, login id and
	 * password, saved camera passwords and emergency contacts.
	 */
	SharedPreferences myPrefs; 
	/**
	 * Found by ddnsId in onCreate and replaced by reLoad when the server returns fresh data. Its
	 * isVideoShow, isSnapShoutWork and Online flags are read and written here as the stream starts
	 * and stops.
	 */
	public ItemCamera itemCamera;

	/**
	 * True when streaming may start; set in onResume from the data_block preference and the Wi-Fi
	 * state.
	 */
	boolean cDataBlock;
	boolean dataBlock;
	boolean noScreensaver;
	
	/**
	 * Driver for HD1 cameras; re-read from itemCamera after initCamera, because the activity
	 * always talks to whatever object itemCamera holds.
	 */
	private CameraTUTK cameraC = null;
	/**
	 * The hardware-decoding monitor seen through IMonitor; set to null in onDestroy, so onPause
	 * and Unavailable check it before use.
	 */
	private IMonitor iMonitorChard = null;
	private IMonitor iMonitorCsoft = null;
	private boolean mSoftCodecDefault = false;
	/**
	 * Picks the software Monitor (true) or the MediaCodecMonitor (false) when onResume attaches a
	 * view. It is loaded from "soft_codec2" in onStart and forced to true by Unavailable until the
	 * next onStart.
	 */
	private boolean mSoftCodecCurrent = false;
	/**
	 * Latch that lets Unavailable switch to software decoding only once per activity instance.
	 */
	private boolean unavailable = false;

	// 팝업
	Dialog wifiDialog;
	/**
	 * Each of these three dialogs is shown while a camera reply is awaited; the handler case for
	 * that reply dismisses it and sets the field to null.
	 */
	ProgressDialog progressPassChangeDialog;
	ProgressDialog progressWifiDialog;
	ProgressDialog progressRebootDialog;

	// 공통
	Activity cActivity;

	/**
	 * These two values share handler's `what` space with session result codes (1 to 6) and IOCtrl
	 * reply types, so they must differ from every case value there.
	 */
	private static final int STS_SNAPSHOT_SCANED = 98;
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99; // 사용자정의 이벤트로 핸들러로부터 전달됨

	/**
	 * Set to 0 in onCreate and never changed, so every channel-based call in this class addresses
	 * channel 0.
	 */
	private int avChannel;
	/**
	 * Main-thread handler for the overlay panels' 5-second hide and for the 20-second reboot wait.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The one pending panel-hide task; each onScreenClick call removes the old one before posting
	 * a new one, so at most one is queued.
	 */
	private Runnable mRunnable = null;
	private Runnable mRebootRunnable = null; // the reboot wait, apart from the panels' hide

	/**
	 * Path of the last HD1 snapshot request; OnSnapshotComplete passes it to the media scanner.
	 */
	private String filenameSnapshot = null;

	// 액션바
	RelativeLayout camMonitor;
	ImageView btnReload;
	ImageView btnVartical;
	LinearLayout btnLandscape;
	TextView txtFps;
	TextView txtCamName;
	LinearLayout btnCfg;

	// 파일구성 버튼영역
	ImageView btnCapture;
	ToggleButton btnRecord,btnListen;
	ImageView btnRecPlay,btnTalk;

	// 카메라 영역
	Button btnEmergency;
	Button btnGuardOn, btnGuardOff;
	Button btnSwitchOn, btnSwitchOff;

	/**
	 * Shows cameraB frames; the video looper thread decodes them and posts each bitmap to this
	 * view.
	 */
	public ImageView monitorB;
	
	// 카메라영역 패널
	RelativeLayout camMPannel;

	// 센서방
	ToggleButton btnResHD, btnResSD;
	ToggleButton btnFlip;

	// Ptz영역
	ImageView ptzHome,ptzLeftUp, ptzUp, ptzRightUp, ptzLeft, ptzRight;
	ImageView ptzLeftDown, ptzDown, ptzRightDown;
	RelativeLayout ptzMPannel,btnShowPtz;
	
	// 센서패널
	RelativeLayout llBackground; // 배경
	RelativeLayout menu; // 메뉴판
	TextView txtSessionMode; // 헤더 접속방식 표시
	TextView txtGuardState,txtCfgCamName, txtCfgCamSn; // 방범
	ImageView btnGoBack;
	ImageView imgGuardState;
	RelativeLayout btnShare;

	// 설정방
	RelativeLayout llBright, llContrast, llZoom;
	
	VerticalSeekBar seekBright; // 밝기
	ImageView btnBrightPlus, btnBrightMinus;
	
	VerticalSeekBar seekContrast;  //대비
	ImageView btnContrastPlus, btnContrastMinus;
	
	VerticalSeekBar seekZoom; // 줌
	ImageView btnZoomPlus, btnZoomMinus;
	
	// 설정 메뉴판
	TextView txtWiFiSSID;
	EditText editCamName;
	
	//해상도
	Spinner spinnerResolution;
	/**
	 * Codes parallel to spinnerResolution's labels: the code at the selected index is parsed as an
	 * int in mainCfgClose, so both arrays must have the same length and every code must be an
	 * integer string.
	 */
	String[] cdResolution; // 해상도 값

	// 영상보정
	Spinner spinnerVideoReverse;
	String[] cdVideoReverse; // 영상보정 값

	// 조도
	Spinner spinnerVideoMode;
	String[] cdVideoMode;
	 
	// 움직임
	Spinner spinnerMotion;
	String[] cdMotion;
	
	// 자동녹화
	ToggleButton toggleBtnRecording;
	RadioButton radioRecording1, radioRecording2;
	
	// FX3
	ToggleButton toggleBtnBtnMotion;
	
	// 지역시간
	Spinner spinTimezone;

	/**
	 * Looper thread that decodes cameraB JPEG frames; started when camB_OnVideoStatusChanged
	 * reports PLAYING.
	 */
	Thread videoThreadB = null;
	/**
	 * Handler on videoThreadB; a message whose obj is null makes it null itself and quit its
	 * looper.
	 */
	private Handler videoHandlerB;
	public CameraREECAM cameraB;
	
	private Monitor monitorCsoft;
	private MediaCodecMonitor monitorChard;
	
	/**
	 * frameCounter and frameStart measure cameraB frames per second over windows of at least 1000
	 * ms.
	 */
	int frameCounter = 0;
	long frameStart = 0;
	/**
	 * Filled by receiveFrameInfo from the HD1 driver; the STS_CHANGE_CHANNEL_STREAMINFO case shows
	 * mVideoFPS.
	 */
	int mVideoFPS = 0;
	long mVideoBPS = 0;
	/**
	 * Loop flag for the microphone thread arthread; clearing it ends the loop after the current
	 * read.
	 */
	boolean isrecording = false;
	Thread arthread = null, apthread = null;
	/**
	 * Last frame size seen; each frame path compares against it so the HD/SD toggles are only
	 * redrawn when the size changes.
	 */
	protected int mVideoWidth = 0, mVideoHeight = 0;
	
	/**
	 * Replaced in onCreate by a handler that repeats a zoom step every 200 ms while a zoom button
	 * is held.
	 */
	private Handler zoomHandler = new Handler();
	/**
	 * Set on touch-down: 1 for zoom in, 0 for zoom out.
	 */
	private int mZoomMode;
	
	/**
	 * Loads the camera and its drivers and builds the zoom repeater. It builds no views; onResume
	 * does that every time the activity comes to the front.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cameraApp = ((CameraApp) this.getApplicationContext());
		myPrefs = this.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

		// Only the landscape orientation hides the status bar.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		cActivity = this;
		// An unknown ddnsId ends the activity at once; the return keeps later lines from using the
		// null itemCamera, and onDestroy checks for null for the same reason.
		itemCamera = NetcuryHelper.getCameraByDDnsId(getIntent().getStringExtra("camDDnsId"));
		if (itemCamera == null) {
			Toast.makeText(this, getIntent().getStringExtra("camDDnsId") + " Not Found", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		// Each message moves the zoom bar one step within 0..max, sends command 23 or 24,
		// vibrates, keeps the control panel visible, and re-posts message 0 after 200 ms. The loop
		// runs until onTouch removes message 0 on release. For example, holding zoom in for one
		// second from progress 10 gives about five steps, ending near 15.
		zoomHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				
				if(mZoomMode == 1){
					if(seekZoom.getMax() > seekZoom.getProgress()){
						seekZoom.setProgress(seekZoom.getProgress() + 1); // 줌 변화값
					}
					ptzCmdHd1(cameraC, 23); // ZoomIn
				}else{
					if(seekZoom.getProgress() > 0){
						seekZoom.setProgress(seekZoom.getProgress() - 1);
					}
					ptzCmdHd1(cameraC, 24);// ZoomOut
				}
				
				Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 진동
		        vv.vibrate(50);
				
				onScreenClick1();
				
				sendEmptyMessageDelayed(0, 200); // 줌 반복 간격
			}
		};
		
		// These may be replaced in onResume when the camera is offline and initCamera runs.
		cameraC = itemCamera.cameraC;
		avChannel = 0;
		
		cameraB = itemCamera.cameraB;

	}

	/**
	 * Reads the codec choice on every start, so a software fallback forced by Unavailable lasts
	 * only until the activity is started again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		mSoftCodecCurrent = myPrefs.getBoolean("soft_codec2", Constants.DEFAULT_SOFT_CODEC);
	}

	/**
	 * Rebuilds the screen from scratch: setContentView runs on every resume, so every view field
	 * is looked up again and every listener is attached again. Unavailable also calls this method
	 * directly after switching to software decoding.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// FLAG_KEEP_SCREEN_ON is added or cleared on each resume, so a change of the preference
		// takes effect the next time the screen comes to the front.
		noScreensaver = myPrefs.getBoolean("no_screensaver",Constants.DEFAULT_NO_SCREENSAVER);
		if (noScreensaver) {
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		dataBlock = myPrefs.getBoolean("data_block",Constants.DEFAULT_DATA_BLOCK);
		// Truth table: data_block off gives true; data_block on with Wi-Fi gives true; data_block
		// on without Wi-Fi gives false, which blocks streaming and listeners below.
		cDataBlock = !(dataBlock && !NetcuryHelper.isOnlineWifi(this));

		// The old views are dropped here, so fields from the previous layout must not be used
		// after this line.
		setContentView(R.layout.cam_demo_main);
		mVideoWidth = 0; // the HD/SD buttons are new: the next frame sets them

		// 데이터차단
		if (!cDataBlock) {
			// While streaming is blocked, a data panel with a checked toggle is shown. Changing
			// the toggle writes data_block false and posts a restart of this activity for the same
			// camera. With FLAG_ACTIVITY_SINGLE_TOP and this activity on top, Android hands the
			// intent to this instance and pauses and resumes it, so onResume runs again with the
			// new preference.
			findViewById(R.id.camDataPannel).setVisibility(View.VISIBLE);
			((ToggleButton) findViewById(R.id.toggleDataBlock)).setChecked(true);
			((ToggleButton) findViewById(R.id.toggleDataBlock)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							SharedPreferences.Editor editor = myPrefs.edit();
							editor.putBoolean("data_block", false);
							editor.commit();

							new Handler().post(new Runnable() {
								@Override
								public void run() {
									Intent reCamVideoMain = new Intent(CamVideoMain.this, CamVideoMain.class);
									reCamVideoMain.putExtra("camDDnsId",itemCamera.ddnsId);
									reCamVideoMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									Log.d("CamVideoMain","reLoad CamVideoMain 시작");
									startActivity(reCamVideoMain);
								}
							});
						}
					});
		} else {
			findViewById(R.id.camDataPannel).setVisibility(View.GONE);
		}

		// Re-reads both driver fields after initCamera, so this activity uses whatever objects
		// initCamera leaves in itemCamera.
		if (itemCamera.Online == false) {
			cameraApp.initCamera(itemCamera);
			cameraC = itemCamera.cameraC;
			cameraB = itemCamera.cameraB;
		}

		// Callbacks are only registered when streaming is allowed. HD1 cameras get IOTC and camera
		// listeners; others get NSNotificationCenter observers. onPause removes both kinds.
		if (cDataBlock) {
			if (itemCamera.camType.equals("HD1")) {
				Log.i("알림","366 registerIOTCListener 실행 Start");
				cameraC.registerIOTCListener(this);
				Log.i("알림","369 SetCameraListener 실행 Start");
				cameraC.SetCameraListener(this);
				Log.i("알림","369 SetCameraListener 실행 Complete");
			} else {
				addObserver();
			}
		}
		
		// 카메라 설정
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// Header, settings menu and preset controls exist only in portrait. In landscape these
			// fields may be null, which is why the handler checks txtSessionMode for null.
			findViewById(R.id.llalert).setVisibility(View.GONE);

			btnGoBack = (ImageView) findViewById(R.id.btnGoBack);
			txtSessionMode = (TextView) findViewById(R.id.txtSessionMode);
			txtGuardState = (TextView) findViewById(R.id.txtGuardState);
			btnShare = (RelativeLayout) findViewById(R.id.btnShare);
			imgGuardState = (ImageView) findViewById(R.id.imgGuardState);
			btnLandscape = (LinearLayout) findViewById(R.id.btnLandscape);
			btnCfg = (LinearLayout) findViewById(R.id.btnCfg);
			ptzHome = (ImageView) findViewById(R.id.ptzHome);

			btnGoBack.setOnClickListener(this);
			btnLandscape.setOnClickListener(this);
			btnCfg.setOnClickListener(this);

			llBackground = (RelativeLayout) findViewById(R.id.llBackground);
			menu = (RelativeLayout) findViewById(R.id.menu);

			txtCfgCamName = (TextView) findViewById(R.id.txtCfgCamName);
			txtCfgCamSn = (TextView) findViewById(R.id.txtCfgCamSn);
			txtWiFiSSID = (TextView) findViewById(R.id.txtWiFiSSID);
			editCamName = (EditText) findViewById(R.id.editCamName);
			spinnerResolution = (Spinner) findViewById(R.id.spinnerResolution);
			spinnerVideoReverse = (Spinner) findViewById(R.id.spinnerVideoReverse);
			spinnerVideoMode = (Spinner) findViewById(R.id.spinnerVideoMode);
			toggleBtnBtnMotion = (ToggleButton) findViewById(R.id.toggleBtnBtnMotion);
			spinnerMotion = (Spinner) findViewById(R.id.spinnerMotion);
			toggleBtnRecording = (ToggleButton) findViewById(R.id.toggleBtnRecording);
			radioRecording1 = (RadioButton) findViewById(R.id.radioRecording1);
			radioRecording2 = (RadioButton) findViewById(R.id.radioRecording2);
			spinTimezone = (Spinner) findViewById(R.id.spinTimezone);

			findViewById(R.id.flipChangePassword).setOnClickListener(this);
			findViewById(R.id.flipVideo).setOnClickListener(this);
			findViewById(R.id.flipWifi).setOnClickListener(this);
			findViewById(R.id.flipMotion).setOnClickListener(this);
			findViewById(R.id.flipRecording).setOnClickListener(this);
			findViewById(R.id.filpTimezone).setOnClickListener(this);
			findViewById(R.id.btnEditCamName).setOnClickListener(this);
			findViewById(R.id.btnAdminPw).setOnClickListener(this);
			findViewById(R.id.btnScanWifi).setOnClickListener(this);
			findViewById(R.id.btnWifiChang).setOnClickListener(this);

			txtCfgCamName.setText(itemCamera.ddnsName);
			txtCfgCamSn.setText(itemCamera.camSerial);
			editCamName.setText(itemCamera.ddnsName);

			ptzHome.setOnTouchListener(this);
			ptzHome.setOnClickListener(this);
			
			// Only HD1 cameras offer preset saving: a long press on Home asks for confirmation
			// before sending the save request.
			if(itemCamera.camType.equals("HD1")){
				ptzHome.setLongClickable(true);
				ptzHome.setOnLongClickListener(new OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						final Dialog dialog = new Dialog(CamVideoMain.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
						dialog.setContentView(R.layout.dialog_confirm); 
						
						((TextView) dialog.findViewById(R.id.txtTitle)).setText(getText(R.string.preset_title));
						((TextView) dialog.findViewById(R.id.txtMsg)).setTextSize(19);
						((TextView) dialog.findViewById(R.id.txtMsg)).setText(getText(R.string.preset_confirm));

						dialog.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						
						
						dialog.findViewById(R.id.btnYes).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Points cameraC at the camera's stored address and port before
								// the request, as the Home click, relay control and PTZ paths for
								// NTI-300MINI also do.
								cameraC.setHost(itemCamera.getCamIp());
								cameraC.setPort(itemCamera.getCamPort());
								
								// 프리셋 저장 요청
								cameraC.sendIOCtrl(avChannel, 1088, AVIOCTRLDEFs.SMsgAVIoctrlSetPresetReq.parseContent(0, 0));
								dialog.dismiss();

							}
						});
						
						dialog.findViewById(R.id.btnNo).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancel();
							}
						});
						
						dialog.show();
						return true;
					}
				});
			}
			
			// Fills the settings spinners and wires the reboot button; called only in portrait,
			// where those views exist.
			initVideoCfg();
		}

		// Landscape adds a button back to portrait and a separate PTZ arrow panel that hides
		// itself.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			btnVartical = (ImageView) findViewById(R.id.btnVartical);
			btnShowPtz = (RelativeLayout) findViewById(R.id.btnShowPtz);
			ptzMPannel = (RelativeLayout) findViewById(R.id.ptzMPannel);

			btnVartical.setOnClickListener(this);
			btnShowPtz.setOnClickListener(this);
			ptzMPannel.setOnTouchListener(this);
		}

		txtFps = (TextView) findViewById(R.id.txtFps);
		btnReload = (ImageView) findViewById(R.id.btnReload);

		btnResHD = (ToggleButton) findViewById(R.id.btnResHD);
		btnResSD = (ToggleButton) findViewById(R.id.btnResSD);
		btnFlip = (ToggleButton) findViewById(R.id.btnFlip);

		btnResHD.setEnabled(false); //해상도 버튼 비활성화 (변경버튼 안보이게)
		btnResSD.setEnabled(false); //해상도 버튼 비활성화 (변경버튼 안보이게)

		//====== 밝기 버튼 영역
		llBright = (RelativeLayout) findViewById(R.id.llBright);

		btnBrightPlus = (ImageView) findViewById(R.id.btnBrightPlus);
		seekBright = (VerticalSeekBar) findViewById(R.id.seekBright);
		btnBrightMinus = (ImageView) findViewById(R.id.btnBrightMinus);
		//===============================================

		// ==== 대비 버튼 영역 
		llContrast = (RelativeLayout) findViewById(R.id.llContrast);

		btnContrastPlus = (ImageView) findViewById(R.id.btnContrastPlus);
		seekContrast = (VerticalSeekBar) findViewById(R.id.seekContrast);
		btnContrastMinus = (ImageView) findViewById(R.id.btnContrastMinus);
		//===============================================

		// ==== 줌 버튼 영역 
		llZoom = (RelativeLayout) findViewById(R.id.llZoom);
		
		btnZoomPlus = (ImageView) findViewById(R.id.btnZoomPlus);
		seekZoom = (VerticalSeekBar) findViewById(R.id.seekZoom);
		btnZoomMinus = (ImageView) findViewById(R.id.btnZoomMinus);
		//===============================================

		btnCapture = (ImageView) findViewById(R.id.btnCapture);
		btnRecord = (ToggleButton) findViewById(R.id.btnRecord);
		
		btnRecPlay = (ImageView) findViewById(R.id.btnRecPlay);

		btnEmergency = (Button) findViewById(R.id.btnEmergency);
		btnGuardOn = (Button) findViewById(R.id.btnGuardOn);
		btnGuardOff = (Button) findViewById(R.id.btnGuardOff);
		btnSwitchOn = (Button) findViewById(R.id.btnSwitchOn);
		btnSwitchOff = (Button) findViewById(R.id.btnSwitchOff);

		ptzLeftUp = (ImageView) findViewById(R.id.ptzLeftUp);
		ptzUp = (ImageView) findViewById(R.id.ptzUp);
		ptzRightUp = (ImageView) findViewById(R.id.ptzRightUp);
		ptzLeft = (ImageView) findViewById(R.id.ptzLeft);
		ptzRight = (ImageView) findViewById(R.id.ptzRight);
		ptzLeftDown = (ImageView) findViewById(R.id.ptzLeftDown);
		ptzDown = (ImageView) findViewById(R.id.ptzDown);
		ptzRightDown = (ImageView) findViewById(R.id.ptzRightDown);
		btnListen = (ToggleButton) findViewById(R.id.btnListen);
		btnTalk = (ImageView) findViewById(R.id.btnTalk);
		
		camMPannel = (RelativeLayout) findViewById(R.id.camMPannel); 
		camMonitor = (RelativeLayout) findViewById(R.id.camMonitor); 

		monitorB = (ImageView) findViewById(R.id.monitorB);
		// The same view is kept both as its concrete type, for visibility and flags, and as
		// IMonitor, for attach and detach.
		iMonitorCsoft =monitorCsoft = (Monitor) findViewById(R.id.monitorCsoft);
		iMonitorChard =monitorChard = (MediaCodecMonitor) findViewById(R.id.monitorChard);

		// Refreshes the header before the stream starts; it does nothing in landscape.
		updateScreen();

		// HD1 cameras are shown through the Monitor views; other cameras go to monitorB in the
		// else branch.
		if (itemCamera.camType.equals("HD1")) {
			if (cDataBlock) {
				// startShow takes the codec choice, so the driver decodes in software only when
				// mSoftCodecCurrent is true.
				cameraC.startShow(avChannel,true, mSoftCodecCurrent);
				itemCamera.isVideoShow = true;
				
				// Both monitors are detached before one is attached, so a view left over from an
				// earlier resume cannot stay bound to the camera. Only the hardware monitor gets
				// this activity as MediaCodecListener, so only it can report Unavailable.
				iMonitorCsoft.deattachCamera();
				iMonitorChard.deattachCamera();
				iMonitorChard.setMediaCodecListener(null);
				
				if(mSoftCodecCurrent){
					monitorChard.setVisibility(View.GONE);

					monitorCsoft.setVisibility(View.VISIBLE);
					monitorCsoft.setPTZ(false);
					monitorCsoft.setFixXY(true);
					iMonitorCsoft.setMaxZoom(3);
					iMonitorCsoft.enableDither(cameraC.mEnableDither);
					iMonitorCsoft.attachCamera(cameraC, avChannel);
				}else{
					monitorCsoft.setVisibility(View.GONE);

					monitorChard.setVisibility(View.VISIBLE);
					iMonitorChard.setMaxZoom(3);
					iMonitorChard.enableDither(cameraC.mEnableDither);
					iMonitorChard.attachCamera(cameraC, avChannel);
					iMonitorChard.cleanFrameQueue();
					iMonitorChard.setMediaCodecListener(this);
				}

				// mIsListening and mIsSpeaking survive pause and resume, so audio that was on
				// before onPause is restarted here.
				if (mIsListening) {
					cameraC.startListening(avChannel,mIsRecording);
				}
				if (mIsSpeaking) {
					cameraC.startSpeaking(avChannel);
				}
				
				// 초기작업
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Five seconds after the stream starts, this takes a snapshot into
						// saveFolderDirs as <ddnsId>.snp. Setting isSnapShoutWork first makes
						// OnSnapshotComplete store it as the camera's thumbnail instead of
						// reporting a user snapshot. onPause skips stopShow while the flag is set.
						itemCamera.isSnapShoutWork = true;
						String filename = CameraApp.saveFolderDirs.getPath() + "/" +  itemCamera.ddnsId + ".snp";
						itemCamera.cameraC.setSnapshot(cActivity, filename);// 콘텐츠 디렉토리에 스냅샷을 만들어놓고 나중에 첫이미지로 사용
					}
				}, 5000);
			}

			// One second later the HD1 setup sets the brightness and contrast ranges, asks the
			// camera for its current values, and only then attaches the bar listeners. The replies
			// arrive as handler cases 1539 and 1543.
			new Handler().postDelayed(new Runnable() {
						public void run() {
							
							// ==================== 설정값 세팅
							seekBright.setMax(5);//밝기 최대치 5
							seekContrast.setMax(5);//대비 최대치 5
							//============================================================================
							
							cameraC.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
							// Requests go out on channel 0 with fixed request types; each reply
							// comes back through receiveIOCtrlData as a handler message.
							cameraC.sendIOCtrl(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
							cameraC.sendIOCtrl(0, 1538, AVIOCTRLDEFs.SMsgAVIoctrlGetBrightReq.parseContent(0));
							cameraC.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(0));
							
							// 밝기
							seekBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}
								
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}
								
								@Override
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {
									
									// 현재값과 다를 때만 전송
									if ( mBright != progress) {
										// A brightness change is sent whenever the new progress
										// differs from the recorded mBright; the new value is then
										// recorded either way.
										cameraC.sendIOCtrl(0, 1540, AVIOCTRLDEFs.SMsgAVIoctrlSetBrightReq.parseContent(0, (byte) progress));
									}
									
									mBright = progress; // 현재 밝기값 저장
								}
							});
							
							// 대비
							seekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}
								
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}
								
								@Override
								public void onProgressChanged(SeekBar seekBar,
										int progress, boolean fromUser) {
									// While mContrast is still -1, a change only records the
									// value. The first reply that sets this bar therefore does not
									// go back to the camera as a set request.
									if (mContrast != -1) {
										
										// 현재값과 다를 때만 전송
										if ( mContrast != progress) {
											cameraC.sendIOCtrl(0, 1544, AVIOCTRLDEFs.SMsgAVIoctrSetContrastReq.parseContent(0, (byte) progress));
										}
									}
									mContrast = progress; // 현재 대비값 저장
								}
							});
							
						}
					}, 1000);

			// The HD1 zoom bar spans 0..20 and starts at 10. It is disabled, so only the zoom
			// buttons, through zoomHandler, move it.
			btnRecPlay.setOnClickListener(this);
			seekZoom.setMax(20);
			seekZoom.setProgress(10);
			seekZoom.setEnabled(false);
		} else {
			// Non-HD1 cameras have no recording player; their frames go to monitorB.
			btnRecPlay.setVisibility(View.GONE);
			monitorB.setVisibility(View.VISIBLE);

			if (cDataBlock) {
				// Code 8 is one of the three codes the record button maps to a capture size
				// (320x240).
				cameraB.set_resolution(8); // 퀄리티 초기값 세팅
				cameraB.camera_status.toString();
				// start runs only once per driver. If the camera is not yet CONNECTED,
				// camB_OnCameraStatusChanged calls play_video when it is.
				if (cameraB.started == false) {
					cameraB.start();
				}
				if (cameraB.camera_status.toString().equals("CONNECTED")) {
					cameraB.play_video();
				}
			}

			//밝기 버튼 영역
			seekBright.setMax(15);
			// cameraB brightness spans 0..15 and is read synchronously, so the bar starts at the
			// camera's value.
			mBright = cameraB.get_brightness2();
			seekBright.setProgress(mBright);
			
			// 밝기 
			seekBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					
					// -1 means the value was never read; the first change then only records it.
					if ( mBright != -1) {
						
						// 현재값과 다를 때만 전송
						if ( mBright != progress )
						{
							Log.d("Main","set_brightness "+String.valueOf(progress));
							cameraB.set_brightness2(progress);
						}
					}
					mBright = progress; // 현재 밝기값 저장
				}
			});

			//대비 버튼 영역 
			seekContrast.setMax(6);
			// cameraB contrast spans 0..6.
			mContrast = cameraB.get_contrast();
			seekContrast.setProgress(mContrast);
			
			// 대비
			seekContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
					
					if ( mContrast != -1 ) {
						
						// 현재값과 다를 때만 전송
						if ( mContrast != progress ) {
							cameraB.set_contrast(progress);
						}
					}
					mContrast = progress; // 현재 대비값 저장
				}
			});
			
			// Brings brightness, contrast and flip in line with the camera on the UI thread and
			// restarts the FPS window.
			setCameraBParmDisp();

			llZoom.setVisibility(View.GONE); // 줌 없는 경우
		}

		btnReload.setOnClickListener(this);
		btnFlip.setOnClickListener(this);
		findViewById(R.id.btnBrightDef).setOnClickListener(this);
		llBright.setOnClickListener(this);
		btnBrightPlus.setOnClickListener(this);
		btnBrightMinus.setOnClickListener(this);
		llZoom.setOnClickListener(this);
		btnZoomPlus.setOnTouchListener(this);
		btnZoomMinus.setOnTouchListener(this);
		llContrast.setOnClickListener(this);
		btnContrastPlus.setOnClickListener(this);
		btnContrastMinus.setOnClickListener(this);
		btnCapture.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnListen.setOnClickListener(this);
		btnEmergency.setOnClickListener(this);
		btnGuardOn.setOnClickListener(this);
		btnGuardOff.setOnClickListener(this);
		btnSwitchOn.setOnClickListener(this);
		btnSwitchOff.setOnClickListener(this);
		ptzLeftUp.setOnTouchListener(this);
		ptzUp.setOnTouchListener(this);
		ptzRightUp.setOnTouchListener(this);
		ptzLeft.setOnTouchListener(this);
		ptzRight.setOnTouchListener(this);
		ptzLeftDown.setOnTouchListener(this);
		ptzDown.setOnTouchListener(this);
		ptzRightDown.setOnTouchListener(this);
		camMPannel.setOnTouchListener(this);
		monitorB.setOnClickListener(this);
		monitorCsoft.setOnClickListener(this);
		monitorChard.setOnClickListener(this);
		// Clears any touch listener on both monitors, so only their click listener here reacts to
		// taps.
		monitorCsoft.setOnTouchListener(null);
		monitorChard.setOnTouchListener(null);
		// Push to talk. Press: start speaking, stop listening if it was on, remember the listen
		// state in mIsListening and uncheck btnListen. Release: stop speaking, restart listening
		// if it was on, and restore btnListen. For example, with listening on, a press stops the
		// speaker and a release brings it back.
		btnTalk.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// With the mic_use preference off, a message is shown and false is returned, so
				// the press starts nothing.
				if(myPrefs.getBoolean("mic_use", Constants.DEFAULT_MIC_USE) == false){
					NetcuryHelper.msg(cActivity,R.string.acfg_mic_use_03);
					return false;
				}
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if (itemCamera.camType.equals("HD1")) {
						cameraC.startSpeaking(avChannel);
						if (mIsListening) {
							cameraC.stopListening(avChannel);
						}
					} else {
						cameraB.start_talk();
						if (mIsListening) {
							cameraB.stop_audio();
						}
					}
					mIsSpeaking = true;
					// Read after the stop above, so the stop used the state from before this
					// press.
					mIsListening = btnListen.isChecked();
					btnListen.setChecked(false);
					btnTalk.setPressed(true);
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					// The release side undoes the press for whichever driver this camera uses.
					if (itemCamera.camType.equals("HD1")) {
						cameraC.stopSpeaking(avChannel);
						if (mIsListening) {
							cameraC.startListening(avChannel,mIsRecording);
						}
					} else {
						cameraB.stop_talk();
						if (mIsListening) {
							cameraB.play_audio();
						}
					}
					mIsSpeaking = false;
					btnListen.setChecked(mIsListening);
					btnTalk.setPressed(false);
				}
				return true;
			}
			
		});// end of TouchListener
	}

	/**
	 * Only the hardware path has a codec to reset; with software decoding this does nothing.
	 */
	private void reSetCodec(){
		if(!mSoftCodecCurrent && iMonitorChard != null){
			iMonitorChard.resetCodec();
		}
	}
	
	/**
	 * Callable from notification threads, so the view work runs through runOnUiThread. mBright and
	 * mContrast are set before setProgress. The bar listeners then see a progress equal to the
	 * recorded value and send nothing back to the camera.
	 */
	void setCameraBParmDisp() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBright = cameraB.get_brightness2(); //밝기 초기세팅
				seekBright.setProgress(mBright);
				
				mContrast = cameraB.get_contrast(); // 대비
				seekContrast.setProgress(mContrast);

				// Reverse
				if (cameraB.get_flip() == 0) {
					btnFlip.setChecked(false);
				} else {
					btnFlip.setChecked(true);
				}
			}
		});
		// Starts a new FPS counting window.
		frameStart = System.currentTimeMillis();
	}

	/**
	 * Fills the resolution, flip and light-mode spinners with label arrays and the parallel code
	 * arrays that mainCfgClose parses. The resolution lists depend on camera type and, for HD1, on
	 * whether the model is "NTI-300FHD". Every spinner starts disabled and is enabled once a
	 * current value is known.
	 */
	private void initVideoCfg() {
		ArrayAdapter adapter;

		if (itemCamera.camType.equals("HD1")) {
			if (itemCamera.camModel.equals("NTI-300FHD")) { // 3차모델 해상도 설정
				adapter = new ArrayAdapter(this,
						android.R.layout.simple_spinner_item, getResources()
								.getStringArray(R.array.spVideoRes3List));
				cdResolution = getResources().getStringArray(
						R.array.spVideoRes3Code);
			} else { //1,2차 모델
				adapter = new ArrayAdapter(this,
						android.R.layout.simple_spinner_item, getResources()
								.getStringArray(R.array.spVideoRes2List));
				cdResolution = getResources().getStringArray(
						R.array.spVideoRes2Code);
				
			}
		} else {
			adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, getResources()
							.getStringArray(R.array.spVideoRes1List));
			cdResolution = getResources().getStringArray(
					R.array.spVideoRes1Code);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerResolution.setAdapter(adapter);
		// Enabled again by handler case 803 for HD1, or by mainCfgOpen for cameraB.
		spinnerResolution.setEnabled(false);

		adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.spVideoReverseList));
		cdVideoReverse = getResources().getStringArray(
				R.array.spVideoReverseCode);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVideoReverse.setAdapter(adapter);
		spinnerVideoReverse.setEnabled(false);

		adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.spVideoMode1List));
		cdVideoMode = getResources().getStringArray(R.array.spVideoMode1Code);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerVideoMode.setAdapter(adapter);
		spinnerVideoMode.setEnabled(false);

		//Reboot
		findViewById(R.id.btnReboot).setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation, then reboots. HD1 only sends a request; the wait dialog
			// appears when reply 32773 reports success. cameraB reboots synchronously, and on
			// success everything is stopped here and the screen closes after 20 seconds.
			new AlertDialog.Builder(CamVideoMain.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(getText(R.string.sdcard_pop_reboot_title))
			.setMessage(getText(R.string.sdcard_pop_reboot_01))
			.setPositiveButton(getText(R.string.sdcard_pop_reboot_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Set before sending, so handler case 1 can close the wait dialog when the
					// session comes back.
					isReboot = true;
					
					if(itemCamera.camType.equals("HD1")){
						cameraC.sendIOCtrl(0, 32772, AVIOCTRLDEFs.SMsgAVIoctrlSetRebootReq.parseContent()); 
					}else{
						 // cameraB.reboot returns false when the camera refuses; then nothing else
						 // happens.
						 if (cameraB.reboot()) {
							    cameraB.stop_audio();
							    cameraB.stop_talk();
							    NSNotificationCenter.defaultCenter().removeObserver(CamVideoMain.this);
							    cameraB.stop_video();
							    cameraB.stop_record(); 
							    cameraApp.uninitCam(itemCamera);	
							    mHandler.removeCallbacks(mRunnable);
							      
								// Stops audio, talk, observers, video and recording, releases the
								// camera and cancels the panel hide before showing the wait
								// dialog.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressRebootDialog = new ProgressDialog(cActivity);
										progressRebootDialog.setCancelable(true);
										progressRebootDialog.setTitle(getText(R.string.sdcard_pop_reboot_title));
										progressRebootDialog.setMessage(getText(R.string.sdcard_pop_reboot_02));
										progressRebootDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressRebootDialog.show();
									}
								});
								
								// 20초 후 화면 종료
								mRebootRunnable = new Runnable() {
									public void run() {
										// After the wait, the dialog closes, the camera is
										// initialised again for other screens and this screen
										// finishes with a network message.
										progressRebootDialog.dismiss();
										isReboot = false;
										cameraApp.initCamera(itemCamera);

										NetcuryHelper.msg(cActivity, R.string.vm_error_network);
										finish();
									}
								};
								// 20 * 1000 = 20000 ms; onDestroy removes mRebootRunnable, so it
								// does not run after the activity is destroyed.
								mHandler.postDelayed(mRebootRunnable, 20 * 1000);  
						}
					}
					
				}
				
			})
			.setNegativeButton(getText(R.string.sdcard_pop_reboot_cancle), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		} // end of onclick()
	
		}); // end of 리부팅 
		
	}

	/**
	 * Portrait only: shows the name, guard state and share button from itemCamera, and the
	 * connection mode when camType is empty. Guard: secuMod1 "01" shows off; otherwise secuMod2
	 * "01" shows on and anything else shows standby. Called again after setGuard succeeds.
	 */
	private void updateScreen() {

		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

			txtCamName = (TextView) findViewById(R.id.txtCamName);
			txtCamName.setText(itemCamera.ddnsName);

			//상단 메뉴에 방범 상태 표시 업데이트
			if ("01".equals(itemCamera.secuMod1)) {
				txtGuardState.setText(R.string.vm_guard_off);
				imgGuardState.setImageResource(R.drawable.top_btn_guard_off);
			} else {
				if ("01".equals(itemCamera.secuMod2)) {
					txtGuardState.setText(R.string.vm_guard_on);
				} else {
					txtGuardState.setText(R.string.vm_guard_standby);
				}
				imgGuardState.setImageResource(R.drawable.top_btn_guard_on);
			}

			//메뉴 상단 바에 공유 버튼 업데이트
			if ("01".equals(itemCamera.camShare)) {
				btnShare.setVisibility(View.VISIBLE);
			} else {
				btnShare.setVisibility(View.GONE);
			}

			//접속방식 초기 업데이트
			if (itemCamera.camType.equals("")) {
				// For HD1 the handler's STS_CHANGE_CHANNEL_STREAMINFO case fills this text from
				// the live session instead.
				if (itemCamera.camConnMode == ItemCamera.CONN_MODE_LOCAL) {
					txtSessionMode.setText(getText(R.string.vm_conn_local));
				} else if (itemCamera.camConnMode == ItemCamera.CONN_MODE_MANUAL) {
					txtSessionMode.setText(getText(R.string.vm_conn_manual));
				} else {
					txtSessionMode.setText(getText(R.string.vm_conn_ddns));
				}
			}
		}
	}

	/**
	 * Stops what onResume started, so the next onResume can attach everything again from a clean
	 * state.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("알림", "onPause 실행");

		if (itemCamera.camType.equals("HD1")) {
			// Monitors may already be null after onDestroy.
			if (iMonitorChard != null) {
				iMonitorChard.deattachCamera();
			}
			if (iMonitorCsoft != null) {
				iMonitorCsoft.deattachCamera();
			}
			if (cameraC != null) {
				if (mIsRecording) {
					cameraC.stopRecording();
					mIsRecording = false;
				}
				
				cameraC.unregisterIOTCListener(this);
				cameraC.stopSpeaking(avChannel);
				cameraC.stopListening(avChannel);
				// stopShow is skipped between the startup snapshot request and OnSnapshotComplete,
				// which clears isSnapShoutWork.
				if (itemCamera.isSnapShoutWork == false) {
					cameraC.stopShow(avChannel);
				}
				cameraC.stopRecording();
				itemCamera.isVideoShow = false;
			}
		} else {
			// removeObserver(this) drops every registration made by addObserver and
			// startAudioPlay, so the next onResume registers them afresh.
			cameraB.stop_audio();
			cameraB.stop_talk();
			NSNotificationCenter.defaultCenter().removeObserver(this);
			cameraB.stop_video();
			if (videoHandlerB != null) videoHandlerB.sendEmptyMessage(0); // no STOPPED comes any more: the video looper quits
			cameraB.stop_record();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("알림 CamVideoMain", "onStop 실행");
	}

	/**
	 * Cancels the pending panel hide and reboot wait, so neither runs on a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		Log.i("알림 CamVideoMain", "onDestroy 실행");
		Log.d("aa", "Finish 종료");

		if (itemCamera != null && itemCamera.camType.equals("HD1")) {
			if (iMonitorChard != null) {
				iMonitorChard = null;
			}
			if (iMonitorCsoft != null) {
				iMonitorCsoft = null;
			}
		}
		// Both removals use the current field values; only the tasks those fields point to are
		// removed.
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeCallbacks(mRebootRunnable);
		super.onDestroy();
	}

	/**
	 * Refreshes itemCamera from the server when it answers, then relaunches this activity for the
	 * same camera. With FLAG_ACTIVITY_SINGLE_TOP and this activity on top, the same instance is
	 * paused and resumed, so onResume rebuilds the screen. Used by the reload button and 500 ms
	 * after resolution or password replies.
	 */
	private void reLoad() {

		Log.d("CamVideoMain", "reLoad 시작");
		ItemCamera tmp = NetcuryHelper.camInfo(this,myPrefs.getString("id", ""),myPrefs.getString("password", ""), itemCamera.ddnsId);
		// A failed lookup keeps the current record, so the relaunch always has a ddnsId.
		if (tmp != null) itemCamera = tmp;

		Intent reCamVideoMain = new Intent(getApplication(),CamVideoMain.class);
		
		reCamVideoMain.putExtra("camDDnsId", itemCamera.ddnsId);
		reCamVideoMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Log.d("CamVideoMain", "reLoad CamVideoMain 시작");
		startActivity(reCamVideoMain);
	}

	/**
	 * These survive pause and resume; onResume restarts listening and speaking from them.
	 */
	boolean mIsRecording = false;
	boolean mIsListening = false;
	boolean mIsSpeaking = false;

	/**
	 * -1 means "not yet known from the camera". mainCfgClose sends a setting only when its value
	 * is known and the user's choice differs.
	 */
	private int mPostition = -1;
	private int mResolution = -1;
	private int mVideoReverse = -1;
	private int mVideoMode = -1;
	private int mBright = -1;
	private int mContrast = -1;
	private int mWifi  =-1;
	
	//FX3
	private int mMotionUse = -1;
	private int mMotion = -1;
	private int mRecording = -1;
	private int mTimezone = -1;
	/**
	 * Signed minutes of offset computed by getTimeZonetDate; szTimeZoneString holds the matching
	 * zone name.
	 */
	private int mtotalMinute =0 ;
	private byte[] szTimeZoneString = null;
	private String[] timeZoneList = null;
	private String[] timeZoneNameList = null;
	

	/**
	 * Single click handler for every button. It vibrates, checks admin rights, runs the action for
	 * the view, and then shows or hides the overlay panels depending on orientation.
	 */
	@Override
	public void onClick(View v) {
		
		// 진동시간 설정
		Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vi.vibrate(50);
        
		// Non-admins may only go back, rotate, reload or call for help; taps on the video or panel
		// are ignored silently, and any other button shows an auth error and stops.
		if (NetcuryHelper.isAdmin == false ) {
			switch (v.getId()) {
			case R.id.btnGoBack:
			case R.id.btnLandscape:
			case R.id.btnVartical:
			case R.id.btnReload:
			case R.id.btnEmergency:
				break;
			// Returning here skips the panel logic too, so for non-admins a tap on the video does
			// not show the controls.
			case R.id.monitorB:
			case R.id.monitorCsoft:
			case R.id.monitorChard:
			case R.id.camMPannel:
				return;
			// For example, a non-admin tapping btnCfg gets error_auth and the menu stays closed.
			default:
				NetcuryHelper.msg(this, R.string.error_auth);
				return;
			}
		}

		// Cases for panel and monitor ids do nothing here and only avoid the demo toast in
		// default; the panel handling follows after the switch.
		switch (v.getId()) {
		
		case R.id.btnGoBack:
			finish();
			break;
		case R.id.btnLandscape:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.id.btnCfg:
			// Opens or closes the settings menu; both methods ignore calls while an open or close
			// animation is running.
			if(menu.getVisibility() == View.VISIBLE){
				mainCfgClose();
			}else{
				mainCfgOpen();
			}
			break;
		case R.id.filpTimezone:
			flipCfg("Timezone");
			break;
		case R.id.flipChangePassword:
			flipCfg("ChangePassword");
			break;
		case R.id.flipVideo:
			flipCfg("Video");
			break;
		case R.id.flipWifi:
			flipCfg("Wifi");
			break;
		case R.id.flipMotion:
			flipCfg("Motion");
			break;	
		case R.id.flipRecording:
			flipCfg("Recording");
			break;
		case R.id.ptzHome:
			// HD1 goes to the preset with the same (0, 0) arguments that the long-click save uses;
			// cameraB centres pan and tilt.
			if (itemCamera.camType.equals("HD1") ) {
				cameraC.setHost(itemCamera.getCamIp());
				cameraC.setPort(itemCamera.getCamPort());
				cameraC.sendIOCtrl(avChannel, 1090, AVIOCTRLDEFs.SMsgAVIoctrlGetPresetReq.parseContent(0, 0));
				
			}else{
				cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_CENTER);
			}
				NetcuryHelper.msg(this, getResources().getString(R.string.msg_goto_home));
			break;
		case R.id.btnVartical:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.btnEditCamName:
			RelativeLayout llCamNameText = (RelativeLayout) findViewById(R.id.llCamNameText);
			RelativeLayout llCamNameEdit = (RelativeLayout) findViewById(R.id.llCamNameEdit);
			// First tap swaps the label for the editor. A later tap saves only when the text
			// differs and the server accepts it; otherwise the editor stays open.
			if (llCamNameEdit.getVisibility() == View.GONE) {
				llCamNameEdit.setVisibility(View.VISIBLE);
				llCamNameText.setVisibility(View.GONE);
			} else {
				if (!editCamName.getText().toString().equals(itemCamera.ddnsName)) {
					boolean result = NetcuryHelper.camDdnsNameSet(this,
							myPrefs.getString("id", ""),myPrefs.getString("password", ""),
							itemCamera.ddnsId, editCamName.getText().toString());
					if (result == true) {
						llCamNameEdit.setVisibility(View.GONE);
						llCamNameText.setVisibility(View.VISIBLE);
						itemCamera.ddnsName = editCamName.getText().toString();
						txtCamName.setText(itemCamera.ddnsName);
						txtCfgCamName.setText(itemCamera.ddnsName);
					}
				}
				
			}
			break;
			
		// Opens the Wi-Fi list and starts a scan at once by clicking its reload button. HD1
		// results arrive as handler case 833. cameraB results are read after a fixed 14-second
		// wait.
		case R.id.btnScanWifi:
			wifiDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
			wifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			wifiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			wifiDialog.setContentView(R.layout.cam_demo_main_cfg_wifi);

			((TextView) wifiDialog.findViewById(R.id.txtMsg)).setText(R.string.wifi_01);
			((ProgressBar) wifiDialog.findViewById(R.id.progressSearch)).setVisibility(View.VISIBLE);
			// Clears any earlier pick, so an index into an old list cannot be used for a change.
			mWifi = -1;
			((LinearLayout) wifiDialog.findViewById(R.id.llWifiList)).removeAllViews();

			wifiDialog.findViewById(R.id.btnGoBack).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							wifiDialog.dismiss();
						}
					});

			wifiDialog.findViewById(R.id.btnReload).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							((TextView)wifiDialog.findViewById(R.id.txtMsg)).setText(R.string.wifi_01);
							((ProgressBar)wifiDialog.findViewById(R.id.progressSearch)).setVisibility(View.VISIBLE);
							mWifi = -1;
							((LinearLayout) wifiDialog.findViewById(R.id.llWifiList)).removeAllViews();

							// Each rescan sends a new list request; case 833 clears m_wifiList
							// before filling it.
							if (itemCamera.camType.equals("HD1")) { // TUTK
								itemCamera.cameraC.sendIOCtrl(0, 832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
							} else { // REECAM
								cameraB.scanWifi();
								// 14000 ms is the fixed wait before cameraB scan results are read.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										LinearLayout llWifiList = (LinearLayout) wifiDialog.findViewById(R.id.llWifiList);
										List<CameraREECAM.WIFI_AP> m_wifiList =  cameraB.scanWifiRes();
										for(int i=0;i < m_wifiList.size();i++){
											addWifiListCamB(llWifiList,i);
											addWifiListLine(llWifiList);
										}
										((ProgressBar) wifiDialog.findViewById(R.id.progressSearch)).setVisibility(View.GONE);
										((TextView) wifiDialog.findViewById(R.id.txtMsg)).setText(R.string.wifi_02);

									}
								}, 14000);
							}
						}
					});

			wifiDialog.show(); 
			// The dialog must be shown before performClick, because the reload listener looks up
			// views inside it.
			wifiDialog.findViewById(R.id.btnReload).performClick();

			break;
		case R.id.btnWifiChang:
			// mWifi is set by picking a row or by reply 833 marking the connected AP; while it is
			// -1 no change is sent.
			if(mWifi==-1){
				NetcuryHelper.msg(this, R.string.wifi_03);
				break;
			}
			String connPassword = ((TextView)findViewById(R.id.editWifiPw)).getText().toString();

			// HD1 sends the chosen AP's SSID, mode and encryption type with the typed password,
			// then waits for reply 835. cameraB returns its result at once.
			if (itemCamera.camType.equals("HD1")) {
				progressWifiDialog = new ProgressDialog(cActivity);
				progressWifiDialog.setCancelable(true);
				progressWifiDialog.setTitle(getText(R.string.ccfg_wifi_05));
				progressWifiDialog.setMessage(getText(R.string.ccfg_wifi_06));
				progressWifiDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressWifiDialog.show();

				itemCamera.cameraC.sendIOCtrl(0, 834,
						AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(m_wifiList.get(mWifi).ssid,
						connPassword.getBytes(), m_wifiList.get(mWifi).mode,m_wifiList.get(mWifi).enctype));
			} else {
				// mWifi is never -1 at this point, because the check above breaks out first; the
				// else branch uses cameraB's own list.
				boolean result = false;
				if(mWifi == -1){
					result = cameraB.setWifi(cameraB.curWifiAP.ssid,cameraB.curWifiAP.security, connPassword);
				}else{
					result = cameraB.setWifi(cameraB.m_wifiList.get(mWifi).ssid,cameraB.m_wifiList.get(mWifi).security, connPassword);
				}
				if (result == true) {
					NetcuryHelper.msg(cActivity, R.string.wifi_04);
				} else {
					NetcuryHelper.msg(cActivity, R.string.wifi_05);
				}
			}

			break;
		// Checks in order: old password empty, old password different from the stored one, new
		// password empty, confirmation different, new password longer than 15 characters. The
		// first failure shows its message and stops. For example, "abc" and "abd" as new and
		// confirm give ccfg_password_change_04.
		case R.id.btnAdminPw:
			String connPassword_old = ((EditText) findViewById(R.id.editAdminPwOld)).getText().toString();
			String connPassword1 = ((EditText) findViewById(R.id.editAdminPw1)).getText().toString();
			String connPassword2 = ((EditText) findViewById(R.id.editAdminPw2)).getText().toString();

			// 기존암호 확인
			if (connPassword_old.length() == 0) {
				NetcuryHelper.msg(this, R.string.ccfg_password_change_10);
				return;
			}if(!connPassword_old.equals(itemCamera.getConnPw())){
				NetcuryHelper.msg(this, R.string.ccfg_password_change_11);
				return;
			}
			if (connPassword1.length() == 0) { // 새 암호
				NetcuryHelper.msg(this, R.string.ccfg_password_change_07);
				return;
			}
			if (!connPassword1.equals(connPassword2)) { // 새 암호 확인
				NetcuryHelper.msg(this, R.string.ccfg_password_change_04);
				return;
			}
			// 15 characters is the largest accepted length; 16 is rejected.
			if (connPassword1.length() > 15) {
				NetcuryHelper.msg(this, R.string.ccfg_password_change_05);
				return;
			}
			Log.d("CamVideoMainCfg",itemCamera.camType);

			// Kept in fields because the HD1 result arrives later as reply 819, which needs both
			// values.
			this.cfgTmpConnId = itemCamera.getConnId();
			this.cfgTmpConnPw = connPassword1; //새 암호

			
			// HD1 waits for reply 819 behind a progress dialog; cameraB answers synchronously
			// below.
			if (itemCamera.camType.equals("HD1")) {
				progressPassChangeDialog = new ProgressDialog(cActivity);
				progressPassChangeDialog.setCancelable(true);
				progressPassChangeDialog.setTitle(getText(R.string.ccfg_password_change_12));
				progressPassChangeDialog.setMessage(getText(R.string.ccfg_password_change_13));
				progressPassChangeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressPassChangeDialog.show();
				cameraC.sendIOCtrl(0, 818, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(connPassword_old, connPassword1));
			} else {
				// On success the new password is also sent to the server, saved for auto-login if
				// one was saved, and copied into itemCamera.
				boolean result = cameraB.setUser(cfgTmpConnId, cfgTmpConnPw);
				if (result == true) {
					cameraB.setPwd(cfgTmpConnPw); // the camera now wants the new password on every later call
					String connid = myPrefs.getString("id", "");
					String connpw = myPrefs.getString("password", "");

					NetcuryHelper.camConnPassword(cActivity, connid, connpw, itemCamera.ddnsId,
							cfgTmpConnId, cfgTmpConnPw);

					NetcuryHelper.msg(cActivity, R.string.ccfg_password_change_06);

					// 자동로그인 암호 변경
					if (!myPrefs.getString("CAM_" + itemCamera.ddnsId + "_conPW", "").equals("")) {
						// The saved auto-login password is only replaced when one exists, so a
						// camera without one never gets one here.
						SharedPreferences.Editor editor = myPrefs.edit();
						editor.putString("CAM_" + itemCamera.ddnsId + "_conPW", cfgTmpConnPw);
						editor.commit();
					}

					// 카메라 진입용 암호변경
					itemCamera.connIdServer = cfgTmpConnId;
					itemCamera.connPwServer = cfgTmpConnPw;

					((EditText) findViewById(R.id.editAdminPwOld)).setText("");
					((EditText) findViewById(R.id.editAdminPw1)).setText("");
					((EditText) findViewById(R.id.editAdminPw2)).setText("");
				} else {
					NetcuryHelper.msg(cActivity, R.string.ccfg_password_change_08);
				}
			}
			break;
		case R.id.btnCapture:
			snapShot();
			break;
		case R.id.btnFlip:
			// Checked sends video mode 3 and unchecked sends 0; reply 883 maps 0 to unchecked and
			// 1..3 to checked.
			if (btnFlip.isChecked()) {
				if(itemCamera.camType.equals("HD1")){
					itemCamera.cameraC.sendIOCtrl(0, 880,
						AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte) 3));
				}else{
					cameraB.set_flip(3);
				}
			} else {
				if(itemCamera.camType.equals("HD1")){
					itemCamera.cameraC.sendIOCtrl(0, 880,
							AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte) 0));
				}else{
					cameraB.set_flip(0);
				}
			}
			break;
		case R.id.btnRecord:
			// The file name is ddnsId plus 14 digits from year to second; month gets + 1 because
			// Time.month counts from 0.
			Time time = new Time();
			time.setToNow();

			// Recordings and snapshots both go to a DCIM subfolder on external storage, created
			// here if missing.
			File sdCardDir = Environment.getExternalStorageDirectory();
			File recordFileDir = new File(sdCardDir.getPath(),
					"DCIM/vallenix/");
			// 디렉토리구조 만들기
			recordFileDir.mkdirs();

			// The toggle's new state decides start or stop, so the button itself carries the
			// recording state.
			if (btnRecord.isChecked()) {
				if (itemCamera.camType.equals("HD1")) {
					// HD1 records .mp4 through the driver; cameraB records .avi at the size of its
					// current resolution code.
					String filename = recordFileDir.getPath() + "/" + itemCamera.ddnsId
							+ String.format("_%04d%02d%02d%02d%02d%02d.mp4",
									time.year, time.month + 1, time.monthDay,
									time.hour, time.minute, time.second);
					cameraC.startRecording(filename);
					mIsRecording = true;
				} else {
					String filename = recordFileDir.getPath() + "/" + itemCamera.ddnsId
							+ String.format("_%04d%02d%02d%02d%02d%02d.avi",
									time.year, time.month + 1, time.monthDay,
									time.hour, time.minute, time.second);

					
					int capWidth = 0;
					int capHeight = 0;
				    // Codes 2, 8 and 32 map to 160x120, 320x240 and 640x480; any other code leaves
				    // 0x0.
				    switch (cameraB.get_resolution()) {
		            case 2:
		                capWidth = 160;
		                capHeight = 120;
		                break;
		            case 8:
		                capWidth = 320;
		                capHeight = 240;
		                break;
		            case 32:
		                capWidth = 640;
		                capHeight = 480;
		                break;
				    }			    
					cameraB.start_record(filename,capWidth,capHeight);
				}
			} else {
				// On stop, the folder is sent to the media scanner so gallery apps find the new
				// file.
				if (itemCamera.camType.equals("HD1")) {
					cameraC.stopRecording();
				} else {
					cameraB.stop_record();
				}

				// 미디어스캐너에서 검색되도록
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + recordFileDir.getAbsolutePath())));
				mIsRecording = false;
				Log.d("aaaa", recordFileDir.getAbsolutePath());
			}
			break;
		case R.id.btnBrightMinus: //밝기조절 최소버튼
			// Bars change by one step within 0..max; the bar's listener then sends the new value
			// to the camera.
			if (seekBright.getProgress() > 0) {
				seekBright.setProgress(seekBright.getProgress() - 1);
			}
			break;
		case R.id.btnBrightDef:
			// Default image settings: HD1 gets one request with (0, 50, 50, 50, 1); cameraB gets
			// brightness 8 and contrast 3, near the middle of their 0..15 and 0..6 ranges.
			if (itemCamera.camType.equals("HD1")) {
				cameraC.sendIOCtrl(0, 32768,
					AVIOCTRLDEFs.SMsgAVIoctrSetImageParamReq.parseContent(0, 50, 50, 50, 1));
			}else{
				// The bars are not moved here; for cameraB they follow only after a parameter
				// notification calls setCameraBParmDisp.
				cameraB.set_brightness2(8);
				cameraB.set_contrast(3);
			}
			break;
		case R.id.btnBrightPlus://밝기 조절(최대)
			if (seekBright.getMax() > seekBright.getProgress()) {
				seekBright.setProgress(seekBright.getProgress() + 1);
			}
			break;
		case R.id.btnContrastPlus:
			
			if (seekContrast.getMax() > seekContrast.getProgress()) {
				seekContrast.setProgress(seekContrast.getProgress() + 1);
			}
			break;
		case R.id.btnContrastMinus:
			if (seekContrast.getProgress() > 0) {
				seekContrast.setProgress(seekContrast.getProgress() - 1);
			}
			break;
		case R.id.btnListen:
			// The toggle's new state decides on or off; mIsListening records it so pause, resume
			// and push-to-talk can restore it.
			if (btnListen.isChecked()) {
				if (itemCamera.camType.equals("HD1")) {
					cameraC.startListening(avChannel,mIsRecording);
				} else {
					cameraB.play_audio();
				}
				mIsListening = true;
			} else {
				if (itemCamera.camType.equals("HD1")) {
					cameraC.stopListening(avChannel);
				} else {
					cameraB.stop_audio();
				}
				mIsListening = false;
			}
			break;
		case R.id.btnReload: //새로고침 버튼 
			reLoad();
			break;
		case R.id.btnEmergency://긴급연락처
			
			// Lists three stored contacts, each with a call button, plus two fixed numbers; every
			// call button starts ACTION_CALL directly.
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_emergency_tel);

			LinearLayout llTels = (LinearLayout) dialog.findViewById(R.id.llTels);
			// emergencyNamePrefKeyS and emergencyTelPrefKeyS are parallel arrays; the loop runs
			// over the name array's length.
			for (int i = 0; i < this.emergencyNamePrefKeyS.length; i++) {
				// tel is final so each row's call listener keeps its own number.
				final String tel = myPrefs.getString( emergencyTelPrefKeyS[i], "000-0000-0000");
				View subView = View.inflate(this,R.layout.dialog_emergency_tel_item, null);

				((TextView) subView.findViewById(R.id.txtName)).setText(myPrefs
								.getString(emergencyNamePrefKeyS[i], "홍길동"));
				((TextView) subView.findViewById(R.id.txtTel)).setText(tel);
				subView.findViewById(R.id.btnTel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								
								Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						        vibrator.vibrate(50);
								startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel)));
							}
						});
				llTels.addView(subView);
			}

			dialog.findViewById(R.id.btn112).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:112")));
						}
					});

			dialog.findViewById(R.id.btn119).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:119")));
						}
					});

			dialog.findViewById(R.id.btnClose).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
			dialog.show();

			break; 
			
			// 안심설정
		case R.id.btnGuardOn:
			// setGuard asks the server and shows the result in a dialog.
			setGuard(Constants.GUARD_STATUS.N_ON);
			break;
		case R.id.btnGuardOff:
			setGuard(Constants.GUARD_STATUS.OFF);
			break;
		case R.id.btnSwitchOn:
			// The switch is only changed after the user confirms in a dialog.
			final Dialog dialog2 = new Dialog(this);
			dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog2.setContentView(R.layout.dialog_confirm);

			TextView txtTitle = ((TextView) dialog2.findViewById(R.id.txtTitle));
			TextView txtMsg = ((TextView) dialog2.findViewById(R.id.txtMsg));
			txtTitle.setText(getText(R.string.cl_pop_remote_sw_on_tit));
			txtMsg.setText(getText(R.string.cl_pop_remote_sw_on_01));

			dialog2.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog2.cancel();
						}
					});
			dialog2.findViewById(R.id.btnYes).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setCamSwitch(Constants.CAM_SWITCH_STATUS.ON);
							dialog2.dismiss();
						}
					});
			dialog2.findViewById(R.id.btnNo).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog2.cancel();
						}
					});

			dialog2.show();
			
			break;
		case R.id.btnSwitchOff:
			final Dialog dialog3 = new Dialog(this);
			dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog3.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog3.setContentView(R.layout.dialog_confirm);

			TextView txtTitle3 = ((TextView) dialog3.findViewById(R.id.txtTitle));
			TextView txtMsg3 = ((TextView) dialog3.findViewById(R.id.txtMsg));
			txtTitle3.setText(getText(R.string.cl_pop_remote_sw_off_tit));
			txtMsg3.setText(getText(R.string.cl_pop_remote_sw_off_01));

			dialog3.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog3.cancel();
						}
					});
			dialog3.findViewById(R.id.btnYes).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setCamSwitch(Constants.CAM_SWITCH_STATUS.OFF);
							dialog3.dismiss();
						}
					});

			dialog3.findViewById(R.id.btnNo).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog3.cancel();
						}
					});
			dialog3.show();

			break;
		// Opens the recording player for this camera and finishes this screen; CLEAR_TOP removes
		// any activities above an existing player.
		case R.id.btnRecPlay:
			// 녹화영상보기 
			Intent recPlayer = new Intent(this, CamRecPlayer.class);
			recPlayer.putExtra("camDDnsId", this.itemCamera.ddnsId);

			recPlayer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(recPlayer);
			this.finish();
			break;
		case R.id.btnShowPtz:
		case R.id.camMPannel:
		case R.id.llBright:
		case R.id.llContrast:
		case R.id.llZoom:
		case R.id.monitorB:
		case R.id.monitorCsoft:
		case R.id.monitorChard:
		case R.id.ptzMPannel:
			break;
		// Any other id shows the demo message.
		default:
			Toast.makeText(this, R.string.msg_demo, Toast.LENGTH_SHORT).show();
			break;
		} // end of switch

		// Landscape: btnShowPtz opens the arrow panel with a 5-second hide, a tap on the arrow
		// panel hides it, a tap on a visible control panel hides that, and anything else shows the
		// control panel. Portrait: only the listed controls and monitors show or hide the control
		// panel.
		if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			switch (v.getId()) {
			case R.id.btnShowPtz:
				onScreenClick2(false);
				break;
			case R.id.ptzMPannel:
				hidenPtzMPannel();
				break;
			default:
				if (v.getId() == R.id.camMPannel
						&& camMPannel.getVisibility() == View.VISIBLE) {
					hidenCamMPannel();
				} else {
					onScreenClick1();
				}
				break;
			}
		} else {
			// The seek bar ids never reach here, because this class never registers them for
			// clicks.
			switch (v.getId()) {
			case R.id.btnResHD:
			case R.id.btnResSD:
			case R.id.llBright:
			case R.id.seekBright:
			case R.id.btnBrightPlus:
			case R.id.btnBrightMinus:
			case R.id.llContrast:
			case R.id.seekContrast:
			case R.id.btnContrastPlus:
			case R.id.btnContrastMinus:
			case R.id.llZoom:
			case R.id.seekZoom:
			case R.id.btnZoomPlus:
			case R.id.btnZoomMinus:
			case R.id.camMPannel:
			case R.id.monitorB:
			case R.id.monitorCsoft:
			case R.id.monitorChard:
				if (v.getId() == R.id.camMPannel
						&& camMPannel.getVisibility() == View.VISIBLE) {
					hidenCamMPannel();
					break;
				} else {
					onScreenClick1();
					break;
				}
			}
		}

	}

	/**
	 * Adds one row for HD1 access point idx of m_wifiList, showing SSID, encryption name and
	 * signal percent.
	 */
	public void addWifiList(LinearLayout llWifiList, final int idx) {
		AVIOCTRLDEFs.SWifiAp ap = m_wifiList.get(idx);

		final String strSsid = AVIOCTRLDEFs.getByteToString(ap.ssid);

		// Each row is followed by a separator line, so rows are numbered childCount / 2 + 1; after
		// two rows (four children) the next row is 3.
		View subView = View
				.inflate(this, R.layout.cam_demo_main_cfg_wifi_item, null);
		((TextView) subView.findViewById(R.id.txtNo)).setText(String
				.valueOf(llWifiList.getChildCount() / 2 + 1));

		final TextView txtSsid = (TextView) subView.findViewById(R.id.txtSsid);

		txtSsid.setText(strSsid + " ("
				+ AVIOCTRLDEFs.getWifiEnctype(ap.enctype) + " "
				+ String.valueOf(ap.signal) + "%)");
		TextView txtRegist = (TextView) subView.findViewById(R.id.txtRegist);
		Button btnRegist = (Button) subView.findViewById(R.id.btnRegist);

		// A row with an empty SSID stays as an invisible spacer without a select button, which
		// keeps later rows' numbering.
		if ("".equals(strSsid)) {
			btnRegist.setVisibility(View.GONE);
			txtSsid.setVisibility(View.INVISIBLE); // 보이지 않지만 자리는 차지하고 있음

		} else {
			// Selecting a row shows its SSID in the settings menu, clears the password field,
			// records idx in mWifi and closes the dialog.
			btnRegist.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					txtWiFiSSID.setText(strSsid);

					// 암호 입력란 초기화
					((TextView) findViewById(R.id.editWifiPw)).setText("");

					mWifi = idx;

					wifiDialog.dismiss();
				}
			});
		}
		llWifiList.addView(subView);
	}

	// Wifi
	public void addWifiListCamB(LinearLayout llWifiList, final int idx) {
		// Same as addWifiList, but reads cameraB.m_wifiList and shows BSSID and security name.
		CameraREECAM.WIFI_AP ap = cameraB.m_wifiList.get(idx);

		final String strSsid = ap.ssid;

		View subView = View
				.inflate(this, R.layout.cam_demo_main_cfg_wifi_item, null);
		((TextView) subView.findViewById(R.id.txtNo)).setText(String
				.valueOf(llWifiList.getChildCount() / 2 + 1));

		final TextView txtSsid = (TextView) subView.findViewById(R.id.txtSsid);
		txtSsid.setText(strSsid + " [" + ap.bssid + "] "+CameraREECAM.getApSecurityName(ap.security));
		TextView txtRegist = (TextView) subView.findViewById(R.id.txtRegist);
		Button btnRegist = (Button) subView.findViewById(R.id.btnRegist);

		if ("".equals(strSsid)) {
			btnRegist.setVisibility(View.GONE);
			txtSsid.setVisibility(View.INVISIBLE); // 보이지 않지만 자리는 차지하고 있음

		} else {
			btnRegist.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					txtWiFiSSID.setText(strSsid);

					// 암호 입력란 초기화
					((TextView) findViewById(R.id.editWifiPw)).setText("");

					mWifi = idx;

					wifiDialog.dismiss();
				}
			});
		}
		llWifiList.addView(subView);
	}

	/**
	 * Adds a 1-pixel-high separator after each row.
	 */
	public void addWifiListLine(LinearLayout llWifiList) {
		LinearLayout ll = new LinearLayout(this);
		// The height of 1 pixel with MATCH_PARENT width draws a thin full-width line.
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		ll.setBackgroundResource(R.drawable.table_rowline);
		llWifiList.addView(ll);
	}

	// 화면분할 설정방 애니메이션 적용
	boolean cfgAnimIng = false;

	/**
	 * Opens the settings menu with a slide and fade; cfgAnimIng blocks another open or close until
	 * the slide ends. Every section is collapsed first. HD1 then asks the camera for its current
	 * settings, and the replies fill the spinners. cameraB is read synchronously.
	 */
	void mainCfgOpen() {
		if (cfgAnimIng) {
			return;
		}
		cfgAnimIng = true;

		// 설정 게시판 영역 닫기
		flipCfg("ChangePassword", false);
		flipCfg("Video", false);
		flipCfg("Wifi", false);
		flipCfg("Motion", false);
		flipCfg("Recording", false);
		flipCfg("Timezone", false);

		txtWiFiSSID.setText("");// 와이파이 SSID
		// Clears the shown SSID and the pick, so only a new scan reply or row selection can set
		// them.
		mWifi = -1;

		// HD1 requests stream settings, video mode, environment, motion and the Wi-Fi list;
		// replies 803, 883, 867 and 833 update the menu.
		if (itemCamera.camType.equals("HD1")) {
			itemCamera.cameraC.sendIOCtrl(0, 802, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
			// Resolution shows index 2 until reply 803 sets the real value.
			spinnerResolution.setSelection(2,true);
			itemCamera.cameraC.sendIOCtrl(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
			itemCamera.cameraC.sendIOCtrl(0, 866, AVIOCTRLDEFs.SMsgAVIoctrlGetEnvironmentReq.parseContent(0));
			itemCamera.cameraC.sendIOCtrl(0, 786, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0));
			
			findViewById(R.id.cfgMotion).setVisibility(View.GONE);
			
			// 와이파이 검색시작 WiFi
			itemCamera.cameraC.sendIOCtrl(0, 832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		} else {
			// cameraB codes map to spinner indexes in reverse: 32 to 0, 8 to 1, 2 to 2. Other
			// codes leave the selection unchanged.
			mResolution = cameraB.get_resolution(); //AMP
			switch(mResolution){
				case 2:
					spinnerResolution.setSelection(2, true);
					break;
				case 8:
					spinnerResolution.setSelection(1, true);
					break;
				case 32:
					spinnerResolution.setSelection(0, true);
					break;
			}
			spinnerResolution.setEnabled(true);
			
			//영상보정 초기값 세팅
			mVideoReverse = cameraB.get_flip();
			// Flip 0 selects the first item; any other value selects the second.
			if (mVideoReverse == 0) {
				spinnerVideoReverse.setSelection(0);
			} else {
				spinnerVideoReverse.setSelection(1);
			}
			spinnerVideoReverse.setEnabled(true);
			
			//조도 동작환경 초기세팅
			try {
				// The light mode comes from the "mode" field of the camera parameters; on
				// JSONException the spinner stays disabled and mVideoMode keeps its old value.
				Integer mode = cameraB.getCameraParams().getInt("mode");
				spinnerVideoMode.setSelection(mode, true);
				spinnerVideoMode.setEnabled(true);
				mVideoMode = mode;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// FX3 계열 메뉴 비활성화
			findViewById(R.id.cfgMotion).setVisibility(View.GONE);
			// Motion and auto-recording sections are hidden for cameraB.
			findViewById(R.id.cfgRecording).setVisibility(View.GONE);
		}
		// Both views must be visible before their animations start, or nothing would be drawn.
		menu.setVisibility(View.VISIBLE);
		llBackground.setVisibility(View.VISIBLE);

		// slide open menu
		Animation slideOpen = AnimationUtils.loadAnimation(this,R.anim.push_right_in);
		slideOpen
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						cfgAnimIng = false;
					}
				});
		menu.startAnimation(slideOpen);

		Animation fadeOpen = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOpen.setAnimationListener(aniListener);
		llBackground.startAnimation(fadeOpen);
	}

	/**
	 * Shared by the fade-in and fade-out; it does nothing when called.
	 */
	Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};

	/**
	 * Closes the menu with a slide and fade, hiding both views only when the slide ends. It then
	 * compares each spinner choice with the known camera value and sends only the differences. HD1
	 * leaves the m* fields for replies to update; cameraB updates them after each accepted change.
	 */
	void mainCfgClose() {
		if (cfgAnimIng) {
			return;
		}
		cfgAnimIng = true;

		// The checks below run at once; they do not wait for the animation.
		Animation slideClose = AnimationUtils.loadAnimation(this,R.anim.push_left_out); 
		slideClose.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llBackground.setVisibility(View.GONE);
				menu.setVisibility(View.GONE);
				cfgAnimIng = false;
			}
		});
		menu.startAnimation(slideClose);

		Animation fadeClode = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeClode.setAnimationListener(aniListener);
		llBackground.startAnimation(fadeClode);

		// Each selected position indexes the parallel code array, so a non-integer code would make
		// parseInt throw.
		int resolution = Integer.parseInt(cdResolution[spinnerResolution.getSelectedItemPosition()]); //해상도
		int videoreverse = Integer.parseInt(cdVideoReverse[spinnerVideoReverse.getSelectedItemPosition()]); //영상보정
		int videomode = Integer.parseInt(cdVideoMode[spinnerVideoMode.getSelectedItemPosition()]); //조도
		// 0 when auto-recording is off, 1 with the first radio button, 2 otherwise; reply 787 uses
		// the same mapping.
		int recording = 0;
		if (toggleBtnRecording.isChecked()) {
			if (radioRecording1.isChecked()) {
				recording = 1;
			} else {
				recording = 2;
			}
		}

		// Changes are sent only when the current value is known (not -1) and differs from the
		// choice.
		if (itemCamera.camType.equals("HD1")) {

			if (mResolution != -1) {
				if (resolution != mResolution) { //해상도 선택값이 현재값과 다르면 실행
					itemCamera.cameraC.sendIOCtrl(0, 800,
						AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0,(byte) resolution));
				}
			}
			if (mVideoReverse != -1) {
				if (videoreverse != mVideoReverse) { //영상보정 선택값이 현재값과 다르면 실행
					itemCamera.cameraC.sendIOCtrl(0, 880,
							AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0,(byte) videoreverse));
				}
			}
			if (mVideoMode != -1) {
				if (videomode != mVideoMode) { //조도 선택값이 현재값과 다르면 실행
					itemCamera.cameraC.sendIOCtrl(0, 864,
							AVIOCTRLDEFs.SMsgAVIoctrlSetEnvironmentReq.parseContent(0,(byte) videomode));
				}
			}
			if (mRecording != -1) {
				if (recording != mRecording) { // 녹화 선택값이 현재값과 다르면 실행
					itemCamera.cameraC.sendIOCtrl(0, 784,
							AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(0,(byte) recording));
				}
			}
		} else {
			// cameraB changes are synchronous, so the recorded value is updated here.
			if (mResolution != -1) {
				if (resolution != mResolution) {
					cameraB.set_resolution(resolution);
					mResolution = resolution;
				}
			}
			if (mVideoReverse != -1) {
				if (videoreverse != mVideoReverse) {
					cameraB.set_flip(videoreverse);
					mVideoReverse = videoreverse;
				}
			}
			if (mVideoMode != -1) {
				if (videomode != mVideoMode) {
					// The mode is recorded only when the camera accepts it.
					if (cameraB.setCameraControlMode(videomode)) {
						mVideoMode = videomode;
					}
				}
			}
		}
	}

	/**
	 * Turns the camera's switch output on or off; lastSwitchWork records the request, so reply
	 * 1103 can pick its message.
	 */
	public void setCamSwitch(final int work) {

		lastSwitchWork = work;

		// NTI-300MINI and non-HD1 cameras give a result at once, shown in a dialog here; other HD1
		// models answer later through handler case 1103.
		if (itemCamera.camModel.equals("NTI-300MINI") || !itemCamera.camType.equals("HD1")) {

			boolean result = false;
			// NTI-300MINI uses a relay command over the camera's address; cameraB uses its IO_ON
			// and IO_OFF commands.
			if (itemCamera.camModel.equals("NTI-300MINI")) {
				cameraC.setHost(itemCamera.getCamIp());
				cameraC.setPort(itemCamera.getCamPort());
				
				if (work == Constants.CAM_SWITCH_STATUS.ON) {
					result = cameraC.relayCtrl("on");
				} else if (work == Constants.CAM_SWITCH_STATUS.OFF) {
					result = cameraC.relayCtrl("off");
				}
			} else { // Reecam
				// Success only when ptz_control returns CAMERA_ERROR.OK.
				if (work == Constants.CAM_SWITCH_STATUS.ON) {
					if (cameraB.ptz_control(IpCamera.PTZ_COMMAND.IO_ON) == IpCamera.CAMERA_ERROR.OK) {
						result = true;
					}
				} else if (work == Constants.CAM_SWITCH_STATUS.OFF) {
					if (cameraB.ptz_control(IpCamera.PTZ_COMMAND.IO_OFF) == IpCamera.CAMERA_ERROR.OK) {
						result = true;
					}
				}
			}

			// The result dialog shows the on or off title and a success or failure message.
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_ok);

			TextView txtTitle = ((TextView) dialog.findViewById(R.id.txtTitle));
			TextView txtMsg = ((TextView) dialog.findViewById(R.id.txtMsg));

			if (work == Constants.CAM_SWITCH_STATUS.ON) {
				txtTitle.setText(R.string.cl_pop_remote_sw_on_tit);
				if (result) { // SUCCESS
					txtMsg.setText(R.string.cl_pop_remote_sw_on_02);
				} else {
					txtMsg.setText(R.string.cl_pop_remote_sw_on_03);
				}
			} else if (work == Constants.CAM_SWITCH_STATUS.OFF) {
				txtTitle.setText(R.string.cl_pop_remote_sw_off_tit);
				if (result) { // SUCCESS
					txtMsg.setText(R.string.cl_pop_remote_sw_off_02);
				} else {
					txtMsg.setText(R.string.cl_pop_remote_sw_off_03);
				}
			}

			dialog.findViewById(R.id.btnClose).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			dialog.findViewById(R.id.btnOk).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} else {

			// 그 외 HD1 모델은 TUTK 명령으로 처리
			if (work == Constants.CAM_SWITCH_STATUS.ON) {
				// Value 1 turns the alarm ring on and 0 turns it off, both on avChannel.
				cameraC.sendIOCtrl(avChannel, 1102, AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRingReq.parseContent(0,1));
			} else if (work == Constants.CAM_SWITCH_STATUS.OFF) {
				cameraC.sendIOCtrl(avChannel, 1102, AVIOCTRLDEFs.SMsgAVIoctrlSetAlarmRingReq.parseContent(0,0));
			}
		}
	}

	/**
	 * Sets the guard mode on the server ("sch", "start" or "off") and shows the result. On success
	 * the guard fields are reloaded from the server and the header is redrawn. A mode outside the
	 * three cases leaves result false and shows the network error.
	 */
	public void setGuard(int mode) {
		String connid = myPrefs.getString("id", "");
		String connpw = myPrefs.getString("password", "");

		boolean result = false;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_ok);

		TextView txtTitle = ((TextView) dialog.findViewById(R.id.txtTitle));
		TextView txtMsg = ((TextView) dialog.findViewById(R.id.txtMsg));

		// Each case sets the title; the success message is set only when the server call returns
		// true.
		switch (mode) {
		case Constants.GUARD_STATUS.S_ON: // 스케줄
			txtTitle.setText(R.string.cl_pop_guard_start_ok);
			result = NetcuryHelper.camSetGuard(this, connid, connpw,
					itemCamera.ddnsId, "sch");
			if (result == true) {
				txtMsg.setText(R.string.cl_pop_guard_start_01);
			}
			break;
		case Constants.GUARD_STATUS.N_ON: // 방범 시작
			txtTitle.setText(R.string.cl_pop_guard_start_ok);
			result = NetcuryHelper.camSetGuard(this, connid, connpw,
					itemCamera.ddnsId, "start");
			if (result == true) {
				txtMsg.setText(R.string.cl_pop_guard_start_02);
			}
			break;
		case Constants.GUARD_STATUS.OFF: // 방범 해제
			txtTitle.setText(R.string.cl_pop_guard_stop_tit);
			result = NetcuryHelper.camSetGuard(this, connid, connpw,
					itemCamera.ddnsId, "off");
			if (result == true) {
				txtMsg.setText(R.string.cl_pop_guard_stop_02);
			}
			break;
		}

		// Only secuMod1 and secuMod2 are copied, so other fields of itemCamera keep their values.
		if (result == true) {

			ItemCamera tmp = NetcuryHelper.camInfo(this,
					myPrefs.getString("id", ""),
					myPrefs.getString("password", ""), itemCamera.ddnsId);
			if (tmp != null) {
				itemCamera.secuMod1 = tmp.secuMod1;
				itemCamera.secuMod2 = tmp.secuMod2;
			}

			updateScreen();
		} else {
			// Failure replaces the message with the network error.
			txtMsg.setText(R.string.error_network);
		}

		dialog.findViewById(R.id.btnClose).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.btnOk).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Static, so it is shared by every instance of this activity. Reply 833 clears and refills it,
	 * addWifiList reads it, and mWifi indexes it for the HD1 Wi-Fi change.
	 */
	private static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	/**
	 * Parallel arrays of preference keys for the three emergency contacts' names and numbers.
	 */
	private String[] emergencyNamePrefKeyS = { "eme_name_1", "eme_name_2", "eme_name_3" };
	private String[] emergencyTelPrefKeyS = { "eme_tel_1", "eme_tel_2", "eme_tel_3" };

	/**
	 * New credentials waiting for the HD1 password reply.
	 */
	String cfgTmpConnId = "";
	String cfgTmpConnPw = "";
	/**
	 * Last switch direction asked for, read by handler case 1103.
	 */
	int lastSwitchWork = 0;

	/**
	 * True from a reboot request until the session reports back or the cameraB wait ends.
	 */
	boolean isReboot = false;
	
	// 화살표 버튼 리스너
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Touch handler for the arrows, zoom buttons, Home and the panels. Non-admins get an auth
		// message, except on the PTZ panel, and the touch is not consumed.
		if( NetcuryHelper.isAdmin == false ){
			if(v.getId()!= R.id.ptzMPannel){
				NetcuryHelper.msg(this, R.string.error_auth);
			}
			return false;
		}
		
		// Landscape: pressing an arrow keeps the PTZ panel visible without a hide timer, and
		// release restarts the 5-second timer. Touching the panel itself hides it and consumes the
		// touch.
		if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
		switch (v.getId()) {
		case R.id.ptzUp:
		case R.id.ptzDown:
		case R.id.ptzLeft:
		case R.id.ptzRight:
		case R.id.ptzLeftUp:
		case R.id.ptzRightUp:
		case R.id.ptzLeftDown:
		case R.id.ptzRightDown:
			// This runs before the commands below, so panel handling does not replace the
			// movement.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				onScreenClick2(true);
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				onScreenClick2(false);
			}
			break;
		// Returning true on down keeps the touch from reaching the commands below.
		case R.id.ptzMPannel:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hidenPtzMPannel();
				return true;
			}
			break;
		}
		}
		
		// Touching the visible control panel hides it and consumes the touch.
		if (v.getId() == R.id.camMPannel && event.getAction() == MotionEvent.ACTION_DOWN) {
			hidenCamMPannel();
			return true;
		}
		
		// Only press and release send commands; any other action is consumed without effect.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
			Vibrator vv = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			if (itemCamera.camType.equals("HD1")) {
				
				// NTI-300MINI: straight moves use ptzCmdHd1 codes 1, 2, 3 and 6; diagonals use
				// text commands that are stopped with "stop" on release.
				if(itemCamera.camModel.equals("NTI-300MINI")){
					cameraC.setHost(itemCamera.getCamIp());
					cameraC.setPort(itemCamera.getCamPort());
					// The straight moves send nothing on release.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						switch (v.getId()) {
						case R.id.ptzUp:
							ptzCmdHd1(cameraC, 1);
							break;
						case R.id.ptzDown:
							ptzCmdHd1(cameraC, 2);
							break;
						case R.id.ptzLeft:
							ptzCmdHd1(cameraC, 3);
							break;
						case R.id.ptzRight:
							ptzCmdHd1(cameraC, 6);
							break;
						case R.id.ptzLeftUp:
							cameraC.ptzCtrl("upleft");
							break;
						case R.id.ptzRightUp:
							cameraC.ptzCtrl("upright");
							break;
						case R.id.ptzLeftDown:
							cameraC.ptzCtrl("downleft");
							break;
						case R.id.ptzRightDown:
							cameraC.ptzCtrl("downright");
							break;
						}
					} else {
						switch (v.getId()) {
						case R.id.ptzLeftUp:
						case R.id.ptzRightUp:
						case R.id.ptzLeftDown:
						case R.id.ptzRightDown:
							cameraC.ptzCtrl("stop");
							break;
						}
					}
					
				}else{
				
					// Other HD1 models: all eight arrows use ptzCmdHd1 (up 1, down 2, left 3,
					// left-up 4, left-down 5, right 6, right-up 7, right-down 8), sent on press
					// only.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						switch (v.getId()) {
						case R.id.ptzUp:
							ptzCmdHd1(cameraC, 1);
							break;
						case R.id.ptzDown:
							ptzCmdHd1(cameraC, 2);
							break;
						case R.id.ptzLeft:
							ptzCmdHd1(cameraC, 3);
							break;
						case R.id.ptzRight:
							ptzCmdHd1(cameraC, 6);
							break;
						case R.id.ptzLeftUp:
							ptzCmdHd1(cameraC, 4);
							break;
						case R.id.ptzRightUp:
							ptzCmdHd1(cameraC, 7);
							break;
						case R.id.ptzLeftDown:
							ptzCmdHd1(cameraC, 5);
							break;
						case R.id.ptzRightDown:
							ptzCmdHd1(cameraC, 8);
							break;
						
						}
					} 
				}
				
				// Zoom runs only for HD1; cameraB hides the zoom area in onResume.
				if(v.getId() == R.id.btnZoomPlus || v.getId() == R.id.btnZoomMinus){ //줌동작 설정
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						switch(v.getId()){
							case R.id.btnZoomPlus:
								mZoomMode = 1;
								break;
							case R.id.btnZoomMinus:
									mZoomMode = 0;
								break;
						}
						// Starts the zoomHandler loop; each step re-posts itself after 200 ms.
						zoomHandler.sendEmptyMessage(0);
					}else{
						// Release removes the pending step and ends the loop.
						zoomHandler.removeMessages(0);
					}
				}
			}else{
				// cameraB movement depends on the current flip value. For example, with flip 0 the
				// up arrow sends T_DOWN and the left arrow sends P_RIGHT; with flip 3 they send
				// T_UP and P_LEFT.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 영상 반전 상태에 따라 방향 보정
					switch (v.getId()) {
					// A flip value outside 0..3 sends nothing.
					case R.id.ptzUp:
						switch(cameraB.get_flip()){
							case 0:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.T_DOWN);
								break;
							case 1:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.T_UP);
								break;
							case 2:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.T_DOWN);
								break;
							case 3:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.T_UP);
								break;
						}
						break;
					case R.id.ptzDown:
						switch(cameraB.get_flip()){
							case 0:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.T_UP);
								break;
							case 1:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.T_DOWN);
								break;
							case 2:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.T_UP);
								break;
							case 3:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.T_DOWN);
								break;
						}
						break;
					case R.id.ptzLeft:
						switch(cameraB.get_flip()){
							case 0:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.P_RIGHT);
								break;
							case 1:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.P_RIGHT);
								break;
							case 2:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.P_LEFT);
								break;
							case 3:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.P_LEFT);
								break;
						}
						break;
					case R.id.ptzRight:
						switch(cameraB.get_flip()){
							case 0:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.P_LEFT);
								break;
							case 1:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.P_LEFT);
								break;
							case 2:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.P_RIGHT);
								break;
							case 3:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.P_RIGHT);
								break;
						}
						break;
					case R.id.ptzLeftUp:
						switch(cameraB.get_flip()){
							case 0:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_RIGHT_DOWN);
								break;
							case 1:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_RIGHT_UP);
								break;
							case 2:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_LEFT_DOWN);
								break;
							case 3:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_LEFT_UP);
								break;
						}
						break;
					case R.id.ptzRightUp:
						switch(cameraB.get_flip()){
						case 0:
							cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_LEFT_DOWN);
							break;
						case 1:
							cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_LEFT_UP);
							break;
						case 2:
							cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_RIGHT_DOWN);
							break;
						case 3:
							cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_RIGHT_UP);
							break;
						}
						break;
					case R.id.ptzLeftDown:
						switch(cameraB.get_flip()){
							case 0:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_RIGHT_UP);
								break;
							case 1:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_RIGHT_DOWN);
								break;
							case 2:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_LEFT_UP);
								break;
							case 3:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_LEFT_DOWN);
								break;
						}
						break;
					case R.id.ptzRightDown:
						switch(cameraB.get_flip()){
							case 0:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_LEFT_UP);
								break;
							case 1:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_LEFT_DOWN);
								break;
							case 2:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_RIGHT_UP);
								break;
							case 3:
								cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_RIGHT_DOWN);
								break;
						}
						break;
					}
				} else {
					// Any release routed here sends PT_UP_STOP, whichever view was touched.
					cameraB.ptz_control(IpCamera.PTZ_COMMAND.PT_UP_STOP);
				}
			}
			// Vibrates on both press and release.
			vv.vibrate(40); //방향버튼 진동
			return v.getId() != R.id.ptzHome; // Home keeps its own click (go home) and long click (save preset)
		}else{
			return true;
		}
	}
	// 화살표 버튼 리스너 끝

	void ptzCmdHd1(CameraTUTK cameraC, int ptzCmd) {
		// Packs ptzCmd with level 8 and zeroes for the other fields into an IOCtrl of type 4097 on
		// avChannel.
		byte byUnitNo = 0;
		byte byLevel = 8;

		// The command int is cast to a byte, so only values 0..255 survive unchanged.
		cameraC.sendIOCtrl(avChannel, 4097,
				AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) ptzCmd,
						byLevel, byUnitNo, byUnitNo, byUnitNo, byUnitNo));
	}

	/**
	 * Saves a JPEG snapshot to the DCIM subfolder when external storage is mounted. HD1 saves
	 * asynchronously: OnSnapshotComplete scans the file and posts STS_SNAPSHOT_SCANED for the
	 * success message. cameraB encodes and saves the bitmap here.
	 */
	void snapShot() {
		// Without mounted storage only the sdcard error is shown.
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			try {
				Time time = new Time();
				time.setToNow();

				File sdCardDir = Environment.getExternalStorageDirectory();
				File snapshotFileDir = new File(sdCardDir.getPath(), "DCIM/vallenix/");
				// 디렉토리구조 만들기
				snapshotFileDir.mkdirs();

				String filenameFull = snapshotFileDir.getPath() + "/"
				+ itemCamera.ddnsId
				+ String.format("_%04d%02d%02d%02d%02d%02d.jpg",time.year, time.month + 1, time.monthDay,time.hour, time.minute, time.second);

				// HD1 keeps the path in filenameSnapshot, because OnSnapshotComplete needs it
				// later.
				if (itemCamera.camType.equals("HD1")) {
					this.filenameSnapshot = filenameFull;
					cameraC.setSnapshot(cActivity, filenameSnapshot);
				} else {
					File imageFile = new File(filenameFull);
					Bitmap bitmap = cameraB.snap_shot();
					if (bitmap == null) { // no picture yet
						NetcuryHelper.msg(this, R.string.vm_snapshot_error_save);
						return;
					}
					FileOutputStream stream  = new FileOutputStream(imageFile);
					
					// JPEG quality 100 gives the largest, least-compressed file.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					stream.flush();
					stream.close();

					// 미디어스캐너에서 검색되도록
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ imageFile.getAbsolutePath())));

					NetcuryHelper.msg(this, R.string.vm_snapshot_success);
				}
				
			} catch (FileNotFoundException e) {
				NetcuryHelper.msg(this, R.string.vm_snapshot_error_save);
				e.printStackTrace();
			} catch (IOException e) {
				NetcuryHelper.msg(this, R.string.vm_snapshot_error_save);
				e.printStackTrace();
			}
		} else {
			NetcuryHelper.msg(this, R.string.vm_snapshot_error_sdcard);
		}
	}


	/**
	 * Saves the current frame as <ddnsId>.jpg in a snap folder on external storage and stores it
	 * as the camera's thumbnail. One second later it posts a "CameraSnapshotCompleted"
	 * notification with the DdnsId.
	 */
	void fsnapShot() {
		// 디렉토리구조 만들기
		File sdCardDir = Environment.getExternalStorageDirectory();
		// The folder is created if missing; the file name has no time stamp, so each call
		// overwrites the previous file for this camera.
		File fsnapshotFileDir = new File(sdCardDir.getPath(), "vallenix/snap/");
		fsnapshotFileDir.mkdirs();


		String filenameFull = fsnapshotFileDir.getPath() + "/" + itemCamera.ddnsId +".jpg";

		try {
			File fimageFile = new File(filenameFull);
			Bitmap bitmap;
			
			if (itemCamera.camType.equals("HD1")) {// 스냅샷
				
				// HD1 takes the bitmap from the driver synchronously here, unlike setSnapshot in
				// snapShot.
				bitmap = cameraC.Snapshot(avChannel); //TUTK Snapshot
			
			} else {

				bitmap = cameraB.snap_shot(); // REECAM Snapshot

			}//end else
			
			// With no bitmap nothing is saved and no notification is posted.
			if(bitmap != null){ //비트맵 이미지가  있다면
				itemCamera.setBmpSnapshot(bitmap);

				FileOutputStream stream  = new FileOutputStream(fimageFile);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); //스냅샷 이미지 저장
				stream.flush();
				stream.close();

				Log.d("netcury","종료스냅샷 2549 "+filenameFull);
				// 미디어스캐너에서 검색되도록
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ fimageFile.getAbsolutePath())));
				// 스냅샷 완료 알림
				handler.postDelayed(new Runnable() {
					public void run() {
						// The one-second delay runs on the main thread through `handler`.
						NSNotificationCenter nc = NSNotificationCenter.defaultCenter();

						HashMap<String, String> userInfo = new HashMap<String, String>();
						userInfo.put("DdnsId",itemCamera.ddnsId);
						nc.postNotification("CameraSnapshotCompleted", itemCamera,userInfo);
					}
				}, 1000);
				Log.d("netcury","종료스냅샷 2555");
				
			} else { //비트맵 이미지가 없다면
				Log.d("netcury","종료스냅샷 null 2560");
			}//end else
			
		} catch (FileNotFoundException e) {// end try
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}//end fsnapshot()

	// ==== 헨들러
	private Handler handler = new Handler()	{
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread for every message posted by the driver callbacks. `what` is
			// a session result code, an IOCtrl reply type or an STS_ code. byData is null for
			// session and STS messages, and those cases never read it.
			Bundle data = msg.getData();
			byte[] byData = data.getByteArray("data");
			St_SInfo st_sInfo = new St_SInfo();
			IOTCAPIs.IOTC_Session_Check(cameraC.getMSID(), st_sInfo);

			Log.d("CamVideoMain","3319 what "+String.valueOf(msg.what));
			Log.d("CamVideoMain","3319 data "+byData);

			// A dialog is built for every message, but only cases 1089 and 1103 fill and show it.
			final Dialog dialog = new Dialog(CamVideoMain.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));


			// Reply types are listed without names; each case reads fixed offsets in byData.
			switch (msg.what) {
			case STS_SNAPSHOT_SCANED:
				NetcuryHelper.msg(cActivity, R.string.vm_snapshot_success);
				break;

			case STS_CHANGE_CHANNEL_STREAMINFO:
				
				if (txtSessionMode != null) {
					// Session mode 0 shows DDNS, 1 relay and 2 local; anything else clears the
					// text.
					switch (cameraC.getSessionMode()) {
					case 0:
						txtSessionMode.setText(getText(R.string.vm_conn_ddns));
						break;
					case 1:
						txtSessionMode.setText(getText(R.string.vm_conn_relay));
						break;
					case 2:
						txtSessionMode.setText(getText(R.string.vm_conn_local));
						break;
					default:
						txtSessionMode.setText("");
						break;
					}
				}
				
				// Shows the frame rate from the latest receiveFrameInfo.
				txtFps.setText(String.valueOf(mVideoFPS) + "fps");
				break;

			// Ends the reboot wait when session result 1 arrives while isReboot is set; other
			// times it does nothing.
			case 1:
				if (isReboot) {
					if (progressRebootDialog != null) {
						progressRebootDialog.dismiss();
					}
					progressRebootDialog = null;
					isReboot = false;
				}
				break;
			case 2:
			case 3:
			case 4:
				break;
			case 5:
				NetcuryHelper.msg(cActivity, R.string.vm_wrong_password);
				break;
			case 6:
				// Result 6 marks the camera offline, re-initialises it and closes the screen.
				if (cameraC != null) {
					itemCamera.isVideoShow = false;
					itemCamera.Online = false;

					NetcuryHelper.msg(cActivity,R.string.vm_error_network);
					cameraApp.initCamera(itemCamera);
					finish();
				}
				break;

			case 787: // 자동녹화 설정
				// A little-endian int at offset 4: 0 unchecks auto-recording, and 1 or 2 also
				// selects the matching radio button.
				int recordtype = Packet.byteArrayToInt_Little(byData, 4);
				if(recordtype ==0){
					toggleBtnRecording.setChecked(false);
				}else{
					toggleBtnRecording.setChecked(true);
				}
				// Other non-zero values check the toggle but leave the radio buttons as they are.
				switch (recordtype) {
					case 1:
						radioRecording1.setChecked(true);
						break;
					case 2:
						radioRecording2.setChecked(true);
						break;
				}
				mRecording = recordtype;
				break;

			case 801: // 해상도 변경 응답
				// Only a zero status byte at offset 4 starts the reload, 500 ms later.
				if (byData[4] == 0) {

					// 변경 후 화면 다시 불러오기
					handler.postDelayed(new Runnable() {
						public void run() {
							reLoad();
						}
					}, 500);
				}
				break;
			case 803:// 해상도 
				
				// Byte 4 is the resolution; spinner index = value - 1, so 3 selects index 2.
				byte resolution = byData[4];
				if (resolution >= 0 && resolution <= 5) {
					spinnerResolution.setSelection(resolution - 1, true); 
					spinnerResolution.setEnabled(true);
					mResolution = resolution;
				}
				
				break;

			case 819: // 암호 변경 응답
				// A zero first byte means success; the progress dialog is closed either way.
				if (byData[0] == 0) {
					String connid = myPrefs.getString("id", "");
					String connpw = myPrefs.getString("password", "");

					NetcuryHelper.camConnPassword(cActivity, connid, connpw,
							itemCamera.ddnsId, cfgTmpConnId, cfgTmpConnPw);

					NetcuryHelper.msg(cActivity, R.string.ccfg_password_change_06);

					// 자동로그인 암호 변경
					if (!myPrefs.getString("CAM_" + itemCamera.ddnsId+ "_conPW", "").equals("")) {
						SharedPreferences.Editor editor = myPrefs.edit();
						editor.putString("CAM_" + itemCamera.ddnsId + "_conPW", cfgTmpConnPw);
						editor.commit();
					}

					((EditText) findViewById(R.id.editAdminPwOld)).setText("");
					((EditText) findViewById(R.id.editAdminPw1)).setText("");
					((EditText) findViewById(R.id.editAdminPw2)).setText("");

					// 카메라 진입용 암호변경
					itemCamera.connIdServer = cfgTmpConnId;
					itemCamera.connPwServer = cfgTmpConnPw;

					// Reloads after 500 ms so the screen reconnects with the new password.
					handler.postDelayed(new Runnable() {
						public void run() {
							reLoad();
						}
					}, 500);
				} else {
					NetcuryHelper.msg(cActivity, R.string.ccfg_password_change_08);
				}

				if (progressPassChangeDialog != null) {
					progressPassChangeDialog.dismiss();
				}
				progressPassChangeDialog = null;

				break;

			case 833: // 와이파이 목록
				// Layout: a little-endian count at offset 0, then records of nWifiSize bytes from
				// offset 4. Each record has a 32-byte SSID followed by mode, encryption, signal
				// and status at offsets 32..35.
				int nWifiCount = Packet.byteArrayToInt_Little(byData, 0);
				int nWifiSize = AVIOCTRLDEFs.SWifiAp.getTotalSize(); // get struct

				// Cleared first so row indexes and mWifi match the new reply.
				m_wifiList.clear();

				LinearLayout llWifiList = null;
				if ( wifiDialog != null) {
					llWifiList = (LinearLayout) wifiDialog.findViewById(R.id.llWifiList);
				}

				// At least 40 bytes are needed: the 4-byte count and the first 36 bytes of one
				// record.
				if (nWifiCount > 0 && byData.length >= 40) {
					// Stops at the count or when a record's 36 bytes would run past the data. For
					// example, with 1000 bytes and records of size S, record i is read only while
					// 4 + i*S + 36 <= 1000.
					for (int i = 0; i < nWifiCount && 4 + i * nWifiSize + 36 <= byData.length; i++) {
						byte[] ssid = new byte[32];

						// The SSID is copied into its own array, because the SWifiAp entry keeps
						// it.
						System.arraycopy(byData, 4 + i * nWifiSize, ssid, 0, 32);
						byte mode = byData[4 + i * nWifiSize + 32];
						byte enctype = byData[4 + i * nWifiSize + 33];
						byte signal = byData[4 + i * nWifiSize + 34];
						byte status = byData[4 + i * nWifiSize + 35]; // 1: 연결된 AP
						m_wifiList.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode, enctype, signal,status));
						
						// Rows are added only when the Wi-Fi dialog exists; the list is filled
						// either way.
						if(llWifiList != null){
							addWifiList(llWifiList, i);
							addWifiListLine(llWifiList);
						}
						
						// The connected AP becomes the default pick and is shown in bold.
						if (status == 1) {
							mWifi = i;
							
							if(txtWiFiSSID != null){
								txtWiFiSSID.setText(AVIOCTRLDEFs.getByteToString(ssid));
								txtWiFiSSID.setTypeface(null, Typeface.BOLD);
							}
						}
					}
				}
				
				
				if ( wifiDialog != null) {
					((ProgressBar) wifiDialog.findViewById(R.id.progressSearch)).setVisibility(View.GONE);
					((TextView) wifiDialog.findViewById(R.id.txtMsg)).setText(R.string.wifi_02);
				}
				
				break;
			case 835: // 와이파이 설정 응답
				// A little-endian int at offset 0 equal to 0 reports success.
				if (Packet.byteArrayToInt_Little(byData, 0) == 0) {
					NetcuryHelper.msg(cActivity, R.string.wifi_04);
				} else {
					NetcuryHelper.msg(cActivity, R.string.wifi_05);
				}

				if (progressWifiDialog != null) {
					progressWifiDialog.dismiss();
				}
				progressWifiDialog = null;
				break;
			case 837:
			case 839:
				// Wifi
				int nSSId = AVIOCTRLDEFs.SWifiAp.getTotalSize(); // get struct
				
				byte SSId[] = new byte[32];
				// The SSID is the first 32 bytes, shown in bold in the settings menu.
				System.arraycopy(byData, 0, SSId, 0, 32);
				
				byte Mode = byData[67];
				txtWiFiSSID.setText(new String(SSId));
				txtWiFiSSID.setTypeface(null, Typeface.BOLD);
				break;

			case 867: // 조도
				// Byte 4 is the environment mode; 3 selects the first spinner item like 0, while
				// mVideoMode keeps the raw byte.
				byte environment = byData[4];
				int envSelection = environment;
				if (envSelection == 3) {
					envSelection = 0;
				}
				if (environment >= 0 && environment <= 3) {
					spinnerVideoMode.setSelection(envSelection, true);
					spinnerVideoMode.setEnabled(true);
					mVideoMode = environment;
				}
				break;		

			case 881: // 영상보정 변경 응답
				// After a flip change is confirmed, the video mode is asked for again, so reply
				// 883 updates the spinner and btnFlip.
				itemCamera.cameraC.sendIOCtrl(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
				break;

			case 883: // 영상보정
				// Byte 4: 0 selects the first flip item and unchecks btnFlip; 1..3 select the
				// second and check it.
				byte videoMode = byData[4];
				int reverseSelection = -1;
				if (videoMode == 0) {
					reverseSelection = 0;
				} else if (videoMode == 1 || videoMode == 2 || videoMode == 3) {
					reverseSelection = 1;
				}
				if (videoMode >= 0 && videoMode <= 3) {
					if (spinnerVideoReverse != null) {
						spinnerVideoReverse.setSelection(reverseSelection, true);
						spinnerVideoReverse.setEnabled(true);
					}
					mVideoReverse = videoMode;
				}
				if (videoMode == 0) {
					btnFlip.setChecked(false);
				} else {
					btnFlip.setChecked(true);
				}
				break;

			case 1089: // 프리셋 응답
			
			// The preset reply reports success when its first byte is 0.
			dialog.setContentView(R.layout.dialog_ok);

			((TextView) dialog.findViewById(R.id.txtTitle)).setText(getText(R.string.preset_title));
			final TextView txtMsgBtn = ((TextView) dialog.findViewById(R.id.txtMsg));
			dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			
			dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();   
						}
					});
			if(byData[0] == 0){
				txtMsgBtn.setText(getText( R.string.preset_complete));
			}else{
				txtMsgBtn.setText(getText(R.string.preset_error));
			}
			
			dialog.show();
			break;

			case 1103: // 원격 스위치 응답
				// The message depends on lastSwitchWork; a first byte of 0 means success.
				dialog.setContentView(R.layout.dialog_ok);

				TextView txtTitle = ((TextView) dialog.findViewById(R.id.txtTitle));
				TextView txtMsg = ((TextView) dialog.findViewById(R.id.txtMsg));

				switch (lastSwitchWork) {
				case Constants.CAM_SWITCH_STATUS.ON:
					txtTitle.setText(R.string.cl_pop_remote_sw_on_tit);
					if (byData[0] == 0) {
						txtMsg.setText(R.string.cl_pop_remote_sw_on_02);
					} else {
						txtMsg.setText(R.string.cl_pop_remote_sw_on_03);
					}
					break;
				case Constants.CAM_SWITCH_STATUS.OFF:
					txtTitle.setText(R.string.cl_pop_remote_sw_off_tit);
					if (byData[0] == 0) { // SUCCESS
						txtMsg.setText(R.string.cl_pop_remote_sw_off_02);
					} else {
						txtMsg.setText(R.string.cl_pop_remote_sw_off_03);
					}
					break;
				}

				dialog.findViewById(R.id.btnClose).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				dialog.findViewById(R.id.btnOk).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
				break;

			case 1539: // 밝기
				// Byte 4 is the brightness. setProgress calls the bar listener, which compares it
				// with the old mBright before the new value is recorded.
				int brightness = byData[4];
				
				Log.d("Main","IOTYPE_BRIGHT_GETBRIGHT_RESP "+String.valueOf(brightness));
				
				seekBright.setProgress(brightness); // 밝기 조절
				mBright = brightness; // 밝기 값 대입. 변경될시 해당값 저장.
				break;
			case 1543://대비
				// Byte 4 is the contrast, handled like brightness above.
				int contrast = byData[4];
				
				Log.d("Main","IOTYPE_CONTRAST_GETCONTRAST_RESP "+String.valueOf(contrast));
				
				seekContrast.setProgress(contrast); // 대비 조절
				mContrast = contrast; // 대비 값 대입. 변경될시 해당값 저장.
				break;
				
			case 32773: // 재부팅 응답
				// A zero first byte shows the wait dialog; handler case 1 closes it when the
				// session comes back.
				if (byData[0] == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressRebootDialog = new ProgressDialog(cActivity);
							progressRebootDialog.setCancelable(true);
							progressRebootDialog.setTitle(getText(R.string.sdcard_pop_reboot_title));
							progressRebootDialog.setMessage(getText(R.string.sdcard_pop_reboot_02));
							progressRebootDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressRebootDialog.show();
						}
					});
				}
				break;
			}
		}
	};

	/**
	 * Called on a driver thread; only events from this screen's cameraC become handler messages,
	 * so the UI work runs on the main thread.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, final int resultCode) {
		// The listener may be registered on more than one camera; checking identity drops events
		// from others.
		if (cameraC == camera) {
			Bundle bd = new Bundle();
			final Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Channel events are not used by this screen.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, final int resultCode, int channel) {
	}

	/**
	 * The reply type becomes the message's `what`, and the payload goes into the bundle under
	 * "data" for the handler to read.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int channel,
			final int resultCode, final byte[] data) {
		if (cameraC == camera) {
			Bundle bd = new Bundle();
			bd.putInt("avChannel", channel);
			bd.putByteArray("data", data);
			
			final Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bd);
			
			handler.sendMessage(msg);
		}
	}

	/**
	 * Stores rate and bitrate for this camera and channel, then asks the handler to redraw the FPS
	 * and session labels.
	 */
	@Override
	public void receiveFrameInfo(Camera mCamera, int avChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

		// Uses the parameter avChannel, so the field must be named with this.
		if (cameraC == mCamera && avChannel == this.avChannel) {
			mVideoFPS = frameRate;
			mVideoBPS = bitRate;

			Bundle bd = new Bundle();
			bd.putInt("avChannel", avChannel);
			final Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Software-path frames: on a size change the HD/SD toggles are redrawn. Widths from 1280 up
	 * count as HD; for example, 1280x720 is HD and 640x360 is SD.
	 */
	@Override
	public void receiveFrameData(Camera mCamera, int avChannel, Bitmap bmp) {
		if (cameraC == mCamera && avChannel == 0) {
			// Compares both dimensions, so a change in height alone also redraws the toggles.
			if(bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight){ // 해상도 변경 시
				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();	
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(mVideoWidth < 1280){
							btnResHD.setChecked(false);
							btnResSD.setChecked(true);
						}else{
							btnResHD.setChecked(true);
							btnResSD.setChecked(false);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Hardware-path callback; it reads the size from monitorChard and applies the same 1280
	 * threshold as receiveFrameData.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera mCamera, int avChannel, byte[] buf, int length/*buf의 데이터 길이*/, int format, byte[] imgData, boolean flagH264, int server_timestamp) {
		// The class check passes only when monitorChard is exactly a MediaCodecMonitor.
		if(monitorChard != null && monitorChard.getClass().equals(MediaCodecMonitor.class) &&
				(mVideoWidth != monitorChard.getVideoWidth() || mVideoHeight != monitorChard.getVideoHeight()))
		{
			mVideoWidth = monitorChard.getVideoWidth();
			mVideoHeight = monitorChard.getVideoHeight();
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(mVideoWidth < 1280){
						btnResHD.setChecked(false);
						btnResSD.setChecked(true);
					}else{
						btnResHD.setChecked(true);
						btnResSD.setChecked(false);
					}
				}
			});
		}
	}
	
	
	/**
	 * Called when hardware decoding fails: switches once to software decoding, detaches both
	 * monitors, stops the stream and, one second later, runs onResume again, which attaches the
	 * software monitor.
	 */
	@Override
	public void Unavailable() {
		if(unavailable)
			return;
		unavailable = true;
		// Stays true until the next onStart reads the preference again.
		mSoftCodecCurrent = true;

		if(iMonitorCsoft != null){
			iMonitorCsoft.deattachCamera();
		}

		if(iMonitorChard != null){
			iMonitorChard.deattachCamera();
		}
		
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Runs on the main thread, so stopShow and the delayed restart are ordered with
				// other UI work.
				if (cameraC != null) {
					cameraC.stopShow(avChannel);
					handler.postDelayed(new Runnable() {
						public void run() {
							onResume();
							
						}
					}, 1000);
				}
			}
		});
	}

	@Override
	public void OnClick() {
	}

	/**
	 * Toggles one settings section. The ids are found by name as "toggle" + key and "cont" + key,
	 * so for "Wifi" the layout needs toggleWifi and contWifi.
	 */
	public void flipCfg(String key) {
		// getIdentifier returns 0 for a missing name, and findViewById then returns null.
		int toggleId = getResources().getIdentifier("toggle" + key, "id",getPackageName());
		int contentId = getResources().getIdentifier("cont" + key, "id",getPackageName());

		ImageView toggle = (ImageView) findViewById(toggleId);// toggle + key
		View content = (View) findViewById(contentId); // cont + key

		if (content.getVisibility() == View.GONE) { // 콘텐츠 보기상태 on/off
			flipCfg(toggle, content, true);
		} else {
			flipCfg(toggle, content, false);
		}
	}

	/**
	 * Sets a section to a given state; mainCfgOpen uses this to collapse every section.
	 */
	public void flipCfg(String key, boolean isOn) {
		int toggleId = getResources().getIdentifier("toggle" + key, "id",getPackageName());
		int contentId = getResources().getIdentifier("cont" + key, "id",getPackageName());

		ImageView toggle = (ImageView) findViewById(toggleId);
		View content = (View) findViewById(contentId);

		flipCfg(toggle, content, isOn);
	}

	/**
	 * An open section shows the close icon, and a closed section shows the open icon.
	 */
	public void flipCfg(ImageView toggle, View content, boolean isOn) {
		if (isOn == true) {
			content.setVisibility(View.VISIBLE);
			toggle.setImageResource(R.drawable.ccfg_btn_list_close);
		} else {
			content.setVisibility(View.GONE);
			toggle.setImageResource(R.drawable.ccfg_btn_list_open);
		}
	}

	/**
	 * Loads the time zone table and selects the entry whose name appears in the camera's time zone
	 * string. If several match, the last one wins; if none match, mTimezone keeps its previous
	 * value.
	 */
	private void initTimeZone() {
		getTimeZoneCSV();

		Spinner spinner = (Spinner) findViewById(R.id.spinTimezone);

		// The camera's zone string is decoded as UTF-8 for each row.
		for(int i =0 ; i < timeZoneNameList.length;i++){
			try {
				if(new String(itemCamera.cameraC.getTimeZoneString(),0,itemCamera.cameraC.getTimeZoneString().length,"utf-8").indexOf(timeZoneNameList[i]) != -1){
					mTimezone = i;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	
		//지역시간 콤보박스에 초기 설정값으로 맞추기
		ArrayAdapter spinnerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, timeZoneList);
		spinnerAdapter
				.setDropDownViewResource(R.layout.myspinner);
		spinner.setAdapter(spinnerAdapter);
		// mTimezone must be a valid index for the adapter when this runs.
		spinner.setSelection(mTimezone);
		spinner.setEnabled(true);
	}

	/**
	 * Counts kept rows per file and fills both arrays. With the single file, size[1] is the number
	 * of rows whose third column is not "--". For example, a 10-line file with 2 such rows gives
	 * arrays of 8.
	 */
	private void getTimeZoneCSV(){
		String nameFiles[] = { "timeZone.csv" };
		int size[] = {0,0,0,0,0,0};
		
		// size[i] holds the running total after i files, and size[i-1] is the start index for file
		// i-1.
		for(int i =1 ; i <= nameFiles.length; ++i){
			size[i] = getConut(nameFiles[i-1], size[i-1]);
		}
		
		// Both arrays get one slot per kept row.
		timeZoneList = new String[size[1]];
		timeZoneNameList = new String[size[1]];
		for(int i=0; i < nameFiles.length; ++i){
			getCSVdata(nameFiles[i],size[i]);
		}
	}
	
	/**
	 * Reads the asset from index `size` on, keeping rows whose third column is not "--". Each
	 * entry is "column 1 \n column 2", and the name list gets column 1.
	 */
	private void getCSVdata(String name,int size){
		InputStream is;
		try {
			is = getResources().getAssets().open(name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			int count=size;

			try {
				while ((line = reader.readLine()) != null) {
					String [] splitLine = line.split(",");
					// This filter must match getConut's, or count would run past the arrays.
					if(!splitLine[2].equals("--")) {
						timeZoneList[count]	= splitLine[1]+"\n"+splitLine[2];
						timeZoneNameList[count++] = splitLine[1];
					}
				}
			} catch (IOException e) {
			} finally {
				try {
					is.close();
					reader.close();
				} catch (IOException e) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns `size` plus the number of kept rows; a missing asset prints the error and returns
	 * `size` unchanged.
	 */
	private int getConut(String name,int size){
		InputStream is;
		int count=size;
		try {
			is = getResources().getAssets().open(name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			
			try {
				while ((line = reader.readLine()) != null) {
					String [] splitLine = line.split(",");
					if(!splitLine[2].equals("--")) {
						count++;
					}	
				}
			} catch (IOException e) {
			} finally {
				try {
					is.close();
					reader.close();
				} catch (IOException e) {
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
		return count;
	}
	
	/**
	 * Splits an entry into name and code, keeps the name as bytes, and turns the code after its
	 * first four characters into signed minutes.
	 */
	private void getTimeZonetDate(String timeZone){
		String split[] = timeZone.split("\\n");
		szTimeZoneString = split[0].getBytes();
		// substring(4) drops the first four characters of the second line.
		String timeZoneCode = split[1].substring(4);

		int p1,p2;
		// For example, "+09:30" gives 9 * 60 + 30 = 570, and "-03:30" gives -180 - 30 = -210.
		if(timeZoneCode.indexOf("+") != -1){ //+일때
			p1 = timeZoneCode.indexOf("+")+1;
			p2 = timeZoneCode.indexOf(":");
			mtotalMinute = (Integer.parseInt(timeZoneCode.substring(p1,p2)) * 60)+Integer.parseInt(timeZoneCode.substring(p2+1));
		}else{//-일때
			p1 = timeZoneCode.indexOf("-")+1;
			p2 = timeZoneCode.indexOf(":");
			mtotalMinute = (Integer.parseInt(timeZoneCode.substring(p1,p2)) * (-60))-Integer.parseInt(timeZoneCode.substring(p2+1));
		}	
	}

	/**
	 * Back closes the outermost layer first: landscape goes back to portrait, and an open settings
	 * menu closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	        // Held-key repeats (repeat count above 0) go to the default handling.
	        if (event.getRepeatCount() == 0) { //설정방 먼저 닫기
	        	
	        	 if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { //가로모드
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							return true;
	        	 }else if(menu.getVisibility() == View.VISIBLE){
						mainCfgClose();
							return true;
		 			 }else{
		 				// startTracking lets Activity's default onKeyUp call onBackPressed when
		 				// back is released.
		 				event.startTracking();
	        	}
	            return true;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	// 화면을 터치하면 방향패널과 이벤트 버튼을 표시 (5초후에 사라짐)
	public void onScreenClick1() {
		// Shows the control panel and restarts its 5-second hide timer.
		camMPannel.setVisibility(View.VISIBLE);

		// Removing the old task first keeps a single hide queued, so each tap gives a full 5
		// seconds.
		mHandler.removeCallbacks(mRunnable);
		mRunnable = null;
		mRunnable = new Runnable() {
			public void run() {
				hidenCamMPannel();
			}
		};
		mHandler.postDelayed(mRunnable, 5000);

	}

	/**
	 * Fades the control panel out and sets it GONE when the fade ends; does nothing if it is
	 * already hidden.
	 */
	void hidenCamMPannel() {
		if (camMPannel.getVisibility() != View.VISIBLE) {
			return;
		}

		// The fade runs on the application context; the listener sets GONE so the panel stops
		// taking touches.
		Animation animation = AnimationUtils.loadAnimation(getApplication(),
				R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				camMPannel.setVisibility(View.GONE);
			}
		});
		camMPannel.startAnimation(animation);
	}

	/**
	 * Swaps the control panel for the PTZ panel. stopHide true, used while an arrow is pressed,
	 * leaves no timer, so the panel stays until release.
	 */
	public void onScreenClick2(boolean stopHide) {
		camMPannel.setVisibility(View.GONE);
		ptzMPannel.setVisibility(View.VISIBLE);

		mHandler.removeCallbacks(mRunnable);
		mRunnable = null;
		// Release (stopHide false) queues the 5-second hide.
		if (!stopHide) {
			mRunnable = new Runnable() {
				public void run() {
					hidenPtzMPannel();
				}
			};
			mHandler.postDelayed(mRunnable, 5000);
		}

	}

	/**
	 * Fades the PTZ panel out like hidenCamMPannel; does nothing if it is already hidden.
	 */
	void hidenPtzMPannel() {
		if (ptzMPannel.getVisibility() != View.VISIBLE) {
			return;
		}

		Animation animation = AnimationUtils.loadAnimation(getApplication(),
				R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ptzMPannel.setVisibility(View.GONE);
			}
		});
		ptzMPannel.startAnimation(animation);
	}

	/**
	 * Driver callback after a snapshot file is written. The startup snapshot (isSnapShoutWork set)
	 * becomes the camera's thumbnail; otherwise the user's file is scanned and the success message
	 * is posted through the handler. Any exception is dropped.
	 */
	@Override
	public void OnSnapshotComplete() {
		try {
			// The flag is cleared first, so onPause stops the stream normally from now on.
			if (itemCamera.isSnapShoutWork == true) {
				itemCamera.isSnapShoutWork = false;
				String filename = CameraApp.saveFolderDirs.getPath() + "/" + itemCamera.ddnsId +".snp";
				sendBroadcast( new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse( "file://" + filename )));
				
				FileInputStream fis = null;
				fis = new FileInputStream(filename);
				Bitmap xBitmapPhoto = BitmapFactory.decodeStream(new BufferedInputStream(fis));
				itemCamera.setBmpSnapshot(xBitmapPhoto);
				fis.close();
			} else {
				// The user snapshot path was stored by snapShot.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + this.filenameSnapshot)));
				Message msg = handler.obtainMessage();
				msg.what = STS_SNAPSHOT_SCANED;
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {}
	}

	
	/**
	 * Registers six selectors by method name for cameraB's notifications; each name must match a
	 * public method of this class exactly. onPause removes them all with removeObserver(this).
	 */
	private void addObserver() {
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		// Passing cameraB as the sender limits each observer to this camera's notifications.
		nc.addObserver(this, new NSSelector("camB_OnCameraStatusChanged"),"IPCamera_CameraStatusChanged_Notification", cameraB);
		nc.addObserver(this, new NSSelector("camB_OnVideoStatusChanged"),"IPCamera_VideoStatusChanged_Notification",cameraB);
		nc.addObserver(this, new NSSelector("camB_OnAudioStatusChanged"),"IPCamera_AudioStatusChanged_Notification", cameraB);
		nc.addObserver(this, new NSSelector("camB_OnTalkStatusChanged"),"IPCamera_TalkStatusChanged_Notification", cameraB);
		nc.addObserver(this, new NSSelector("camB_OnImageChanged"),"IPCamera_Image_Notification", cameraB);
		nc.addObserver(this, new NSSelector("camB_OnParamChanged"),"IPCamera_CameraParamChanged_Notification", cameraB);
		nc = null;
	}
	
	// ==== 토크
	@SuppressWarnings("deprecation")
	public void camB_OnTalkStatusChanged(NSNotification obj) {
		// Talk status PLAYING starts the microphone thread and STOPPED ends it; other statuses are
		// only logged.
		String type = obj.userInfo().get("status").toString();
		
		Log.d("netcury","talk "+type);
		
		if (type.equals("PLAYING")) {
			Log.d("netcury","mike button change on");
			beginRecord();
		} else if (type.equals("STOPPED")) {
			Log.d("netcury","mike button change off");
			stopRecording();
		}
	}

	/**
	 * Only clears the flag: the thread finishes its current read, stops and releases the recorder
	 * itself.
	 */
	protected void stopRecording() {
		isrecording = false;
		arthread = null;
	}

	/**
	 * Starts a thread that sends microphone audio to cameraB; a second call while it runs does
	 * nothing.
	 */
	protected void beginRecord() {
		if (isrecording) {
			return;
		}
		
		isrecording = true;
		arthread = new Thread() {
			@Override
			@SuppressLint("MissingPermission")
			public void run() {
				AudioRecord record = null;
				try {
					// 8000 Hz, mono, 16-bit PCM, with twice the minimum buffer.
					int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
					record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
					// 640 bytes is 320 samples of 16 bits, which is 40 ms at 8000 Hz.
					byte[] buffer = new byte[640];
					int bytesRead;
					record.startRecording();
					Log.d("netcury", "AudioTrack Begin Recording" );
					// Checked once per chunk, so stopping takes up to one 40 ms read.
					while (isrecording) {
						bytesRead = record.read(buffer, 0, buffer.length);
						cameraB.talk(buffer, bytesRead); 
					} 
					record.stop();
					Log.d("netcury", "AudioTrack Stop Recording" );
				} catch (Throwable t) {
					Log.d("netcury", "AudioTrack Recording Failed");
				} finally {
					if (record != null) record.release(); // stops it too, and lets the microphone go
				}
			}
		};
		
		try {
			arthread.start();
		} catch(Exception ex) {}
	}
	
	// ==== 오디오
	@SuppressWarnings("deprecation")
	public void camB_OnAudioStatusChanged(NSNotification obj) {
		
		// Audio status PLAYING starts playback and STOPPED ends it.
		Log.d("netcury","AUDIO STATUS" +((IpCamera)obj.object()).getHost() + ":" + obj.userInfo().get("status").toString());
		
		String type = obj.userInfo().get("status").toString();
		Log.d("netcury","audio " +type);
		
		if (type.equals("PLAYING")) {
			startAudioPlay();
			Log.d("netcury","audio button change on");
		} else if (type.equals("STOPPED")) {
			Log.d("netcury","audio button change off");
			stopAudioPlay();
		}
	}
	
	/**
	 * Stops listening to audio packets, then sends a message with a null obj, which makes the
	 * playback thread quit its looper.
	 */
	@SuppressWarnings("deprecation")
	protected void stopAudioPlay() {
		// The observer is removed first, so no new packets reach a thread that is quitting.
		NSNotificationCenter.defaultCenter().removeObserver(this,"IPCamera_Audio_Notification",cameraB);
		if(mChildHandler != null) {
			Message m = mChildHandler.obtainMessage();
			m.obj = null;
			mChildHandler.sendMessage(m) ;
		}
		apthread = null;
	}
	
	/**
	 * Plays cameraB audio on its own looper thread: camB_OnAudio forwards each packet as a
	 * message, and the handler plays it on 8000 Hz mono 16-bit output.
	 */
	@SuppressWarnings("deprecation")
	protected void startAudioPlay() {
		// If the output cannot be set up, the thread ends before creating its handler, so
		// camB_OnAudio finds mChildHandler null and drops the packets.
		apthread = new Thread(new Runnable() {
			@Override
			public void run() {
				SimpleAudioTrack at;
				try {
					at = new SimpleAudioTrack(8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
					at.init();
					Log.d("netcury", "AudioTrack Ready");
				} catch (Throwable t) {
					Log.d("netcury", "AudioTrack Playback Failed" );
					return;
				}
				// Looper.prepare must come before the Handler is created on this thread.
				Looper.prepare();
				// mChildHandler is written by this thread and read by the notification and main
				// threads.
				mChildHandler = new Handler()  {
					@SuppressWarnings("unused")
					@Override 
					public void handleMessage(Message msg) {
						NSNotification obj = (NSNotification)msg.obj;
						if(obj == null) {
							mChildHandler = null;
							Log.d("netcury", "AudioTrack Playback Quit");
							Looper.myLooper().quit();
						} else {
							// Packets more than 10 behind IpCamera.times, in the same units as
							// "tick", are dropped.
							int t = (Integer)obj.userInfo().get("tick");
							int dely = t - IpCamera.times(null);
							if(dely < -10)
								return; // 지연된 패킷 버림
							NSData ad = (NSData)obj.userInfo().get("data");
							at.playAudioTrack(ad.bytes(), 0, ad.length());
						}
					}
				};
				Looper.loop();
			}	
		});
		
		try {
			apthread.start();
		} catch(Exception ex) {
			Log.d("err", ex.toString());
		}
		
		// The observer is registered after the thread starts; packets that arrive before
		// mChildHandler exists are dropped.
		NSNotificationCenter.defaultCenter().addObserver(this,new NSSelector("camB_OnAudio"),"IPCamera_Audio_Notification",cameraB);
	}

	/**
	 * Handler of the audio playback thread; null while no playback thread is ready.
	 */
	private Handler mChildHandler;
	
	/**
	 * Hands each audio packet to the playback thread.
	 */
	@SuppressWarnings("deprecation")
	public void camB_OnAudio(NSNotification obj) {
		if(mChildHandler != null) {
			Message m = mChildHandler.obtainMessage();
			m.obj = obj;
			mChildHandler.sendMessage(m) ;
		}
	}

	// 카메라 세팅값 체크.
	public void camB_OnParamChanged(NSNotification obj) {
		// A parameter notification brings the bars and flip toggle in line with the camera.
		Log.d("Main","camB_OnParamChanged");
		setCameraBParmDisp();
	}

	/**
	 * On CONNECTED the video starts; other statuses are only logged.
	 */
	@SuppressWarnings("deprecation")
	public void camB_OnCameraStatusChanged(NSNotification obj) {
		String type = obj.userInfo().get("status").toString();
		Log.d("cameraStatusChanged ", String.valueOf(obj.userInfo()));
		
		if (type.equals("CONNECTED")) {
			cameraB.play_video();
		}
	}

	/**
	 * Passes frames from this cameraB to the video thread; frames from other cameras and frames
	 * that arrive with no thread running are dropped.
	 */
	@SuppressWarnings("deprecation")
	public void camB_OnImageChanged(NSNotification obj) {
		// The sender check drops frames from any other camera.
		if(!( ((IpCamera) obj.object()).equals(this.cameraB) ))return;

		if (videoHandlerB != null) {
			Message m = videoHandlerB.obtainMessage();
			m.obj = obj;
			videoHandlerB.sendMessage(m);
		}
	}
	
	/**
	 * Video STOPPED while the driver is started asks for video again. PLAYING starts a new decode
	 * thread. Any other status stops the thread.
	 */
	@SuppressWarnings("deprecation")
	public void camB_OnVideoStatusChanged(NSNotification obj) {
		String type = obj.userInfo().get("status").toString();
		Log.e("videoStatusChanged ", "videoStatus: " + type);
		
		// A STOPPED status still reaches the cleanup branch below after play_video.
		if (type.equals("STOPPED")) {
			if(cameraB.started) {
				cameraB.play_video();
				Log.e("videoStatusChanged ", "videoStatus: " + type);
			}
		}

		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();

		// The image observer is removed before it is added, so it is never registered twice.
		if (type.equals("PLAYING")) {
			nc.removeObserver(this, "IPCamera_Image_Notification",cameraB);
			nc.addObserver(this, new NSSelector("camB_OnImageChanged"),"IPCamera_Image_Notification", cameraB);
			// Each PLAYING starts a new decode thread that reads frames through videoHandlerB.
			videoThreadB = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					videoHandlerB = new Handler()  {
						@Override 
						public void handleMessage(Message msg) {
							NSNotification obj = (NSNotification)msg.obj;
							if(obj == null) {
								videoHandlerB = null;
								Log.e("VideoPlay", "Playback Quit" );
								Looper.myLooper().quit();
							} else {
								// "tick" gives the frame time; "t" holds a frame type that is read
								// but not used below.
								int t = (Integer)obj.userInfo().get("tick");
								int frameType = (Integer)obj.userInfo().get("t");
								int delta = t - IpCamera.times(null);
								if(delta < -5) { // more than 5 ms late
									Log.e("Image", "Drop delayed packet " + delta);
									return;
								}
								// Each frame is a JPEG decoded here, off the main thread.
								NSData jpg = (NSData)obj.userInfo().get("data");
								Bitmap bmp;
								try {
									bmp = BitmapFactory.decodeByteArray(jpg.bytes(), 0, jpg.length());	
								} catch(OutOfMemoryError e) { //clean images
									NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
									nc.removeObserver(CamVideoMain.this, "IPCamera_Image_Notification",cameraB);
									nc.addObserver(CamVideoMain.this, new NSSelector("camB_OnImageChanged"),"IPCamera_Image_Notification", cameraB);
									System.gc();
									return;
								}
								final Bitmap bitmap = bmp;
								// The bitmap is shown on the main thread through monitorB's queue.
								monitorB.post(new Runnable() {
									@Override
									public void run() {
										monitorB.setImageBitmap(bitmap);
										if(mVideoWidth != bitmap.getWidth()){ // 해상도 변경 시
											mVideoWidth = bitmap.getWidth();
											Log.d("CamVodeiMain","Width : "+String.valueOf(mVideoWidth));
											runOnUiThread(new Runnable(){
												@Override
												public void run() {
													// cameraB uses 640 as the HD threshold: 640x480 is
													// HD and 320x240 is SD.
													if(mVideoWidth < 640){
														btnResHD.setChecked(false);
														btnResSD.setChecked(true);
													}else{
														btnResHD.setChecked(true);
														btnResSD.setChecked(false);
													}
												}
											});
										}
	
										// FPS 값 계산하여 표시
										frameCounter++;
										// Once 1000 ms have passed, the frame count is shown and a
										// new window starts. For example, 12 frames over 1.02 s
										// shows "12fps". runOnUiThread runs at once here, so the
										// count is shown before it is reset.
										if (System.currentTimeMillis() - frameStart >= 1000) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													txtFps.setText(String.valueOf(frameCounter) + "fps");
												}
											});
											frameCounter = 0;
											frameStart = System.currentTimeMillis();
										}
									}
								});
							}
						}
					};
					Looper.loop();
				}
			});
			videoThreadB.start();
		} else {
			// Only a running thread is told to quit; the null-obj message makes its handler null
			// itself and stop the looper.
			if (videoThreadB != null) {
				nc.removeObserver(this, "IPCamera_Image_Notification",cameraB);

				if(videoHandlerB != null) {
					Message m = videoHandlerB.obtainMessage();
					m.obj = null;
					videoHandlerB.sendMessage(m) ;
				}

				videoThreadB = null;
			}
		}
		nc = null;
	}
}
