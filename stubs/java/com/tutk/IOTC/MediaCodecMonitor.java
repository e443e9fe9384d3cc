// Stand-in for the TUTK IOTC SDK's MediaCodecMonitor view (hardware-decoder monitor): draws frames like Monitor and reports their size.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

public class MediaCodecMonitor extends Monitor {
	public MediaCodecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getVideoWidth() {
		Bitmap b = bitmap;
		return b == null ? 0 : b.getWidth();
	}

	public int getVideoHeight() {
		Bitmap b = bitmap;
		return b == null ? 0 : b.getHeight();
	}
}
