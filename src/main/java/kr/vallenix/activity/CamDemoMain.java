/*
 * Runs the live-view screen for a demo camera and picks one of two camera stacks from
 * itemCamera.camType. "HD1" uses CameraTUTK, drawn by a software Monitor or a MediaCodecMonitor;
 * any other type uses CameraREECAM, whose frames go into an ImageView. onResume builds the camera
 * object, connects, wires the layout for the current orientation and starts video. onPause stops
 * every stream and clears the camera references, so the next onResume must build them again.
 * CameraTUTK callbacks become Messages for the main-thread handler, while CameraREECAM
 * notifications come through NSNotificationCenter and feed looper threads for video and audio.
 */
package kr.vallenix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.tutk.IOTC.St_SInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

/**
 * Implements the CameraTUTK callback interfaces itself, so every registerIOTCListener,
 * SetCameraListener and setMediaCodecListener call passes this activity. The same onClick serves
 * every view in both the portrait and landscape layouts.
 */
@SuppressLint("all")
public class CamDemoMain extends Activity implements View.OnClickListener, CameraListener, IRegisterIOTCListener, MonitorClickListener, MediaCodecListener {
	/**
	 * These are private handler `what` codes. They share one numbering with the IOCTRL types from
	 * receiveIOCtrlData and the session result codes from receiveSessionInfo, so they must not
	 * equal any value those callbacks deliver.
	 */
	private static final int STS_SNAPSHOT_SCANED = 98;
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	
	CameraApp cameraApp;
	SharedPreferences myPrefs;
	
	/**
	 * Comes from NetcuryHelper.demoCamInfo in onCreate. Its cameraC and cameraB fields are filled
	 * in onResume and set to null in onPause.
	 */
	public ItemCamera itemCamera;
	Activity cActivity;
	Thread videoThreadB = null;
	/**
	 * Local alias of itemCamera.cameraC, refreshed on every onResume. Callbacks compare the
	 * reporting Camera against it and ignore any other instance.
	 */
	private CameraTUTK cameraC = null;
	/**
	 * Interface views of the two HD1 monitors. Both are detached before one is attached, so only
	 * one of them ever receives frames.
	 */
	private IMonitor iMonitorChard = null , iMonitorCsoft = null;
	/**
	 * mSoftCodecCurrent picks the software Monitor (true) or the MediaCodecMonitor (false) in
	 * onResume. unavailable makes Unavailable() run its recovery only once.
	 */
	private boolean mSoftCodecDefault=false, mSoftCodecCurrent=true, unavailable=false;
	private int avChannel;
	boolean mIsRecording = false, mIsListening = false, mIsSpeaking = false;
    protected int mVideoWidth;
    protected int mVideoHeight;
	private int mPostition = -1;

	/**
	 * Main-thread handler that runs the 5-second auto-hide of the control panels. mRunnable holds
	 * the pending hide task so a new tap can cancel it.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;
	boolean noScreensaver;

	// android-libs
	public CameraREECAM cameraB;
	/**
	 * Shows CameraREECAM frames. The video looper thread sets bitmaps on it through monitorB.post,
	 * which keeps the view update on the UI thread.
	 */
	public ImageView monitorB;
	private MediaCodecMonitor monitorChard;
	private Monitor monitorCsoft;
	
	ProgressDialog progressWifiDialog, progressPassChangeDialog;
	/**
	 * Handler bound to the looper of videoThreadB. It is null until that thread has run
	 * Looper.prepare, and null again after a null "quit" message.
	 */
	private Handler videoHandlerB;
	/**
	 * Handler of the audio playback thread started by startAudioPlay. It follows the same
	 * null-message quit protocol as videoHandlerB.
	 */
	private Handler mChildHandler ;
	
	String cfgTmpConnId="", cfgTmpConnPw="";
	
	boolean cfgAnimIng=false;
	
	int lastSwitchWork=0;
	/**
	 * Software FPS counter for CameraREECAM: frames drawn since frameStart. It is shown and reset
	 * once at least 1000 ms have passed.
	 */
	int frameCounter = 0;
	long frameStart = 0;
	int mVideoFPS = 0;
	long mVideoBPS = 0;


	/**
	 * Set by getTimeZonetDate from the first line of a time zone entry.
	 */
	private byte[] szTimeZoneString = null;
	private String[] timeZoneList = null;
	private String[] timeZoneNameList = null;
	
	
	// UI 컴퍼넌트
	boolean dataBlock;
	/**
	 * Decides whether onResume registers listeners and starts streaming. onResume computes it from
	 * dataBlock.
	 */
	boolean cDataBlock;

	String[] cdVideoMode;
	String[] cdMotion;
	String[] cdResolution;
	String[] cdVideoReverse;
	
	// UI meunu Item

	private int mWifi=-1, mBright=-1, mContrast=-1, mResolution=-1 , mVideoReverse=-1, mVideoMode=-1, mMotionUse=-1, mMotion=-1, mRecording=-1, mTimezone=-1;

	Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	
	/**
	 * Called through NSNotificationCenter when CameraREECAM reports changed parameters; it reloads
	 * brightness, contrast and flip into the controls.
	 */
	public void camB_OnParamChanged(NSNotification notifiacation) {
		Log.d("Main", "camB_OnParamChanged");
		setCameraBParmDisp();
	}

	/**
	 * Starts video as soon as the camera reports CONNECTED. This covers the case where onResume
	 * called start() before the connection was up.
	 */
	public void camB_OnCameraStatusChanged(NSNotification notification)	{		
		String status = notification.userInfo().get("status").toString();
		Log.d("cameraStatusChanged ", String.valueOf(notification.userInfo()));
		if (status.equals("CONNECTED")) {
			cameraB.play_video();
		}
	}
	
	/**
	 * Runs on the notification sender's thread and only hands the frame to the video looper.
	 * Frames from another IpCamera, or frames that arrive before videoHandlerB exists, are
	 * dropped.
	 */
	public void camB_OnImageChanged(NSNotification notification) {
		if (! (notification.object().equals(cameraB)) )
			return;
		
		if(videoHandlerB != null)
		{
			Message msg = videoHandlerB.obtainMessage();
			msg.obj = notification;
			videoHandlerB.sendMessage(msg);
		}
	}
	/**
	 * Ties the local audio player to the camera's audio state: PLAYING starts the playback thread
	 * and STOPPED tears it down.
	 */
	public void camB_OnAudioStatusChanged(NSNotification notification) {
		Log.d("netcury","AUDIO STATUS" +((IpCamera)notification.object()).getHost()+":"+notification.userInfo().get("status").toString());
		String status = notification.userInfo().get("status").toString();
		Log.d("netcury","audio "+status);
		if(status.equals("PLAYING"))
		{
			startAudioPlay();
			Log.d("netcury","audio button change on");
		}
		else if(status.equals("STOPPED"))
		{
			Log.d("netcury","audio button change off");
			stopAudioPlay();
		}
	}
	
