/*
 * Wraps the JSON calls to the processing server: login and membership, camera registration and
 * settings, notices, push-token upload, and local caching of the camera list. Each request method
 * builds a JSONObject of parameters and sends it with JsonClient.callEx under a "netcury.*" method
 * name. It then copies fields out of the reply and shows any non-empty server message as a toast,
 * catching exceptions around the call so callers get false or a partly filled result object. The
 * camera list is shared through the static arItem: camListSvr or camListLocal feed camListProc,
 * which reuses existing ItemCamera objects found by getCameraByDDnsId, re-initialises those whose
 * connection details changed through CameraApp, sorts with CompCamera, renumbers via
 * calcCamListOrder and then publishes the new list. Static fields such as ctx, id, pw and c2dm
 * carry session state between calls; ctx must be set before an instance is created, and the
 * ctx-only msg overloads do nothing while it is null.
 */
package kr.vallenix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.vallenix.Constants;
import kr.vallenix.component.JsonClient;
import kr.vallenix.component.NetStat;
import kr.vallenix.custom.ItemCamera;
import kr.vallenix.pro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlrpc.android.Base64Coder;

/**
 * 이 녀석이 서버에서 데이터를 가져오는 역할을 한다.
 *
 */
public class NetcuryHelper {
    public static final String TAG = "NetcuryHelper";
    /**
     * Platform line separator; getListFromReturns uses it as a regular expression to strip line
     * breaks before splitting.
     */
    public static final String L_SEP = System.getProperty("line.separator");
    /**
     * Holds the server's failure message from the last memberLogin; it is cleared at the start of
     * each login, so it is empty after a success or after a failure that carried no message.
     */
    public static String lastMsg = "";

    public static boolean isCallCamlist = false;
    public static boolean isCallServerlist = false;
    public static boolean isCallServerInfo = false;
    /**
     * Shared Context set by camListSvr, camInfo and demoCamInfo, and cleared by camInfo when its
     * request fails; read by the instance field below and by the ctx-only msg overloads.
     */
    public static Context ctx = null;
    public static boolean logon = false;
    /**
     * Session credentials and push token read by pushUpdateTocken, which sends c2dm
     * Base64-encoded; nothing in this class assigns them, so callers must fill them before that
     * call.
     */
    public static String id = "";
    public static String pw = "";
    public static String c2dm = "";
    /**
     * Device identifier from TelephonyManager, overwritten by each pushUpdateTocken call that
     * holds READ_PHONE_STATE.
     */
    public static String deviceId = "";
    /**
     * Set only by memberLogin: reset to false at the start of every login, then true after a
     * successful login whose id does not start with "@".
     */
    public static boolean isAdmin = false;
    /**
     * Instance field initialised from the static ctx, so constructing a NetcuryHelper while ctx is
     * null throws a NullPointerException.
     */
    SharedPreferences myPrefs = NetcuryHelper.ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
    /**
     * Orders cameras by listOrder, treating the sentinel entry as 9999 so it lands after every
     * camera whose order is below that. New cameras get negative orders from camListProc and
     * therefore sort first; for example orders 3, -9998, 0 and the sentinel sort as -9998, 0, 3,
     * 9999.
     */
    public static Comparator<ItemCamera> CompCamera = new Comparator<ItemCamera>() {
        @Override
        public int compare(ItemCamera object1, ItemCamera object2) {
            int order1 = object1.ddnsId.equals("%$LISTREGIST$%") ? 9999 : object1.listOrder;
            int order2 = object2.ddnsId.equals("%$LISTREGIST$%") ? 9999 : object2.listOrder;
            return order1 > order2 ? 1 : order1 < order2 ? -1 : 0;
        }
    };

