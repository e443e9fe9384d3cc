// Stand-in for the TUTK IOTC SDK's MonitorClickListener.
package com.tutk.IOTC;

public interface MonitorClickListener {
	void OnClick();
}
