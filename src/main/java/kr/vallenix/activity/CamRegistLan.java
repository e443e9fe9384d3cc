/*
 * Searches the local network for cameras and lists them with their registration state. Each
 * onStart or reload runs BgJob, whose background step fills arSrc and camSerial from two searches,
 * the Camera class's LAN search and a UDP broadcast probe, skipping serials already found. It then
 * asks the server for the registration state of all found serials, stored in RegChk. onPostExecute
 * rebuilds llCamList with one row per camera and divider lines between rows. A row whose serial
 * may be registered opens CamRegistForm for a result, and a successful registration closes this
 * screen.
 */
package kr.vallenix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misc.LibcMisc;
import com.misc.NetMisc;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import kr.vallenix.Constants;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

public class CamRegistLan extends Activity implements View.OnClickListener
{
    /**
     * Four-byte marker written at the start of the broadcast request.
     */
    static final byte MO_I[] = { (byte) 0x4D, (byte) 0x4F, (byte) 0x5F, (byte) 0x49 };

    LinearLayout llCamList;
    /**
     * Cameras found by the current search; set to null before each search and recreated in
     * doInBackground.
     */
    List<ItemLan> arSrc = null;
    /**
     * Server answer for the serials in camSerial; it is only assigned when at least one camera was
     * found.
     */
    NetcuryHelper.CamSerialRegistChkRes RegChk;
    /**
     * Serials of the found cameras in discovery order, sent to the server check in one batch.
     */
    ArrayList<String> camSerial;
    /**
     * The search started last; while it runs, onStart starts no other.
     */
    BgJob bgJob;

