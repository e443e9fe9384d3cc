/*
 * Keeps the app-wide camera registry connected and supplied with snapshots, and reports status
 * changes through NSNotificationCenter. Cameras of type "HD1" get an IOTC session whose listener
 * callbacks are packed into Bundles and posted to caminitHandler; the handler updates the matching
 * ItemCamera's Status and Online fields and may start the single shared ThreadReconnect. Other
 * non-"none" cameras are polled over HTTP by ImageAsyncTask, which saves each bitmap under
 * saveFolderDirs and sets Online from the result. onCreate must run first, since it creates the
 * snapshot folder and calls CameraTUTK.init before any CameraTUTK is built.
 */
package kr.vallenix.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.misc.objc.NSNotificationCenter;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import kr.vallenix.component.CameraREECAM;
import kr.vallenix.component.CameraTUTK;
import kr.vallenix.custom.ItemCamera;

public class CameraApp extends Application implements IRegisterIOTCListener{

	/**
	 * Set once in onCreate and read by every ImageAsyncTask.onPreExecute to build the ".snp" file
	 * path.
	 */
	public static File saveFolderDirs;
	/**
	 * A single slot for the whole app, so only one camera can be waiting to reconnect at a time.
	 * It is volatile because the handler sets it and the reconnect thread clears it.
	 */
	private volatile ThreadReconnect m_threadReconnect = null;
	/**
	 * Relative path, resolved under the external storage root in onCreate.
	 */
	String saveFolderName = "vallenix/snap/";
	
	@Override
	public void onCreate() {
		
		Log.d("CameraApp","onCreate");
		
		// mkdirs also creates the intermediate folders, and it simply returns false if they
		// already exist.
		File sdcard = Environment.getExternalStorageDirectory();
		saveFolderDirs = new File(sdcard.getPath(),saveFolderName);
		saveFolderDirs.mkdirs();
		CameraTUTK.init();
		
		super.onCreate();
	}
	
	@Override
	public void onTerminate() {
		
		Log.d("CameraApp","onTerminate");
		
		super.onTerminate();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		Log.d("CameraApp","onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	public void onLowMemory() {
		
		Log.d("CameraApp","onLowMemory");
		
		super.onLowMemory();
	}
	
	
	public void startApp(){
		Log.d("CameraApp","startApp");
	}
	
	/**
	 * Resets the retry count and online flag, then builds the connection object that fits camType.
	 * "HD1" gets a CameraTUTK registered to this listener, then connects and starts channel 0. Any
	 * other type gets a cameraB whose online state comes only from the first snapshot task.
	 * ThreadReconnect also calls this, so each reconnect resets connect_count to 0.
	 */
	public void initCamera(ItemCamera itemCamera) {
		
		if(itemCamera.camType.equals("none"))
			return;
			
		itemCamera.connect_count = 0;
		itemCamera.Online = false;
		if(!itemCamera.camType.equals("none")) {
			if(itemCamera.camType.equals("HD1")) {
				itemCamera.cameraC = new CameraTUTK(itemCamera.ddnsName, itemCamera.camSerial, itemCamera.getConnId(), itemCamera.getConnPw());			
				itemCamera.cameraC.registerIOTCListener(this);
				itemCamera.cameraC.connect(itemCamera.camSerial);
				itemCamera.cameraC.start(0, itemCamera.getConnId(), itemCamera.getConnPw());
			}
			else {
				itemCamera.cameraB = new CameraREECAM();
				itemCamera.cameraB.setIdentity("");
				itemCamera.cameraB.setName(itemCamera.ddnsId);
				itemCamera.cameraB.setHost(itemCamera.getCamIp());
				itemCamera.cameraB.setPort(itemCamera.getCamPort());
				itemCamera.cameraB.setUser(itemCamera.getConnId());
				itemCamera.cameraB.setPwd(itemCamera.getConnPw());
				itemCamera.cameraB.setAudio_buffer_time("200");
				// Unlike HD1 there is no persistent session here; the snapshot result alone
				// decides Online.
				ImageAsyncTask imgTask = new ImageAsyncTask();
				imgTask.callSnapShot(itemCamera, this, itemCamera.ddnsId);
			}
		}
		
	}
	
	/**
	 * Only reconnects items that are not Online and whose type is not "none". HD1 items get a
	 * fresh session with connect_count reset, and the rest get a new snapshot task.
	 */
	public void initCameraSnapshot() {
		if(NetcuryHelper.arItem != null) {
			for(ItemCamera item : NetcuryHelper.arItem) {
				if(!item.camType.equals("none")) {
					if(!item.Online) {
						if(!item.camType.equals("HD1")) {
							ImageAsyncTask imgTask = new ImageAsyncTask();
							imgTask.callSnapShot(item, this, item.ddnsId);
						}
						else {
							item.connect_count = 0;
							item.cameraC = new CameraTUTK(item.ddnsName, item.camSerial, item.getConnId(), item.getConnPw());			
							item.cameraC.registerIOTCListener(this);
							item.cameraC.connect(item.camSerial);
							item.cameraC.start(0, item.getConnId(), item.getConnPw());
						}
					}
				}
			}		
		}
	}
	
	public void cameraSnapshot(ItemCamera item) {
		ImageAsyncTask imgTask = new ImageAsyncTask();
		imgTask.callSnapShot(item, this, item.ddnsId);
	}
	
	public void initCameraList() {
		if(NetcuryHelper.arItem != null) {
			for(ItemCamera item : NetcuryHelper.arItem) {
				Log.d("CameraApp","initCameraList "+item.ddnsId);
				initCamera(item);			
			}		
		}
	}
	
	/**
	 * Disconnects every camera before CameraTUTK.uninit, so no session outlives the library, and
	 * then ends the process.
	 */
	public void quitApp(){
		
		unInitCameraList();
		CameraTUTK.uninit();
		
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);
	}
	
