/*
 * Shows the logged-in user's cameras as a scrolling list in which each row has a snapshot, an
 * online state, a guard status and action buttons, and a final row offers camera registration.
 * onStart first binds an adapter to the cached list from NetcuryHelper, then starts BgJob, which
 * fetches the list from the server off the main thread and installs a new adapter when it gets
 * items back. CamListAdapter builds each row and sends taps to live video, camera settings, guard
 * changes and reordering. toggleListTop slides a long-pressed row aside to reveal a move-to-top
 * button and keeps that row in listLongClickView, so only one row is open at a time. A
 * "CameraSnapshotCompleted" notification and results from CamCfg both redraw the rows.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.misc.objc.NSNotification;
import com.misc.objc.NSNotificationCenter;
import com.misc.objc.NSSelector;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.vallenix.Constants;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.CameraApp;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class CamList extends Activity implements OnClickListener {
	/**
	 * Request code used when CamCfg is opened for a result; onActivityResult acts only on this
	 * code.
	 */
	final static public int REQUEST_CAM_CFG = 1001;
	Dialog introDialog;

	/**
	 * Replaced in onStart and again in BgJob.onPostExecute; the notification handler and the row
	 * listeners call notifyDataSetChanged on whichever adapter is current.
	 */
	CamListAdapter myListAdapter	;
	ListView myList;
	CameraApp cameraApp;

	/**
	 * Sends the device's Firebase token to the server with the saved login and stores the outcome
	 * in preferences under "token_state" and "token_msg"; the upload runs on a worker thread. It
	 * is called only from onCreate, and only for admin logins.
	 */
	public void regiterGCM(){

		final String token =  FirebaseInstanceId.getInstance().getToken();
		// A token not issued yet (null) or empty skips the upload, so the stored token_state keeps
		// whatever value it had before.
		if(token != null && !token.equals(""))
        {
         	Log.v("gcmmmmmmmmmmmmmmm","이미 등록됨:"+token);
         	
			final SharedPreferences settings = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

			NetcuryHelper.id = settings.getString( "id","");				
			NetcuryHelper.pw = settings.getString( "password","");
			// The static NetcuryHelper fields must be filled first, because pushUpdateTocken
			// receives only this activity as an argument.
			NetcuryHelper.c2dm  = token;

			new Thread(new Runnable() {
				public void run() {
			Looper.prepare(); // NetcuryHelper's toast of the server's message is made on this thread
			NetcuryHelper.NetcuryRes netcuryRes	;	
			netcuryRes = NetcuryHelper.pushUpdateTocken(CamList.this);

			Log.d("FCMMessagingService ID ","  "+token+"  ");
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("token_state", netcuryRes.success);
			editor.putString("token_msg", netcuryRes.msg);
			// commit writes synchronously, so the outcome is on disk before the worker ends.
			editor.commit();
				}
			}).start();
         }

 	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_list);

		cameraApp = (CameraApp)getApplicationContext();
		// Without a login there is nothing to list, so the whole app is shut down.
		if(!NetcuryHelper.logon)
		{
			cameraApp.quitApp();
			this.finish();
		}
		
		findViewById(R.id.btnReload).setOnClickListener(this);
		findViewById(R.id.btnCamRegist).setOnClickListener(this);

		ImageView img = (ImageView)findViewById(R.id.btnCamListImg);
		img.setImageResource(R.drawable.btm_btn_list_2);

		findViewById(R.id.btnViewCh).setOnClickListener(this);
		findViewById(R.id.btnMail).setOnClickListener(this);
		findViewById(R.id.btnAppCfg).setOnClickListener(this);

		SharedPreferences settings = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

		// A missing "firstrun_3g_alert" key reads as "", which has length 0, so the notice
		// appears. Only pressing OK stores "Y"; closing the dialog any other way writes nothing,
		// and the notice comes back on the next launch.
		if ( 0 >= settings.getString("firstrun_3g_alert", "").length() ) {
			new AlertDialog.Builder(this).setMessage(R.string.txt_msg_3g)
			.setPositiveButton("OK", new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit();
					editor.putString("firstrun_3g_alert", "Y");
					editor.commit();					
				}
			}).show();
		}

		// Only admin logins register the push token.
		if(NetcuryHelper.isAdmin)
			regiterGCM();
	
		
	}


	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, so rows show the cached list at once while
		// BgJob refreshes it from the server.
		super.onStart();

	    if(!NetcuryHelper.logon) {
			this.finish();
			cameraApp.quitApp();
	    }
	   	myListAdapter = new CamListAdapter(this, R.layout.cam_list_item, NetcuryHelper.getCameraList());
		myList = (ListView)findViewById(R.id.listCam);
		myList.setAdapter(myListAdapter);
		// Starting a touch scroll closes any row that a long press left slid open.
		myList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("Scroll", String.valueOf(scrollState));
				switch(scrollState)
				{
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if( listLongClickView != null )
					{
						toggleListTop(listLongClickView);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Names CameraSnapshotCompleted below as the handler for the notification of the same
		// name, once: the one added by an earlier onStart goes first; onDestroy removes it.
		NSNotificationCenter.defaultCenter().removeObserver(this, "CameraSnapshotCompleted", null);
		NSNotificationCenter.defaultCenter().addObserver(this, new NSSelector("CameraSnapshotCompleted"), "CameraSnapshotCompleted", null);

		(new BgJob()).execute(this);
	}


	 @Override
	    protected void onResume() {
	        super.onResume();  // Always call the superclass method first
	    }

	/**
	 * Called through the notification center when a snapshot finishes; the redraw lets getView
	 * show the camera's new bitmap.
	 */
	public void CameraSnapshotCompleted(NSNotification n)
	{
		Log.d("CamList", "NSSelector CameraSnapshotCompleted");

		myListAdapter.notifyDataSetChanged();	
	}

	@Override
	protected void onDestroy() {
		Log.i("알림","onDestroy 실행");
		NSNotificationCenter.defaultCenter().removeObserver(this);
		super.onDestroy();

	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		ItemCamera itemCamera;
		switch ( requestCode ) {

			case REQUEST_CAM_CFG:
			{
				if (!data.getStringExtra("camDDnsId").equals(""))
				{
					itemCamera = NetcuryHelper.getCameraByDDnsId(data.getStringExtra("camDDnsId"));
					if ( itemCamera != null ) {
						Log.d("Camlist", "onActivityResult " + itemCamera.ddnsId);	
						// uninitCam runs before initCamera so the old connection is released
						// before the new one is built.
						cameraApp.uninitCam(itemCamera);
						cameraApp.initCamera(itemCamera);
						
						myListAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Short toast helpers: this one takes a string resource id, and the overload below takes
	 * literal text.
	 */
	public void msg(int msgno)
	{
		Toast toast = Toast.makeText(this, msgno, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public void msg(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId()) {
			case R.id.btnReload:
			{
				msg(R.string.clist_reloadcamlist);
				(new BgJob()).execute(this);
			}
			break;
			
			case R.id.btnCamRegist:
			{	
				
				if(!NetcuryHelper.isAdmin)
				{
					NetcuryHelper.msg(this, R.string.error_auth);
					return ;
				}
				Intent intent = new Intent(this, CamRegist.class);
				startActivity(intent);
			}
			break;
			case R.id.btnViewCh:
			{
				Intent intent = new Intent(this, CamMultiView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
			}
			break;
			case R.id.btnMail:
			{
				Intent intent = new Intent(this, MailList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
			}
			break;
			
			case R.id.btnAppCfg:
			{
				Intent intent = new Intent(this, AppCfg.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);					
			}
			break;
		}
	}

	/**
	 * Loads the camera list in the background and keeps the reload button disabled from
	 * onPreExecute until onPostExecute or onCancelled. Start it through execute(Activity), because
	 * the stored context is used by onPreExecute and doInBackground.
	 */
	class BgJob extends  AsyncTask<String , Integer , Long > { //<입력, 진행, 결과>
		private ProgressDialog progressDialog = null;
		private Activity context;
		public List<ItemCamera> arItem;
		public List<ItemCamera> arItem2;
		ImageView btnReload;
		/**
		 * Stores the activity first, then starts the task with no parameters, since doInBackground
		 * ignores params.
		 */
		protected void execute(Activity context) {
			this.context = context;
	    	super.execute(new String[0]);
	    }
	    
	    //진행
	    protected void onPreExecute(){ //doInBackground 진행 전에 할 일 정의 : 기본 쓰레드에서 실행됨
	    	super.onPreExecute();
	    	// Looked up here, on the main thread, so that onPostExecute and onCancelled can
	    	// re-enable the same view.
	    	btnReload = (ImageView)findViewById(R.id.btnReload);
	    	btnReload.setEnabled(false);
		    progressDialog = new ProgressDialog(this.context);
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 	progressDialog.setMessage(getText(R.string.clist_listloading));
		 	progressDialog.show();
	    }


	    //백그라운드
		protected Long doInBackground( String... params ) { //카메라 목록을 서버에서 읽음
		    
			SharedPreferences settings = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
			arItem = NetcuryHelper.getCameraList();
			System.gc();
			String id = settings.getString( "id","");		
			String pw = settings.getString( "password","");
			// The server result replaces the cached list; a null result becomes an empty list so
			// that the registration row can still be appended.
			arItem = NetcuryHelper.camListSvr(context, id, pw);
			
			if ( null == arItem ) {
				arItem = new ArrayList<ItemCamera>();
			}

			// 목록 끝에 카메라 등록 항목 추가
			if ( 0 == arItem.size()  ||  arItem.get(arItem.size()-1).ddnsId != "%$LISTREGIST$%" ) {
				ItemCamera ic = new ItemCamera();
				ic.ddnsId = "%$LISTREGIST$%";
				ic.ddnsName = "%LISTREGIST%";
				ic.camType = "none";
				arItem.add(ic);
			}

			if ( null == arItem || 0 >= arItem.size() ) {
				return new Long(0);
			}

		    return new Long(arItem.size());
		}
	
		//결과
		protected void onPostExecute(Long result) { //doInBackground에서 결과 넘어옴
			// Runs on the main thread. It closes the spinner, shows the fetched list through a
			// fresh adapter when the count is positive, and re-enables reload.
			progressDialog.dismiss();
			progressDialog = null;

			NSNotificationCenter.defaultCenter();
			if(result >  0)
			{
				myListAdapter = new CamListAdapter(context, R.layout.cam_list_item, arItem);
				myList.setAdapter(myListAdapter);				
			}

			btnReload.setEnabled(true);
		}

		protected void onProgressUpdate(Integer... values) { 
	    	super.onProgressUpdate(values);
		}
		
		/**
		 * A cancelled run closes the spinner and restores the button, just as a finished one does.
		 */
		protected void onCancelled() { //강제 종료시
			progressDialog.dismiss();
			progressDialog = null;
			btnReload.setEnabled(true);
	    }
    
   }                

	/**
	 * The itemContainer of the row that is slid open, or null if none is. Only toggleListTop sets
	 * or clears it; the scroll listener and the back key read it.
	 */
	View listLongClickView;
	/**
	 * Adapter over a camera list. arSrc is the caller's list object itself, so sorting it in place
	 * also reorders that list.
	 */
	class CamListAdapter extends BaseAdapter {
		
	    LayoutInflater Inflater;
	    List<ItemCamera> arSrc;
	    int layout;
	    
	    final Activity maincon;
	    
	    // In the constructor we pass the current activity, an int 
	    // representing the layout id for the individual items in the list, 
	    // and the list of cameras
	    public CamListAdapter(Activity context, int alayout, List<ItemCamera> aarSrc) {
	    	maincon = context;
	        Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        arSrc = aarSrc;
	        layout = alayout;
	        // One long-click listener is shared by every row's views; any long press toggles that
	        // row open or closed.
	        ordListener2 = new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					toggleListTop(v);
					return true;
				}
			};	
	    }
	    
	    
	    //how many items are in the data set represented by this Adapter
	    public int getCount() {
	    	// With no list there are no rows.
	    	if ( arSrc == null ) {
	    		return 0;
	    	}
	    	return arSrc.size();
	    }
	    
	    //returns the data item at position in the data set
	    public Object getItem(int position) {
	    	// Returns the camera's ddnsId string rather than the ItemCamera object.
	    	return arSrc.get(position).ddnsId;
	    }
	    
	    //get the row id for the item at position in the data set
	    public long getItemId(int position) {
	        // Row ids are positions, so an id changes whenever the list is re-sorted.
	        return position;
	    }
	    
	    /**
	     * Sends a guard change for camera c and reports the result in a custom dialog. guardType 1
	     * sends "sch", 2 sends "start" and 3 sends "off"; any other value leaves bResult false and
	     * shows the network error. The server calls run on a worker thread, which fills in the
	     * dialog's texts while it is not shown yet; the rows are redrawn and the dialog is shown back
	     * on the main thread.
	     */
	    public void setGuard( final ItemCamera c, final int guardType ) {
		
			final SharedPreferences settings = maincon.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
			final String id = settings.getString( "id","");				
			final String pw = settings.getString( "password","");
			
			
			final Dialog dialog = new Dialog(maincon);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			// A transparent window background lets only the dialog_ok layout's own shape show.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_ok);
			final TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
			final TextView txtMsg = (TextView)dialog.findViewById(R.id.txtMsg);

			new Thread(new Runnable() {
				public void run() {
			Looper.prepare(); // NetcuryHelper's toast of the server's message is made on this thread
			boolean bResult = false;

			switch (guardType) {			
			case Constants.GUARD_STATUS.S_ON:
			{
				txtTitle.setText(R.string.cl_pop_guard_start_ok);
				bResult = NetcuryHelper.camSetGuard(maincon, id, pw, c.ddnsId, "sch");			
				if (bResult) {
					txtMsg.setText(R.string.cl_pop_guard_start_01);
				}
			}
			break;
			case Constants.GUARD_STATUS.N_ON:
			{
				txtTitle.setText(R.string.cl_pop_guard_start_ok);
				bResult = NetcuryHelper.camSetGuard(maincon, id, pw, c.ddnsId, "start");
				if (bResult) {	
					txtMsg.setText(R.string.cl_pop_guard_start_02);					
				}
			}
			break;			
			case Constants.GUARD_STATUS.OFF:
			{
				txtTitle.setText(R.string.cl_pop_guard_stop_tit);
				bResult = NetcuryHelper.camSetGuard(maincon, id, pw, c.ddnsId, "off");
				if (bResult) {				
					txtMsg.setText(R.string.cl_pop_guard_stop_02);
				}			
			}
			break;
			}

			// On success the camera's secuMod1 and secuMod2 are reloaded from the server. If
			// camInfo returns null the old values stay, but the rows are still redrawn.
			if ( bResult ) {
				final ItemCamera ic = NetcuryHelper.camInfo(maincon
									, settings.getString( "id","")
									, settings.getString( "password","")
									,c.ddnsId);
				if ( null != ic ) {
					c.secuMod1 = ic.secuMod1;
					c.secuMod2 = ic.secuMod2;
				}
			}
			else
			{
				txtMsg.setText(R.string.error_network);
				
			}
			final boolean redraw = bResult;
			maincon.runOnUiThread(new Runnable() {
				public void run() {
			if ( redraw )
				myListAdapter.notifyDataSetChanged();
			// Both buttons only close the dialog; the guard change has already been made.
			dialog.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
				}
			});
				}
			}).start();
		}
		
		//getView returns a single view for the position in the data set
	    public View getView(int pos, View inView, ViewGroup parent) {
	        ItemCamera camera = arSrc.get(pos);
	        
	        View v = inView;
	        if(v == null) 
	            v = Inflater.inflate(layout, parent, false);
		        
        	System.gc();
        	
			RelativeLayout layerBody = (RelativeLayout)v.findViewById(R.id.itemContainer);
			RelativeLayout layerList = (RelativeLayout)v.findViewById(R.id.itemContainer2);

			// Matches the sentinel row that BgJob appends; both places use the same string
			// literal.
			if(camera.ddnsId == "%$LISTREGIST$%") {
				layerList.setVisibility(View.VISIBLE);
	        	layerBody.setVisibility(View.GONE);
	        	
	        	ImageView ivBtnCamRegist = (ImageView)v.findViewById(R.id.btnCamRegist);
	        	ivBtnCamRegist.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!NetcuryHelper.isAdmin){
							NetcuryHelper.msg(maincon, R.string.error_auth);
						}else{
							maincon.startActivity(new Intent(maincon, CamRegist.class));
						}
					}
				});
				return v;			
			}
			
			// A recycled view may come from the sentinel row, so both layers' visibility is reset
			// for every camera row.
			layerList.setVisibility(View.GONE);
			layerBody.setVisibility(View.VISIBLE);
	        
	        final RelativeLayout layerSnapshotPlay = (RelativeLayout)v.findViewById(R.id.snapshotPlay);
	        final RelativeLayout layerSnapshotPlayNo = (RelativeLayout)v.findViewById(R.id.snapshotPlayNo);
	        final ProgressBar pBar = (ProgressBar)v.findViewById(R.id.snapshotProgressBar);
	        pBar.setVisibility(View.VISIBLE);
	        
			layerSnapshotPlay.setVisibility(View.GONE);
			layerSnapshotPlayNo.setVisibility(View.GONE);
	        
	        ImageView imageSnapshot = (ImageView)v.findViewById(R.id.snapshot);
	        pBar.setVisibility(View.GONE);
	        // With no bitmap in memory, a saved snapshot at saveFolderDirs/<ddnsId>.snp is decoded
	        // and stored on the camera so later redraws reuse it; a camera with ddnsId "cam1"
	        // reads "cam1.snp". If decoding fails or runs out of memory, the image is whatever
	        // getBmpSnapshot returns.
	        if( camera.bmpSnapshot == null )
	        {
	        	String path = CameraApp.saveFolderDirs.getPath() + "/" + camera.ddnsId + ".snp";
				File f = new File(path);
				if( f.exists() )
				{
					try (BufferedInputStream fi = new BufferedInputStream(new FileInputStream(path))) {
						camera.setBmpSnapshot(BitmapFactory.decodeStream(fi));
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
				 }
				}
	        }
	        imageSnapshot.setImageBitmap(camera.getBmpSnapshot());
	        	        
	        // An online camera shows the play overlay; an offline one shows the other overlay, and
	        // tapping it retries the connection.
	        if ( camera.Online ) {
				layerSnapshotPlay.setVisibility(View.VISIBLE);
				layerSnapshotPlayNo.setVisibility(View.GONE);
	        }
	        else
	        {
				layerSnapshotPlay.setVisibility(View.GONE);
				layerSnapshotPlayNo.setVisibility(View.VISIBLE);

	        }

			// The listeners read arSrc.get(pos) at click time, so they act on whichever camera
			// holds that position then.
			layerSnapshotPlayNo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Vibrator)maincon.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

					// If the connection id or password is empty, CamCfg opens for a result, and
					// onActivityResult sets the camera up again after saving. Otherwise the
					// connection is rebuilt at once and the rows are redrawn.
					if ( 0 == arSrc.get(pos).getConnId().length() || 0 == arSrc.get(pos).getConnPw().length() ) {
						Intent intent;
						intent = new Intent(maincon.getApplication(), CamCfg.class);
						intent.putExtra("camDDnsId", arSrc.get(pos).ddnsId);
						maincon.startActivityForResult(intent, REQUEST_CAM_CFG);
					}
					else{
						cameraApp.uninitCam(arSrc.get(pos));
						cameraApp.initCamera(arSrc.get(pos));
						myListAdapter.notifyDataSetChanged();
					}
				}
			});

			layerSnapshotPlay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Any pending image task for the camera is cancelled before live video opens;
					// CamVideoMain receives only the ddnsId.
					if( arSrc.get(pos).imageTask != null)
						arSrc.get(pos).imageTask.cancel(true);

					((Vibrator)maincon.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
					Toast ts = Toast.makeText(maincon, arSrc.get(pos).ddnsName, Toast.LENGTH_SHORT);
					ts.show();			
					arSrc.get(pos).pwChangeNext = false;
					Intent intent = new Intent(maincon.getApplication(), CamVideoMain.class);
					intent.putExtra("camDDnsId", arSrc.get(pos).ddnsId);
					maincon.startActivity(intent);
				}
			});

			TextView camname = (TextView)v.findViewById(R.id.txtCamName);
			camname.setText(arSrc.get(pos).ddnsName);
		    
			TextView txtUrl = (TextView)v.findViewById(R.id.txtUrl);
			txtUrl.setText(camera.getCamIp() + ":" + camera.getCamPort());
			
			final TextView txtGuard = (TextView)v.findViewById(R.id.txtGuard);
			final ImageView btnGuard = (ImageView)v.findViewById(R.id.btnGuard);
			// Admins only. If secuMod1 is "01" the button sends type 2 ("start"); otherwise it
			// sends type 3 ("off"). Type 1 is never chosen here.
			btnGuard.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					((Vibrator)maincon.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
					if(!NetcuryHelper.isAdmin){
						NetcuryHelper.msg(maincon, R.string.error_auth);
					}else{
						if ("01".equals(arSrc.get(pos).secuMod1)) {
							setGuard(arSrc.get(pos), Constants.GUARD_STATUS.N_ON);
						}
						else {
							setGuard(arSrc.get(pos), Constants.GUARD_STATUS.OFF);
						}						
					}
				}
			});
			
			// If secuMod1 is "01", the label is clist_guard_01 and the image is guard_off.
			// Otherwise the text depends on secuMod2 ("01" gives guard_on, anything else gives
			// standby) and the image is guard_on.
			if ("01".equals(arSrc.get(pos).secuMod1)) {		
				txtGuard.setText(R.string.clist_guard_01);
				btnGuard.setImageResource(R.drawable.camlist_btn_guard_off);
			}
			else {
				txtGuard.setText(("01".equals(arSrc.get(pos).secuMod2))?
						maincon.getText(R.string.clist_guard_on).toString():maincon.getText(R.string.clist_guard_standby).toString());

				btnGuard.setImageResource(R.drawable.camlist_btn_guard_on);
			}

			final ImageView btnCamListOpt = (ImageView)v.findViewById(R.id.btnCamListOpt);
			btnCamListOpt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((Vibrator)maincon.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
						Intent intent = new Intent(maincon.getApplication(), CamCfg.class);
						intent.putExtra("camDDnsId", arSrc.get(pos).ddnsId);
						maincon.startActivityForResult(intent, REQUEST_CAM_CFG);
					}
			});
			
			final RelativeLayout llBtn = (RelativeLayout)v.findViewById(R.id.llTopBtn);
			llBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// move the camera to the top of the list
					arSrc.get(pos).listOrder = -1;
					// Re-sorts the shared list with CompCamera after the marker -1 is set,
					// redraws, and then passes the new order to calcCamListOrder.
					Collections.sort( arSrc, NetcuryHelper.CompCamera );
					myListAdapter.notifyDataSetChanged();
                    NetcuryHelper.calcCamListOrder( maincon.getBaseContext(), arSrc );
				}
			});
			
			// A long press on any of these views opens the row, even though each view also has its
			// own tap action.
			layerBody.setOnLongClickListener(ordListener2);
			btnCamListOpt.setOnLongClickListener(ordListener2);
			btnGuard.setOnLongClickListener(ordListener2);
			layerSnapshotPlay.setOnLongClickListener(ordListener2);
			layerSnapshotPlayNo.setOnLongClickListener(ordListener2);
			return v;
	    }
	    
	    OnLongClickListener ordListener2;
	    
	}
	
    /**
     * Only logs the camera's ddnsId and the "status" entry. n.object() must be an ItemCamera and
     * userInfo must hold a non-null "status", otherwise the cast or toString throws.
     */
    public void cameraBCameraStatusChanged(NSNotification n ){
		
		ItemCamera c = (ItemCamera)n.object();
		Object status = n.userInfo().get("status");
		
  		Log.d("CamList", c.ddnsId + " " + status.toString() );
    
    }

    /**
     * Slides a row's body left by the width of llTopBtn to reveal the top-button layer, or slides
     * it back. Any row that is already open is closed first: listLongClickView is cleared before
     * the recursive call, so that call closes the old row instead of recursing again. To close the
     * open row, callers pass that row itself.
     */
    void toggleListTop( View v )
    {
    	if( listLongClickView != null )
    	{
    		View tmpView = listLongClickView;
    		listLongClickView = null;
    		toggleListTop(tmpView);
    	}
    	
    	// find the list item container that holds the touched view
    	View item = v;
    	// Climbs parents up to the row's itemContainer. If v is not inside a row, the method
    	// returns after only closing the previously open row.
    	while( item.getId() != R.id.itemContainer )
    	{
    		item = (View)item.getParent();
    		if( item == null ) return;
    	}
    	
    	final RelativeLayout llBtn = (RelativeLayout)item.findViewById(R.id.llTopBtnLayer);
    	final RelativeLayout llBody = (RelativeLayout)item.findViewById(R.id.llBodyLayer);
    	final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llBody.getLayoutParams();
    	final RelativeLayout.LayoutParams paramsBtn = (RelativeLayout.LayoutParams) ((RelativeLayout)item.findViewById(R.id.llTopBtn)).getLayoutParams();

    	if( llBtn.getVisibility() != View.VISIBLE )
    	{
    		llBtn.setVisibility(View.VISIBLE);
    		// If llTopBtn's layout width is 120, the body animates from 0 to -120. At the end its
    		// margins become left -120 and right 120 so the layout matches where the animation
    		// left it, and setAnimation(null) then drops the transform that fillAfter had been
    		// holding.
    		TranslateAnimation anim = new TranslateAnimation( 0, (paramsBtn.width * -1), 0, 0 );
    		anim.setFillAfter(true);
    		anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					params.leftMargin = paramsBtn.width * -1;
					params.rightMargin = paramsBtn.width;
					llBody.setLayoutParams(params);
					llBody.setAnimation(null);
				}
			});
    		anim.setDuration(100);
    		llBody.startAnimation(anim);
    		
    		// Clears the pressed state so the long-pressed view does not stay highlighted.
    		v.setPressed(false);
    		// Records the open row so that scrolling, the back key or the next long press can
    		// close it.
    		listLongClickView = item;
    		return;
    	}
    	else
    	{
    		if( llBtn.getVisibility() == View.GONE ) return;

    		// Slides back by the same width. At the end the margins return to 0 and the button
    		// layer is hidden; it stays VISIBLE until then.
    		TranslateAnimation anim = new TranslateAnimation( 0, paramsBtn.width, 0, 0 );
    		anim.setFillAfter(true);
    		anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					params.leftMargin = 0;
					params.rightMargin = 0;
					llBtn.setVisibility(View.GONE);
					llBody.setLayoutParams(params);
					llBody.setAnimation(null);
				}
			});
    		anim.setDuration(100);
    		llBody.startAnimation(anim);
    		
    		v.setPressed(false);
    	}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back closes an open row first; only when no row is open does it finish and quit the app.
	    // Repeated key events fall through to the default handling, and first presses are
	    // consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	    {
	    	if( listLongClickView != null )
	    		toggleListTop(listLongClickView);
	    	else
	    	{
				CamList.this.finish();
				cameraApp.quitApp();
	
	    		event.startTracking();
	    	}
	    	return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}

}
