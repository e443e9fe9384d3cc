// Stand-in for the TUTK IOTC SDK's MediaCodecListener (the simulated decoder never fails, so Unavailable is never called).
package com.tutk.IOTC;

public interface MediaCodecListener {
	void Unavailable();

	default void zoomSurface(float scale) {
	}
}
