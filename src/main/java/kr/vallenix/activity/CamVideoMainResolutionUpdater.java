/*
 * Runnable that shows a frame bitmap on monitorB and, only when the frame width differs from
 * mVideoWidth, stores the new width and posts CamVideoMainResolutionUpdaterUi to refresh the
 * resolution buttons.
 */
package kr.vallenix.activity;

import android.graphics.Bitmap;
import android.util.Log;

class CamVideoMainResolutionUpdater implements Runnable {

	final private Bitmap bitmap;
	final CamVideoMain activity;
	
	CamVideoMainResolutionUpdater(CamVideoMain activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		this.activity.monitorB.setImageBitmap(this.bitmap);
		// Comparing first limits the button update to width changes instead of running it for
		// every frame.
		if (this.activity.mVideoWidth != this.bitmap.getWidth()) {
			this.activity.mVideoWidth = this.bitmap.getWidth();
			Log.d("CamVodeiMain", "Width : " + String.valueOf(this.activity.mVideoWidth));
			this.activity.runOnUiThread(new CamVideoMainResolutionUpdaterUi(this));
		}
	}
	
}
