// Stand-in for the TUTK IOTC SDK's IMonitor: a view that shows one channel of a Camera.
package com.tutk.IOTC;

public interface IMonitor {
	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();

	void setMaxZoom(float maxZoom);

	void enableDither(boolean dither);

	void setMediaCodecListener(MediaCodecListener listener);

	void cleanFrameQueue();

	void resetCodec();
}