    /**
     * Parses a script-style reply of ;-separated assignments into a map; for var a="1";var b="2"
     * it yields {a=1, b=2}. Throws NullPointerException for null input, and
     * ArrayIndexOutOfBoundsException for any segment lacking a value after "=", including empty
     * input or a segment like "a=", because tmp[1] does not exist there.
     */
    public static HashMap<String, String> getListFromReturns(String xmlReturns) throws NullPointerException {
        if (xmlReturns == null)
            throw new NullPointerException();

        HashMap<String, String> result = new HashMap<String, String>();
        // Removing line breaks first keeps a newline between statements from becoming part of the
        // next key.
        String re = xmlReturns.replaceAll(L_SEP, "");
        // String.split drops trailing empty pieces, so a final ";" does not produce an empty
        // segment.
        String[] split = re.split(";");
        for (String str : split) {
            if (str.startsWith("var ")) {
                // replaceAll removes every "var " in the segment, not only the leading one, so a
                // value containing "var " loses it as well.
                str = str.replaceAll("var ", "");
            }
            // Only the first two pieces are used, so "k=a=b" stores k mapped to a; a repeated key
            // overwrites the earlier value.
            String[] tmp = str.split("=");
            result.put(tmp[0], tmp[1].replaceAll("\"", ""));
        }

        return result;
    }
    /**
     * Reports only the Wi-Fi network's state; a device connected solely over mobile data gets
     * false.
     */
    public static boolean isOnlineWifi(Activity activity){
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }
    /**
     * Logs in with the given credentials and returns whether the server accepted them. A rejected
     * login stores the server message in lastMsg and toasts it; a reply without a "success" key
     * counts as a failure.
     */
    public static boolean memberLogin(Context ctx, String userLogin, String userPass) {
        boolean returnVal = false;
        JsonClient net;

        // Reset before the request so neither the previous admin flag nor the previous message
        // survives a failed or thrown login.
        isAdmin = false;
        lastMsg = "";

        try {
            JSONObject param = new JSONObject();
            param.put("id", userLogin);
            param.put("pw", userPass);

            net = new JsonClient(Constants.getUrlProcServer());
            JSONObject res = null;
            try {
                res = net.callEx("netcury.memberLogin", param);
                if(res.has("success")) {
                    returnVal = res.getBoolean("success");

                    // Only a rejected login shows the message; a message attached to a successful
                    // login is not displayed.
                    if (!returnVal && res.getString("msg") != null && res.getString("msg").length() > 0) {
                        lastMsg = res.getString("msg");
                        Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }else{
                    returnVal = false;
                }
            }catch (Exception e) {
                // Fallback when callEx or the reply parsing throws: if no reply arrived but the
                // network is reported available, the login is treated as successful and the user
                // is told about the temporary connection. If the exception came after a reply was
                // received, res is non-null and returnVal keeps whatever was set before the
                // exception.
                try {
                    e.printStackTrace();;
                    if(res == null && NetStat.isNetAvailable(ctx)) {
                        returnVal = true;
                        Toast.makeText(ctx, R.string.login_imsi_connect, Toast.LENGTH_LONG).show();
                    }
                }catch(Exception ee) {
                    ee.printStackTrace();;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        //국가별 server code 가져옴
        if (returnVal) {
            SharedPreferences myPrefs = ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
            myPrefs.getString("selectedServercode", Locale.getDefault().getCountry());
        }

        // Ids beginning with "@" never get admin rights; for example "@guest" logs in with isAdmin
        // left false.
        if(returnVal && !userLogin.startsWith("@")) {
            isAdmin = true;
        }

        return returnVal;
    }
    /**
     * Registers a new member and returns the server's success flag, toasting any non-empty msg
     * whether or not the join succeeded. The flag is assigned before msg is read, so a reply
     * lacking msg still returns the flag while the getString call throws JSONException and is
     * caught.
     */
    public static boolean memberJoin(Context ctx, String name, String id, String pw, String email, String tel2) {
        boolean returnVal = false;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        try {
            param.put("name", name);
            param.put("id", id);
            param.put("pw", pw);
            param.put("email", email);
            param.put("tel2", tel2);

            JSONObject res = net.callEx("netcury.memberJoin", param);
            returnVal = res.getBoolean("success");

            if(res.getString("msg") != null && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }
    /**
     * Asks the server whether an id is usable; reply handling is the same as memberJoin, returning
     * false on any exception.
     */
    public static boolean memberIdChk(Context ctx, String id) {
        boolean returnVal = false;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);

            JSONObject res = net.callEx("netcury.memberIdChk", param);
            returnVal = res.getBoolean("success");

            if(res.getString("msg") != null && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }
    /**
     * Requests password recovery for the id and phone number; reply handling matches memberJoin.
     */
    public static boolean memberFindPassword(Context ctx, String id, String tel) {
        boolean returnVal = false;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("tel", tel);

            JSONObject res = net.callEx("netcury.memberFindPassword", param);
            returnVal = res.getBoolean("success");

            if(res.getString("msg") != null && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Result of memberAgree: the success flag plus the agreement and privacy texts, which stay
     * empty when the call or parsing fails.
     */
    public static class MemberAgree {
        public boolean returnVal = false;
        public String Agreement = "";
        public String Privacy = "";
    }
    /**
     * Fetches the terms and privacy texts with an empty parameter object and never returns null.
     * Because msg is read before the texts, a reply without msg throws there and leaves both texts
     * empty even when success was true.
     */
    public static MemberAgree memberAgree(Context ctx) {
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        MemberAgree agree = new MemberAgree();
        try {
            JSONObject res = net.callEx("netcury.memberAgree", param);
            agree.returnVal = res.getBoolean("success");

            if(res.getString("msg") != null && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }
            agree.Agreement = res.getString("agreement");
            agree.Privacy = res.getString("privacy");

        }catch(Exception e) {
            e.printStackTrace();
        }

        return agree;
    }
    /**
     * Downloads the member's camera list, caches the raw reply in preferences under id +
     * "_camlist" and hands it to camListProc. If the request throws while the network is reported
     * available, the cached list is used instead, and only when that cache cannot be parsed is the
     * request tried once more. With no network and a failed request, jsonCal stays null, the
     * result holds only the sentinel entry and the previous cameras are not uninitialised.
     */
    public static ArrayList<ItemCamera> camListSvr(Context ctx, String id, String pw) {
        ArrayList<ItemCamera> arReturn = new ArrayList<ItemCamera>();

        JsonClient net;
        JSONObject jsonCal = null;

        net = new JsonClient(Constants.getUrlProcServer());

        SharedPreferences myPrefs = ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

        try {
            // Set before the request so the ctx-only msg helpers can show toasts during and after
            // this call.
            NetcuryHelper.ctx = ctx;
            JSONObject param = new JSONObject();
            param.put("id", id);
            param.put("pw", pw);

            jsonCal = net.callEx("netcury.camList", param);
        }catch(Exception e) {
            Log.d("Helper", "aa");
            e.printStackTrace();
            Log.d("Helper", "aa");

            if(NetStat.isNetAvailable(ctx)) {
                try {
                    // A missing or unparsable stored entry raises JSONException and leaves jsonCal
                    // null, which triggers the second request below.
                    jsonCal = new JSONObject(myPrefs.getString(id + "_camlist", ""));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if(jsonCal == null) {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("id", id);
                        param.put("pw", pw);
                        jsonCal = net.callEx("netcury.camList", param);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        // Whatever reply was obtained, fresh or from the cache itself, is written back, so the
        // cache holds the last list handed to camListProc.
        if(jsonCal != null) {
            try {
                SharedPreferences.Editor myEditor = myPrefs.edit();
                myEditor.putString(id + "_camlist", jsonCal.toString());
                myEditor.commit();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return camListProc(ctx, id, jsonCal);
    }
    /**
     * Builds the camera list from the cached reply only, without a network call; with no usable
     * cache the result holds just the sentinel entry.
     */
    public static ArrayList<ItemCamera> camListLocal(Context ctx, String id) {

        JSONObject jsonCal = null;
        SharedPreferences myPrefs = ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

        try {
            jsonCal = new JSONObject(myPrefs.getString(id + "_camlist", ""));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return camListProc(ctx, id, jsonCal);

    }
    /**
     * Turns a camList reply into the shared camera list. Cameras already in arItem are updated in
     * place so references held elsewhere stay valid; new ones are built from the reply plus
     * per-camera preferences and initialised through CameraApp. Cameras that disappeared are
     * uninitialised, the sentinel entry is appended, and the list is sorted, renumbered and stored
     * as arItem. A null reply produces a list holding only the sentinel.
     */
    public static ArrayList<ItemCamera> camListProc(Context ctx, String id, JSONObject jsonCal) {
        
        SharedPreferences myPrefs = ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

        ArrayList<ItemCamera> arReturn = new ArrayList<ItemCamera>();

        // The application object must be a CameraApp; otherwise this cast throws before anything
        // is parsed.
        CameraApp app = (CameraApp)ctx.getApplicationContext();

        if(jsonCal != null) {
            try {
                JSONArray jsonList = jsonCal.getJSONArray("list");
                
                for(int i = 0; i < jsonList.length(); i++) {
                    JSONObject jsonCam = (JSONObject)jsonList.get(i);

                    // Looks the camera up in the previous arItem, not in arReturn, so a ddns_id
                    // repeated within one reply creates a second object for the second occurrence.
                    ItemCamera camera = getCameraByDDnsId(jsonCam.getString("ddns_id"));
                    boolean isUpdate = false;

                    if(camera == null) {
                        camera = new ItemCamera();
                        camera.ddnsId = jsonCam.getString("ddns_id");
                        camera.ddnsName = jsonCam.getString("ddns_name");
                        camera.camSerial = jsonCam.getString("cam_serial");
                        camera.camIpPublic = jsonCam.getString("cam_ip");
                        camera.camPortPublic = jsonCam.getString("cam_port");
                        camera.camIpLocal = jsonCam.getString("cam_local_ip");
                        camera.camPortLocal = jsonCam.getString("cam_local_port");
                        camera.camModel = jsonCam.getString("cam_model");
                        camera.camType = jsonCam.getString("cam_type");
                        camera.connIdServer = jsonCam.getString("conn_id");
                        camera.connPwServer = jsonCam.getString("conn_pw");
                        camera.secuMod1 = jsonCam.getString("secu_mod1");
                        camera.secuMod2 = jsonCam.getString("secu_mod2");
                        camera.camShare = jsonCam.getString("cam_share");
                        // camIpNumber starts as the public address regardless of the stored
                        // connection mode.
                        camera.camIpNumber = camera.camIpPublic;
                        // Device-side settings come from preferences keyed "CAM_<ddnsId>_…",
                        // defaulting to public mode, an empty URL, empty credentials and no stored
                        // order.
                        camera.camConnMode = myPrefs.getInt("CAM_" + camera.ddnsId + "_conMD", ItemCamera.CONN_MODE_PUBLIC);
                        camera.camUrlDevice = myPrefs.getString("CAM_" + camera.ddnsId + "_conUrl", "");
                        camera.connIdDevice = myPrefs.getString("CAM_" + camera.ddnsId + "_conID", "");
                        camera.connPwDevice = myPrefs.getString("CAM_" + camera.ddnsId + "_conPW", "");
                        camera.listOrder = myPrefs.getInt("CAM_" + camera.ddnsId + "_listOrd", -1);
                        // A camera with no saved order gets i - 9999, e.g. reply index 2 becomes
                        // -9997, which places new cameras ahead of saved ones while keeping their
                        // reply order; calcCamListOrder later replaces this with 0-based
                        // positions.
                        if(camera.listOrder == -1) camera.listOrder = i - 9999;

                        app.initCamera(camera);
                    }else {
                        // Only the endpoint of the current connection mode is compared, so a
                        // change to the other mode's address alone does not trigger
                        // re-initialisation.
                        if(camera.camConnMode ==  ItemCamera.CONN_MODE_PUBLIC) {
                            if (!jsonCam.getString("cam_port").equals(camera.camPortPublic) || !jsonCam.getString("cam_ip").equals(camera.camIpPublic))
                                isUpdate = true;
                        }else if(camera.camConnMode ==  ItemCamera.CONN_MODE_LOCAL){
                            if (!jsonCam.getString("cam_local_port").equals(camera.camPortLocal) || !jsonCam.getString("cam_local_ip").equals(camera.camIpLocal))
                                isUpdate = true;
                        }
                        
                        // Server credential changes are checked only while the device-side id or
                        // password is empty; with a non-empty device value that comparison is
                        // skipped.
                        if(camera.connIdDevice.length() == 0) {
                            isUpdate |= !jsonCam.getString("conn_id").equals(camera.connIdServer);
                        }
                        if(camera.connPwDevice.length() == 0) {
                            isUpdate |= !jsonCam.getString("conn_pw").equals(camera.connPwServer);
                        }
                        Log.d("NetcyeyHelper", " isUpdate " + String.valueOf(isUpdate));
                        // uninitCam runs before the fields are overwritten and initCamera after,
                        // so teardown sees the old settings and setup the new ones.
                        if(isUpdate) {
                            app.uninitCam(camera);
                        }
                        camera.ddnsId = jsonCam.getString("ddns_id");
                        camera.ddnsName = jsonCam.getString("ddns_name");
                        camera.camSerial = jsonCam.getString("cam_serial");
                        camera.camIpPublic = jsonCam.getString("cam_ip");
                        camera.camPortPublic = jsonCam.getString("cam_port");
                        camera.camIpLocal = jsonCam.getString("cam_local_ip");
                        camera.camPortLocal = jsonCam.getString("cam_local_port");
                        camera.camModel = jsonCam.getString("cam_model");
                        camera.camType = jsonCam.getString("cam_type");
                        camera.connIdServer = jsonCam.getString("conn_id");
                        camera.connPwServer = jsonCam.getString("conn_pw");
                        camera.secuMod1 = jsonCam.getString("secu_mod1");
                        camera.secuMod2 = jsonCam.getString("secu_mod2");
                        camera.camShare = jsonCam.getString("cam_share");
                        camera.camIpNumber = camera.camIpPublic;

                        if(isUpdate) {
                            app.initCamera(camera);
                        }
                    }

                    arReturn.add(camera);
                }
                
                //마지막 삭제된 것들을 정리한다.
                if(arItem != null) {
                    for (ItemCamera cAll : arItem) {
                        boolean flag = false;

                        for (ItemCamera c : arReturn) {
                            if (cAll.ddnsId.equals(c.ddnsId)) flag = true;
                        }


                        if (!flag) {
                            Log.d("NetcyeyHelper", " uninitCam " + cAll.ddnsId);
                            app.uninitCam(cAll);
                        }
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        
        // Appends a sentinel entry whose ddnsId is %$LISTREGIST$% when the list is empty or does
        // not end with it; CompCamera then keeps it after the cameras.
        if(arReturn.size() == 0 || arReturn.get(arReturn.size()-1).ddnsId != "%$LISTREGIST$%") {
            ItemCamera c = new ItemCamera();
            c.ddnsId = "%$LISTREGIST$%";
            c.ddnsName = "%LISTREGIST%";
            c.camType = "none";
            arReturn.add(c);
        }

        // Order matters: sort by the existing orders, then renumber 0..n-1 and persist, and only
        // then publish the list as arItem. Example: saved orders 1 and 0, a new camera at -9997
        // and the sentinel sort to new, 0, 1, sentinel and are renumbered 0, 1, 2, 3.
        Collections.sort(arReturn, CompCamera);
        calcCamListOrder(ctx, arReturn);

        setCameraList(arReturn);

        return arReturn;
    }
    /**
     * Refreshes one camera that is already in arItem and returns that same object, or null when it
     * is not there. If the request fails, it returns the in-memory camera while the network is
     * reported available and null otherwise; a JSON error after the lookup returns the camera with
     * the fields set up to that point.
     */
    public static ItemCamera camInfo(Context ctx, String id, String pw, String ddnsId) {
        ItemCamera returnVal = null;

        JsonClient net;
        JSONObject jsonCal = null;

        net = new JsonClient(Constants.getUrlProcServer());

        try {
            // isCallCamlist and ctx are set for the request and reset only in the failure branch.
            NetcuryHelper.isCallCamlist = true;
            NetcuryHelper.ctx = ctx;
            JSONObject param = new JSONObject();
            param.put("id", id);
            param.put("pw", pw);
            param.put("ddns_id", ddnsId);

            jsonCal = net.callEx("netcury.camInfo", param);
        }catch(Exception e) {
            e.printStackTrace();
            isCallCamlist = false;
            NetcuryHelper.ctx = null;
            if(NetStat.isNetAvailable(ctx)) {
                returnVal = getCameraByDDnsId(ddnsId);
            }else{
                returnVal = null;
            }
        }

        if(jsonCal != null) {
            CameraApp app = (CameraApp)ctx.getApplicationContext();

            try {
                JSONObject jsonCam = jsonCal.getJSONObject("info");
                boolean isUpdate = false;

                // Looked up by the ddns_id in the reply rather than the requested one; a camera
                // absent from arItem is not created here.
                returnVal = getCameraByDDnsId(jsonCam.getString("ddns_id"));
                if(returnVal == null) return null;

                // Same change detection as camListProc: the endpoint of the active mode, plus
                // server credentials while the device credentials are empty; a change wraps the
                // field update in uninitCam and initCamera.
                if(returnVal.camConnMode ==  ItemCamera.CONN_MODE_PUBLIC) {
                    if (!jsonCam.getString("cam_port").equals(returnVal.camPortPublic) || !jsonCam.getString("cam_ip").equals(returnVal.camIpPublic))
                        isUpdate = true;
                }else if(returnVal.camConnMode ==  ItemCamera.CONN_MODE_LOCAL){
                    if (!jsonCam.getString("cam_local_port").equals(returnVal.camPortLocal) || !jsonCam.getString("cam_local_ip").equals(returnVal.camIpLocal))
                        isUpdate = true;
                }

                if (returnVal.connIdDevice.length() == 0) {
                    isUpdate |= !jsonCam.getString("conn_id").equals(returnVal.connIdServer);
                }
                if (returnVal.connPwDevice.length() == 0) {
                    isUpdate |= !jsonCam.getString("conn_pw").equals(returnVal.connPwServer);
                }

                if(isUpdate) {
                    app.uninitCam(returnVal);
                }

                returnVal.ddnsId = jsonCam.getString("ddns_id");
                returnVal.ddnsName = jsonCam.getString("ddns_name");
                returnVal.camSerial = jsonCam.getString("cam_serial");
                returnVal.camIpPublic = jsonCam.getString("cam_ip");
                returnVal.camPortPublic = jsonCam.getString("cam_port");
                returnVal.camIpLocal = jsonCam.getString("cam_local_ip");
                returnVal.camPortLocal = jsonCam.getString("cam_local_port");
                returnVal.camModel = jsonCam.getString("cam_model");
                returnVal.camType = jsonCam.getString("cam_type");
                returnVal.connIdServer = jsonCam.getString("conn_id");
                returnVal.connPwServer = jsonCam.getString("conn_pw");
                returnVal.secuMod1 = jsonCam.getString("secu_mod1");
                returnVal.secuMod2 = jsonCam.getString("secu_mod2");
                returnVal.camShare = jsonCam.getString("cam_share");
                returnVal.camIpNumber = returnVal.camIpPublic;

                if(isUpdate) {
                    app.initCamera(returnVal);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        return returnVal;
    }
    /**
     * Rewrites listOrder as each item's index and stores it under "CAM_<ddnsId>_listOrd", so the
     * next camListProc restores these positions for cameras it creates. Call it after sorting; the
     * sentinel entry gets a stored order as well.
     */
    public static void calcCamListOrder(Context ctx, List<ItemCamera> arItem) {
        SharedPreferences myPrefs = ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = myPrefs.edit();

        // 0부터 다시 시작
        for(int i =0; i < arItem.size(); i++) {
            arItem.get(i).listOrder = i;
            myEditor.putInt("CAM_" + arItem.get(i).ddnsId + "_listOrd", i);
        }

        myEditor.commit();
    }

    /**
     * Success flag and server message, returned by pushUpdateTocken.
     */
    public static class NetcuryRes {
        public boolean success = false;
        public String msg = "";

    }
    /**
     * Registers a camera for the member, sending ddnsAuto as a JSON boolean. Returns the server's
     * success flag, false on any exception, and toasts msg only when the key exists and is
     * non-empty.
     */
    public static boolean camRegist(Context ctx, String id, String pw, boolean ddnsAuto, String ddnsId, String ddnsPw, String ddnsName, String camSerial) {
        boolean returnVal = false;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("pw", pw);
            param.put("ddns_auto", ddnsAuto);
            param.put("ddns_id", ddnsId);
            param.put("ddns_pw", ddnsPw);
            param.put("ddns_name", ddnsName);
            param.put("cam_serial", camSerial);

            JSONObject res = net.callEx("netcury.camRegist", param);
            returnVal = res.getBoolean("success");

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Result of camSerialRegistChk: success, message, count and one entry per serial listed in the
     * reply.
     */
    public static class CamSerialRegistChkRes {
        public boolean success = false;
        public String msg = "";
        public int cnt = 0;
        public ArrayList<camList> list = new ArrayList<camList>();

        public static class camList {
            public String camSerial;
            public String registeredChk;
        }
    }
    /**
     * Sends all serials as a single JSON array and parses the per-serial registration status.
     * Never returns null; after an exception the object keeps what was parsed before it, e.g.
     * success and msg set but an empty list when cnt is missing.
     */
    public static CamSerialRegistChkRes camSerialRegistChk(Context ctx, String id, String pw, ArrayList<String> camSerial) {
        CamSerialRegistChkRes returnVal = null;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONArray j = new JSONArray();
        JSONObject param = new JSONObject();
        returnVal = new CamSerialRegistChkRes();

        try {
            param.put("id", id);
            param.put("pw", pw);

            for(int i = 0; i < camSerial.size(); i++) {
                j.put(camSerial.get(i));
            }
            param.put("cam_serial", j);

            JSONObject res = net.callEx("netcury.camSerialRegistChk", param);
            returnVal.success = res.getBoolean("success");

            if(res.has("msg")) {
                returnVal.msg = res.getString("msg");
            }
            returnVal.cnt = res.getInt("cnt");

            JSONArray jsonList = res.getJSONArray("list");
            for(int i = 0; i < jsonList.length(); i++) {
                CamSerialRegistChkRes.camList cam = new CamSerialRegistChkRes.camList();
                cam.camSerial = jsonList.getJSONObject(i).getString("cam_serial");
                cam.registeredChk = jsonList.getJSONObject(i).getString("registered_chk");
                returnVal.list.add(cam);
            }

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Result of camSerialInfo; registeredChk and ddnsId stay null when the reply lacks them or the
     * call fails.
     */
    public static class CamSerialInfoRes {
        public boolean success = false;
        public String msg = "";
        public String registeredChk;
        public String ddnsId;
    }
    /**
     * Looks up one camera serial; the result object is always returned, with fields filled in
     * reply order up to the first failure.
     */
    public static CamSerialInfoRes camSerialInfo(Context ctx, String id, String pw, String camSerial) {
        CamSerialInfoRes returnVal = null;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        returnVal = new CamSerialInfoRes();

        try {
            param.put("id", id);
            param.put("pw", pw);
            param.put("cam_serial", camSerial);

            JSONObject res = net.callEx("netcury.camSerialInfo", param);
            returnVal.success = res.getBoolean("success");

            if(res.has("msg")) {
                returnVal.msg = res.getString("msg");
            }
            returnVal.registeredChk = res.getString("registered_chk");
            returnVal.ddnsId = res.getString("ddns_id");

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Sends the guard mode string for the camera and returns the server's success flag, false on
     * any exception.
     */
    public static boolean camSetGuard(Context ctx, String id, String pw, String camId, String guardMode) {
        boolean returnVal = false;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("pw", pw);
            param.put("ddns_id", camId);
            param.put("guard_mode", guardMode);

            JSONObject res = net.callEx("netcury.camSetGuard", param);
            returnVal = res.getBoolean("success");

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }
    /**
     * Result of camDdnsIdChk; id_chk stays null when missing from the reply or on failure.
     */
    public static class CamDdnsIdChkRes {
        public boolean success = false;
        public String msg = "";
        public String id_chk;
    }
    /**
     * Checks a ddns id with the server; reply handling matches camSerialInfo.
     */
    public static CamDdnsIdChkRes camDdnsIdChk(Context ctx, String id, String pw, String camId) {
        CamDdnsIdChkRes returnVal = null;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        returnVal = new CamDdnsIdChkRes();

        try {
            param.put("id", id);
            param.put("pw", pw);
            param.put("ddns_id", camId);

            JSONObject res = net.callEx("netcury.camDdnsIdChk", param);
            returnVal.success = res.getBoolean("success");

            if(res.has("msg")) {
                returnVal.msg = res.getString("msg");
            }
            returnVal.id_chk = res.getString("id_chk");

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }
    /**
     * Renames the camera on the server only; the in-memory ItemCamera takes the new ddnsName on
     * the next camListProc or camInfo refresh.
     */
    public static boolean camDdnsNameSet(Context ctx, String id, String pw, String camId, String cameraName) {
        boolean returnVal = false;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("pw", pw);
            param.put("ddns_id", camId);
            param.put("ddns_name", cameraName);

            JSONObject res = net.callEx("netcury.camDdnsNameSet", param);
            returnVal = res.getBoolean("success");

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }
    /**
     * Stores the camera's connection id and password on the server; a later refresh reads them as
     * connIdServer and connPwServer and re-initialises the camera when the device-side values are
     * empty.
     */
    public static boolean camConnPassword(Context ctx, String id, String pw, String camId, String connId, String connPw) {
        boolean returnVal = false;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("pw", pw);
            param.put("ddns_id", camId);
            param.put("conn_id", connId);
            param.put("conn_pw", connPw);

            JSONObject res = net.callEx("netcury.camConnPassword", param);
            returnVal = res.getBoolean("success");

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Result of msgMemberNotify: one entry per notification with camera id, type and time, all as
     * strings.
     */
    public static class MsgMemberNotifyRes {
        public boolean success = false;
        public String msg = "";
        public int cnt = 0;
        public ArrayList<msgList> list = new ArrayList<msgList>();

        public static class msgList {
            public String camid;
            public String notifyType;
            public String datetime;
        }
    }
    /**
     * Fetches the member's notifications; never returns null and keeps the data parsed so far on a
     * failure.
     */
    public static MsgMemberNotifyRes msgMemberNotify(Context ctx, String id, String pw) {
        MsgMemberNotifyRes returnVal = null;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        returnVal = new MsgMemberNotifyRes();
        try {
            param.put("id", id);
            param.put("pw", pw);

            JSONObject res = net.callEx("netcury.msgMemberNotify", param);
            returnVal.success = res.getBoolean("success");

            if(res.has("msg")) {
                returnVal.msg = res.getString("msg");
            }
            returnVal.cnt = res.getInt("cnt");

            JSONArray jsonList = res.getJSONArray("list");
            for(int i = 0; i < jsonList.length(); i++) {
                MsgMemberNotifyRes.msgList msg = new MsgMemberNotifyRes.msgList();
                msg.camid = jsonList.getJSONObject(i).getString("camid");
                msg.notifyType = jsonList.getJSONObject(i).getString("notify_type");
                msg.datetime = jsonList.getJSONObject(i).getString("datetime");

                returnVal.list.add(msg);
            }

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    public static class MsgNoticeRes {
        public boolean success = false;
        public String msg = "";
        public int cnt = 0;
        public ArrayList<msgList> list = new ArrayList<msgList>();

        public static class msgList {
            public String title;
            public String content;
            public String datetime;
            public String link;
        }
    }
    /**
     * Fetches notices without sending credentials; the same partial-result rule as msgMemberNotify
     * applies.
     */
    public static MsgNoticeRes msgNotice(Context ctx) {
        MsgNoticeRes returnVal = null;
        JsonClient net;

        net = new JsonClient(Constants.getUrlProcServer());
        JSONObject param = new JSONObject();
        returnVal = new MsgNoticeRes();
        try {
            JSONObject res = net.callEx("netcury.msgNotice", param);
            returnVal.success = res.getBoolean("success");

            if(res.has("msg")) {
                returnVal.msg = res.getString("msg");
            }
            returnVal.cnt = res.getInt("cnt");

            JSONArray jsonList = res.getJSONArray("list");
            for(int i = 0; i < jsonList.length(); i++) {
                MsgNoticeRes.msgList msg = new MsgNoticeRes.msgList();
                msg.title = jsonList.getJSONObject(i).getString("title");
                msg.content = jsonList.getJSONObject(i).getString("content");
                msg.datetime = jsonList.getJSONObject(i).getString("datetime");
                msg.link = jsonList.getJSONObject(i).getString("link");

                returnVal.list.add(msg);
            }

            if(res.has("msg") && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }


    /**
     * Uploads the push token using the static id, pw and c2dm plus device details. Without
     * READ_PHONE_STATE it returns success false at once and contacts nothing; otherwise success
     * and msg come from the reply, and msg is toasted only on failure.
     */
    public static NetcuryRes pushUpdateTocken(Context ctx) {
        NetcuryRes returnVal = new NetcuryRes();
        returnVal.success = false;

        TelephonyManager telephonyManager = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
        // The permission check has to come before getDeviceId, which needs READ_PHONE_STATE.
        if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return returnVal;
        }
        deviceId = telephonyManager.getDeviceId();


        JsonClient net;

        JSONObject param = new JSONObject();

        try {
            param.put("id", id);
            param.put("pw", pw);
            param.put("app_tocken", Base64Coder.encodeString(c2dm));
            param.put("os_serial", deviceId);
            param.put("os_type", "android");
            // os_version is sent as the numeric SDK level.
            param.put("os_version", Build.VERSION.SDK_INT);

            net = new JsonClient(Constants.getUrlProcServer());
            JSONObject res = net.callEx("netcury.pushUpdateTocken", param);
            returnVal.success = res.getBoolean("success");
            returnVal.msg = res.getString("msg");

            if(!returnVal.success && res.getString("msg") != null && res.getString("msg").length() > 0 ) {
                Toast.makeText(ctx, res.getString("msg"), Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            e.printStackTrace();
        }

        return returnVal;
    }

    /**
     * Last result of demoCamInfo, null when that call produced no camera.
     */
    public static ItemCamera demoCamera = null;
    /**
     * Fetches the demo camera, trying the server twice and then the cached reply. On success the
     * reply is cached under "demoCamInfo" and a new ItemCamera is built using the public address
     * for both public and local fields and fixed security and share values. The camera is stored
     * in demoCamera but not added to arItem.
     */
    public static ItemCamera demoCamInfo(Context ctx) {

        NetcuryHelper.ctx = ctx;
        JsonClient net = new JsonClient(Constants.getUrlProcServer());

        JSONObject param = new JSONObject();
        JSONObject jsonCal = null;

        try {
            jsonCal = net.callEx("netcury.demoCamInfo", param);
        }catch(Exception e) {
            e.printStackTrace();
        }

        if(jsonCal == null) {
            try {
                jsonCal = net.callEx("netcury.demoCamInfo", param);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Cache fallback after both attempts; a missing or invalid cache entry leaves jsonCal null
        // and the method returns null.
        if(jsonCal == null) {
            SharedPreferences myPrefs = ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
            try {
                jsonCal = new JSONObject(myPrefs.getString("demoCamInfo", ""));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        ItemCamera returnVal = null;
        if(jsonCal != null) {
            try {
                JSONObject jsonCam = jsonCal.getJSONObject("info");

                returnVal = new ItemCamera();

                returnVal.ddnsId = jsonCam.getString("ddns_id");
                returnVal.ddnsName = jsonCam.getString("ddns_name");
                returnVal.camSerial = jsonCam.getString("cam_serial");
                returnVal.camIpPublic = jsonCam.getString("cam_ip");
                returnVal.camPortPublic = jsonCam.getString("cam_port");
                returnVal.camIpLocal = jsonCam.getString("cam_ip");
                returnVal.camPortLocal = jsonCam.getString("cam_port");
                returnVal.camModel = jsonCam.getString("cam_model");
                returnVal.camType = jsonCam.getString("cam_type");
                returnVal.connIdServer = jsonCam.getString("conn_id");
                returnVal.connPwServer = jsonCam.getString("conn_pw");
                returnVal.secuMod1 = "02";
                returnVal.secuMod2 = "01";
                returnVal.camShare = "02";
                returnVal.camIpNumber = returnVal.camIpPublic;
                returnVal.camConnMode = ItemCamera.CONN_MODE_PUBLIC;
                returnVal.camUrlDevice = "";
                returnVal.connIdDevice = "";
                returnVal.connPwDevice = "";
                returnVal.listOrder = -9999;
                returnVal.bmpSnapshot = null;
                returnVal.flagSnapshot = ItemCamera.SNAP_BEFORE;

                // A reply that came from the cache is written back too, leaving the cached text
                // unchanged.
                SharedPreferences myPrefs = ctx.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor myEditor = myPrefs.edit();
                myEditor.putString("demoCamInfo", jsonCal.toString());
                myEditor.commit();
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        demoCamera = returnVal;

        return returnVal;
    }

    /**
     * Most recent toast from the msg overloads, kept so the next message can cancel it.
     */
    static Toast msgToast = null;
    /**
     * Does nothing while ctx is null.
     */
    public static void msg(String msg) {
        if(ctx != null) {
            msg(ctx, msg);
        }
    }
    /**
     * Cancels the previous toast so a burst of messages shows only the newest one instead of
     * queueing them.
     */
    public static void msg(Context ctx, String msg) {
        if(msgToast != null) {
            msgToast.cancel();
        }
        msgToast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
        msgToast.show();
    }
    public static void msg(@StringRes int id) {
        if (ctx != null) {
            msg(ctx, ctx.getResources().getString(id));
        }
    }
    public static void msg(Context c, @StringRes int id) {
        msg(c, c.getResources().getString(id));
    }

    /**
     * Shared camera list replaced by camListProc; getCameraList returns this live list, not a
     * copy.
     */
    public static ArrayList<ItemCamera> arItem = new ArrayList<ItemCamera>();
    public static ArrayList<ItemCamera> getCameraList() {
        return arItem;
    }
    /**
     * Replaces the reference only; callers holding the old list keep seeing its contents.
     */
    public static void setCameraList(ArrayList<ItemCamera> ar) {
        arItem = ar;
    }
    /**
     * Linear search by ddnsId that returns the first match or null; a null id throws
     * NullPointerException.
     */
    public static ItemCamera getCameraByDDnsId(String id) {
        for(int i = 0; i < arItem.size(); i++) {
            if(id.equals(arItem.get(i).ddnsId)) return arItem.get(i);
        }
        return null;
    }
}
