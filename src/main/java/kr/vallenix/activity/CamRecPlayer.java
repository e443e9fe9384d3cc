/*
 * Lists the recorded events kept on a camera's SD card and plays a chosen one back in a monitor
 * view. onCreate finds the camera by the "camDDnsId" extra, registers this activity as its
 * listener and, if channel 0 is connected, asks for device info and for the events of the last
 * twelve hours. Every camera callback is packed into a Message and handled by `handler`, which
 * builds the list rows, reads SD card sizes and moves playback through STOPPED, OPENING, PLAYING
 * and PAUSED. A row's play button sends a start request, the camera answers with a channel number,
 * and only then is video started and the monitor attached to that channel. Choosing another row
 * during playback first sends a stop and starts the new record when the stop response arrives, and
 * quit() undoes the channel setup and finishes.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import kr.vallenix.Constants;
import kr.vallenix.component.CameraTUTK;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

/**
 * Acts as the click listener for every button and as the camera's listener, so IO control
 * responses and session and channel changes for cameraC all arrive here.
 */
public class CamRecPlayer extends Activity implements View.OnClickListener,
		IRegisterIOTCListener {

	Activity cActivity;
	public ItemCamera itemCamera;
	
	SharedPreferences myPrefs;
	boolean noScreensaver;

	/**
	 * Taken from the ItemCamera rather than created here; this class only registers a listener and
	 * starts and stops the playback channel on it.
	 */
	private CameraTUTK cameraC = null;
	private IMonitor monitor = null;
	RelativeLayout camMPannel;

	/**
	 * Parameters of the latest search, kept so the same search can be run again once the camera
	 * has rebooted.
	 */
	CachedHistory mSearchKey;
	/**
	 * Time stamp of the selected record, sent with every playback control request; it stays null
	 * until a row's play button is pressed, and onPause and onResume send nothing while it is
	 * null.
	 */
	private AVIOCTRLDEFs.STimeDay mEvtTime2;
	/**
	 * Start and stop of the search window edited in the search dialog; the date and time listeners
	 * keep the stop at or after the start.
	 */
	private Calendar mStartSearchCalendar;
	private Calendar mStopSearchCalendar;
	/**
	 * Position of the selected spinner entry, sent as the event type byte of the search.
	 */
	private int mSearchEventType;
	Dialog dialog;

	LinearLayout myList;

	/**
	 * Collects the entries of every list-event response packet of one search; searchEventList
	 * clears it, so packets of one search add up.
	 */
	List<DataList> datas = new ArrayList<DataList>();

	/**
	 * Used only to hide the control panel after a delay; protocol work goes through `handler`.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;

	/**
	 * True from a search request until the last packet (end flag 1) or the three-minute timeout;
	 * list responses that arrive while it is false are dropped.
	 */
	private Boolean mIsSearchingEvent = false;

	/**
	 * Playback states: OPENING waits for the camera to answer a start request, PLAYING and PAUSED
	 * both mean a playback channel is open.
	 */
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED = 2;
	private final int MEDIA_STATE_OPENING = 3;
	private int mMediaState = MEDIA_STATE_STOPPED;
	/**
	 * Channel the camera assigned for playback, 0 to 31; -1 means no playback channel is open and
	 * is the value every stop path restores.
	 */
	private int mPlaybackChannel = -1;
	/**
	 * Set when the camera reports the end of a record and cleared when a record is started from
	 * the stopped state.
	 */
	private boolean FLAG_FINISH = false;

	private boolean mIsSoftwareDecode = true;
	private boolean mIsRecording = false;
	private int mCameraChannel = 0;

	/**
	 * Message code that receiveFrameInfo uses for stream statistics of the playback channel.
	 */
	private final static int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	ProgressDialog progressRebootDialog;
	/**
	 * SD card sizes in MB from the device info response; -1 until that response arrives, and the
	 * SD dialog then shows "???".
	 */
	int mSdFree = -1;
	int mSdTotal = -1;
	/**
	 * Set when the user confirms a reboot, so the next session message with code 1 runs the last
	 * search again and closes the progress dialog.
	 */
	boolean isReboot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cActivity = this;
		

		// A missing camera shows a message and finishes before any listener is registered, so
		// quit's cleanup has nothing to undo.
		itemCamera = NetcuryHelper.getCameraByDDnsId(getIntent().getStringExtra("camDDnsId"));
		if(itemCamera == null) {
			NetcuryHelper.msg(this, getIntent().getStringExtra("camDDnsId")+" Not Found");
			finish();
			return;
		}
		
		cameraC = itemCamera.cameraC;

		// Registered before any request is sent so that the responses to the device info and
		// search requests below reach receiveIOCtrlData.
		cameraC.registerIOTCListener(this);
		cameraC.resetEventCount();

		myPrefs = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
		noScreensaver = myPrefs.getBoolean("no_screensaver", Constants.DEFAULT_NO_SCREENSAVER);
		// The "no_screensaver" preference decides whether the screen stays on during playback.
		if(noScreensaver) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.cam_rec_player);

		mCameraChannel = 0;
		monitor = null;

		// The monitor is attached with mPlaybackChannel still -1; it is attached again with the
		// real channel once the camera answers a start request.
		monitor = (IMonitor) findViewById(R.id.monitorSoft);
		monitor.setMaxZoom(3.0F);
		monitor.enableDither(cameraC.mEnableDither);
		monitor.attachCamera(cameraC, mPlaybackChannel);

		findViewById(R.id.camMonitor).setOnClickListener(this);
		findViewById(R.id.monitorSoft).setOnClickListener(this);
		findViewById(R.id.monitorSoft).setOnTouchListener(null);
		findViewById(R.id.camMPannel).setOnClickListener(this);

		((Monitor) monitor).setPTZ(false);
		((Monitor) monitor).setFixXY(true);

		((TextView)findViewById(R.id.txtCamName)).setText(itemCamera.ddnsName);
		
		myList = (LinearLayout) findViewById(R.id.listFile);

		findViewById(R.id.btnSdCard).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.btnGoBack).setOnClickListener(this);
		findViewById(R.id.btn_vfirst).setOnClickListener(this);
		findViewById(R.id.btn_vback).setOnClickListener(this);
		findViewById(R.id.btn_vpause).setOnClickListener(this);
		findViewById(R.id.btn_vstop).setOnClickListener(this);
		findViewById(R.id.btn_vforward).setOnClickListener(this);
		findViewById(R.id.btn_vlast).setOnClickListener(this);
		findViewById(R.id.btn_vplay).setOnClickListener(this);
		// The play button stays hidden until a pause, stop or end response shows it.
		findViewById(R.id.btn_vplay).setVisibility(View.GONE);

		camMPannel = (RelativeLayout) findViewById(R.id.camMPannel);
		camMPannel.setOnClickListener(this);
		
		// The first search only runs when channel 0 is already connected; otherwise the list stays
		// empty until the user searches by hand.
		if(cameraC != null && cameraC.isChannelConnected(0)) initEventList();
		
		// Null here means no record is selected, so taps and lifecycle pauses send no playback
		// control.
		mEvtTime2 = null;

	}
	
	/**
	 * Sends the pause toggle only while playing; mMediaState becomes PAUSED only when the camera's
	 * pause response arrives in handler.
	 */
	protected void onPause() {
		super.onPause();
		
		if (mMediaState == MEDIA_STATE_PLAYING
				&& this.mEvtTime2 != null) {
			cameraC.sendIOCtrl(
					0,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
							mCameraChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE,
							0, mEvtTime2.toByteArray()));
		}
		
	}
	
	/**
	 * Sends the same pause toggle command while paused; the camera treats it as resume and the
	 * response flips the state back to PLAYING.
	 */
	protected void onResume() {
		super.onResume();
		
		if (mMediaState == MEDIA_STATE_PAUSED
				&& this.mEvtTime2 != null) {
			cameraC.sendIOCtrl(
					0,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
							mCameraChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE,
							0, mEvtTime2.toByteArray()));
		}
		
	}


	/**
	 * Clears the list and collected entries, remembers the parameters and sends the list request
	 * with start and stop in milliseconds; results come back asynchronously as one or more
	 * LISTEVENT responses handled in `handler`.
	 */
	private void searchEventList(long start, long stop, int search_type) {
		if (cameraC != null) {
			myList.removeAllViews();
			datas.clear();

			mSearchKey = new CachedHistory(search_type, start, stop);

			cameraC.sendIOCtrl(
					mCameraChannel,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(
							0, start, stop, (byte) search_type,
							(byte) 0));

			getLocalTime(start, false);
			getLocalTime(stop, false);

			mIsSearchingEvent = true;

			// give up waiting for this search's result after three minutes
			final CachedHistory key = mSearchKey;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mIsSearchingEvent && mSearchKey == key) {
						mIsSearchingEvent = false;
					}
				}
			}, 1000 * 60 * 3);

		}
	}

	/**
	 * Asks for device info first, whose response fills the SD card sizes, then searches event type
	 * 0 over the past 720 minutes, i.e. twelve hours: at 15:00 the window is 03:00 to 15:00 of the
	 * same day.
	 */
	private void initEventList() {
		
		cameraC.sendIOCtrl(
				0,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		
		Calendar staCal = Calendar.getInstance();
		staCal.setTime(new Date());
		staCal.add(Calendar.MINUTE, -720);
		long start = staCal.getTimeInMillis();
		long stop = System.currentTimeMillis();
		int eventType = 0;
		searchEventList(start, stop, eventType);
		
	}

	/**
	 * Formats an epoch time in milliseconds with the default SimpleDateFormat pattern in the
	 * device's default zone; the GMT calendar only holds the instant, and `decrese` moves it back
	 * one month first.
	 */
	private static String getLocalTime(long time, boolean decrese) {
		Calendar _c = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

		_c.setTimeInMillis(time);

		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.setTimeZone(TimeZone.getDefault());

		if (decrese)
			_c.add(Calendar.MONTH, -1);

		return sdf.format(_c.getTime()).toString();
	}

	/**
	 * Shows the control panel when it is hidden and schedules it to hide again five seconds after
	 * the latest click, removing any earlier pending hide.
	 */
	public void onScreenClick(View v) {
		RelativeLayout p = (RelativeLayout) findViewById(R.id.camMPannel);
		if (p.getVisibility() == View.INVISIBLE) {
			p.setVisibility(View.VISIBLE);

			mHandler.removeCallbacks(mRunnable);
			mRunnable = new Runnable() {
				public void run() {
					RelativeLayout p = (RelativeLayout) findViewById(R.id.camMPannel);
					p.setVisibility(View.INVISIBLE);
				}
			};
		}
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 5000);
	}

	/**
	 * The first switch handles the back, SD card, search and stop buttons; the second turns a tap on
	 * the video area, panel or pause button into a pause or resume request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGoBack:
			quit();
			break;
		case R.id.btnSdCard:
			final Dialog dialog = new Dialog(cActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_sdcard);
			// The format option is shown only when a positive SD size is known and the camera
			// reports format support for channel 0.
			if (mSdTotal > 0
					&& cameraC
							.getSDCardFormatSupported(0)) {
				dialog.findViewById(R.id.llSdFormat).setVisibility(
						View.VISIBLE);
				dialog.findViewById(R.id.btnSdFormat).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new AlertDialog.Builder(CamRecPlayer.this)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle(
												getText(R.string.sdcard_pop_format_tital))
										.setMessage(
												getText(R.string.sdcard_pop_format_01))
										.setPositiveButton(
												getText(R.string.sdcard_pop_format_ok),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														// format external storage request
														cameraC
																.sendIOCtrl(
																		0,
																		896,
																		AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq
																				.parseContent(0));
													}

												})
										.setNegativeButton(
												getText(R.string.sdcard_pop_format_cancle),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}

												}).show();

							}
						});
			} else {
				dialog.findViewById(R.id.llSdFormat).setVisibility(
						View.GONE);
			}

			dialog.findViewById(R.id.btnReboot).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(CamRecPlayer.this)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(
											getText(R.string.sdcard_pop_reboot_title))
									.setMessage(
											getText(R.string.sdcard_pop_reboot_01))
									.setPositiveButton(
											getText(R.string.sdcard_pop_reboot_ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Set before the request so that, when the camera
													// reconnects after the reboot, the session message
													// handler repeats the last search.
													isReboot = true;

													// reboot request
													cameraC.sendIOCtrl(
															0,
															32772,
															AVIOCTRLDEFs.SMsgAVIoctrlSetRebootReq
																	.parseContent());

												}

											})
									.setNegativeButton(
											getText(R.string.sdcard_pop_reboot_cancle),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}

											}).show();

						}
					});

			dialog.findViewById(R.id.btnClose).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

			TextView txtSdTotal, txtSdUsage, txtSdFree;

			txtSdTotal = (TextView) dialog.findViewById(R.id.txtSdTotal);
			txtSdUsage = (TextView) dialog.findViewById(R.id.txtSdUsage);
			txtSdFree = (TextView) dialog.findViewById(R.id.txtSdFree);

			// Usage is derived from the two sizes: with mSdTotal 7600 and mSdFree 5200 the dialog
			// shows 7600MB, 2400MB and 5200MB.
			if (this.mSdTotal == -1) {
				txtSdTotal.setText("??? MB");
				txtSdUsage.setText("??? MB");
				txtSdFree.setText("??? MB");
			} else {
				txtSdTotal.setText(Integer.toString(mSdTotal) + "MB");
				txtSdUsage.setText(Integer.toString(mSdTotal - mSdFree)
						+ "MB");
				txtSdFree.setText(Integer.toString(mSdFree) + "MB");
			}

			dialog.show();

			break;
		case R.id.btnSearch:
			showCustomSearch();
			break;
		case R.id.btn_vstop:
			// the stop response closes the channel and shows the play button
			if (mPlaybackChannel >= 0) {
				cameraC.sendIOCtrl(
						0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
								mCameraChannel,
								AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0,
								this.mEvtTime2.toByteArray()));
			}
			break;
		}

		switch (v.getId()) {
		case R.id.camMonitor:
		case R.id.monitorSoft:
		case R.id.btn_vplay:
		case R.id.btn_vpause:
		case R.id.camMPannel:

			// Taps do nothing unless a record is open; in PLAYING and PAUSED mEvtTime2 has already
			// been set by a play button.
			if (mMediaState != MEDIA_STATE_PLAYING
					&& mMediaState != MEDIA_STATE_PAUSED) {
				break;
			}
			// toggles pause / resume
			cameraC.sendIOCtrl(
					0,
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
							this.mCameraChannel,
							AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0,
							this.mEvtTime2.toByteArray()));
			break;
		}
	}

	/**
	 * Shows the panel only once a record has been selected.
	 */
	public void onScreenClick1(View v) {
		if (mEvtTime2 != null) {
			camMPannel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fades the panel out and sets it GONE when the animation ends; the early return keeps a
	 * hidden panel from being animated again.
	 */
	void hidenCamMPannel() {
		if (camMPannel.getVisibility() != View.VISIBLE)
			return;

		Animation animation = AnimationUtils.loadAnimation(getApplication(),
				R.anim.fade_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				camMPannel.setVisibility(View.GONE);
			}
		});

		camMPannel.startAnimation(animation);
	}

	/**
	 * Builds the full-screen search dialog; OK runs searchEventList with the two calendars and the
	 * spinner position, Cancel just closes it.
	 */
	private void showCustomSearch() {
		AlertDialog dlg = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Dialog)).create();
		dlg.setTitle(getText(R.string.recp_search_title));
		dlg.setIcon(android.R.drawable.ic_dialog_info);

		View nsView1 = dlg.getLayoutInflater().inflate(
				R.layout.cam_rec_player_search, null);
		dlg.setView(nsView1);

		Spinner typeSpinner = (Spinner) nsView1.findViewById(R.id.spinEventType);
		final Button btnStartDate = (Button) nsView1
				.findViewById(R.id.btnStartDate);
		final Button btnStartTime = (Button) nsView1
				.findViewById(R.id.btnStartTime);
		final Button btnStopDate = (Button) nsView1
				.findViewById(R.id.btnStopDate);
		final Button btnStopTime = (Button) nsView1
				.findViewById(R.id.btnStopTime);

		Button btnOK = (Button) nsView1.findViewById(R.id.btnOK);
		Button btnCancel = (Button) nsView1.findViewById(R.id.btnCancel);

		final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
		final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

		// The start becomes today 00:00.
		this.mStartSearchCalendar = Calendar.getInstance();
		this.mStartSearchCalendar.set(Calendar.SECOND, 0);
		this.mStartSearchCalendar.set(Calendar.HOUR_OF_DAY, 0);
		this.mStartSearchCalendar.set(Calendar.MINUTE, 0);
		this.mStartSearchCalendar.set(Calendar.SECOND, 0);

		// The stop defaults to the current minute with seconds set to zero.
		this.mStopSearchCalendar = Calendar.getInstance();
		this.mStopSearchCalendar.set(Calendar.SECOND, 0);
		btnStartDate.setText(DATE_FORMAT.format(mStartSearchCalendar.getTime()));
		btnStartTime.setText(TIME_FORMAT.format(mStartSearchCalendar.getTime()));
		btnStopDate.setText(DATE_FORMAT.format(mStopSearchCalendar.getTime()));
		btnStopTime.setText(TIME_FORMAT.format(mStopSearchCalendar.getTime()));

		// Entries come from R.array.spRecType; the selected position itself becomes the event
		// type, so the first entry is type 0.
		ArrayAdapter<CharSequence> adEventType = ArrayAdapter
				.createFromResource(this, R.array.spRecType,
						android.R.layout.simple_spinner_dropdown_item);

		adEventType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adEventType);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// 如果有選擇變更時，將選擇的值給mSearchEventType參數
				mSearchEventType = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

		DatePickerDialog.OnDateSetListener startDateOnDateSetListener, stopDateOnDateSetListener;
		TimePickerDialog.OnTimeSetListener startTimeOnTimeSetListener, stopTimeOnTimeSetListener;

		// Keeps the start's time of day and changes only the date; if the start now lies after the
		// stop, the stop is moved to the same instant and both stop buttons are updated.
		startDateOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mStartSearchCalendar.set(year, monthOfYear, dayOfMonth,
						mStartSearchCalendar.get(Calendar.HOUR_OF_DAY),
						mStartSearchCalendar.get(Calendar.MINUTE), 0);
				btnStartDate.setText(DATE_FORMAT.format(mStartSearchCalendar
						.getTime()));

				if (mStartSearchCalendar.after(mStopSearchCalendar)) {
					mStopSearchCalendar.setTimeInMillis(mStartSearchCalendar
							.getTimeInMillis());
					btnStopDate.setText(DATE_FORMAT.format(mStopSearchCalendar
							.getTime()));
					btnStopTime.setText(TIME_FORMAT.format(mStopSearchCalendar
							.getTime()));
				}
			}
		};
		// The new stop date is tried on a copy first and kept only if it is not before the start;
		// with a start on the 5th at 10:00 and a stop time of 09:00, choosing the 4th is ignored
		// with no message.
		stopDateOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				Calendar temp = Calendar.getInstance();
				temp.set(year, monthOfYear, dayOfMonth,
						mStopSearchCalendar.get(Calendar.HOUR_OF_DAY),
						mStopSearchCalendar.get(Calendar.MINUTE), 0);

				// 檢查日期是否超出範圍
				if (temp.after(mStartSearchCalendar)
						|| temp.equals(mStartSearchCalendar)) {
					mStopSearchCalendar.set(year, monthOfYear, dayOfMonth,
							mStopSearchCalendar.get(Calendar.HOUR_OF_DAY),
							mStopSearchCalendar.get(Calendar.MINUTE), 0);
					btnStopDate.setText(DATE_FORMAT.format(mStopSearchCalendar
							.getTime()));
				}
			}
		};
		// The five-argument set leaves seconds as they were, which the dialog setup already made
		// zero; a start after the stop pulls the stop along as with the date.
		startTimeOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mStartSearchCalendar.set(
						mStartSearchCalendar.get(Calendar.YEAR),
						mStartSearchCalendar.get(Calendar.MONTH),
						mStartSearchCalendar.get(Calendar.DAY_OF_MONTH),
						hourOfDay, minute);
				btnStartTime.setText(TIME_FORMAT.format(mStartSearchCalendar
						.getTime()));

				if (mStartSearchCalendar.after(mStopSearchCalendar)) {
					mStopSearchCalendar.setTimeInMillis(mStartSearchCalendar
							.getTimeInMillis());
					btnStopTime.setText(TIME_FORMAT.format(mStopSearchCalendar
							.getTime()));
				}
			}
		};
		// Same check as for the stop date: a stop time before the start is silently ignored.
		stopTimeOnTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				Calendar temp = Calendar.getInstance();
				temp.set(mStopSearchCalendar.get(Calendar.YEAR),
						mStopSearchCalendar.get(Calendar.MONTH),
						mStopSearchCalendar.get(Calendar.DAY_OF_MONTH),
						hourOfDay, minute, 0);

				// 檢查時間是否超出範圍
				if (temp.after(mStartSearchCalendar)
						|| temp.equals(mStartSearchCalendar)) {
					mStopSearchCalendar.set(
							mStopSearchCalendar.get(Calendar.YEAR),
							mStopSearchCalendar.get(Calendar.MONTH),
							mStopSearchCalendar.get(Calendar.DAY_OF_MONTH),
							hourOfDay, minute);
					btnStopTime.setText(TIME_FORMAT.format(mStopSearchCalendar
							.getTime()));
				}
			}
		};

		// The date pickers open on today's date rather than the chosen one, and only the start
		// time picker opens on the chosen time.
		btnStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				new DatePickerDialog(CamRecPlayer.this,
						startDateOnDateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		btnStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = mStartSearchCalendar;
				new TimePickerDialog(CamRecPlayer.this,
						startTimeOnTimeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), false).show();
			}
		});
		btnStopDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				new DatePickerDialog(CamRecPlayer.this,
						stopDateOnDateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		btnStopTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				new TimePickerDialog(CamRecPlayer.this,
						stopTimeOnTimeSetListener,
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), false).show();
			}
		});
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The calendars hold the values after the range checks, so the request always has
				// stop at or after start.
				searchEventList(mStartSearchCalendar.getTimeInMillis(),
						mStopSearchCalendar.getTimeInMillis(), mSearchEventType);
				dlg.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.show();

		// The size is applied after show(), once the dialog's window exists, so the dialog fills
		// the screen.
		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		dlg.getWindow().setAttributes(params);
	}

	/**
	 * Runs the same teardown as the back button; the channel reset in quit keeps a second call
	 * from stopping playback twice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		quit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// quit() tears down and finishes, and the default back handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Detaches the monitor and unregisters the listener, so no later response reaches this
	 * activity; if a playback channel is open it stops audio, display and the channel locally,
	 * tells the camera to stop and sets the channel to -1.
	 */
	private void quit() {

		if (monitor != null) monitor.deattachCamera();
		
		if (cameraC != null) {
			cameraC.unregisterIOTCListener(this);
			if (mPlaybackChannel >= 0) {
				cameraC.stopListening(mPlaybackChannel);

				cameraC.stopShow(mPlaybackChannel);
				cameraC.stop(mPlaybackChannel);

				cameraC.sendIOCtrl(
						0,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
								mCameraChannel,
								AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0,
								this.mEvtTime2.toByteArray()));
				mPlaybackChannel = -1;
			}
		}

		finish();
	}

	/**
	 * Every message carries a Bundle with "data" and "sessionChannel" packed by the receive
	 * callbacks; msg.what is the IO control type or the session or channel result code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			int sessionChannel = bundle.getInt("sessionChannel");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_RESP:
				// Playback control responses start with two little-endian ints: the command being
				// answered at offset 0 and its result at offset 4.
				int command = Packet.byteArrayToInt_Little(data, 0);
				int result = Packet.byteArrayToInt_Little(data, 4);
				Log.d("Player", "command "+String.valueOf(command)+" , result "+String.valueOf(result));
				switch (command) {
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
					System.out.println("AVIOCTRL_RECORD_PLAY_START");

					// A start response is only accepted while a start request is pending; late or
					// repeated ones are ignored.
					if (mMediaState != MEDIA_STATE_OPENING) {
						break;
					}

					// the result carries the playback channel
					if (result >= 0 && result <= 31) {
						// From here the playback channel is considered open, so quit, stop and end
						// all tear it down.
						mPlaybackChannel = result;
						mMediaState = MEDIA_STATE_PLAYING;

						Log.d("Player", "AVIOCTRL_RECORD_PLAY_START mPlaybackChannel " + String.valueOf(mPlaybackChannel));

						findViewById(R.id.btn_vplay)
								.setVisibility(View.GONE);

						if (cameraC != null) {
							// Opens the playback channel with the camera's connection id and
							// password, starts showing and listening on it, then attaches the
							// monitor to that channel so the video appears.
							cameraC.start(mPlaybackChannel, itemCamera.getConnId(), itemCamera.getConnPw());
							cameraC.startShow(
									mPlaybackChannel, false,
									mIsSoftwareDecode);
							
							cameraC.startListening(mPlaybackChannel, mIsRecording);
							monitor.enableDither(cameraC.mEnableDither);
							monitor.attachCamera(cameraC,
									mPlaybackChannel);
						}
					}
					break;
				// The camera answers both pause and resume with this command, so each response
				// flips PLAYING and PAUSED; paused detaches the monitor and shows the play button
				// and panel, resumed hides them and reattaches.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
					System.out.println("AVIOCTRL_RECORD_PLAY_PAUSE");
					if (mPlaybackChannel >= 0 && cameraC != null) {

						if (mMediaState == MEDIA_STATE_PAUSED) {
							mMediaState = MEDIA_STATE_PLAYING;
						} else if (mMediaState == MEDIA_STATE_PLAYING) {
							mMediaState = MEDIA_STATE_PAUSED;
						}

						if (mMediaState == MEDIA_STATE_PAUSED) {
							monitor.deattachCamera();
							
							findViewById(R.id.btn_vplay).setVisibility(View.VISIBLE);
							camMPannel.setVisibility(View.VISIBLE);							

						} else {
							findViewById(R.id.btn_vplay).setVisibility(View.GONE);
							camMPannel.setVisibility(View.GONE);
							
							monitor.enableDither(cameraC.mEnableDither);
							monitor.attachCamera(cameraC,
									mPlaybackChannel);
						}
					}
					break;
				// Tears down the local channel if one is open and returns to STOPPED whatever the
				// state was before.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
					System.out.println("AVIOCTRL_RECORD_PLAY_STOP");
					if (mPlaybackChannel >= 0) {
						if (cameraC != null) {
							cameraC.stopListening(mPlaybackChannel);
							cameraC.stopShow(mPlaybackChannel);
							cameraC.stop(mPlaybackChannel);
							
							monitor.deattachCamera();
						}
					}
					mPlaybackChannel = -1;
					mMediaState = MEDIA_STATE_STOPPED;

					findViewById(R.id.btn_vplay).setVisibility(View.VISIBLE);
					
					// another record was chosen while playing: start it now
					if(afterPlay) {
						Log.d("player", "afterPlay "+String.valueOf(mPlaybackChannel));
						
						// The start is sent 100 ms after the stop was handled, using mEvtTime2,
						// which the play button already set to the new record.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								mMediaState = MEDIA_STATE_OPENING;
								cameraC
										.sendIOCtrl(
												0,
												AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
												AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
														.parseContent(
																mCameraChannel,
																AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
																0,
																mEvtTime2
																		.toByteArray()));

								// If no start response has set a channel within five seconds, the
								// state falls back from OPENING to STOPPED so the next play click
								// starts a fresh request.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mPlaybackChannel < 0
												&& mMediaState == MEDIA_STATE_OPENING) {
											mMediaState = MEDIA_STATE_STOPPED;
										}
									}
								}, 1000 * 5);
								
								afterPlay = false;
							}
						}, 100);
					}
					
					break;
				// The camera reports that the record ended; the channel is closed locally and a
				// stop is sent to the camera for the same record.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
					System.out.println("AVIOCTRL_RECORD_PLAY_END");
					if (mPlaybackChannel >= 0 && cameraC != null) {
						cameraC.stopListening(mPlaybackChannel);
						cameraC.stopShow(mPlaybackChannel);
						cameraC.stop(mPlaybackChannel);

						monitor.deattachCamera();
						
						findViewById(R.id.btn_vplay).setVisibility(
								View.VISIBLE);

						cameraC
								.sendIOCtrl(
										0,
										AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
										AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
												.parseContent(
														mCameraChannel,
														AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
														0, mEvtTime2.toByteArray()));
					}
					FLAG_FINISH = true;

					mPlaybackChannel = -1;
					mMediaState = MEDIA_STATE_STOPPED;
					break;
				}
				break;
			// Layout: byte 9 is the end flag, byte 10 the entry count, entries begin at offset 12
			// and each is szEvent bytes: an 8-byte STimeDay, one event byte and one status byte.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP:
				Log.d("1134", String.valueOf(data.length)+" "+String.valueOf(mIsSearchingEvent));
				// A packet shorter than its 12-byte header holds no entries and is dropped.
				if (data.length < 12)
					break;
				if (!mIsSearchingEvent)
					break;

				byte endflag = data[9];
				byte count = data[10];

				if (count > 0) {
					AVIOCTRLDEFs.STimeDay time;
					byte event = 0;
					byte status = 0;
					DataList dat = null;
					LayoutInflater inflater = getLayoutInflater();
					
					byte[] tmp = null;
					int szEvent = AVIOCTRLDEFs.SAvEvent.getTotalSize();
					for (int i = 0; i < count; i++) {
						// Entry i starts at 12 + szEvent*i; the loop stops at the first entry
						// whose ten used bytes would run past the packet.
						if ((12 + (szEvent*i) ) + 10 > data.length)
							break;
						dat = new DataList();
						
						tmp = new byte[8];
						System.arraycopy(data, (12 + (szEvent*i) ), tmp, 0,
								8);
						dat.time = new AVIOCTRLDEFs.STimeDay(tmp);
						
						tmp[1] =1;
						dat.timeMillis = dat.time
								.getTimeInMillis();
						
						tmp = new byte[1];
						System.arraycopy(data, (12 + (szEvent*i) ) + 8, tmp, 0,
								1);
						dat.event = tmp[0];
						
						tmp = new byte[1];
						System.arraycopy(data, (12 + (szEvent*i) ) + 9, tmp, 0,
								1);
						dat.status = tmp[0];
						
						datas.add(dat);
					}

					// The list is rebuilt from all collected entries after every packet, so rows
					// from earlier packets are inflated again in the new order.
					Collections.sort(datas, CompDatas);
					
					myList.removeAllViews();
					
					for (int i = 0; i < datas.size(); i++) {
						time = datas.get(i).time;
						event = datas.get(i).event;
						status = datas.get(i).status;
						
						final EventInfo evt = new EventInfo(event, time, status);
						View newView = inflater.inflate(R.layout.cam_rec_player_item, null);
						
						TextView txtType = (TextView) newView.findViewById(R.id.txtType);
						// Event type 0 gets the first label, every other value the second.
						if(evt.EventType == 0) {
							txtType.setText(getText(R.string.recp_search_file_01));
						}else {
							txtType.setText(getText(R.string.recp_search_file_02));
						}
						
						TextView txtFile = (TextView) newView.findViewById(R.id.txtFile);
						txtFile.setText(evt.EventTime.getLocalTime2());
						
						ImageView btnPlay = (ImageView) newView.findViewById(R.id.btnPlay);
						// While a record is open, this sets afterPlay, closes the local channel
						// and sends a stop; the new record starts when the stop response arrives.
						// Otherwise it sends the start at once and waits in OPENING with a
						// five-second fallback.
						btnPlay.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.d("play", "mPlaybackChannel "+String.valueOf(mPlaybackChannel));
								if (mPlaybackChannel >= 0) {
									// stop the current record first; the new one starts on the stop response
									afterPlay = true;
									
									mEvtTime2 = evt.EventTime;
									
									cameraC.stopListening(mPlaybackChannel);
									cameraC.stopShow(mPlaybackChannel);
									cameraC.stop(mPlaybackChannel);

									cameraC
											.sendIOCtrl(
													0,
													AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
													AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
															.parseContent(
																	mCameraChannel,
																	AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
																	0,
																	mEvtTime2
																			.toByteArray()));

								} else {
									mEvtTime2 = evt.EventTime;
									FLAG_FINISH = false;
									
									cameraC
											.sendIOCtrl(
													0,
													AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
													AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
															.parseContent(
																	mCameraChannel,
																	AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
																	0,
																	mEvtTime2
																			.toByteArray()));

									mMediaState = MEDIA_STATE_OPENING;

									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (mPlaybackChannel < 0
													&& mMediaState == MEDIA_STATE_OPENING) {
												mMediaState = MEDIA_STATE_STOPPED;
											}
										}
									}, 1000 * 5);
								}
								
								TextView txtFilename = (TextView) findViewById(R.id.txtFilename);
								txtFilename.setText(evt.EventTime.getLocalTime2());
							}
						});
						
						// Rows are added at their sorted index, so the view order matches datas.
						myList.addView(newView, i);
					}
				}

				// End flag 1 marks the last packet of the search; later packets are dropped.
				if (endflag == 1) {
					mIsSearchingEvent = false;
				}

				break;

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP: {
				byte[] data_header = new byte[16];
				byte[] data_body = new byte[16];
				System.arraycopy(data, 0, data_header, 0, 16);
				System.arraycopy(data, 16, data_body, 0, 16);

				Packet.byteArrayToInt_Little(data, 32);

				// The little-endian ints at offsets 40 and 44 hold the total and free SD space in
				// MB.
				mSdFree = Packet.byteArrayToInt_Little(data, 44);
				mSdTotal = Packet.byteArrayToInt_Little(data, 40);

				// No card or zero size opens a notice; closing it cancels the dialog, and the
				// cancel listener quits the activity.
				if (mSdTotal <= 0) {

					CamRecPlayer.this.dialog = new Dialog(CamRecPlayer.this);
					CamRecPlayer.this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					CamRecPlayer.this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					CamRecPlayer.this.dialog.setContentView(R.layout.dialog_sdcard_notfound);
					CamRecPlayer.this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							quit();
						}
					});
					CamRecPlayer.this.dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CamRecPlayer.this.dialog.cancel();
						}
					});
					CamRecPlayer.this.dialog.show();
				}

				break;
			}
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP: {

				// Byte 4 of the format response is zero on success, which picks the first message,
				// and anything else picks the second.
				if (data[4] == 0) {
					NetcuryHelper.msg(cActivity, R.string.sdcard_pop_format_03);
				} else {
					NetcuryHelper.msg(cActivity, R.string.sdcard_pop_format_04);
				}

				break;
			}
			// reboot response
			case 32773: {

				// A zero in the first byte means the camera accepted the reboot; the spinner stays
				// up until the session message handled below dismisses it.
				if (data[0] == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressRebootDialog = new ProgressDialog(cActivity);
							progressRebootDialog.setCancelable(true);
							progressRebootDialog
									.setTitle(getText(R.string.sdcard_pop_reboot_title));
							progressRebootDialog
									.setMessage(getText(R.string.sdcard_pop_reboot_02));
							progressRebootDialog
									.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressRebootDialog.show();
						}
					});
				}

				break;
			}
			case 1:
				// after a reboot request, repeat the last search, if one was made
				if (isReboot) {
					if (mSearchKey != null)
						searchEventList(mSearchKey.StartTime,
								mSearchKey.StopTime, mSearchKey.EventType);
					if (progressRebootDialog != null) {
						progressRebootDialog.dismiss();
					}
					progressRebootDialog = null;
					isReboot = false;
				}
				break;
			case 2:
				// Only a message for session channel 0 clears the list; receiveSessionInfo sends
				// no channel, so its messages read as 0 here.
				if (sessionChannel == 0) {
					myList.removeAllViews();
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				myList.removeAllViews();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Only logs; this activity does nothing with decoded bitmaps.
	 */
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
		Log.i("AAAA", "receiveFrameData");
	}

	/**
	 * Passes only responses of this activity's camera on; the raw bytes and session channel go
	 * into the Bundle under the keys handleMessage reads, and the IO type becomes msg.what.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {

		if (this.cameraC == camera) {
			Bundle bundle;
			Message msg;

			bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);

			msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);

			handler.sendMessage(msg);
		}
	}

	/**
	 * Forwards stream statistics only for the open playback channel; with no channel open (-1)
	 * every call returns early.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

		if (this.cameraC != camera)
			return;

		if (sessionChannel != mPlaybackChannel) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putInt("videoFPS", frameRate);
		bundle.putLong("videoBPS", bitRate);
		bundle.putInt("frameCount", frameCount);
		bundle.putInt("inCompleteFrameCount", incompleteFrameCount);

		Message msg = handler.obtainMessage();
		msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	/**
	 * The result code becomes the message code handled in `handler`; the Bundle has no
	 * "sessionChannel", so getInt there returns 0, and "data" is null.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

		if (this.cameraC == camera) {
			
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);

			handler.sendMessage(msg);
		}

	}

	/**
	 * Like receiveSessionInfo, but the session channel is packed so the code-2 case can tell
	 * channel 0 apart.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {

		if (this.cameraC == camera) {
			
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);

			handler.sendMessage(msg);
		}

	}

	/**
	 * Only logs the channel; raw frame buffers are not used here.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int sessionChannel, byte[] buf, int length,
			int pFrmNo, byte[] pFrmSizeBuf, boolean isKeyFrame,
			int channelState) {

		Log.d("Player", "receiveFrameDataForMediaCodec "+String.valueOf(sessionChannel));
		
	}
	
	/**
	 * Builds event rows for a list view in the same way as the LISTEVENT handler: an event type of
	 * -1 gives the bottom layout, any other value gives a play row.
	 */
	class CamRecListAdapter extends BaseAdapter {
		LayoutInflater Inflater;
		Activity conMain;
		
		public CamRecListAdapter(Activity main) {
			conMain = main;
			Inflater = (LayoutInflater) main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void addItem(String rec_type, String event_time) {
			
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup vg) {
			
			final EventInfo evt = (EventInfo) getItem(position);
			
			if(evt.EventType == -1) {
				return Inflater.inflate(R.layout.cam_rec_player_bottom, vg, false);
			}else {
				
				View v = Inflater.inflate(R.layout.cam_rec_player_item, vg, false);
			
				TextView txtType = (TextView) v.findViewById(R.id.txtType);
				
				if(evt.EventType == 0) {
					txtType.setText(getText(R.string.recp_search_file_01));
				}else {
					txtType.setText(getText(R.string.recp_search_file_02));
				}
				
				TextView txtFile = (TextView) v.findViewById(R.id.txtFile);
				txtFile.setText(evt.EventTime.getLocalTime2());
				
				ImageView btnPlay = (ImageView) v.findViewById(R.id.btnPlay);
				// Same play logic as the rows built in `handler`: stop first and start on the stop
				// response while a record is open, otherwise start directly with the five-second
				// OPENING fallback.
				btnPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("play", "mPlaybackChannel "+String.valueOf(mPlaybackChannel));
						if (mPlaybackChannel >= 0) {
							// stop the current record first; the new one starts on the stop response
							afterPlay = true;
							
							mEvtTime2 = evt.EventTime;
							
							cameraC.stopListening(mPlaybackChannel);
							cameraC.stopShow(mPlaybackChannel);
							cameraC.stop(mPlaybackChannel);

							cameraC
									.sendIOCtrl(
											0,
											AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
											AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
													.parseContent(
															mCameraChannel,
															AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
															0,
															mEvtTime2
																	.toByteArray()));

						} else {
							mEvtTime2 = evt.EventTime;
							FLAG_FINISH = false;
							
							cameraC
									.sendIOCtrl(
											0,
											AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ,
											AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord
													.parseContent(
															mCameraChannel,
															AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START,
															0,
															mEvtTime2
																	.toByteArray()));

							mMediaState = MEDIA_STATE_OPENING;

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (mPlaybackChannel < 0
											&& mMediaState == MEDIA_STATE_OPENING) {
										mMediaState = MEDIA_STATE_STOPPED;
									}
								}
							}, 1000 * 5);
						}
						
						TextView txtFilename = (TextView) findViewById(R.id.txtFilename);
						txtFilename.setText(evt.EventTime.getLocalTime2());
					}
				});
				
				return v;
			}
			
		}
	}
	
	/**
	 * Holds one event for a row; the constructor taking an STimeDay is the one the rows use, so
	 * Time stays 0 there, and each instance gets its own random UUID.
	 */
	public class EventInfo {
		public static final int EVENT_UNREADED = 0;
		public static final int EVENT_READED = 1;
		public static final int EVENT_NORECORD = 2;
		public long Time;
		public int EventType;
		public int EventStatus;
		public AVIOCTRLDEFs.STimeDay EventTime;
		private UUID m_uuid = UUID.randomUUID();

		public EventInfo(int event, long time, int status) {
			EventType = event;
			Time = time;
			EventStatus = status;
		}
		
		public EventInfo(int event, AVIOCTRLDEFs.STimeDay time, int status) {
			EventType = event;
			EventTime = time;
			EventStatus = status;
		}

		public String getUUID() {
			return m_uuid.toString();
		}
	}

	/**
	 * Snapshot of one search request, written by searchEventList and read back after a reboot.
	 */
	private class CachedHistory {
		public int EventType;

		public long StartTime;

		public long StopTime;

		public CachedHistory(int type, long start, long stop) {
			this.EventType = type;
			this.StartTime = start;
			this.StopTime = stop;
		}
	}

	/**
	 * One parsed list entry; timeMillis is derived from the STimeDay and used only for sorting.
	 */
	private class DataList {
		Long timeMillis;
		AVIOCTRLDEFs.STimeDay time;
		byte event;
		byte status;
	}

	/**
	 * Set when a row is played while another record is open; the stop response starts mEvtTime2
	 * and clears it.
	 */
	boolean afterPlay = false;
	// newest first
	Comparator<DataList> CompDatas = new Comparator<DataList>() {
		@Override
		public int compare(DataList lhs, DataList rhs) {
			// A larger timeMillis sorts first: compare(09:00, 10:00) returns 1, so the 10:00 entry
			// comes before the 09:00 one; equal times compare as 0.
			int result = 0;
			if (lhs.timeMillis < rhs.timeMillis)
				result = 1;
			else if (lhs.timeMillis > rhs.timeMillis) {
				result = -1;
			}
			return result;
		}
	};

}
