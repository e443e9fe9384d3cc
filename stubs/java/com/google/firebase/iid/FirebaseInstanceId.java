// Stand-in for the push SDK's instance id: one random token per install (kept for the life of the process), no network.
package com.google.firebase.iid;

import java.util.UUID;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private final InstanceIdResult result = new InstanceIdResult(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	/** False while the token is not issued yet: getToken then gives null, as the SDK does. */
	public static boolean issued = true;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<>(result, null);
	}

	public String getToken() {
		return issued ? result.getToken() : null;
	}
}
