// Stand-in for the push SDK's messaging service base class: a plain Service; messages arrive when the host calls onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public void onMessageReceived(RemoteMessage message) {
	}

	public void onSendError(String msgId, Exception exception) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
