// Stand-in for the TUTK IOTC SDK's Monitor view: draws the latest frame of the attached Camera channel.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View implements IMonitor {
	private Camera camera;
	volatile int channel = -1;
	volatile Bitmap bitmap;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		this.camera = camera;
		channel = avChannel;
		if (camera != null) camera.monitors.addIfAbsent(this);
	}

	public void deattachCamera() {
		if (camera != null) camera.monitors.remove(this);
		camera = null;
	}

	/** Called by the Camera's thread with each frame of the attached channel. */
	void show(Bitmap bmp) {
		bitmap = bmp;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap b = bitmap;
		if (b != null) canvas.drawBitmap(b, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}

	// Zoom, PTZ gestures, dithering and the decoder have nothing to do with solid placeholder frames.
	public void setPTZ(boolean ptz) {
	}

	public void setFixXY(boolean fix) {
	}

	public void setMaxZoom(float maxZoom) {
	}

	public void enableDither(boolean dither) {
	}

	public void setMediaCodecListener(MediaCodecListener listener) {
	}

	public void cleanFrameQueue() {
	}

	public void resetCodec() {
	}
}