	public void unInitCameraList(){
		if(NetcuryHelper.arItem != null) {
			for(ItemCamera item : NetcuryHelper.arItem) {
				uninitCam(item);			
			}		
		}
		// Clears the shared list after teardown, so later loops over arItem skip their bodies.
		NetcuryHelper.setCameraList(null);
	}
	
	public void uninitCam(ItemCamera item) {
		if(item != null) {
			if(item.camType.equals("HD1")) {
				item.cameraC.disconnect();			
				item.cameraC.unregisterIOTCListener(this);
			}
		}		
		// These resets run for every item; only HD1 items are disconnected and unregistered first.
		item.Online = false;
		item.cameraC = null;
		item.cameraB = null;
		
	}
	
	/**
	 * Waits 30 seconds from construction and then tears the camera down and rebuilds it via
	 * initCamera. Setting stopCheck from outside, as the handler does on a successful connect,
	 * ends the wait without reconnecting.
	 */
	class ThreadReconnect extends Thread {

        volatile boolean stopCheck = true;

        Activity mActivity = null;

        ItemCamera itemCamera = null;
        
        long startTime;
        
        public ThreadReconnect(ItemCamera item) {
                stopCheck = false;
                itemCamera = item;
                startTime = System.currentTimeMillis();
        }

        /**
         * The loop polls the clock continuously rather than sleeping. For example, with startTime
         * at 1000 the reconnect fires on the first check after 31000.
         */
        public void run() {

                // reconnect the camera once 30 seconds have passed
                while (!stopCheck) {
                	long checkTime = System.currentTimeMillis();
                	if(checkTime - startTime > 30000) {
                		
                		Log.d("카메라 재접속", itemCamera.ddnsId + " "+String.valueOf(itemCamera.connect_count));
                		uninitCam(itemCamera);
                		initCamera(itemCamera);
						stopCheck = true;
                	}
                }
                // Frees the shared slot only if the handler has not already replaced or cleared
                // it.
                if (m_threadReconnect == this) m_threadReconnect = null;
        }
        
        
	}
	/**
	 * Session results are forwarded to the handler, so every status change is applied on the
	 * handler's thread. The UUID later identifies which ItemCamera they belong to.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((CameraTUTK)camera).getUUID());
		Message msg = caminitHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		caminitHandler.sendMessage(msg);
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int bChannel, int resultCode) {
		
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((CameraTUTK)camera).getUUID());
		bundle.putInt("sessionChannel", bChannel);
		Message msg = caminitHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		caminitHandler.sendMessage(msg);
		
	}

	/**
	 * Frame callbacks are ignored; only session, channel and IO-control results change camera
	 * state.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int type, byte[] bAudioPCMData,
			boolean isIframe, int index) {
		
	}

	/**
	 * The IO-control result code goes into the same switch as session codes, with the payload
	 * under "data".
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int resultCode,
			byte[] btValue) {
		
        Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((CameraTUTK)camera).getUUID());
		
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", btValue);
		
		Message msg = caminitHandler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		caminitHandler.sendMessage(msg);
	}
	
	/**
	 * Created with the no-argument constructor while the Application is built, so it is tied to
	 * the main thread's looper.
	 */
	private Handler caminitHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			int resultCode = msg.what;
			
			Bundle bundle = msg.getData();
			String requestDevice = bundle.getString("requestDevice");
			byte[] btValue = bundle.getByteArray("data");	
			
			ItemCamera cam = null;
			CameraTUTK camera = null;
			
