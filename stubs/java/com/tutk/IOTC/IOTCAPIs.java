// Stand-in for the TUTK IOTC SDK's IOTCAPIs: the one static the app calls.
package com.tutk.IOTC;

public class IOTCAPIs {
	/** Always a loopback (local, mode 2) session that is fine. */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		if (info != null) info.Mode = 2;
		return 0;
	}
}