    private final int reqCodeCamRegistForm = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.cam_regist_lan);
	findViewById(R.id.btnGoBack).setOnClickListener(this);
	findViewById(R.id.btnReload).setOnClickListener(this);
	findViewById(R.id.btnCamList).setOnClickListener(this);
	findViewById(R.id.btnViewCh).setOnClickListener(this);
	findViewById(R.id.btnMail).setOnClickListener(this);
	findViewById(R.id.btnAppCfg).setOnClickListener(this);

	llCamList = (LinearLayout)findViewById(R.id.llCamList);
    }

    public void addCamList(final String camSn, String ip) {
	final View wgtRole = View.inflate(this, R.layout.cam_regist_lan_item, null);

	TextView tv = (TextView) wgtRole.findViewById(R.id.txtNo);
	// Rows and divider lines share llCamList, with a line before every row except the first, so
	// childCount/2+1 is the row number: before the third row the list holds row, line, row, line,
	// giving 4/2+1 = 3.
	tv.setText(String.valueOf(llCamList.getChildCount()/2+1));

	tv = (TextView) wgtRole.findViewById(R.id.txtSn);
	tv.setText(camSn);

	TextView txtRegist = (TextView)wgtRole.findViewById(R.id.txtRegist);
	Button btnRegist = (Button)wgtRole.findViewById(R.id.btnRegist);
	if(camSn != "") {
	    // The state comes from getCamSerialState: 01 shows a register button, while 02 and any
	    // other code show a text instead, each with its own string.
	    if(getCamSerialState(camSn).equals("01")) {
		btnRegist.setVisibility( View.VISIBLE );
		btnRegist.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
			Intent camIntent = new Intent(getBaseContext(), CamRegistForm.class);
			camIntent.putExtra("camSn", camSn);
			startActivityForResult(camIntent, reqCodeCamRegistForm);			
		    }
		});	
	    }
	    else if(getCamSerialState(camSn).equals("02")) {
		txtRegist.setVisibility( View.VISIBLE );
		txtRegist.setText(getText(R.string.camrs_list_exist));
	    }
	    else {
		txtRegist.setVisibility( View.VISIBLE );
		txtRegist.setText(getText(R.string.camrs_list_deny));
	    }
	}

	llCamList.addView(wgtRole); 
    }
    /**
     * Linear scan of the server answer; a serial that the answer does not list is treated as 01
     * and gets a register button.
     */
    protected String getCamSerialState(String camSerial) {
	for(int i=0; i<RegChk.list.size(); i++) {
	    if(RegChk.list.get(i).camSerial.equals(camSerial)) return RegChk.list.get(i).registeredChk;
	}
	return "01";
    }
    /**
     * Full-width divider one pixel high, drawn with the table row line drawable.
     */
    public void addCamListLine() {
	LinearLayout layoutLine = new LinearLayout (this);
	LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, 1);
	layoutLine.setLayoutParams(lineParams);
	layoutLine.setBackgroundResource(R.drawable.table_rowline);

	llCamList.addView(layoutLine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	Log.d("aaa", String.valueOf(requestCode) + "  " + String.valueOf(resultCode) + "  ");
	// When the form reports a completed registration, this screen closes as well.
	if(requestCode == reqCodeCamRegistForm && resultCode == RESULT_OK){
	    finish();
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
	switch (v.getId()) {
	case R.id.btnGoBack : finish();
	break;

	// Both lists are dropped before the job starts so doInBackground builds new ones.
	case R.id.btnReload:
	    arSrc = null;
	    camSerial = null;
	    (bgJob = new BgJob()).execute(this);
	    break;

	case R.id.btnViewCh : startActivity(new Intent(this, CamMultiView.class));
	finish();
	break;

	case R.id.btnCamList : startActivity(new Intent(this, CamList.class));
	finish();
	break;

	case R.id.btnMail : startActivity(new Intent(this, MailList.class));
	finish();
	break;

	case R.id.btnAppCfg : startActivity(new Intent(this, AppCfg.class));
	finish();
	break;

	default: break;
	}
    }

    @Override
    protected void onStart() {
	super.onStart();
	// A new search starts on every onStart, including the return from CamRegistForm, unless the
	// last one still runs: its background step fills the lists, so they are not dropped under it.
	if(bgJob != null && bgJob.getStatus() != AsyncTask.Status.FINISHED) return;
	arSrc = null;
	camSerial = null;
	(bgJob = new BgJob()).execute(this);
    }
    /**
     * The Activity is stored in execute so doInBackground can read shared preferences. View work
     * happens in onPreExecute and onPostExecute on the UI thread, and the searches and the server
     * call run in doInBackground.
     */
    class BgJob extends AsyncTask<String, Integer, Long> {
	private Activity context;
	private ImageView btnReload;
	private TextView txtMsg;
	private ProgressBar progressSearch;
	private ProgressDialog progressDialog = null;

	/**
	 * Stores the Activity and then starts the task with no arguments; doInBackground ignores its
	 * String parameters.
	 */
	protected void execute(Activity context) {
	    this.context = context;
	    super.execute();
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();

	    btnReload = (ImageView) findViewById(R.id.btnReload);
	    progressSearch = (ProgressBar) findViewById(R.id.progressSearch);
	    txtMsg = (TextView) findViewById(R.id.txtMsg);

	    // The reload button is disabled while the job runs, so it cannot start a second job that
	    // fills the same lists.
	    btnReload.setEnabled(false);
	    progressSearch.setVisibility(View.VISIBLE);
	    txtMsg.setText(getText(R.string.camrs_msg_01));
	    llCamList.removeAllViews();
	    // A placeholder row with an empty serial and address is shown during the search;
	    // onPostExecute removes it.
	    addCamList("", "");
	}

	@Override
	protected Long doInBackground(String... arg0) {

	    if(arSrc == null) arSrc = new ArrayList<ItemLan>();
	    if(camSerial == null) camSerial = new ArrayList<String>();
	    camSerial.clear();

	    // The library search runs first, so for a serial found by both searches the entry kept is
	    // the one from the library search, with its IP and port.
	    exeCamSearchMini();
	    exeCamSearchBest();

	    // The server check is skipped when nothing was found, so an empty list never reaches
	    // camSerialRegistChk.
	    if(camSerial.size() > 0) {
		SharedPreferences preferences = context.getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
		String netcuryId = preferences.getString("id", "");
		String netcuryPw = preferences.getString("password", "");
		
		RegChk = NetcuryHelper.camSerialRegistChk(context, netcuryId, netcuryPw, camSerial);
	    }

	    return new Long(0);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Long result) {
	    progressSearch.setVisibility(View.GONE);
	    txtMsg.setText(getText(R.string.camrs_msg_02));
	    llCamList.removeAllViews();
	    // Rows are added in discovery order, and addCamListLine runs before every row except the
	    // first.
	    if(arSrc.size() > 0) {
		for(int i=0; i<arSrc.size(); i++){
		    if(llCamList.getChildCount() > 0) addCamListLine();
		    addCamList( arSrc.get(i).getSn(), arSrc.get(i).getIp() );
		}
	    }
	    btnReload.setEnabled(true);
	}
	@Override
	protected void onCancelled() {
	    progressSearch.setVisibility(View.GONE);
	    txtMsg.setText(getText(R.string.camrs_msg_03));
	}
    }

    public void exeCamSearchMini(){

	// Camera.init runs before each search. Each response's UID and IP byte arrays become trimmed
	// strings, and the UID is used as the serial.
	Camera.init();

	st_LanSearchInfo[] srResp = Camera.SearchLAN();
	if ( srResp != null && srResp.length > 0 ) {
	    for ( st_LanSearchInfo lsi : srResp ) {
		if(dupChk(new String(lsi.UID).trim()) == false){

		    ItemLan item = new ItemLan();
		    item.ip = new String(lsi.IP).trim();
		    item.sn = new String(lsi.UID).trim();
		    item.port = String.valueOf(lsi.port);
		    item.able = 0;
		    camSerial.add(item.sn);
		    arSrc.add(item);
		}
	    }
	}
    }

    public void exeCamSearchBest() {
	byte[] dp_buf = new byte[128];

	DatagramSocket ds = null;
	try {
	    ds = new DatagramSocket(0);
	    ds.setBroadcast(true);
	    ds.setSoTimeout(1000);
	} 
	catch ( SocketException e ) {
	    e.printStackTrace();
	    Log.e("Searching Camera......", ""+e.getMessage());
	    if ( ds != null ) {
		ds.close();
	    }
	    return;
	}

	// 27-byte search request broadcast to UDP port 10000
	LibcMisc.memset(  dp_buf, 0,  27 );
	// The 128-byte buffer is reused for replies, so the request only uses its first 27 bytes.
	System.arraycopy( MO_I, 0, dp_buf, 0, MO_I.length );
	dp_buf[ 4] = 0x00;
	dp_buf[15] = 0x04;
	dp_buf[26] = 0x01;

	InetAddress broadcastAddr;
	try {
	    broadcastAddr = InetAddress.getByName( getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).getString("lan_search_addr", "255.255.255.255") );
	} 
	catch ( UnknownHostException e ) {
	    e.printStackTrace();
	    Log.e("Searching Camera......", ""+e.getMessage());
	    ds.close();
	    return;
	}

	DatagramPacket dp = new DatagramPacket( dp_buf, 0, 27, broadcastAddr, 10000 );
	try {
	    // The request is sent twice. Replies to both are read by the same loop, and dupChk drops a
	    // camera that answers twice.
	    ds.send( dp );
	    ds.send( dp );
	} 
	catch ( IOException e ) {
	    e.printStackTrace();
	    Log.e("Searching Camera......", ""+e.getMessage());
	    ds.close();
	    return;
	}

	// read replies until the receive times out
	for ( ; ; ) {
	    // Each reply is read into dp_buf from offset 0, overwriting the request and any earlier
	    // reply; bytes past 128 are discarded by the socket.
	    DatagramPacket dpRecv = new DatagramPacket( dp_buf, dp_buf.length );
	    try {
		// When nothing arrives within the timeout, receive throws SocketTimeoutException, an
		// IOException, which ends the loop; any other receive error ends it the same way.
		ds.receive( dpRecv );
	    } catch ( IOException e ) {
		e.printStackTrace();
		Log.e("Searching Camera......", ""+e.getMessage());
		break;
	    }

	    int recvLen = dpRecv.getLength();
	    if ( recvLen == 0 ) {
		break;
	    }
	    else if ( recvLen >= 87 && new String( dp_buf, 0, 4 ).equals( "MO_I" ) ) {
		short opCode = LibcMisc.get_short( dp_buf, 4 );
		int dataLen = LibcMisc.get_int( dp_buf, 15 );
		if ( opCode == 1 && dataLen >= 64 ) {
		    String strVendorId = null;
		    try {
			// The serial is read as 57 ASCII bytes from offset 36 and cut at the first zero byte.
			strVendorId = new String( dp_buf, 36, 57, "ASCII" );
			int nullIdx = strVendorId.indexOf( 0x00 );
			if ( nullIdx != -1 ) {
			    strVendorId = strVendorId.substring( 0, nullIdx );
			}
		    } catch ( UnsupportedEncodingException e ) {
			e.printStackTrace();
			Log.e("Searching Camera......", ""+e.getMessage());
		    }

		    String ipAddr = null;
		    byte[] ipByte = new byte[4];
		    // The four address bytes at offset 57 become an InetAddress. getHostName may do a
		    // reverse lookup, so ipAddr can hold a host name rather than dotted digits, and a
		    // failure skips this reply.
		    System.arraycopy( dp_buf, 57, ipByte, 0, 4 );
		    try {
			ipAddr = InetAddress.getByAddress( ipByte ).getHostName();
		    } catch ( UnknownHostException e ) {
			e.printStackTrace();
			Log.e("Searching Camera......", ""+e.getMessage());
			continue;
		    }

		    // The port bytes at offset 85 go through NetMisc.ntohs before they are turned into
		    // decimal text.
		    String port = String.valueOf( NetMisc.ntohs(LibcMisc.get_short( dp_buf, 85 )) );

		    if(dupChk(strVendorId) == false){
			ItemLan item = new ItemLan();
			item.ip = ipAddr;
			item.sn = strVendorId;
			item.port = port;
			item.able = 0;
			camSerial.add(strVendorId);
			arSrc.add(item);
		    }
		}
	    }
	}

	if ( ds != null ) {
	    ds.close();
	}
    }

    /**
     * Linear search of arSrc by serial. Both search methods call it, so each serial is listed once
     * and the first entry found is the one kept.
     */
    public boolean dupChk(String strVendorId){
	for(int i=0; i<arSrc.size(); i++){
	    if(strVendorId.equals(arSrc.get(i).getSn())) return true;
	}
	return false;
    }
}
