/*
 * Adds HTTP CGI control to the IpCamera base for one camera reached at getHost():getPort(). Each
 * request method builds a query that starts with the base's user and pwd and fetches it through
 * getCgi. The reply is then either taken as success only when the body is exactly "ok.", or turned
 * by parserVarToJsonObject from semicolon-separated var assignments into a JSONObject. Wi-Fi setup
 * runs in steps: scanWifi starts a scan, scanWifiRes reads the result into m_wifiList, and setWifi
 * sends the chosen network, with getApSecurityName labelling security codes.
 */
package kr.vallenix.component;

import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.reecam.ipc.libs.IpCamera;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraREECAM extends net.reecam.ipc.libs.IpCamera {
	
	//VIDEO SUPPORT FLIP
	public static final byte VIDEO_ACTIVE_NORMAL = (byte)0;
    /**
     * Flip values act as bit flags: 0x01 flips vertically, 0x02 mirrors horizontally, and 0x03 is
     * both bits together (0x01 | 0x02).
     */
    public static final byte VIDEO_ACTIVE_FLIP_VERTICAL = (byte)0x01;
    public static final byte VIDEO_ACTIVE_HORIZONTAL_MIRRORING = (byte)0x02;
    public static final byte VIDEO_ACTIVE_FLIP_VERTICAL_HORIZONTAL_MIRRORING = (byte)0x03;
    
    public static final byte VIDEO_ACTIVE_RESOLUTION_160_120 = (byte) 0x02;
    public static final byte VIDEO_ACTIVE_RESOLUTION_320_240 = (byte) 0x08;
    public static final byte VIDEO_ACTIVE_RESOLUTION_640_480 = (byte) 0x20;
	
	public ImageView monitor;
	
	public static class WIFI_AP
	{
		public String bssid;
		public String ssid;
		public int mode;
		public int security;
		
		public WIFI_AP()
		{
			bssid="";
			ssid="";
			mode=0;
			security=0;
		}
	};
	
	public WIFI_AP curWifiAP = new WIFI_AP(); 
	/**
	 * Holds the list from the latest scanWifiRes call; each call replaces it with a new list
	 * rather than adding to the old one.
	 */
	public List<WIFI_AP> m_wifiList = new ArrayList<WIFI_AP>();
	
	/**
	 * Puts the level into bits 4-7 of the value passed to set_brightness, e.g. 5 << 4 = 80 (0x50);
	 * get_brightness2 reads the same bits back.
	 */
	public IpCamera.CAMERA_ERROR set_brightness2(int brightness)
	{
		return set_brightness(brightness<<4);
	}
	/**
	 * Keeps only bits 4-7 of the base value and shifts them down, so 0x5A gives 0x50 >>> 4 = 5 and
	 * the low nibble is dropped.
	 */
	public int get_brightness2()
	{
		int brightness=get_brightness();
		int brightness2=(brightness & 0xF0) >>> 4;		
		return brightness2;
	}
	
	public JSONObject getParams()
	{
		String cgiUrl = "http://" + getHost() + ":" + getPort() + "/get_params.cgi?user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() ) ;
		JSONObject jsonObject = parserVarToJsonObject(getCgi(cgiUrl));
		return jsonObject;
	}
	
	/**
	 * Changes the password of the account whose name equals user by resending all eight user slots
	 * from get_params with only that slot's password replaced. Returns false when no slot matches
	 * (nothing is sent), when a slot key is missing, or when the reply is anything but "ok.".
	 */
	public boolean setUser(String user, String pwd)
	{
		JSONObject jsonObject = getParams();
		boolean editFg=false;
		String param="";
		
		param+="user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() );
		
		try {
			// Slots run from 1 to 8 and every one is written back, so the request carries the
			// whole table; unmatched slots keep their current name, password and privilege.
			for( int i=1; i<9; i++ ) {
				if( jsonObject.get("user"+Integer.toString(i)+"_name" ).equals( user ) ) {
					editFg=true;
					param+="&user"+Integer.toString(i)+"="+URLEncoder.encode( jsonObject.getString("user"+Integer.toString(i)+"_name") );
					param+="&pwd"+Integer.toString(i)+"="+URLEncoder.encode( pwd );
					param+="&pri"+Integer.toString(i)+"="+jsonObject.get("user"+Integer.toString(i)+"_pri");
				}
				else
				{
					param+="&user"+Integer.toString(i)+"="+URLEncoder.encode( jsonObject.getString("user"+Integer.toString(i)+"_name") );
					param+="&pwd"+Integer.toString(i)+"="+URLEncoder.encode( jsonObject.getString("user"+Integer.toString(i)+"_pwd") );
					param+="&pri"+Integer.toString(i)+"="+jsonObject.get("user"+Integer.toString(i)+"_pri");
				}
			}
			if( editFg ) {
				String cgiUrl = "http://" + getHost() + ":" + getPort() + "/set_users.cgi?" + param;
				
				String retData=getCgi(cgiUrl);
				// getCgi returns an empty string on an I/O failure, so a network error also ends
				// here as false.
				if( retData.equals("ok.")) return true;
				else return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
		
	}
	
	public JSONObject getCameraParams()
	{
		String cgiUrl = "http://" + getHost() + ":" + getPort() + "/get_camera_params.cgi?user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() ) ;
		JSONObject jsonObject = parserVarToJsonObject(getCgi(cgiUrl));
		return jsonObject;
	}
	
	
	public boolean setCameraControlMode( int level )
	{
		String param="";
		param+="user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() );
		
		param+="&param=3";
		param+="&value="+Integer.toString(level);
		
		String cgiUrl = "http://" + getHost() + ":" + getPort() + "/camera_control.cgi?" + param;
		
		String retData=getCgi(cgiUrl);
		if( retData.equals("ok.")) return true;
		else return false;
	}
	
	public boolean reboot()
	{
		String param="";
		param+="user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() );
		
		String cgiUrl = "http://" + getHost() + ":" + getPort() + "/reboot.cgi?" + param;
		
		String retData=getCgi(cgiUrl);
		if( retData.equals("ok.")) return true;
		else return false;
	}
	
	public boolean setAlarmMotion(int armed, int sensitivity )
	{
		String param="";
		param+="user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() );
		
		param+="&motion_armed="+Integer.toString(armed);
		param+="&motion_sensitivity="+Integer.toString(sensitivity);
		
		String cgiUrl = "http://" + getHost() + ":" + getPort() + "/set_alarm.cgi?" + param;
		
		
		String retData=getCgi(cgiUrl);
		if( retData.equals("ok.")) return true;
		else return false;
	}
	
	/**
	 * Only asks the camera to start a scan; the networks found are read afterwards with
	 * scanWifiRes.
	 */
	public boolean scanWifi() {
		String param="";
		param+="user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() );
		
		String cgiUrl = "http://" + getHost() + ":" + getPort() + "/wifi_scan.cgi?" + param;
		
		
		String retData=getCgi(cgiUrl);		
		if( retData.equals("ok.")) return true;
		else return false;
	}
	
	/**
	 * Skips entries whose ap_ssid is empty. A missing or non-numeric key throws JSONException,
	 * which stops the loop but keeps the access points added before it, so a failed request yields
	 * an empty list.
	 */
	public List<WIFI_AP> scanWifiRes() {
		String param="";
		param+="user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() );
		
		String cgiUrl = "http://" + getHost() + ":" + getPort() + "/get_wifi_scan_result.cgi?" + param;
		
		
		String retData=getCgi(cgiUrl);
		JSONObject jsonObject = parserVarToJsonObject(retData);
		
		List<WIFI_AP> wifiList = new ArrayList<WIFI_AP>();
		// response holds ap_number and indexed ap_ssid[n], ap_bssid[n], ap_mode[n], ap_security[n] entries
		try {
			// parserVarToJsonObject stores every value as a string; getInt works because org.json
			// parses numeric strings such as "3".
			int wifiCnt=jsonObject.getInt("ap_number");
			Log.d("CameraReeCam","wifiCnt "+String.valueOf(wifiCnt));
			if( wifiCnt>0 ) {
				for( int i=0; i<wifiCnt; i++ ) {
					if( !jsonObject.getString("ap_ssid["+Integer.toString(i)+ "]" ).equals("")) {
						WIFI_AP mwifi = new WIFI_AP();
						mwifi.bssid=jsonObject.getString("ap_bssid["+Integer.toString(i)+ "]" );
						mwifi.ssid=jsonObject.getString("ap_ssid["+Integer.toString(i)+ "]" );
						mwifi.mode=jsonObject.getInt("ap_mode["+Integer.toString(i)+ "]" );
						mwifi.security=jsonObject.getInt("ap_security["+Integer.toString(i)+ "]" );
						Log.d("CameraReeCam","mwifi "+mwifi.bssid+" "+mwifi.ssid);
						wifiList.add(mwifi);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		m_wifiList=wifiList;
		return m_wifiList;
	}
	
	/**
	 * Joins the camera to ssid with a fixed channel 5, mode 0 and blank WEP keys; security is sent
	 * as encrypt and passwd as wpa_psk. True only on the reply "ok.".
	 */
	public boolean setWifi(String ssid, int security, String passwd ) {
		
		String param="";
		param+="user=" + URLEncoder.encode( getUser() ) + "&pwd=" + URLEncoder.encode( getPwd() );
		
		param+="&channel=5";
		param+="&mode=0";
		param+="&enable=1";
		param+="&ssid="+URLEncoder.encode(ssid);
		param+="&encrypt="+Integer.toString(security);
		param+="&authtype=0";
		param+="&keyformat=0";
		param+="&defkey=0";
		param+="&key1=";
		param+="&key2=";
		param+="&key3=";
		param+="&key4=";
		param+="&key1_bits=0";
		param+="&key2_bits=0";
		param+="&key3_bits=0";
		param+="&key4_bits=0";
		param+="&wpa_psk="+URLEncoder.encode(passwd);
		
		String cgiUrl = "http://" + getHost() + ":" + getPort() + "/set_wifi.cgi?" + param;
		String retData=getCgi(cgiUrl);
		if( retData.equals("ok.")) return true;
		else return false;		
	}
	
		
	
	
	/**
	 * Reads the body line by line and joins the lines with no separator, so "ok.\n" comes back as
	 * "ok.". On an IOException it returns what was read before the failure, usually the empty
	 * string.
	 */
	public String getCgi(String url) {
		String retStr="";
		try {
	        URL getUrl = new URL(url);
	        
	        // the query and the answer carry the camera credentials, so only the path and the answer's length are logged
	        Log.d(CameraREECAM.class.getSimpleName() + " getCgi SEND URL", getUrl.getPath());
	        URLConnection connection = getUrl.openConnection();

	        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        String line=null;
	        while ((line = reader.readLine()) != null) {
	            retStr+= line;
	        }
	        reader.close();
	        Log.d(CameraREECAM.class.getSimpleName() + " getCgi RECV DATA", retStr.length() + " chars");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retStr;
	}
	/**
	 * 
	 * 이 함수로 var 형식의 응답 문자열을 JSONObject 객체로 변환한다.
	 * 
	 * @param data
	 * @return
	 */
	public static JSONObject parserVarToJsonObject(final String data) {
		String[] row = null;
		JSONObject jsonObj = new JSONObject(); // 전송받은 데이터를 쉽게 처리하기 위해 JSON object에 담아 리턴 한다.

		try {
			// Example: var a="1";\nvar b='x'; loses its line break and splits on ";" into var
			// a="1" and var b='x' (split drops the trailing empty piece), giving {"a":"1","b":"x"}
			// once "var " and both kinds of quote are removed.
			row = data.replaceAll(System.getProperty("line.separator"), "").split(";"); // 줄바꿈을 없애고 ; 으로 자른다.

			for (String pairs : row) {
				if( pairs.startsWith("var ")) {
					pairs = pairs.replaceAll("var ", "");
				}
				// Limit 2 keeps any further "=" inside the value. A piece with no "=" leaves p
				// with one element, so p[1] throws ArrayIndexOutOfBoundsException, ending the loop
				// with the pairs stored so far; an empty body gives an empty object.
				String[] p = pairs.split("=", 2);
				Log.d("CameraREECOM parserVarToJsonObject", p[0] );
				jsonObj.put(p[0], p[1].replaceAll("\"","").replaceAll("'", "")); // 큰따옴표와 작은따옴표를 없앤다.
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException ee) {
			ee.printStackTrace();
		}

		return jsonObj;
	}
	
	/**
	 * Maps codes 0 to 5 to labels; any other value gives the empty string.
	 */
	public static String getApSecurityName( int security )
	{
		switch( security)
		{
		case 0:
			return "NO";
		case 1:
			return "WEP";
		case 2:
			return "WPAPSK(TKIP)";
		case 3:
			return "WPAPSK(AES)";
		case 4:
			return "WPA2PSK(AES)";
		case 5:
			return "WPA2PSK(TKIP)";
		default:
			break;
		}
		
		return "";
	}
}
