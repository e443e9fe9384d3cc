/*
 * Shows several cameras at once in a paged grid of 1, 4 or 5 tiles per page, with an optional
 * timer that turns the pages by itself. setCh stops the cameras that are playing, rebuilds the
 * pages and dot indicators, and then selects the first page to show.
 * CamMonitorPageChangeListener.onPageSelected waits 500 ms, stops the cameras in lastCameras and
 * starts the cameras that belong to the new page. HD1 cameras stream through cameraC into a
 * Monitor view. Other cameras use cameraB, whose frames and status changes arrive as
 * NSNotificationCenter notifications handled by the OnMulti methods. onPause stops the timer and
 * the cameras, and onResume starts both again.
 */
package kr.vallenix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.misc.objc.NSData;
import com.misc.objc.NSNotification;
import com.misc.objc.NSNotificationCenter;
import com.misc.objc.NSSelector;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

import java.util.ArrayList;

import kr.vallenix.Constants;
import kr.vallenix.component.CameraREECAM;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.CameraApp;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class CamMultiView extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Number of tiles per page. The code handles 1, 4 and 5, and onCreate sets 4 unless a saved
	 * state supplies another value.
	 */
	private int displayCount = 5;
	/**
	 * Number of NetcuryHelper.arItem entries that are paged, set in setCh; onPageSelected cuts
	 * each page's range at this count.
	 */
	private int cameraCount = 0;
	/**
	 * Cameras started for the page now on screen. They are stopped before another page starts its
	 * cameras, and stopped again in setCh and onPause.
	 */
	private ArrayList<ItemCamera> lastCameras = new ArrayList<ItemCamera>();
	
	private static boolean doWifiReconnect = false;
	private static String mCurrWifiSSID = "";
	private static String mCurrWifiPWD = "";
	private WifiManager mWifiManager;
	private WifiConfiguration mWifiConfiguration = new WifiConfiguration();
	private boolean mIsSetWifiSeccess = false;
	private Handler videoHandlerB;

	Thread videoThreadB = null;
	
	private boolean unavailable = false;
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;
	private Handler pHandler = new Handler();
	/**
	 * pRunnable holds the pending delayed page load, so a newer page selection can cancel it
	 * before it runs.
	 */
	private Runnable pRunnable = null;
	
	private Handler handlerTimer = new Handler();
	private int intTimerCounter = 0;
	/**
	 * Auto-sequence period in seconds, where -1 means off; intTimerCounter counts down from it
	 * once per second in timerRunnable.
	 */
	private int intTimerTime = 30;
	private Handler camBChkHandler = new Handler();
	private Runnable camBChkRunnable = null;
	
	/*===============================================================
	 * Menu
	 ===============================================================*/
	//BottomMenus
	ImageView btnVartical;
	ImageView btnLandscape;
	
	/*===============================================================
	 * [View] XML of ViewPager
	 ===============================================================*/
	private ArrayList<View> pageViews;
	private ViewGroup      viewPoints;
	private ImageView[]    imageViews; 
	private ViewPager      viewPager;
	CameraApp cameraApp;
	SharedPreferences myPrefs;
	
	boolean dataBlock;
	boolean noScreensaver;
	/**
	 * dataBlock mirrors the data_block preference. cDataBlock is the derived decision whether
	 * video may play: true when data blocking is off or Wi-Fi is online.
	 */
	boolean cDataBlock;
	/**
	 * These toggles only show which tile count is active; setCh checks exactly one of them.
	 */
	ToggleButton imgCh1, imgCh4, imgCh5;
	TextView txtTimer;
	RelativeLayout btnAutoSeq;
	
	/**
	 * Keeps the tile count and the auto-sequence period when the activity is recreated, for
	 * example after a rotation; onCreate reads them back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    savedInstanceState.putInt("displayCount", displayCount);
	    savedInstanceState.putInt("intTimerTime", intTimerTime);
	    
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_multi_view);
		cameraApp = ((CameraApp)getApplicationContext());
		
		myPrefs = getSharedPreferences(Constants.PREF_NAME,MODE_PRIVATE);
		findViewById(R.id.btnCamList).setOnClickListener(this); 
		((ImageView)findViewById(R.id.btnViewChImg)).setImageResource(R.drawable.btm_btn_multi_view_2);
		findViewById(R.id.btnMail).setOnClickListener(this); 
		findViewById(R.id.btnAppCfg).setOnClickListener(this); 
		findViewById(R.id.btnReload).setOnClickListener(this); 
		findViewById(R.id.btnBack).setOnClickListener(this); 
		
		dataBlock = myPrefs.getBoolean("data_block",Constants.DEFAULT_DATA_BLOCK);
		noScreensaver = myPrefs.getBoolean("no_screensaver",Constants.DEFAULT_NO_SCREENSAVER);
		if(noScreensaver) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Blocking on while the device uses mobile data gives false, so the tiles show a message
		// instead of video.
		cDataBlock = !dataBlock || NetcuryHelper.isOnlineWifi(this);
		((ToggleButton)findViewById(R.id.toggleDataBlock)).setChecked(dataBlock);
		((ToggleButton)findViewById(R.id.toggleNoScreensaver)).setChecked(noScreensaver);
		((ToggleButton)findViewById(R.id.toggleDataBlock)).setOnCheckedChangeListener(this);
		((ToggleButton)findViewById(R.id.toggleNoScreensaver)).setOnCheckedChangeListener(this);
		
		imgCh1 = (ToggleButton)findViewById(R.id.imgCh1);
		imgCh4 = (ToggleButton)findViewById(R.id.imgCh4);
		imgCh5 = (ToggleButton)findViewById(R.id.imgCh5);
		txtTimer = (TextView)findViewById(R.id.txtTimer);
		btnAutoSeq = (RelativeLayout)findViewById(R.id.btnAutoSeq);
		btnAutoSeq.setOnClickListener(this);
		findViewById(R.id.btnCh1).setOnClickListener(this); 
		findViewById(R.id.btnCh4).setOnClickListener(this); 
		findViewById(R.id.btnCh5).setOnClickListener(this); 
		
		// This default replaces the field's initial 5 unless a saved state supplies a value.
		displayCount = 4;
		if(savedInstanceState != null) {
			displayCount = savedInstanceState.getInt("displayCount");
			intTimerTime = savedInstanceState.getInt("intTimerTime");
		}
		
		// setCh must run here, before onResume, because onResume calls
		// camMonitorPageChangeListener, and setCh is what creates it.
		setCh(0);
	}
	
	@Override
	public void onClick(View v) {
		((Vibrator)getSystemService(getApplication().VIBRATOR_SERVICE)).vibrate(50);
		Intent intent;
		switch(v.getId()) {
		case R.id.btnLandscape: 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.id.btnVartical: 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.btnReload:
			// Reload runs page selection again for the current page, which stops its cameras and
			// starts them again.
			camMonitorPageChangeListener.onPageSelected(viewPager.getCurrentItem());
			break;
		case R.id.btnCamList:
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnMail:
			intent = new Intent(this, MailList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;	
		case R.id.btnAppCfg:
			intent = new Intent(this, AppCfg.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.btnCh1:
			displayCount = 1;
			setCh(0);
			break;
		case R.id.btnCh4:
			displayCount = 4;
			setCh(0);
			break;
		case R.id.btnCh5:
			displayCount = 5;
			setCh(0);
			break;
		// Each tap steps the period through 30, 25, 20, 15, 10, then off (-1), then back to 30.
		// The countdown restarts from the new value, and any pending tick is removed so only one
		// timer chain runs.
		case R.id.btnAutoSeq:
			if(intTimerTime == -1) {
				intTimerTime = 30;
			} else if(intTimerTime > 10) {
				intTimerTime-=5;
			} else {
				intTimerTime = -1;
			}
			intTimerCounter = intTimerTime;
			if(handlerTimer != null) handlerTimer.removeCallbacks(timerRunnable);
			if(intTimerTime > 0) {
				txtTimer.setText(String.valueOf(intTimerCounter));
				startTimer();
			} else {
				txtTimer.setText("OFF");
			}
			break;
		}
	 }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press in landscape only returns the screen to portrait. Any other first back
		// press is tracked and consumed, so super.onKeyDown never handles it from here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return true;
			}
			event.startTracking();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	} 
	
	@SuppressLint("HandlerLeak")
	public void setCh(final int initPage) {
		// Stops every camera of the previous layout. HD1 cameras lose the IOTC listener and stop
		// showing channel 0; the others stop their video and then the camera.
		for(int i=0;i<lastCameras.size();i++) {
			if(lastCameras.get(i).camType.equals("HD1")) {
				lastCameras.get(i).cameraC.unregisterIOTCListener(iRegisterIOTCListener);
				lastCameras.get(i).cameraC.stopShow(0);
				lastCameras.get(i).isVideoShow = false;
			} else {
				lastCameras.get(i).cameraB.stop_video();
				lastCameras.get(i).cameraB.stop();
			}
		}
		
		NSNotificationCenter center = NSNotificationCenter.defaultCenter();
		// Removes every notification observer of this activity so that old cameraB handlers no
		// longer fire. onPageSelected adds the observers for the new page.
		center.removeObserver(this);
		
		cameraCount = NetcuryHelper.arItem.size();
		if(cameraCount > 0 || NetcuryHelper.arItem.get(cameraCount-1).ddnsId != "%$LISTREGIST$%") {
			cameraCount--;
		}
		// Pages needed, rounded up. For example, 9 cameras at 4 per page give ceil(2.25) = 3
		// pages, and at 5 per page give ceil(1.8) = 2.
		int pageCount = (int) Math.ceil(cameraCount/((double)displayCount));
		imgCh1.setChecked(false); imgCh4.setChecked(false); imgCh5.setChecked(false); 
		// The 5-tile layout is the default for any count other than 4 or 1. Each layout must hold
		// views named logo_n, monitorB_n, monitorC_n and video_msg_n for every n below
		// displayCount, because onPageSelected looks them up by name.
		int res = R.layout.cam_multi_5;
		switch(displayCount) {
		case 5: imgCh5.setChecked(true); break;
		case 4: res = R.layout.cam_multi_4; imgCh4.setChecked(true); break;
		case 1: res = R.layout.cam_multi_1; imgCh1.setChecked(true); break;
		}
		// Each page is inflated once here, and the adapter reuses these views.
		pageViews = new ArrayList<View>();

		for (int i = 0; i < pageCount; i++) {
			View viewPage =  View.inflate(this, res, null);
			pageViews.add(viewPage);
		}  
		
	    // One dot per page; the first dot is drawn as selected.
	    imageViews = new ImageView[pageViews.size()]; 
	    viewPoints= (ViewGroup) findViewById(R.id.viewGroup); 
	    viewPager= (ViewPager)findViewById(R.id.pagerMonitor); 
	    
	    viewPoints.removeAllViews();
	    for (int i = 0; i < pageViews.size(); i++) {
	    	ImageView imageView = new ImageView(this);
	    	imageView.setLayoutParams(new Gallery.LayoutParams(
	    			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
	    	imageView.setPadding(5, 5, 5, 5);
	    	imageViews[i] = imageView; 
	    	if (i == 0) {   
	    		imageViews[i].setImageResource(R.drawable.icon_slider_2);   
	    	} else {   
	    		imageViews[i].setImageResource(R.drawable.icon_slider_1);   
	    	}   

	    	viewPoints.addView(imageViews[i]);   
	    } 
	    
	    viewPager.setAdapter(new CamMonitorPageAdapter(pageViews, this)); 
	    // A new listener is made on each rebuild so that it refers to the current pageViews and
	    // imageViews.
	    camMonitorPageChangeListener = new CamMonitorPageChangeListener(pageViews, imageViews, this);
	    viewPager.setOnPageChangeListener(camMonitorPageChangeListener); 
	    
		// Posting with zero delay defers the page selection and the timer restart until the
		// current message is done. initPage is a page index; in the single-tile view it equals the
		// camera index passed in from a tile click.
		mHandler.postDelayed(new Runnable() {
			public void run() {
			    viewPager.setCurrentItem(initPage);
			    camMonitorPageChangeListener.onPageSelected(initPage);
				intTimerCounter = intTimerTime;
				if(handlerTimer != null) handlerTimer.removeCallbacks(timerRunnable);
				if(intTimerTime > 0) {
					txtTimer.setText(String.valueOf(intTimerCounter));
					startTimer();
				}
			}
		}, 0); 
		//다른곳이 다 뜨고 나서 마지막으로 뜨도록 함
	}
	/**
	 * Ticks once per second. When the counter falls below zero, it moves to the next page,
	 * wrapping from the last page to page 0, and reloads the counter. With intTimerTime 30, the
	 * counter runs 29 down to 0 and then -1, so the page changes on the 31st tick. Moving the
	 * pager also starts that page's cameras through the page change listener.
	 */
	Runnable timerRunnable = new Runnable(){@Override public void run(){
		intTimerCounter--;
		if(intTimerCounter < 0) {
		    Log.d("멀티뷰","timerRunnable " + String.valueOf(viewPager.getCurrentItem()) + " " + String.valueOf(pageViews.size()));
		    if(viewPager.getCurrentItem() < pageViews.size()-1) {
			    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
		    } else {
			    viewPager.setCurrentItem(0);
		    }
			intTimerCounter = intTimerTime;
		}
		txtTimer.setText(String.valueOf(intTimerCounter));
		// Each tick schedules the next one, so the chain runs until removeCallbacks in onPause,
		// setCh or the auto-sequence button.
		startTimer();
	}};
	void startTimer() {
		handlerTimer.postDelayed(timerRunnable, 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only one orientation button is wired up, the one that switches to the other orientation,
		// chosen from the orientation now requested.
		if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			btnLandscape = (ImageView)findViewById(R.id.btnLandscape);
			btnLandscape.setOnClickListener(this);
		} else {
			btnVartical = (ImageView)findViewById(R.id.btnVartical);
			btnVartical.setOnClickListener(this);
		}
		
		// The countdown resumes from the value left by onPause, because intTimerCounter is not
		// reset here.
		if(intTimerTime > 0) {
			txtTimer.setText(String.valueOf(intTimerCounter));
			startTimer();
		}
		
		// Starts the current page's cameras again after onPause stopped them.
		camMonitorPageChangeListener.onPageSelected(viewPager.getCurrentItem());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Mirrors the teardown in setCh: the timer and a pending page load stop, every running
		// camera stops, and all observers are removed.
		if(handlerTimer != null) handlerTimer.removeCallbacks(timerRunnable);
		pHandler.removeCallbacks(pRunnable);
		
		for(int i=0;i<lastCameras.size();i++) {
			if(lastCameras.get(i).camType.equals("HD1")) {
				lastCameras.get(i).cameraC.unregisterIOTCListener(iRegisterIOTCListener);
				lastCameras.get(i).cameraC.stopShow(0);
				lastCameras.get(i).isVideoShow = false;
			} else {
				lastCameras.get(i).cameraB.stop_video();
				lastCameras.get(i).cameraB.stop();
			}
		}
		
		NSNotificationCenter center = NSNotificationCenter.defaultCenter();
		center.removeObserver(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/*===============================================================
	 * [Logical]
	 ===============================================================*/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both toggles save their value, and commit writes it at once.
		SharedPreferences.Editor editor = myPrefs.edit();
		switch(buttonView.getId()) {
		case R.id.toggleDataBlock: 
			editor.putBoolean("data_block", isChecked);
			dataBlock = isChecked;
			// The page reloads only when the effective permission changes. On Wi-Fi, cDataBlock
			// stays true whether blocking is on or off, so nothing reloads. On mobile data,
			// turning blocking on flips it to false, and the page reloads to show the message
			// instead of video.
			if(cDataBlock != (!dataBlock || NetcuryHelper.isOnlineWifi(this))) { //Changed
				cDataBlock = !dataBlock || NetcuryHelper.isOnlineWifi(this);
				camMonitorPageChangeListener.onPageSelected(viewPager.getCurrentItem());
			}
			break;
		case R.id.toggleNoScreensaver:
			editor.putBoolean("no_screensaver", isChecked);
			noScreensaver = isChecked;
			if(noScreensaver) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			break;
		}
		editor.commit();
	}
	
	/*===============================================================
	 * [Logical] Camera
	 ===============================================================*/
	public void OnMultiImageChanged(final NSNotification notif) {  
		// The notification's object is the cameraB camera, and its userInfo data holds encoded
		// image bytes, which are decoded and shown on that camera's monitor view.
		final CameraREECAM linkedCamera = (CameraREECAM)notif.object();
		final NSData bitdata = (NSData)notif.userInfo().get("data");
		final Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeByteArray(bitdata.bytes(), 0, bitdata.length());
		} catch(OutOfMemoryError ex) {
			NSNotificationCenter center = NSNotificationCenter.defaultCenter();
			center.removeObserver(this, "IPCamera_Image_Notification", linkedCamera);
			center.addObserver(this, new NSSelector("OnMultiImageChanged"), "IPCamera_Image_Notification", linkedCamera);
			System.gc();
			return;
		} 
		
		final ImageView monitorView = linkedCamera.monitor;
		// post runs the bitmap update on the view's UI thread, whatever thread delivered the
		// notification.
		monitorView.post(new Runnable() {
			public void run() {
				monitorView.setImageBitmap(bitmap);
			}
		});
	}
	
	public void OnMultiCameraStatusChanged(NSNotification notif) {
		CameraREECAM linkedCamera = (CameraREECAM)notif.object();
		String status = notif.userInfo().get("status").toString();
		ItemCamera ic = NetcuryHelper.getCameraByDDnsId(linkedCamera.getName());
		Log.d("멀티뷰", "OnMultiCameraStatusChanged " + linkedCamera.getName() + " " + status);
		// Cameras that were not yet connected when their page loaded start video here, once
		// CONNECTED arrives, and their ItemCamera is marked online.
		if(status.equals("CONNECTED")) {
			linkedCamera.play_video();
			ic.Online = true;
		}
	}
	
	public void OnMultiVideoStatusChanged(NSNotification notif) {
		CameraREECAM linkedCamera = (CameraREECAM)notif.object();
		String status = notif.userInfo().get("status").toString();
		Log.d("멀티뷰", "OnMultiVideoStatusChanged" + linkedCamera.getName() + " " + status);
		// Video that stopped while the camera is still started is played again, which keeps the
		// tile live.
		if(status.equals("STOPPED") && linkedCamera.started) linkedCamera.play_video();
	}
	
	/*===============================================================
	 * [Adapter] 
	 ===============================================================*/
	private CamMonitorPageChangeListener camMonitorPageChangeListener;
	
	/**
	 * Serves the page views made in setCh. instantiateItem adds the view for a position to the
	 * pager and returns that view as the key, and isViewFromObject compares it by identity.
	 */
	class CamMonitorPageAdapter extends PagerAdapter{  
		
		private Context             mContext;    
	    private ArrayList<View>    pageViews;

		private Button btn;
	    
	    public CamMonitorPageAdapter(ArrayList<View> pageViews, Context mContext) {
	        super();        
	        
	        this.pageViews = pageViews; 
	        this.mContext = mContext;
	    }  

		@Override
		public int getCount() {
			return pageViews.size();
		}  

	    @Override  
		public boolean isViewFromObject(View view, Object object) {
	    	return view == object;
	    }  
		
	    @Override  
		public int getItemPosition(Object object) {
	    	return super.getItemPosition(object);
	    }  

	    /**
	     * Removes the view from the pager only; it stays in pageViews, so the same view is added
	     * back when the page returns.
	     */
	    @Override  
		public void destroyItem(View container, int position, Object object) {
	    	((ViewPager)container).removeView(pageViews.get(position));
	    }  

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * No adapter state is saved, so restoreState has nothing to read.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        } 
	};  
	
	
	/**
	 * Keeps the pages and dots it was built with, and reacts to a page change by updating the dots
	 * and starting that page's cameras.
	 */
	class CamMonitorPageChangeListener implements ViewPager.OnPageChangeListener{      
	    private ArrayList<View> pageViews;
	    private ImageView[] imageViews; 
	    private Activity mActivity;

	    public CamMonitorPageChangeListener(ArrayList<View> pageViews, ImageView[] imageViews, Activity mActivity) {
	        super();        
	        this.imageViews = imageViews;
	        this.pageViews = pageViews;
	        this.mActivity = mActivity;
	    }
	    
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(final int position) {
			if(position >= pageViews.size()) return; // no pages: a member with no cameras
			final View pageView = pageViews.get(position); 
			final NSNotificationCenter center = NSNotificationCenter.defaultCenter();
			center.removeObserver(mActivity);
			
			// The selected page's dot gets icon_slider_2 and every other dot gets icon_slider_1.
			for (int i=0; i<imageViews.length; i++) { 
				
				imageViews[position].setImageResource(R.drawable.icon_slider_2);   

				if (position != i) {        	
					imageViews[i].setImageResource(R.drawable.icon_slider_1); 
				}
			}
			// Every slot shows the logo first, so the page never shows an old camera view while
			// the delayed load waits.
			for(int j=0;j<displayCount;j++) {
				ImageView logo = (ImageView)pageView.findViewById(getResources().getIdentifier("logo_"+String.valueOf(j), "id", getPackageName()));
				ImageView monitorB = (ImageView)pageView.findViewById(getResources().getIdentifier("monitorB_"+String.valueOf(j), "id", getPackageName()));
				Monitor monitorC = (Monitor)pageView.findViewById(getResources().getIdentifier("monitorC_"+String.valueOf(j), "id", getPackageName()));
				
				logo.setVisibility(View.VISIBLE);
				monitorB.setVisibility(View.GONE);
				monitorC.setVisibility(View.GONE);
			}
			// Cancelling the pending load and posting a new one 500 ms later means that fast
			// swipes start cameras only for the page where the user stops.
			pHandler.removeCallbacks(pRunnable);
			pRunnable = new Runnable() {
				public void run() {
					int v=0;
					View pageView = pageViews.get(position); 
					for(int i=0;i<lastCameras.size();i++) {
						ItemCamera ic = lastCameras.get(i);
						if(ic.camType.equals("HD1")) {
							if(ic.cameraC.monitorsoft!=null) {
										
								ic.cameraC.monitorsoft.deattachCamera();
							}
							ic.cameraC.unregisterIOTCListener(iRegisterIOTCListener);
							ic.cameraC.stopShow(0);
							ic.isVideoShow = false;
						} else {
							ic.cameraB.stop_video();
							ic.cameraB.stop();
						}
					}
					lastCameras.clear();
					// A page covers arItem indices from position*displayCount up to, but not
					// including, the next page's start, cut at cameraCount. For example, page 1
					// with 4 per page and 6 cameras covers indices 4 and 5, in slots 0 and 1.
					int from = position*displayCount;
					int to = (position+1)*displayCount;
					if(to > cameraCount) to = cameraCount;
					for(int j=from;j<to;j++,v++) {
						final ItemCamera ic = NetcuryHelper.arItem.get(j);
						// Records which tile slot of the page this camera occupies.
						ic.multiviewChannel = v;
						ImageView logo = (ImageView)pageView.findViewById(getResources().getIdentifier("logo_"+String.valueOf(v), "id", getPackageName()));
						ImageView monitorB = (ImageView)pageView.findViewById(getResources().getIdentifier("monitorB_"+String.valueOf(v), "id", getPackageName()));
						Monitor monitorC = (Monitor)pageView.findViewById(getResources().getIdentifier("monitorC_"+String.valueOf(v), "id", getPackageName()));
						TextView video_msg = (TextView)pageView.findViewById(getResources().getIdentifier("video_msg_"+String.valueOf(v), "id", getPackageName()));
						
						logo.setVisibility(View.GONE);
						monitorB.setVisibility(View.GONE);
						monitorC.setVisibility(View.GONE);
						
						/*============================================================
						 * Init Camera
						 ==============================================================*/
						ic.connect_count = 0;
						// The Wi-Fi check runs again for each camera so that a network change
						// since the last selection takes effect. When video is not allowed, the
						// slot only shows video_msg.
						cDataBlock = !dataBlock || NetcuryHelper.isOnlineWifi(mActivity);
						if(cDataBlock) {
							if(ic.camType.equals("HD1")) {
								ic.cameraC.monitorsoft = monitorC;
								ic.cameraC.iMonitorsoft = monitorC;
								if(ic.cameraC != null) {
									// A session opens only when none is connected. The listener is
									// unregistered first, so registering it again never adds it
									// twice.
									if(!ic.cameraC.isSessionConnected()) {
										ic.cameraC.unregisterIOTCListener(iRegisterIOTCListener);
										Log.d("멀티뷰", "VideoMain 접속" + ic.ddnsId);
										ic.cameraC.connect(ic.camSerial);
										ic.cameraC.start(0, ic.getConnId(), ic.getConnPw());
										ic.cameraC.registerIOTCListener(iRegisterIOTCListener);
									}
									if(ic.cameraC != null) {
										ic.cameraC.startShow(0, true, true);
										ic.isVideoShow = true;
									}
									monitorC.setVisibility(View.VISIBLE);
									monitorC.setPTZ(false);
									monitorC.setFixXY(true);
									// The Monitor is limited to 3x zoom, uses the camera's dither
									// setting, and is attached to channel 0 after the show has
									// started.
									ic.cameraC.iMonitorsoft.setMaxZoom(3);
									ic.cameraC.iMonitorsoft.enableDither(ic.cameraC.mEnableDither);
									ic.cameraC.iMonitorsoft.attachCamera(ic.cameraC, 0);
									
									// In a multi-tile layout, tapping a tile switches to one tile
									// per page and opens that camera. With one tile per page, page
									// index j shows arItem index j.
									if(displayCount > 1) {
										final int clickIndex = j;
										monitorC.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												displayCount = 1;
												setCh(clickIndex);
											}
										});
									}
								}
							} else {
								ic.cameraB.monitor = monitorB;
								monitorB.setVisibility(View.VISIBLE);
								monitorB.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
								
								// These three observers send this camera's image, connection and
								// video notifications to the OnMulti methods named by the
								// selectors. The next page selection removes them all with
								// removeObserver(mActivity).
								center.addObserver(mActivity, new NSSelector("OnMultiImageChanged"), "IPCamera_Image_Notification", ic.cameraB);	
								center.addObserver(mActivity, new NSSelector("OnMultiCameraStatusChanged"), "IPCamera_CameraStatusChanged_Notification", ic.cameraB);
								center.addObserver(mActivity, new NSSelector("OnMultiVideoStatusChanged"), "IPCamera_VideoStatusChanged_Notification", ic.cameraB);
								
								if(!ic.cameraB.started) {
									ic.cameraB.start();
									final int clickIndex = j;
									// Mark the camera offline if it has not connected within 10 seconds
									new Handler().postDelayed(new Runnable() {
										public void run() {
											// The camera is looked up again from arItem by index
											// when the check runs, and its ItemCamera is found
											// from the camera's name through getCameraByDDnsId.
											CameraREECAM camera = NetcuryHelper.arItem.get(clickIndex).cameraB;
											if(camera != null&& !camera.camera_status.toString().equals("CONNECTED")) {
												ItemCamera ic = NetcuryHelper.getCameraByDDnsId(camera.getName());
												camera.stop();
												ic.Online = false;
											}
										}
									}, 10000);
								}
								
								// A camera that is already connected plays at once; otherwise
								// OnMultiCameraStatusChanged starts its video when CONNECTED
								// arrives.
								if(ic.cameraB.camera_status.toString().equals("CONNECTED")) {
									ic.cameraB.play_video();
								}
								if(displayCount > 1) {
									final int clickIndex = j;
									monitorB.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											displayCount = 1;
											setCh(clickIndex);
										}
									});
								}
								
							}
							video_msg.setVisibility(View.GONE);
						} else {
							video_msg.setVisibility(View.VISIBLE);	
						}
						
						// Every camera in the range is recorded, even when its video was blocked,
						// so the next page change or onPause stops it.
						lastCameras.add(ic);
					}
		        }
			};
			pHandler.postDelayed(pRunnable, 500);
		}
	}
	
	

	/*==========================================================================================
	 * Camera Listener
	 =========================================================================================*/
	CameraListener cameraListener = new CameraListener(){

		@Override
		public void OnSnapshotComplete() {}
	};
	
	/**
	 * Registered on HD1 cameras when their session opens, and unregistered whenever they stop.
	 * Every callback here does nothing.
	 */
	IRegisterIOTCListener iRegisterIOTCListener = new IRegisterIOTCListener() {
		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, 	byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, 	boolean isIframe, int codecId) {}
		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}
		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {}
		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {}//data 수신 
	};
}
