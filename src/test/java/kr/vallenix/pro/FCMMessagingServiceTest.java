package kr.vallenix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import kr.vallenix.AppHost;
import kr.vallenix.Main;
import kr.vallenix.activity.ShowMsg;

/** A pushed alarm becomes a notification and the alarm popup, only with push on and the first-run notice accepted. */
@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {

	/**
	 * Robolectric's notification manager records every notification posted, so its shadow can list
	 * them afterwards.
	 */
	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void push(String message) {
		Map<String, String> data = new HashMap<>();
		data.put("title", "Guard");
		data.put("message", message);
		data.put("area", "Front door");
		Robolectric.buildService(FCMMessagingService.class).create().get().onMessageReceived(new RemoteMessage("sender", data));
	}

	@Test
	public void pushWithPushOnShowsNotificationAndPopup() {
		// Both conditions are set for a push to be shown: push_use true and the first-run notice
		// stored as "Y".
		AppHost.prefs().edit().putBoolean("push_use", true).putString("firstrun_3g_alert", "Y").commit();
		push("Motion detected");

		// get(0) throws when nothing was posted, so this line also asserts that a notification
		// exists.
		Notification note = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Noti", note.getChannelId());
		// The notification title is the message text; the "Guard" title is checked only in the
		// popup's extras.
		assertEquals("Motion detected", shadowOf(note).getContentTitle());
		// contentIntent is a PendingIntent; its shadow gives back the wrapped Intent, whose
		// component must be Main.
		assertEquals(Main.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

		// Takes the next activity start Robolectric recorded; it is null when none happened, which
		// the second test relies on.
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowMsg.class.getName(), popup.getComponent().getClassName());
		assertEquals("Guard", popup.getStringExtra("title"));
		ShowMsg shown = AppHost.launch(popup);
		assertEquals("Motion detected", ((TextView) shown.findViewById(R.id.txtMsg)).getText().toString());
		// Only the end of the area text is checked, so whatever the popup puts before the area
		// name may change.
		assertTrue(((TextView) shown.findViewById(R.id.txtArea)).getText().toString().endsWith(" Front door"));
	}

	@Test
	public void pushOffOrNoticeNotAcceptedShowsNothing() {
		// Push is off here while the notice is accepted.
		AppHost.prefs().edit().putBoolean("push_use", false).putString("firstrun_3g_alert", "Y").commit();
		push("one");
		// Push is on again but the notice key is removed, so each condition is tested alone.
		AppHost.prefs().edit().putBoolean("push_use", true).remove("firstrun_3g_alert").commit();
		push("two");
		// Checked once after both pushes: neither may have posted a notification or started the
		// popup.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void getTokenLogsTheInstanceToken() {
		Robolectric.buildService(FCMMessagingService.class).create().get().getToken();
		String token = FirebaseInstanceId.getInstance().getToken();
		// ShadowLog keeps log lines by tag; the line must match exactly, including the "InstanceID
		// Token: " prefix.
		assertTrue(ShadowLog.getLogsForTag(FCMMessagingService.TAG).stream().anyMatch(l -> l.msg.equals("InstanceID Token: " + token)));
	}
}
