/*
 * Receives Firebase Cloud Messaging data messages and turns them into a notification that opens
 * Main and a ShowMsg popup, but only when the user has enabled push and accepted the first-run
 * alert stored in shared preferences. onMessageReceived logs the sender and payload, then passes
 * the data map to handleData, which picks the notification builder by API level before starting
 * ShowMsg. getToken fetches the instance ID token asynchronously and only logs it, and ShowMessage
 * posts a toast onto the main thread.
 */
package kr.vallenix.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.vallenix.Constants;
import kr.vallenix.Main;
import kr.vallenix.activity.ShowMsg;

public class FCMMessagingService extends FirebaseMessagingService {
    public static final String TAG = "FCMMessagingService";
    public static NotificationManager myNotificationManager;
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.d(TAG, "onMessageReceived:" + message.getFrom());
        Log.d(TAG, "onMessageReceived:" + message.getData());

        handleData(message.getData());
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
    }
//------------------------------------------------------------------------------------
    private void handleData(Map data) {
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // push_use falls back to Constants.DEFAULT_PUSH_USE when unset, but firstrun_3g_alert
        // defaults to "N", so a fresh install shows nothing until that preference is written as
        // "Y".
        boolean bPush = prefs.getBoolean("push_use", Constants.DEFAULT_PUSH_USE);
        String nPermit = prefs.getString("firstrun_3g_alert", "N");
        // Only notify when push is enabled and the first-run alert was accepted
        if (bPush && (nPermit.equals("Y"))) {
            String strTitle = (String) getText(R.string.app_name);
            // The text falls back from "message" to "msg" to a fixed "Alert!!"; for example, a
            // payload of {msg=Hi} shows "Hi". A non-String value under either key would throw
            // ClassCastException.
            String strMessage = (String) data.get("message");
            if (strMessage==null) strMessage = (String) data.get("msg");
            if (strMessage==null) strMessage = "Alert!!";
            String strDisp = strTitle + " : " + strMessage;
            int uniqueId = -1;
            Intent myIntent = new Intent(FCMMessagingService.this, Main.class);
            // With a fixed request code of -1 and FLAG_UPDATE_CURRENT, every push reuses the same
            // PendingIntent and updates its extras instead of creating a new one.
            PendingIntent pending = PendingIntent.getActivity(FCMMessagingService.this, uniqueId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N_MR1) {
                Intent intent = new Intent();
                // On API 25 and below there are no channels, so priority, vibration and the
                // full-screen intent decide how it is shown; the full-screen intent may launch
                // Main at once instead of only appearing in the shade.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(strMessage)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setFullScreenIntent(pending, true)
                        .setContentIntent(pending);
                NotificationManager mNotiManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed ID 0 makes each new push replace the previous notification rather than
                // stack beside it.
                mNotiManager.notify(0, mBuilder.build());
            }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) { // Android O and later require a notification channel
                NotificationManager mNotiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                // On API 26 and later the channel's high importance controls how the notification
                // is shown, and the builder's priority is ignored. Creating a channel that already
                // exists leaves its current settings in place, so the user's changes to it
                // persist.
                NotificationChannel channel =new NotificationChannel("Noti","Noti_Group",NotificationManager.IMPORTANCE_HIGH);
                if (mNotiManager.getNotificationChannel("Noti")==null){
                    mNotiManager.createNotificationChannel(channel);
                }
                mNotiManager.createNotificationChannel(channel);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),"Noti")
                        .setLargeIcon(null)
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle(strMessage)
                        .setContentIntent(pending);
                Notification note = mBuilder.build();
                // This uses the same ID 0 as the older branch, so only the latest push stays
                // visible.
                mNotiManager.notify(0, note);
            }
            // Show the message contents in a popup activity
            Intent it = new Intent(FCMMessagingService.this, ShowMsg.class);
            // ShowMsg gets the raw payload fields without the "msg" fallback, so any of these
            // extras may be null.
            it.putExtra("title", (String) data.get("title"));
            it.putExtra("message", (String) data.get("message"));
            it.putExtra("area", (String) data.get("area"));
            // NEW_TASK is required because a service is not an Activity context. CLEAR_TOP with
            // SINGLE_TOP reuses an existing ShowMsg on top of the task and delivers this intent to
            // it instead of stacking another one.
            it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }

    }

    public void getToken(){
        // The listener runs later, after the call has returned. On failure it logs the exception
        // and stops; on success it only logs the token, and nothing is stored or sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d(TAG, "InstanceID Token: " + token);
                    }
                });
    }
    public void ShowMessage(final String mssg){
        // A Toast needs a thread with a Looper, so posting to the main looper lets this be called
        // from any thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(),mssg,Toast.LENGTH_LONG).show();
            }
        });
    }
}