	/**
	 * Starts or stops the video decode thread to follow the camera's video status. It also
	 * restarts video when it stops while the camera is still started.
	 */
	public void camB_OnVideoStatusChanged(NSNotification notification)
	{
		String status = notification.userInfo().get("status").toString();
		Log.e("videoStatusChanged ", "videoStatus: " + status);
		// A STOPPED status while cameraB.started is true is answered with play_video, so an
		// unexpected stop resumes by itself.
		if(status.equals("STOPPED") == true && cameraB.started==true) {
			cameraB.play_video();
			Log.e("videoStatusChanged ", "videoStatus: " + status);  
		}
		
		NSNotificationCenter center = NSNotificationCenter.defaultCenter();
		if(status.equals("PLAYING"))
		{
			// Removing the observer before adding it keeps one registration per camera. A second
			// PLAYING status would otherwise deliver every frame twice.
			center.removeObserver(this, "IPCamera_Image_Notification", cameraB);
			center.addObserver(this, new NSSelector("camB_OnImageChanged"), "IPCamera_Image_Notification", cameraB);
			
			// The thread prepares its own Looper and creates videoHandlerB on it. JPEG decoding
			// then runs off both the UI thread and the notification thread.
			videoThreadB = new Thread(
					new Runnable() {
						@Override
						public void run() {
							Looper.prepare(); //For Preparing Message Pool for the child Thread
							videoHandlerB = new Handler()
							{
								public void handleMessage(Message msg)
								{
									NSNotification notification = (NSNotification)msg.obj;
									final Bitmap bitmap ;
									// Check for control message
									if(notification == null)
									{
										// A message whose obj is null means stop: the handler
										// reference is cleared first, so camB_OnImageChanged stops
										// posting, and then the looper quits.
										videoHandlerB = null;
										Log.e("VideoPlay", "Playback Quit");
										Looper.myLooper().quit();
									}
									else
									{
										int tick = (Integer)notification.userInfo().get("tick");
										// drift is the frame tick minus IpCamera.times(null).
										// Frames more than 5 ms late (drift below -5) are discarded
										// without decoding; for example, tick 990 against time
										// 1000 gives -10 and the frame is dropped.
										int t = (Integer)notification.userInfo().get("t");					
										
										int drift =  tick - IpCamera.times(null);
										// 지연된 프레임은 버림
										if(drift < -5)
										{
											Log.e("Image", "Drop delayed packet " + drift);
											return;
										}
										
										NSData data = (NSData)notification.userInfo().get("data");
										
										try {
											// The notification data holds an encoded image that
											// BitmapFactory decodes; it gives null for a corrupt
											// or truncated frame, which is skipped below.
											bitmap = BitmapFactory.decodeByteArray(data.bytes(), 0, data.length());
										}
										catch(OutOfMemoryError e)
										{
											// When memory runs out, this frame is abandoned and a
											// garbage collection is requested instead of letting
											// the error end the thread.
											NSNotificationCenter center = NSNotificationCenter.defaultCenter();
											center.removeObserver(CamDemoMain.this, "IPCamera_Image_Notification", cameraB);
											center.addObserver(CamDemoMain.this, new NSSelector("camB_OnImageChanged"), "IPCamera_Image_Notification", cameraB);
											System.gc();
											return;
										}
										if(bitmap == null)
											return;
										
										// View changes must run on the UI thread, so drawing,
										// resolution detection and the FPS count all happen in
										// this posted Runnable.
										monitorB.post(new Runnable()
										{
											@Override
											public void run() {							
												monitorB.setImageBitmap(bitmap);
												// 해상도값 체크
												if (mVideoWidth != bitmap.getWidth()) {
													// 가로 해상도값만 처리함.
													mVideoWidth = bitmap.getWidth();
													Log.d("CamVodeiMain", "Width : "+String.valueOf(mVideoWidth));
													// Only the width is compared. Widths below 640 mark
													// SD and anything from 640 up marks HD, so a 640x480
													// stream checks btnResHD.
													runOnUiThread(new Runnable() {					
														@Override
														public void run() {
															// 카메라 해상도 표시
															if(mVideoWidth < 640) {
																btnResHD.setChecked(false);
																btnResSD.setChecked(true);
															}
															else {
																btnResHD.setChecked(true);
																btnResSD.setChecked(false);
															}
														}
													});
												}// 해상도값 체크 끝
												 // FPS 값 표기 프로세스 실행
												frameCounter++;
												// Counts drawn frames and shows the count once a
												// full second has passed. For example, 12 frames in
												// 1003 ms shows "12fps". While frameStart is still 0
												// the first frame triggers at once.
												if (System.currentTimeMillis() - frameStart >= 1000) {
													runOnUiThread(new Runnable() {					
														@Override
														public void run() {
                                                            txtFps.setText(String.valueOf(frameCounter)+"fps");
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
							// Blocks here, handling frame messages, until the null message makes
							// the looper quit.
							Looper.loop();
						}
					});
			videoThreadB.start();
		}
		else
		{
			// Any status other than PLAYING ends delivery: the image observer is removed first,
			// then the looper is told to quit.
			if(videoThreadB != null)
			{
				center.removeObserver(this, "IPCamera_Image_Notification", cameraB);
				
				if(videoHandlerB != null)
				{
					// Sent as a normal message, so frames already queued ahead of it are still
					// handled before the thread exits.
					Message msg = videoHandlerB.obtainMessage();
					msg.obj = null;
					videoHandlerB.sendMessage(msg);
				}
				videoThreadB = null;
			}
		}
	}
	
	
	/**
	 * Only resolves the camera record and releases any app-held instance of it. Connection and
	 * layout happen in onResume, so they repeat each time the screen returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cameraApp = (CameraApp) this.getApplicationContext();
		myPrefs = getSharedPreferences(Constants.PREF_NAME, Activity.MODE_PRIVATE);

		// The landscape layout runs full screen; the portrait layout keeps the status bar.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		cActivity = this;
		
		// Looks up the demo camera record. If none is found, a toast shows the requested camDDnsId
		// and the activity is finished.
		itemCamera = NetcuryHelper.demoCamInfo(this);
		if(itemCamera == null){
			Toast.makeText(this, getIntent().getStringExtra("camDDnsId")+" Not Found", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// Any camera the app already holds under the same DDNS id is uninitialised before onResume
		// connects its own instance.
		ItemCamera ItemCam = NetcuryHelper.getCameraByDDnsId(itemCamera.ddnsId);
		if(ItemCam != null)
		{
			cameraApp.uninitCam(ItemCam);
		}
	}
	
	/**
	 * Resets the codec choice to software every time the activity becomes visible, before onResume
	 * reads it.
	 */
	@Override
	protected void onStart() {		
		super.onStart();
		mSoftCodecCurrent = true;
		
	}
	

	/**
	 * Builds a new camera object on every call, because onPause clears itemCamera.cameraC and
	 * cameraB. It sets the layout, registers callbacks and starts video. Unavailable() also calls
	 * it directly to reconnect.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The connection state is cleared before connecting, so a reconnect starts from an offline
		// state.
		itemCamera.connect_count = 0;
		itemCamera.Online=false;
		if(!itemCamera.camType.equals("none")) {
	// 카메라의 UID와 비밀번호를 설정한다.
			if(itemCamera.camType.equals("HD1")) {

				// The HD1 path connects by camSerial and then starts the session with the login id
				// and password; connect must come before start.
				itemCamera.cameraC =  new CameraTUTK(itemCamera.ddnsName, itemCamera.camSerial, itemCamera.getConnId(), itemCamera.getConnPw());
				itemCamera.cameraC.registerIOTCListener(CamDemoMain.this);
				itemCamera.cameraC.connect(itemCamera.camSerial);
				itemCamera.cameraC.start(0, itemCamera.getConnId(), itemCamera.getConnPw());
			}
			else
			{
				// The REECAM object is only configured here. Starting it and playing video happen
				// later in this method.
				itemCamera.cameraB = new CameraREECAM();
				itemCamera.cameraB.setIdentity("");
				itemCamera.cameraB.setName(itemCamera.ddnsId);
				itemCamera.cameraB.setHost(itemCamera.getCamIp());
				itemCamera.cameraB.setPort(itemCamera.getCamPort());
				itemCamera.cameraB.setUser(itemCamera.getConnId());
				itemCamera.cameraB.setPwd(itemCamera.getConnPw());
				itemCamera.cameraB.setAudio_buffer_time("200");
			}
		}
		
		// Both aliases are refreshed; the one for the other camera type ends up null.
		cameraC = itemCamera.cameraC;
		avChannel = 0;

		cameraB = itemCamera.cameraB;
		
		// The saved no_screensaver preference decides whether the screen stays on while video is
		// shown.
		noScreensaver = myPrefs.getBoolean("no_screensaver", Constants.DEFAULT_NO_SCREENSAVER);
		if(noScreensaver)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    else
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		dataBlock = false;
		
		// Because dataBlock is set to false just above, this is always true and isOnlineWifi is
		// not evaluated.
		cDataBlock = !dataBlock || NetcuryHelper.isOnlineWifi(CamDemoMain.this);
		
		// The content view is set here rather than in onCreate, so every findViewById below must
		// come after it.
		setContentView(R.layout.cam_demo_main);

		
		// The data panel stays hidden on this screen.
		findViewById(R.id.camDataPannel).setVisibility(LinearLayout.GONE);
		
		// Callbacks are registered before streaming starts so early status and frame events are
		// not missed. HD1 uses the IOTC listeners; REECAM uses notification observers.
		if (cDataBlock) {
			if (itemCamera.camType.equals("HD1")) {
				Log.i("알림", "366 registerIOTCListener 실행 Start");
				cameraC.registerIOTCListener(CamDemoMain.this);
				Log.i("알림", "369 SetCameraListener 실행 Start");
				cameraC.SetCameraListener(CamDemoMain.this);
				Log.i("알림", "369 SetCameraListener 실행 Complete");
			} else {
				addObserver();
			}
		}
		
		// The portrait-only views exist only when the portrait layout is in use. In landscape
		// these fields stay null, which is why later code checks some of them for null.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			findViewById(R.id.llalert).setVisibility(LinearLayout.INVISIBLE);
			btnGoBack = (ImageView) findViewById(R.id.btnGoBack);
			txtSessionMode = (TextView) findViewById(R.id.txtSessionMode);
			txtGuardState = (TextView) findViewById(R.id.txtGuardState);
			btnShare = (RelativeLayout) findViewById(R.id.btnShare);
			imgGuardState = (ImageView) findViewById(R.id.imgGuardState);
			btnLandscape = (LinearLayout) findViewById(R.id.btnLandscape);
			btnCfg = (LinearLayout) findViewById(R.id.btnCfg);
			ptzHome = (ImageView) findViewById(R.id.ptzHome);
			// Action 설정
			btnGoBack.setOnClickListener(this);
			btnLandscape.setOnClickListener(this);
			btnCfg.setOnClickListener(this);

			// 카메라 설정 리스트 컴퍼넌트 설정
			llBackground = (RelativeLayout) findViewById(R.id.llBackground);
			menu = (RelativeLayout) findViewById(R.id.menu);

			txtCfgCamName = (TextView) findViewById(R.id.txtCfgCamName);
			txtCfgCamSn = (TextView) findViewById(R.id.txtCfgCamSn);

			txtWiFiSSID = (TextView) findViewById(R.id.txtWiFiSSID);

			editCamName = (EditText) findViewById(R.id.editCamName);// 카메라명
			// (수정)

			spinnerResolution = (Spinner) findViewById(R.id.spinnerResolution);// 해상도
			spinnerVideoReverse = (Spinner) findViewById(R.id.spinnerVideoReverse);// 영상
																					// Origin/Flip
			spinnerVideoMode = (Spinner) findViewById(R.id.spinnerVideoMode);
			toggleBtnBtnMotion = (ToggleButton) findViewById(R.id.toggleBtnBtnMotion);
			spinnerMotion = (Spinner) findViewById(R.id.spinnerMotion);// 움직임
																		// 알림
																		// 민감도
			toggleBtnRecording = (ToggleButton) findViewById(R.id.toggleBtnRecording);// 녹화
																						// 버튼
			radioRecording1 = (RadioButton) findViewById(R.id.radioRecording1);// 시간대
																				// ALWAYS
			radioRecording2 = (RadioButton) findViewById(R.id.radioRecording2);// 시간대
																				// EVENT
			spinTimezone = (Spinner) findViewById(R.id.spinTimezone);

			// 카메라 설정값 클릭시 아코디언 리스트 설정
			findViewById(R.id.flipChangePassword).setOnClickListener(this);
			findViewById(R.id.flipVideo).setOnClickListener(this);// Video
																	// 해상도/동작보정
			findViewById(R.id.flipWifi).setOnClickListener(this);// wifi
			findViewById(R.id.flipMotion).setOnClickListener(this);// 움직임
				findViewById(R.id.flipRecording).setOnClickListener(this);
			findViewById(R.id.filpTimezone).setOnClickListener(this);
			// button click 리스너설정
			findViewById(R.id.btnEditCamName).setOnClickListener(this);// 카메라명
			findViewById(R.id.btnAdminPw).setOnClickListener(this);// 카메라
																	// pw
																	// change
			findViewById(R.id.btnScanWifi).setOnClickListener(this);// WiFi
																	// Wifi
																	// Scan

			findViewById(R.id.btnWifiChang).setOnClickListener(this);

			// 카메라 설정값 할당
			txtCfgCamName.setText(itemCamera.ddnsName);
			txtCfgCamSn.setText(itemCamera.camSerial);

			editCamName.setText(itemCamera.ddnsName);

		}
		
		
		// The landscape-only views: the rotate-back button and the PTZ panel with its toggle.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			btnVartical = (ImageView) findViewById(R.id.btnVartical);
			btnShowPtz = (RelativeLayout) findViewById(R.id.btnShowPtz);

			ptzMPannel = (RelativeLayout) findViewById(R.id.ptzMPannel);

			btnVartical.setOnClickListener(this);
			btnShowPtz.setOnClickListener(this);

			ptzMPannel.setOnClickListener(this);

		}
		//카메라 FPS 컴퍼넌트 설정
		txtFps = (TextView) findViewById(R.id.txtFps);

		btnReload = (ImageView) findViewById(R.id.btnReload);
		btnResHD = (ToggleButton) findViewById(R.id.btnResHD);
		btnResSD = (ToggleButton) findViewById(R.id.btnResSD);
		btnFlip = (ToggleButton) findViewById(R.id.btnFlip);

		// The resolution toggles only show the detected resolution; frame callbacks set their
		// checked state.
		btnResHD.setEnabled(false);
		btnResSD.setEnabled(false);

		llBright = (RelativeLayout) findViewById(R.id.llBright);
		btnBrightPlus = (ImageView) findViewById(R.id.btnBrightPlus);
		seekBright = (VerticalSeekBar) findViewById(R.id.seekBright);
		btnBrightMinus = (ImageView) findViewById(R.id.btnBrightMinus);

		llContrast = (RelativeLayout) findViewById(R.id.llContrast);
		btnContrastPlus = (ImageView) findViewById(R.id.btnContrastPlus);
		seekContrast = (VerticalSeekBar) findViewById(R.id.seekContrast);
		btnContrastMinus = (ImageView) findViewById(R.id.btnContrastMinus);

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

		// Both HD1 monitors exist in every layout. Only one is made visible and attached below.
		monitorB = (ImageView) findViewById(R.id.monitorB);
		iMonitorCsoft = monitorCsoft = (Monitor) findViewById(R.id.monitorCsoft);
		iMonitorChard = monitorChard = (MediaCodecMonitor) findViewById(R.id.monitorChard);
		// Fills the portrait header with the camera name, guard state, share button and connection
		// mode.
		updateScreen();

		if (itemCamera.camType.equals("HD1")) {

			if (cDataBlock) {
				// Starts decoding on avChannel 0 with the current codec choice. isVideoShow
				// records that this camera is showing video.
				cameraC.startShow(avChannel, true, mSoftCodecCurrent);
				Log.d("CamDemoMain", itemCamera.ddnsId + " 데모 플레이 시작");
				itemCamera.isVideoShow = true;

				// Both monitors are detached and the MediaCodec listener cleared before one is
				// attached again, so repeated onResume calls never leave two monitors fed.
				iMonitorCsoft.deattachCamera();
				iMonitorChard.deattachCamera();
				iMonitorChard.setMediaCodecListener(null);

				// The software path turns PTZ gestures off, fixes the view position and allows up
				// to 3x zoom. The hardware path also clears stale frames and routes frame sizes to
				// receiveFrameDataForMediaCodec.
				if (mSoftCodecCurrent) {
					monitorChard.setVisibility(View.GONE);
					monitorCsoft.setVisibility(View.VISIBLE);
					monitorCsoft.setPTZ(false);
					monitorCsoft.setFixXY(true);
					iMonitorCsoft.setMaxZoom(3.f);
					iMonitorCsoft.enableDither(cameraC.mEnableDither);
					iMonitorCsoft.attachCamera(cameraC, avChannel);
				} else {
					monitorCsoft.setVisibility(View.GONE);
					monitorChard.setVisibility(View.VISIBLE);
					iMonitorChard.setMaxZoom(3.f);
					iMonitorChard.enableDither(cameraC.mEnableDither);
					iMonitorChard.attachCamera(cameraC, avChannel);
					iMonitorChard.cleanFrameQueue();
					iMonitorChard.setMediaCodecListener(this);
				}

				// Restores listening or speaking if those flags were set before a reconnect.
				if (mIsListening) {
					cameraC.startListening(avChannel, mIsRecording);
				}

				if (mIsSpeaking) {
					cameraC.startSpeaking(avChannel);
				}
			}// cdataBlock end

			// Sets the seek bar ranges to 0..5 and requests audio format, flip mode, brightness
			// and contrast one second after onResume. The replies come back through
			// receiveIOCtrlData into handler.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					seekBright.setMax(5);
					seekContrast.setMax(5);

					// 음성출력 형식 요청
					cameraC.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

					// 카메라 플립값 체크
					cameraC.sendIOCtrl(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
					// 밝기값 요청
					cameraC.sendIOCtrl(0, 1538, AVIOCTRLDEFs.SMsgAVIoctrlGetBrightReq.parseContent(0));
					// 대비값 요청
					cameraC.sendIOCtrl(0, 1542, AVIOCTRLDEFs.SMsgAVIoctrlGetContrastReq.parseContent(0));

				}
			}, 1000);

			btnRecPlay.setOnClickListener(this);
		}
		else
		{
			// In the REECAM branch the recordings button is hidden and the ImageView monitor is
			// shown.
			btnRecPlay.setVisibility(btnRecPlay.GONE);
			monitorB.setVisibility(monitorB.VISIBLE);
			if (cDataBlock) {
				cameraB.set_resolution(8);		// 해상도조절
				cameraB.camera_status.toString();
				// start() only runs for a camera not yet started. play_video runs at once only if
				// it is already CONNECTED; otherwise camB_OnCameraStatusChanged starts video when
				// the connection comes up.
				if (!cameraB.started)
					// 카메라 상태값을 받아온다.
					cameraB.start();
				
				if(cameraB.camera_status.toString().equals("CONNECTED")) {
					cameraB.play_video();
				}
			}
			
			// The REECAM seek bars use brightness 0..15 and contrast 0..6 and begin at the
			// camera's current values.
			seekBright.setMax(15);
			mBright = cameraB.get_brightness2();
			seekBright.setProgress(mBright);

			seekContrast.setMax(6);
			mContrast = cameraB.get_contrast();
			seekContrast.setProgress(mContrast);
			
			setCameraBParmDisp();
		}
		// Action 설정

		btnReload.setOnClickListener(this);
		btnFlip.setOnClickListener(this);

		llBright.setOnClickListener(this);
		btnBrightPlus.setOnClickListener(this);
		seekBright.setOnClickListener(this);
		btnBrightMinus.setOnClickListener(this);

		llContrast.setOnClickListener(this);
		btnContrastPlus.setOnClickListener(this);
		seekContrast.setOnClickListener(this);
		btnContrastMinus.setOnClickListener(this);

		btnCapture.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnListen.setOnClickListener(this);

		btnEmergency.setOnClickListener(this);
		btnGuardOn.setOnClickListener(this);
		btnGuardOff.setOnClickListener(this);
		btnSwitchOn.setOnClickListener(this);
		btnSwitchOff.setOnClickListener(this);

		ptzLeftUp.setOnClickListener(this);
		ptzUp.setOnClickListener(this);
		ptzRightUp.setOnClickListener(this);
		ptzLeft.setOnClickListener(this);
		ptzRight.setOnClickListener(this);
		ptzLeftDown.setOnClickListener(this);
		ptzDown.setOnClickListener(this);
		ptzRightDown.setOnClickListener(this);

		camMPannel.setOnClickListener(this);
		monitorB.setOnClickListener(this);
		monitorCsoft.setOnClickListener(this);
		monitorChard.setOnClickListener(this);
		
		// Touch listeners are cleared on both monitors, so taps reach them only as clicks handled
		// by onClick.
		monitorCsoft.setOnTouchListener(null);
		monitorChard.setOnTouchListener(null);
		
		
		btnTalk.setOnClickListener(this);
		// Only the portrait layout has ptzHome; each orientation uses its own talk button image.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			btnTalk.setImageResource(R.drawable.vm_btn_talk_2);
			ptzHome.setOnClickListener(this);
		} else
			btnTalk.setImageResource(R.drawable.vmf_btn_talk_2);

	}
	/**
	 * Resets the codec only while the hardware codec is the current one.
	 */
	private void reSetCodec(){
		//stop codec
		if( !mSoftCodecCurrent ){
			if( iMonitorChard!=null ){
				iMonitorChard.resetCodec();
			}
		}
	}
	
	// CamamraB 페이지에서 설정치 화면에 설정
	void setCameraBParmDisp() {
		 // camB_OnParamChanged calls this from the notification thread, so the control updates are
		 // posted to the UI thread. Flip value 0 leaves btnFlip unchecked and any other value
		 // checks it.
		 runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				mBright = cameraB.get_brightness2();
				seekBright.setProgress(mBright);
				
				mContrast = cameraB.get_contrast();
				seekContrast.setProgress(mContrast);
				if (cameraB.get_flip() == 0)
					btnFlip.setChecked(false);
				else
					btnFlip.setChecked(true);

			}
		 });
		
		// Restarts the one-second FPS window so the next count covers a full second.
		frameStart = System.currentTimeMillis();
	}
	/**
	 * Only runs in portrait, where these views exist. secuMod1 "01" shows guard off; otherwise
	 * secuMod2 "01" shows guard on and anything else shows standby.
	 */
	private void updateScreen() {
		// 상태값 할당
		if ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
			// 카메라명
			txtCamName = (TextView) findViewById(R.id.txtCamName);
			txtCamName.setText(itemCamera.ddnsName);

			// 경계상태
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
			// 그룹 공유
			if ("01".equals(itemCamera.camShare))
				btnShare.setVisibility(RelativeLayout.VISIBLE);
			else
				btnShare.setVisibility(RelativeLayout.GONE);

			// The connection mode text is set here only when camType is empty. For HD1 it comes
			// from the session mode in handler.
			if( itemCamera.camType.equals("") )
			{
				 if(itemCamera.camConnMode == ItemCamera.CONN_MODE_LOCAL)
					 txtSessionMode.setText(getText(R.string.vm_conn_local));
				else if(itemCamera.camConnMode == ItemCamera.CONN_MODE_MANUAL)
					txtSessionMode.setText(getText(R.string.vm_conn_manual));
				else
					txtSessionMode.setText(getText(R.string.vm_conn_ddns));
			}
		}		
	}

	/**
	 * Stops all streams and clears the camera references. This pairs with onResume, which builds
	 * new camera objects on the next start.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.i("알림", "onPause 실행");

		if( itemCamera.camType.equals("HD1") ){
			
			// Monitors are detached before stopShow so neither keeps drawing from a stopping
			// stream.
			if( iMonitorChard!=null ){
				iMonitorChard.deattachCamera();
			}

			if( iMonitorCsoft!=null ){
				iMonitorCsoft.deattachCamera();
			}
			if (cameraC != null) {
				// Stops a running recording first and clears the flag, so the next onResume does
				// not think recording is still active.
				if( mIsRecording ){
					cameraC.stopRecording();
					mIsRecording = false;
				}
				
				// Camera 노티 제거
				cameraC.unregisterIOTCListener(CamDemoMain.this);

				cameraC.stopSpeaking(avChannel);
				cameraC.stopListening(avChannel);
				// The show is left running while isSnapShoutWork is set.
				if(!itemCamera.isSnapShoutWork){
					cameraC.stopShow(avChannel);
				}
				cameraC.stopRecording();
				itemCamera.isVideoShow = false;
			}
		}
		else
		{
			// The camera is stopped first, so the STOPPED status restarts no video during
			// teardown but still reaches camB_OnVideoStatusChanged and quits the video looper;
			// the observers of this activity are removed after that.
			cameraB.stop();
			cameraB.stop_video();
			cameraB.stop_audio();
			cameraB.stop_talk();
			cameraB.stop_record();
			NSNotificationCenter.defaultCenter().removeObserver(this);
		}
		
		// HD1 sessions are disconnected completely on pause, so onResume must connect from
		// scratch.
		if (itemCamera != null && itemCamera.camType.equals("HD1")) {
			itemCamera.cameraC.disconnect();
			itemCamera.cameraC.unregisterIOTCListener(CamDemoMain.this);
		}
		// Marks the camera offline and drops both camera objects held by the shared ItemCamera.
		itemCamera.Online = false;
		itemCamera.cameraC = null;
		itemCamera.cameraB = null;

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("알림 CamDemoMain", "onStop 실행");

	}
	
	/**
	 * Drops the monitor references and cancels any pending panel auto-hide so the runnable does
	 * not run after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		Log.i("알림 CamDemoMain", "onDestroy 실행");
		Log.d("aa", "Finish 종료");		

		if(itemCamera != null && itemCamera.camType.equals("HD1") )
		{
			if( iMonitorChard!=null ){
				iMonitorChard = null;
			}
			if( iMonitorCsoft!=null ){
				iMonitorCsoft = null;
			}
		}
		mHandler.removeCallbacks(mRunnable);
		
		super.onDestroy();
	}
	/**
	 * Starts this same activity with FLAG_ACTIVITY_SINGLE_TOP; while it is on top, Android reuses
	 * the running instance instead of stacking a new one.
	 */
	private void reLoad() {
			Log.d("CamVideoMain", "reLoad 시작");
			Intent intent = new Intent(getApplication(), CamDemoMain.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Log.d("CamVideoMain", "reLoad CamVideoMain 시작");
			startActivity(intent);
		}



	// 버튼 클릭 리스너 설정 - START ======================
	@Override
	public void onClick(View v) {
		// Every click vibrates for 50 ms before it is dispatched.
		Vibrator mVibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		mVibe.vibrate(50);
		Log.d("CamDemoMain", "OnClick ID : " + v.toString());

		// 데모 화면에서는 대부분의 기능이 안내 메시지만 띄운다.
		switch (v.getId()) {
		// First dispatch: navigation and reload act for real, and most other views fall through to
		// the demo notice.
		case R.id.btnGoBack:
			finish();
			break;
		case R.id.btnLandscape:// 가로모드 전환
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		// The missing breaks are deliberate: btnRecord unchecks itself, then also unchecks
		// btnListen, then shows the demo notice. btnListen unchecks itself and shows the notice.
		case R.id.btnRecord:// 녹화 시작/정지 버튼
			btnRecord.setChecked(false);
		case R.id.btnListen:
			btnListen.setChecked(false);
		default:
			NetcuryHelper.msg(this, R.string.msg_demo);
			break;
		// Cases placed after default still match their own ids; only ids that match no case reach
		// default.
		case R.id.btnReload:
			reLoad();
			break;
		case R.id.btnVartical:// 세로모드 전환
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;

		// Screen click 부분.
		case R.id.camMPannel:
		// Screen taps skip the demo notice here; the orientation switch below handles them.
		case R.id.monitorB:			
		case R.id.monitorCsoft:
		case R.id.monitorChard:
		case R.id.ptzMPannel:
			break;
		}
		
		// 리사이언트 가로모드 - start -------------
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// Second dispatch, landscape: the PTZ arrows and the PTZ toggle show the PTZ panel,
			// and a tap on the visible PTZ panel hides it. Every other id toggles the camera
			// control panel.
			switch (v.getId()) {
			case R.id.ptzLeftUp:
			case R.id.ptzUp:
			case R.id.ptzRightUp:
			case R.id.ptzLeft:
			case R.id.ptzRight:
			case R.id.ptzLeftDown:
			case R.id.ptzDown:
			case R.id.ptzRightDown:
			case R.id.ptzMPannel:// 가로모드
			case R.id.btnShowPtz:
				// Passing false to onScreenClick2 gives the PTZ panel the 5-second auto-hide.
				if (v.getId() == R.id.ptzMPannel && ptzMPannel.getVisibility() == View.VISIBLE) {
					hidenPtzMPannel();
				} else {
					onScreenClick2(false);
				}
				break;

			// This includes buttons already handled above, so in landscape any such click also
			// shows the control panel.
			default:
				
				if (v.getId() == R.id.camMPannel && camMPannel.getVisibility() == RelativeLayout.VISIBLE) {
					hidenCamMPannel();
				} else {
					onScreenClick1();
				}
				break;
			}

		}
		// 리사이언트 가로모드 - End -------------


		// 리사이언트 세로모드 - start ============
		else {
			// Second dispatch, portrait: only the screen and the brightness, contrast and
			// resolution controls show or hide the panel; other ids do nothing more.
			switch (v.getId()) {
			case R.id.btnBrightMinus:
			case R.id.btnBrightPlus:
			case R.id.btnContrastMinus:
			case R.id.btnContrastPlus:
			case R.id.btnResHD:
			case R.id.btnResSD:
			case R.id.camMPannel:
			case R.id.llBright:
			case R.id.llContrast:
			case R.id.monitorB:
			case R.id.monitorChard:
			case R.id.monitorCsoft:
			case R.id.seekBright:
			case R.id.seekContrast:
				if (v.getId() == R.id.camMPannel && camMPannel.getVisibility() == View.VISIBLE) {
					hidenCamMPannel();
				} else {
					onScreenClick1();
				}
				break;
			default:
				break;
			}
		}
		// 리사이언트 세로모드 - End ============

	}

	/**
	 * Observes all five CameraREECAM notifications for this cameraB only. onPause removes them
	 * with removeObserver(this).
	 */
	private void addObserver()
	{
		NSNotificationCenter center = NSNotificationCenter.defaultCenter();
		center.addObserver(this, new NSSelector("camB_OnCameraStatusChanged"), "IPCamera_CameraStatusChanged_Notification", cameraB);
		center.addObserver(this, new NSSelector("camB_OnVideoStatusChanged"), "IPCamera_VideoStatusChanged_Notification", cameraB);
		center.addObserver(this, new NSSelector("camB_OnAudioStatusChanged"), "IPCamera_AudioStatusChanged_Notification", cameraB);
		center.addObserver(this, new NSSelector("camB_OnImageChanged"), "IPCamera_Image_Notification", cameraB);
		center.addObserver(this, new NSSelector("camB_OnParamChanged"), "IPCamera_CameraParamChanged_Notification", cameraB);
			
	}
	
	/**
	 * Flag that keeps the microphone loop in beginRecord running; stopRecording clears it.
	 */
	boolean isrecording=false;
	Thread arthread = null;
	/**
	 * The loop in beginRecord sees the cleared flag after its current read, then stops the
	 * AudioRecord.
	 */
	protected void stopRecording() {
		isrecording = false;
		arthread = null;
	}

	/**
	 * Captures 8 kHz mono 16-bit microphone audio on its own thread and sends each chunk to
	 * cameraB.talk. A second call while recording returns at once.
	 */
	protected void beginRecord() {
		if ( isrecording )
			return;
		
		isrecording = true;
		// 멀티 스레드 처리.
		arthread = new Thread() {
			@Override
			public void run()
			{
				try
				{					
					// The recorder buffer is twice the platform minimum, giving some slack over
					// the chunk reads below.
					int bufsize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) << 1;
					AudioRecord recorder = new AudioRecord(
							MediaRecorder.AudioSource.MIC,
							8000,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT,
							bufsize
							);
					
					// 640 bytes is 320 16-bit samples, which at 8000 Hz is 40 ms of audio per talk
					// call.
					int buffersize = 640;
					byte[] buffer = new byte[buffersize];
					
					recorder.startRecording();
					
					Log.d("netcury","AudioTrack Begin Recording");
					// read may return fewer bytes than requested; that count is passed on to talk
					// as read.
					while ( isrecording )
					{
						int read = recorder.read(buffer, 0, buffersize);
						cameraB.talk(buffer,read);
					}
					
					recorder.stop();
					
					Log.d("netcury","AudioTrack Stop Recording");
				}
				catch(Throwable e)
				{
					Log.d("netcury","AudioTrack Recording Failed");
				}
			}
		};
		
		// Any exception from starting the thread is ignored.
		try {
			arthread.start();
		} catch (Exception e) {
		}
	}	
	
/**
 * Thread running the audio playback looper, created by startAudioPlay.
 */
Thread apthread=null;
	/**
	 * Stops audio delivery first, then sends the null quit message so the playback thread's looper
	 * ends.
	 */
	protected void stopAudioPlay()
	{		
		// Stop Notification
		NSNotificationCenter center = NSNotificationCenter.defaultCenter();
		// Removed before the quit message so camB_OnAudio stops forwarding while the thread exits.
		center.removeObserver(this, "IPCamera_Audio_Notification", cameraB);
				
		if(mChildHandler != null)
		{
			Message msg = mChildHandler.obtainMessage();
			msg.obj = null;
			mChildHandler.sendMessage(msg);
		}
		
		apthread = null;
	}

	/**
	 * Creates a SimpleAudioTrack for 8 kHz mono 16-bit PCM on a new looper thread, then subscribes
	 * camB_OnAudio to the camera's audio notifications. If the track fails to initialise, the
	 * thread returns before any handler exists, so camB_OnAudio drops every packet.
	 */
	protected void startAudioPlay()
	{
		apthread = new Thread(
				new Runnable() {
					@Override
					public void run() {
						final SimpleAudioTrack track;

						try
						{
							// The track is built and initialised before the looper, so a failure
							// ends the thread without creating mChildHandler.
							track = new SimpleAudioTrack(8000,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
							track.init();
							Log.d("netcury","AudioTrack Ready");
						}
						catch(Throwable e)
						{
							Log.d("netcury","AudioTrack Playback Failed");
							return;
						}
						
						// set the looper
						Looper.prepare();
						// set the handler
						mChildHandler = new Handler() {
							@Override
							public void handleMessage(Message msg)
							{
								// Control message
								NSNotification notification = (NSNotification)msg.obj;
								// A null obj is the quit message from stopAudioPlay.
								if(notification == null)
								{
									mChildHandler = null;
									Log.d("netcury","AudioTrack Playback Quit");
									Looper.myLooper().quit();
								}
								else
								{
									// drift is the packet tick minus IpCamera.times(null). Packets
									// with drift below -10 are skipped; for example, tick 980
									// against time 1000 gives -20 and is dropped, while tick 995
									// gives -5 and plays.
									int tick = (Integer)notification.userInfo().get("tick");
									// check delay
									int drift = tick - IpCamera.times(null);

									if(drift < -10)
									{
										// 너무 지연된 오디오는 재생하지 않음
										return;
									}
									NSData data = (NSData)notification.userInfo().get("data");
									track.playAudioTrack(data.bytes(), 0, data.length());
								}
							}
						};
						Looper.loop();
					}
				});
		
		// The observer is added after start, so packets arriving before the thread has built
		// mChildHandler are dropped by the null check in camB_OnAudio.
		try {
			apthread.start();
		} catch (Exception e) {
			Log.d("err", e.toString());
		}
		// Start Notification
		NSNotificationCenter center = NSNotificationCenter.defaultCenter();
		center.addObserver(this, new NSSelector("camB_OnAudio"), "IPCamera_Audio_Notification", cameraB);
	}

	/**
	 * Passes each audio packet to the playback thread; without a live mChildHandler the packet is
	 * discarded.
	 */
	public void camB_OnAudio(NSNotification notification) {
		if(mChildHandler != null)
		{
			Message msg = mChildHandler.obtainMessage();
			msg.obj = notification;
			mChildHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Shows the camera control panel and restarts its 5-second hide timer. Repeated taps keep
	 * pushing the hide back, because the previous runnable is removed first.
	 */
	public void onScreenClick1() {
		camMPannel.setVisibility(RelativeLayout.VISIBLE);

		// The pending hide must be cancelled before a new one is posted, or an older timer could
		// hide the panel early.
		mHandler.removeCallbacks(mRunnable);
		mRunnable = null;
		mRunnable = new Runnable() {
			@Override
			public void run() {
				hidenCamMPannel();
			}
		};

		mHandler.postDelayed(mRunnable, 5000);
	}

	/**
	 * Fades the panel out. The early return stops the fade from restarting on a panel that is
	 * already gone.
	 */
	void hidenCamMPannel() {
		if (camMPannel.getVisibility() != View.VISIBLE)
			return;

		Animation anim = AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility changes only when the fade ends, so the panel stays clickable while
				// it fades.
				camMPannel.setVisibility(RelativeLayout.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});

		camMPannel.startAnimation(anim);
	}

	/**
	 * Swaps the control panel for the PTZ panel and cancels any pending hide. With noHiden true
	 * the PTZ panel stays up; otherwise it hides after 5 seconds.
	 */
	public void onScreenClick2(boolean noHiden) {
		camMPannel.setVisibility(RelativeLayout.GONE);
		ptzMPannel.setVisibility(RelativeLayout.VISIBLE);

		mHandler.removeCallbacks(mRunnable);
		mRunnable = null;
		if (!noHiden) {
			mRunnable = new Runnable() {
				@Override
				public void run() {
					hidenPtzMPannel();
				}
			};
			mHandler.postDelayed(mRunnable, 5000);
		}
	}

	/**
	 * Same fade-then-GONE sequence as hidenCamMPannel, applied to the PTZ panel.
	 */
	void hidenPtzMPannel() {
		if (ptzMPannel.getVisibility() != View.VISIBLE)
			return;

		Animation anim = AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				ptzMPannel.setVisibility(RelativeLayout.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});

		ptzMPannel.startAnimation(anim);
	}

	// 카메라 응답 처리
	private Handler handler = new Handler() {
		// Created when the activity is constructed, so this runs on the main thread. It receives
		// IOCTRL replies (`what` is the IOCTRL type, with the reply bytes in "data"), session
		// result codes with no data, and the stream-info code. Every branch that reads data takes
		// its value from data[4].
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");

			St_SInfo mSInfo = new St_SInfo();
			IOTCAPIs.IOTC_Session_Check(cameraC.getMSID(), mSInfo);
			Integer intData;

			Log.d("CamDemoMain", "3319 what " + String.valueOf(msg.what));
			Log.d("CamDemoMain", "3319 data " + data );
			switch (msg.what) {
			// Result codes 1 to 4 need no action here.
			case 1:
			case 2:
			case 3:
			case 4:
				break;

			// Session result 5 shows a wrong-password message; the activity stays open.
			case 5:
				NetcuryHelper.msg(cActivity, R.string.vm_wrong_password);
				break;
			// Session result 6 marks the camera offline and closes the screen.
			case 6: // 네트웍 에러
				if (cameraC != null) {
					itemCamera.isVideoShow = false;
					itemCamera.Online = false;
					NetcuryHelper.msg(cActivity, R.string.vm_error_network);
					finish();
				}
				break;
			// Receiving 881 sends the same 882 request that onResume uses to read the flip state
			// again.
			case 881:
				itemCamera.cameraC.sendIOCtrl(0, 882, AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(0));
				break;
			// A zero in data[4] triggers reLoad 500 ms later, posted on this same handler.
			case 801: // 자동으로 리로드.
				if (data[4] == 0) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							reLoad();
						}
					}, 500);
				}
				break;
			// Only values 0..5 reach the resolution spinner, which is set to index value minus
			// one.
			case 803:
				intData = (int) data[4];
				
				if (intData < 0 || intData > 5) {
					break;
				}
				spinnerResolution.setSelection(intData - 1, true);
				spinnerResolution.setEnabled(true);
				mResolution = data[4];
				break;
			// The brightness reply moves the seek bar directly. Its range is the 0..5 set in
			// onResume.
			case 1539: // Bright
				intData = (int) data[4];
				Log.d("Main", "IOTYPE_BRIGHT_GETBRIGHT_RESP " + String.valueOf(intData));
				seekBright.setProgress(intData);
				mBright = intData;
				break;
			case 1543: // contrast
				intData = (int) data[4];
				Log.d("Main", "IOTYPE_CONTRAST_GETCONTRAST_RESP " + String.valueOf(intData));
				seekContrast.setProgress(intData);
				mContrast = intData;
				break;
			// Video mode 3 is shown as index 0. The raw byte, not the mapped index, is stored in
			// mVideoMode.
			case 867: // Video Mode
				intData = (int) data[4];
				if (intData == 3)
					intData = 0;
				if (intData < 0 || intData > 3) {
					break;
				}

				spinnerVideoMode.setSelection(intData, true);
				spinnerVideoMode.setEnabled(true);
				mVideoMode = data[4];
				break;

			// Flip values 1, 2 and 3 all map to spinner index 1, and btnFlip is checked for any
			// nonzero value. For example, data[4] = 2 selects index 1, stores 2 in mVideoReverse
			// and checks btnFlip.
			case 883: // 카메라 플립값 응답
				intData = (int) data[4];
				if(intData==1||intData==2||intData==3){
					intData =1;
				}
				 if (data[4] >= 0 && data[4] <= 3) {
					// The spinner exists only in the portrait layout, hence the null check.
					if (spinnerVideoReverse != null) {
						spinnerVideoReverse.setSelection(intData, true);
						spinnerVideoReverse.setEnabled(true);
					}
					mVideoReverse = data[4];
				}										//카메라 회전값 

				if (data[4]==0) {
					btnFlip.setChecked(false);
				} else {
					btnFlip.setChecked(true);
				}
				break;
			// Shows the connection path from getSessionMode: 0 is DDNS, 1 relay, 2 local, and
			// anything else blank. The FPS text comes from receiveFrameInfo.
			case STS_CHANGE_CHANNEL_STREAMINFO:
				// 설정값 정보 변동이 있는경우.
				if (txtSessionMode != null) {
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
					}

				}

				txtFps.setText(String.valueOf(mVideoFPS) + "fps");
				break;
			}
		}
	};

