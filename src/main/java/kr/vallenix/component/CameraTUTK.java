/*
 * Extends the TUTK Camera with what is needed to manage a device: its name, UID, account and
 * password, a per-instance random UUID, and an HTTP host and port. relayCtrl, ptzCtrl and getCgi
 * send CGI requests with a Basic Authorization header built from the account and password.
 * relayCtrl and ptzCtrl build their URLs from the host and port, so setHost and setPort must be
 * called before them. The feature getters decode the bitmask from getChannelServiceType for a
 * channel, where a cleared bit means the feature is available.
 */
package kr.vallenix.component;

import android.util.Base64;
import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.Monitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraTUTK extends Camera {

	private static final String TAG = "CameraTUTK";
	
	public int LastAudioMode;
	public IMonitor iMonitorsoft;
	public IMonitor iMonitorhard;
	public Monitor monitorsoft;
	public MediaCodecMonitor monitorhard;	
		
	/**
	 * Stays -1 until setMonitorIndex is called.
	 */
	private int mMonitorIndex = -1;
	private String mName;
	public String mUID;
	private String mAcc;
	private String mPwd;
	public String mHost;
	public String mPort;
	private int mEventCount = 0;
	/**
	 * Generated once per instance, so a new object for the same device gets a different value from
	 * getUUID.
	 */
	private UUID mUUID = UUID.randomUUID();
	private boolean bIsIOAlarm;
	private boolean bIsMotionDetected;

	private int cbSize = 0;
	private int nIsSupportTimeZone = 0;
	private int nGMTDiff = 0;
	private byte[] szTimeZoneString = new byte[256];

	/**
	 * Emptied on disconnect; getSupportedStream copies it into an array.
	 */
	private List<AVIOCTRLDEFs.SStreamDef> mStreamDefs = Collections.synchronizedList(new ArrayList<AVIOCTRLDEFs.SStreamDef>());

	/**
	 * A null uid leaves mUID null until connect is called with a non-null uid; the other values
	 * are stored as given.
	 */
	public CameraTUTK(String name, String uid, String acc, String pwd) {
		Log.d(TAG, "name : " + name + ", uid : " + uid);
		mName = name;
		if (uid != null) {
			mUID = uid;
		}
		mAcc = acc;
		mPwd = pwd;
	}
	
	public void setHost( String host )
	{
		mHost=host;
	}
	
	public void setPort( String port )
	{
		mPort=port;
	}
	
	@Override
	public void connect(String uid)
	{
		// The base connect runs first; mUID is updated afterwards and only for a non-null uid, so
		// connect(null) keeps the UID already stored.
		super.connect(uid);
		
		if (uid != null) {
			mUID = uid;
		}
	}
	
	@Override
	public void connect(String uid,String pwd)
	{
		super.connect(uid, pwd);
		
		if (uid != null) {
			mUID = uid;
		}
	}
	
	@Override
	public void disconnect()
	{
		super.disconnect();
		
		// Cleared after the base disconnect, so getSupportedStream returns an empty array until
		// the list is filled again.
		mStreamDefs.clear();
	}
	
	/**
	 * Sends relay command act to the hi3510 param.cgi on host:port and returns true only when the
	 * response contains "succeed."; protocol and I/O errors print a stack trace and return false.
	 * act is appended as given, without URL encoding.
	 */
	public boolean relayCtrl( String act )
	{
		boolean ret=false;
		try {
			String mURL = "http://" +mHost+":"+mPort+ "/web/cgi-bin/hi3510/param.cgi?cmd=relayctrl&-act="+act;		
			DefaultHttpClient mClient = new DefaultHttpClient();
	        Log.d("camMINI", "relayCtrl " + mURL);
			HttpGet getURL = new HttpGet( mURL );
			// Basic auth is Base64 of "account:password", e.g. "user:pass" becomes "Basic
			// dXNlcjpwYXNz"; NO_WRAP keeps the header value on one line.
			String encodedInfo = mAcc + ":" + mPwd;
			byte[] data = encodedInfo.getBytes();	//encodedInfo는 "user_id:password" 값
			encodedInfo = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
	        getURL.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:9.0.1) Gecko/20100101 Firefox/9.0.1" );
	        getURL.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
	        getURL.setHeader("Connection", "keep-alive");
	        getURL.setHeader("Authorization", encodedInfo);
			HttpResponse response = mClient.execute(getURL);
	        String result="";
	        HttpEntity entity = response.getEntity();
	        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
	        InputStream is = bufHttpEntity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            // Lines are rejoined with "\n"; the contains check below only looks for the
	            // substring, so the separators do not affect the result.
	            result += line + "\n";
	        }
	        Log.d("camMINI", "relayCtrl " + result);
	        ret=result.contains("succeed.");
	        
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Sends a pan/tilt command with step 0; the response is neither read nor checked, the client's
	 * connection manager is shut down after the request, and errors are only printed.
	 */
	public void ptzCtrl( String act )
	{
		try {
			String mURL = "http://" +mHost+":"+mPort+ "/web/cgi-bin/hi3510/ptzctrl.cgi?-step=0&-act="+act;		
			DefaultHttpClient mClient = new DefaultHttpClient();
			HttpGet getURL = new HttpGet( mURL );
			String encodedInfo = mAcc + ":" + mPwd;
			byte[] data = encodedInfo.getBytes();	//encodedInfo는 "user_id:password" 값
			encodedInfo = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
	        getURL.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:9.0.1) Gecko/20100101 Firefox/9.0.1" );
	        getURL.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
	        getURL.setHeader("Connection", "keep-alive");
	        getURL.setHeader("Authorization", encodedInfo);
			mClient.execute(getURL);
			mClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public String getCgi(String url)
	{
		String retStr="";
		try
    	{
			// Same Basic header as relayCtrl but sent through URLConnection; lines are joined with
			// no separator, and an IOException yields what was read before it, usually "".
			String encodedInfo = mAcc + ":" + mPwd;
			byte[] data = encodedInfo.getBytes();	//encodedInfo는 "user_id:password" 값
			encodedInfo = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP);
	        URL getUrl = new URL(url);
	        URLConnection connection = getUrl.openConnection();
	        connection.setRequestProperty("Authorization", encodedInfo);
	        connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	        connection.setRequestProperty("Content-Length", "0");
	        connection.setRequestProperty("Content-Language", "en-US");
	        connection.setUseCaches(false);

	        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        String line=null;
	        while ((line = reader.readLine()) != null) {
	            retStr+= line;
	        }
	        reader.close();
    	}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		return retStr;
	}
	
	public static JSONObject parserVarToJsonObject(final String data) 
	{
		String[] row = null;
		JSONObject jsonObj = new JSONObject(); // 전송받은 데이터를 쉽게 처리하기 위해 JSON object에 담아 리턴 한다.

		try {
			row = data.replaceAll(System.getProperty("line.separator"), "").split(";"); // 줄바꿈을 없애고 ; 으로 자른다.

			for (String pairs : row) {
				if( pairs.startsWith("var ")) {
					pairs = pairs.replaceAll("var ", "");
				}
				String[] p = pairs.split("=", 2);
				// A piece with no "=" is skipped instead of ending the parse, so "var a=1;junk;var
				// b=2" still gives {"a":"1","b":"2"}, and an empty body gives {}.
				if (p.length < 2) continue; // no value: not a var line
				jsonObj.put(p[0], p[1].replaceAll("\"","").replaceAll("'", "")); // 큰따옴표와 작은따옴표를 없앤다.
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		return jsonObj;
	}
	
	public int getMonitorIndex() {
		return mMonitorIndex;
	}

	public void setMonitorIndex(int index) {
		mMonitorIndex = index;
	}

	public String getUUID() {
		return mUUID.toString();
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getUID() {
		return mUID;
	}

	public String getPassword() {
		return mPwd;
	}

	public void setPassword(String pwd) {
		mPwd = pwd;
	}
	
	public void resetEventCount(){
		mEventCount = 0;
	}

	public int getEventCount() {
		return mEventCount;
	}

	public int getIsSupportTimeZone() {
		return nIsSupportTimeZone;
	}

	public int getGMTDiff() {
		return nGMTDiff;
	}

	/**
	 * Returns the internal 256-byte array itself, so a caller writing into it changes the stored
	 * bytes.
	 */
	public byte[] getTimeZoneString() {
		return szTimeZoneString;
	}
	
	public AVIOCTRLDEFs.SStreamDef[] getSupportedStream()
	{
		// The array is sized from the list at call time and filled with its elements, so later
		// changes to the list do not alter the returned array.
		AVIOCTRLDEFs.SStreamDef[] info = new AVIOCTRLDEFs.SStreamDef[mStreamDefs.size()];
		
		for (int i = 0; i < info.length; i++)
		{
			info[i] = mStreamDefs.get(i);
		}
		
		return info;
	}
	
	public boolean getAudioInSupported( int channel )
	{
		// Each feature test masks one bit of the channel's service type and reports support when
		// that bit is clear: for a service type of 0x5, audio in (0x1) and pan-tilt (0x4) are
		// false while audio out (0x2) is true.
		return (getChannelServiceType( channel ) & 0x1L) == 0;
	}
	
	public boolean getAudioOutSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x2L) == 0;
	}
	
	public boolean getPanTiltSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x4L) == 0;
	}
	
	public boolean getEventListSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x8L) == 0;
	}
	
	public boolean getPlaybackSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x10L) == 0;
	}
	
	public boolean getWiFiSettingSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x20L) == 0;
	}
	
	public boolean getEventSettingSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x40L) == 0;
	}
	
	public boolean getRecordSettingSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x80L) == 0;
	}
	
	public boolean getSDCardFormatSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x100L) == 0;
	}
	
	public boolean getVideoFlipSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x200L) == 0;
	}
	
	public boolean getEnvironmentModeSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x400L) == 0;
	}
	
	public boolean getMultiStreamSupported( int channel)
	{
		return (getChannelServiceType( channel ) & 0x800L) == 0;
	}
	
	public int getAudioOutEncodingFormat( int channel)
	{
		// Returns 141 when bit 0x1000 of the service type is clear and 139 when it is set.
		if( (getChannelServiceType( channel ) & 0x1000L ) == 0)
			return 141;
		else
			return 139;

	}
	
	public boolean getVideoQualitySettingSupport( int channel)
	{
		return (getChannelServiceType( channel ) & 0x2000L) == 0;
	}
	
	public boolean getDeviceInfoSupport( int channel)
	{
		return (getChannelServiceType( channel ) & 0x4000L) == 0;
	}
	
	public boolean getSyncToCloudSupport( int channel)
	{
		return (getChannelServiceType( channel ) & 0x8000L) == 0;
	}
	
	public boolean getTimeZone( int channel)
	{
		// Tests bit 0x10000 of the channel's service type like the checks above: true when the bit
		// is clear.
		return (getChannelServiceType( channel ) & 0x10000L) == 0;
	}
}