			// Finds the HD1 item whose session UUID matches, ignoring case. If none matches, cam
			// and camera stay null and the switch changes nothing.
			if(NetcuryHelper.arItem != null) {
				for(ItemCamera item : NetcuryHelper.arItem) {
					
					if(item.camType.equals("HD1") && item.cameraC != null && item.cameraC.getUUID().equalsIgnoreCase(requestDevice)) {
						cam = item;					
						break;
					}					
				}		
			}
			if(cam != null) { 
				// Online is first set back to its last reported value, so the comparison after the
				// switch sees only the changes made by this message.
				cam.Online = cam.OldOnline;
				cam.OldStatus = cam.Status;
				camera = cam.cameraC;			
			}
			
			switch (resultCode) {
			case 1:
				if (camera != null) {
					// Code 1 marks the camera CONNECTING only when the session or channel 0 is not
					// connected yet.
					if(!camera.isSessionConnected() || !camera.isChannelConnected(0)) {
						if(cam != null) {
							cam.Status = "CONNECTING";
							cam.Online = false;
						}
					}
				}
				break;
			case 2:
				if (camera != null) {
					// Code 2 counts as connected only when both the session and channel 0 are up.
					// A pending reconnect is then cancelled, which leaves connect_count at 1.
					if(camera.isSessionConnected() && camera.isChannelConnected(0)) {
						cam.Status = "CONNECTED";
						cam.Online = true;
						cam.connect_count = 0;
						if ( m_threadReconnect != null ) {
	                        m_threadReconnect.stopCheck = true;
	                        m_threadReconnect.interrupt();
	
	                        m_threadReconnect = null;
	                        cam.connect_count++;
	                     }
					}
				}
				break;
			case 3:
				if(camera != null) {
					cam.Status = "DISCONNECTED";
					cam.Online = false;
					// A reconnect is scheduled only for fewer than 3 recorded attempts and only
					// when no other camera holds the shared slot. The session is then dropped
					// right away either way.
					if (cam.connect_count < 3 && m_threadReconnect == null) {
						m_threadReconnect = new ThreadReconnect(cam);
			            m_threadReconnect.start();
			            cam.connect_count++;
					}
				}
				if(camera != null)
					camera.disconnect();
				
				break;
			case 4:
				if(camera != null) {
					cam.Status = "UNKNOWN_DEVICE";
					cam.Online = false;
				}
				break;
			case 5:
				if(cam != null) {
					cam.Status = "WRONG_PASSWORD";
					cam.Online = false;
				}
				if(camera != null) {
					final CameraTUTK fcamera = camera;
					// The disconnect after a wrong password is deferred by one second on the
					// current thread's looper.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							fcamera.disconnect();
						}
					}, 1000);
				}
				break;
			case 6:
				if(camera != null) {
					cam.Status = "TIMEOUT";
					cam.Online = false;
					
					// On timeout the camera retries while connect_count is below 3. From 3 on, the
					// session is disconnected instead.
					if(cam.connect_count < 3) {
						if (m_threadReconnect == null) {
							m_threadReconnect = new ThreadReconnect(cam);
				            m_threadReconnect.start();
				            cam.connect_count++;
			            }
					}
					else if(cam.connect_count >= 3) {
						if(camera != null)
							camera.disconnect();
					}
				}				
				break;
			case 8:
				if(cam != null) {
					cam.Status = "CONNECT_FAILED";
					cam.Online = false;
				}
				break;
			default:
				break;
			}
			if(cam != null) {
				// Posts "CameraSnapshotCompleted" only on a change of Online. For example,
				// OldOnline false followed by code 2 notifies, but a second code 2 does not.
				if(cam.Online != cam.OldOnline) {			
					NSNotificationCenter ncenter = NSNotificationCenter.defaultCenter();
		            HashMap<String, String> userInfo = new HashMap<String, String>();
		            userInfo.put("DdnsId", cam.ddnsId);
		            ncenter.postNotification("CameraSnapshotCompleted", cam, userInfo);
				}
				cam.OldOnline = cam.Online;
				cam.OldStatus = cam.Status;
			}		
			
			super.handleMessage(msg);
		};
	};
	
	 /**
	  * One instance is made per snapshot request. callSnapShot binds it to an item and runs it,
	  * doInBackground fetches over HTTP, and onPostExecute or onCancelled updates the item and
	  * posts a notification.
	  */
	 public class ImageAsyncTask extends AsyncTask<String, Integer, Bitmap>
     {

            Bitmap resultBitmap;

            Context maincon;
            String filename = "";
            String mCamId = "";
            ItemCamera mItemCam;

            public void callSnapShot(ItemCamera item, Context context, String camId)
            {

                    mItemCam = item;

                    maincon = context;

                    mCamId = camId;
                    // Any earlier request for the same item is cancelled before this task becomes
                    // the item's current one.
                    if ( item.imageTask != null )
                            item.imageTask.cancel(true);
                    item.imageTask = this;

                    // An AsyncTask can be executed only once, so every call site makes a new
                    // instance.
                    this.execute();

            }


            @Override
            protected void onPreExecute()
            {
            	filename = saveFolderDirs.getPath() +"/"+ mItemCam.ddnsId + ".snp";
            	
            	super.onPreExecute();
            }


            @Override
            protected Bitmap doInBackground(String... arg0) {
            	// HD1 cameras are not fetched over HTTP, so the result is null.
            	if(mItemCam.camType.equals("HD1"))
            		return null;
            	Log.d("Camlist", " 캡쳐시도 "+mItemCam.ddnsId + " "+resultBitmap);
            	// Builds for example "<url>/snapshot.cgi?user=admin&pwd=a+b&" for the password "a
            	// b". Only the password is URL-encoded.
            	String surl = mItemCam.getUrl() + "/snapshot.cgi?";
            	surl += "user="+mItemCam.getConnId()+"&";
            	surl += "pwd="+URLEncoder.encode(mItemCam.getConnPw())+"&";
            	URL url;
				try {
					url = new URL (surl);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					return null;
				}
					InputStream is = null;
					// If the stream cannot be opened, is stays null and the task returns null,
					// which marks a non-HD1 camera offline.
					try {
							is = url.openStream ();
					} catch (IOException e1) {
					}

					Bitmap bitmap = null;
					if ( is != null ) {
						Bitmap decoded = null;
						try {
							decoded = BitmapFactory.decodeStream (is);
						}
						catch ( OutOfMemoryError e )
					{
						// If decoding runs out of memory, decoded stays null, so the result is
						// null.
						System.gc();
					}

					// the snapshot is only used when the stream closes cleanly
					try {
						is.close ();
						bitmap = decoded;
					} catch (IOException e) {
					}
				}
				return bitmap;
            }

            @Override
            protected void onProgressUpdate(Integer... progress)
            {

            }

            @Override
            protected void onPostExecute(final Bitmap result)
            {
            	Log.d("Camlist", mItemCam.ddnsId + " "+mCamId+ " "+result);
                    // Acts only if the item's ddnsId still equals the id given to callSnapShot.
                    if(mItemCam.ddnsId.equals(mCamId))
                    {
                            if(result != null)
                            {
                            	mItemCam.setBmpSnapshot(result);
                            	
                            	if(!mItemCam.camType.equals("HD1"))
                            		mItemCam.Online = true;
                            	
                            	FileOutputStream output = null;
                    			try {
                    				output = new FileOutputStream(filename);
                    				// Writes the bitmap as JPEG at quality 85 into the ".snp" path
                    				// fixed in onPreExecute.
                    				result.compress(Bitmap.CompressFormat.JPEG, 85, output);
                    				output.flush();
                    				output.close();
                    			} catch (IOException e) {
                    				e.printStackTrace();
                    				try { if (output != null) output.close(); } catch (IOException e2) {}
                    			}
                            }
                            else
                            {
                            	if(!mItemCam.camType.equals("HD1"))
                            		mItemCam.Online = false;
                            }
                                           
                            // A snapshot on an HD1 camera stops channel 0's stream unless video is
                            // on screen.
                            if(mItemCam.camType.equals("HD1") && !mItemCam.isVideoShow) {
                            	mItemCam.cameraC.stopShow(0);
                            }
                            if(mItemCam.camType.equals("HD1")) {
                            	mItemCam.isSnapShoutWork = false;
                            }
                            
                            NSNotificationCenter ncenter = NSNotificationCenter.defaultCenter();
                            HashMap<String, String> userInfo = new HashMap<String, String>();
                            userInfo.put("DdnsId", mItemCam.ddnsId);
                            ncenter.postNotification("CameraSnapshotCompleted", mItemCam, userInfo);
                            // Clears the item's task reference so that the next request does not
                            // cancel a finished task.
                            mItemCam.imageTask = null;
                    }
            }

   		/**
   		 * A cancelled task posts the same completion notification but leaves Online and the stored
   		 * snapshot unchanged.
   		 */
   		@Override
           protected void onCancelled()
           {
   			super.onCancelled();
   			if(mItemCam.camType.equals("HD1") && !mItemCam.isVideoShow) {
   				mItemCam.cameraC.stopShow(0);
   			}
   			
   			if(mItemCam.camType.equals("HD1")) {
            	mItemCam.isSnapShoutWork = false;
            }
   			
   			NSNotificationCenter ncenter = NSNotificationCenter.defaultCenter();
            HashMap<String, String> userInfo = new HashMap<String, String>();
            userInfo.put("DdnsId", mItemCam.ddnsId);
            ncenter.postNotification("CameraSnapshotCompleted", mItemCam, userInfo);
            mItemCam.imageTask = null;
   		}
     }
	
}