	private static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();

	/**
	 * In landscape, Back rotates to portrait instead of leaving. In portrait the key press starts
	 * tracking and is consumed here, so default Back handling does not run in onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			} else {
				event.startTracking();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs once per activity instance: it switches to the software codec, detaches both monitors,
	 * stops the show and lets the session go on the UI thread, and calls onResume again after one
	 * second to rebuild the connection.
	 */
	@Override
	public void Unavailable() {

		// Check if already Unavailable
		if( unavailable )
			return;
		
		// Process Unavailable
		unavailable = true;
		// Forcing the software codec means the reconnect in onResume attaches the software
		// Monitor.
		mSoftCodecCurrent = true;
		if( iMonitorCsoft!=null ){
			iMonitorCsoft.deattachCamera();
		}
		if( iMonitorChard!=null ){
			iMonitorChard.deattachCamera();
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skipped when cameraC is null, so no reconnect is scheduled in that case.
				if (cameraC != null) {
					cameraC.stopShow(avChannel);
					// The old session is let go, as in onPause, before onResume connects anew.
					cameraC.disconnect();
					cameraC.unregisterIOTCListener(CamDemoMain.this);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							CamDemoMain.this.onResume();
						}
					}, 1000);
				}
			}
		});
		
	}

	/**
	 * Only used to notice resolution changes from the hardware decoder. The frame bytes are not
	 * used here; the size is read back from monitorChard.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int frameSize, int format, byte[]data, boolean isIframe, int timestamp) {
		// The exact-class check means a subclass of MediaCodecMonitor is not treated as one.
		if( monitorChard!=null
			&& monitorChard.getClass().equals(MediaCodecMonitor.class) )
		{
			// Runs only when the width or height has changed. Widths below 1280 mark SD, so a
			// 1280x720 stream checks btnResHD.
			if (mVideoWidth != monitorChard.getVideoWidth()
			|| mVideoHeight != monitorChard.getVideoHeight() ) {
				mVideoWidth = monitorChard.getVideoWidth();
				mVideoHeight = monitorChard.getVideoHeight();
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if(mVideoWidth < 1280) {
							btnResHD.setChecked(false);
							btnResSD.setChecked(true);
						}
						else {
							btnResHD.setChecked(true);
							btnResSD.setChecked(false);
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * The software Monitor draws the bitmap itself; here it only updates the resolution toggles,
	 * using the same 1280 threshold as the MediaCodec path.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

		// Only channel 0 of the current camera counts, which matches the channel that onResume
		// starts.
		if(cameraC != camera)
			return;
		
		if( avChannel != 0 )
			return;

		final Bitmap pic = bmp;
		// 해상도값 체크
		if (mVideoWidth != pic.getWidth()
				|| mVideoHeight != pic.getHeight()) {
			mVideoWidth = pic.getWidth();
			mVideoHeight = pic.getHeight();
			runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					if(mVideoWidth < 1280) {
						btnResHD.setChecked(false);
						btnResSD.setChecked(true);
					}
					else {
						btnResHD.setChecked(true);
						btnResSD.setChecked(false);
					}
				}
			});
		}		
		// 해상도값 체크 끝
	}

	Spinner  spinTimezone;

	TextView txtFps;

	private String[] emergencyNamePrefKeyS = {"eme_name_1", "eme_name_2","eme_name_3"};

	private String[] emergencyTelPrefKeyS = {"eme_tel_1", "eme_tel_2", "eme_tel_3"};

	// UI 컴퍼넌트
		TextView txtCamName, txtGuardState,  txtCfgCamName, txtCfgCamSn, txtWiFiSSID,  txtSessionMode;

		Spinner spinnerResolution, spinnerVideoMode, spinnerMotion, spinnerVideoReverse;
		
		ImageView ptzLeftUp, ptzUp, ptzRightUp, ptzLeft, ptzRight, ptzLeftDown, ptzDown, ptzRightDown, ptzHome;
		ToggleButton toggleBtnBtnMotion, toggleBtnRecording;
		RadioButton radioRecording1, radioRecording2;

	RelativeLayout menu, llBackground;
	
		LinearLayout btnCfg;
		RelativeLayout llBright, llContrast, btnShowPtz, btnShare, camMonitor;
		ImageView imgGuardState, btnGoBack, btnReload, btnVartical, btnBrightPlus, btnBrightMinus, btnContrastPlus, btnContrastMinus,  btnCapture, btnRecPlay, btnTalk;
		ToggleButton btnResHD, btnResSD, btnRecord, btnListen, btnFlip;
		EditText  editCamName;
		LinearLayout btnLandscape;
		RelativeLayout camMPannel; // camera
		RelativeLayout ptzMPannel;
		Button btnEmergency, btnGuardOn, btnGuardOff, btnSwitchOn, btnSwitchOff;

		VerticalSeekBar seekBright, seekContrast;

	// 시스템용 자원
	Dialog wifiDialog;

	/**
	 * Fills timeZoneNameList and timeZoneList from index pos, one entry per CSV line whose third
	 * column is not "--". The arrays must already be sized by getConut with the same filter, or
	 * the writes run past their end. A line "a,B,C" stores "B" as the name and "B\nC" as the
	 * label.
	 */
	private void getCSVdata(String filename, int pos) {

		AssetManager assetManager = getResources().getAssets();
		BufferedReader reader = null;
		InputStream csvStream = null;
		try {

			csvStream = assetManager.open(filename); // csv파일가져옴
			reader = new BufferedReader(new InputStreamReader(csvStream));
			String csvLine;
			int a = pos;
			while ((csvLine = reader.readLine()) != null) {

				// A plain comma split with no quoting; every line needs at least three columns for
				// row[2] to exist.
				String[] row = csvLine.split(",");

				if (!row[2].equals("--")) {
					timeZoneNameList[a] = row[1];
					timeZoneList[a] = row[1] + "\n" + row[2];
					a++;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes both the stream and the reader; close failures are ignored.
			try {
				if (csvStream != null)
					csvStream.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * Returns pos plus the number of lines that getCSVdata will keep, using the same "--" filter
	 * so the count and the entries match. For example, pos 0 with 10 lines, 2 of them marked "--",
	 * returns 8.
	 */
	private int getConut(String filename, int pos) {
		int count = pos;
		AssetManager assetManager = getResources().getAssets();
		BufferedReader reader = null;
		InputStream csvStream = null;
		try {

			csvStream = assetManager.open(filename); // csv파일가져옴
			reader = new BufferedReader(new InputStreamReader(csvStream));
			String csvLine;

			while ((csvLine = reader.readLine()) != null) {

				String[] row = csvLine.split(",");
				if (!row[2].equals("--")) {
					count++;
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (csvStream != null)
					csvStream.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return count;

	}

	/**
	 * Signed UTC offset in minutes, computed by getTimeZonetDate.
	 */
	private int mtotalMinute = 0;

	/**
	 * Expects a label built by getCSVdata: the name before the newline is stored as bytes, and the
	 * offset after the newline is turned into minutes.
	 */
	private void getTimeZonetDate(String date) {
		String[] arrEvent = date.split("\\n");
		szTimeZoneString = arrEvent[0].getBytes();
		// The first four characters of the offset line are dropped before the sign is searched
		// for.
		arrEvent[1] = arrEvent[1].substring(4);
		// With "+09:30" left, num is 1 and stemp is 3, giving 9*60 + 30 = 570.
		if (arrEvent[1].indexOf("+") != -1) {
			int num = arrEvent[1].indexOf("+") + 1;
			int stemp = arrEvent[1].indexOf(":");
			mtotalMinute = (Integer.parseInt(arrEvent[1].substring(num, stemp)) * 60)
					+ Integer.parseInt(arrEvent[1].substring(stemp + 1));
		} else {
			// The negative case subtracts the minutes as well: "-03:30" gives -180 - 30 = -210.
			int num = arrEvent[1].indexOf("-") + 1;
			int stemp = arrEvent[1].indexOf(":");
			mtotalMinute = (Integer.parseInt(arrEvent[1].substring(num, stemp)) * -60)
					- Integer.parseInt(arrEvent[1].substring(stemp + 1));
		}

	}
	
	/**
	 * Loads the CSV lists, selects the entry whose name appears in the camera's time zone string,
	 * and binds the labels to the spinner. When several names match, the last match wins; with no
	 * match mTimezone keeps its earlier value.
	 */
	private void initTimeZone() {

		getTimeZoneCSV();
		Spinner spinner = (Spinner) findViewById(R.id.spinTimezone);

		for (int i = 0; i < timeZoneNameList.length; i++) {
			try {

				// Decodes the camera's time zone bytes as UTF-8 for each entry and looks for the
				// entry name as a substring of them.
				if (new String(itemCamera.cameraC.getTimeZoneString(), 0, itemCamera.cameraC.getTimeZoneString().length, "utf-8")
						.indexOf(timeZoneNameList[i]) != -1) {

					mTimezone = i;
				}
				
				
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
		}

		 // The spinner shows the two-line labels, so list index i here matches timeZoneNameList
		 // index i used for mTimezone.
		 ArrayAdapter<String> timeZoneAdapter = new ArrayAdapter<String>(
		 this,
		 android.R.layout.simple_spinner_item, timeZoneList);
		
		 timeZoneAdapter.setDropDownViewResource(R.layout.myspinner);
		 spinner.setAdapter(timeZoneAdapter);
		 spinner.setSelection(mTimezone);
		 spinner.setEnabled(true);

	}
	

	/**
	 * Makes two passes over the listed CSV assets: the first counts kept rows into running offsets
	 * in pos, the second fills the arrays from those offsets. With one file, pos[1] is the total
	 * and pos[0] = 0 is where filling starts.
	 */
	private void getTimeZoneCSV() {

		String timeZoneCsv[] = { "timeZone.csv" };
		int pos[] = { 0, 0, 0, 0, 0, 0 };
		for (int i = 1; i <= timeZoneCsv.length; i++) {
			pos[i] = getConut(timeZoneCsv[i - 1], pos[i - 1]);
		}

		 // The arrays are sized from the final offset, which is pos[1] only because exactly one
		 // file is listed.
		 timeZoneList = new String[pos[1]];
		 timeZoneNameList = new String[pos[1]];
		
		for (int i = 0; i < timeZoneCsv.length; i++) {
			getCSVdata(timeZoneCsv[i], pos[i]);
		}

	}

	@Override
	public void zoomSurface(float ranage) {

	}

	@Override
	public void OnClick() {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void OnSnapshotComplete() {

	}

	/**
	 * Called by CameraTUTK with an IOCTRL reply. The channel and bytes are wrapped in a Bundle and
	 * sent to handler, so the views are updated on the main thread.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, final int avChannel, int type, byte[] data) {
		if(cameraC != camera)
			return;

		Bundle bundle = new Bundle();
		bundle.putInt("avChannel", avChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = type;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Forwards a session result code as the `what` of an empty message; handler acts on codes 5
	 * and 6.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if(cameraC != camera)
			return;
		
		Bundle bundle = new Bundle();
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Stores the reported frame and bit rates in fields, then posts STS_CHANGE_CHANNEL_STREAMINFO
	 * so handler refreshes the session mode and FPS on the main thread.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int framCount, int inCompleteFrameCount) {
		if(cameraC != camera || avChannel != avChannel)
			return;
		
		// These fields are written on the callback's thread and read later inside handler.
		mVideoFPS = frameRate;
		mVideoBPS = bitRate;
		Bundle bundle = new Bundle();
		bundle.putInt("avChannel", avChannel);
		Message msg = handler.obtainMessage();
		msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
		msg.setData(bundle);
		handler.sendMessage(msg);
		
	}
}
