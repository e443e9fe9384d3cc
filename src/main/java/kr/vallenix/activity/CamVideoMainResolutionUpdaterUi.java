/*
 * Runnable run on the UI thread that mirrors the activity's mVideoWidth onto the HD and SD toggle
 * buttons; CamVideoMainResolutionUpdater posts it after changing that width.
 */
package kr.vallenix.activity;

class CamVideoMainResolutionUpdaterUi implements Runnable {

	final private CamVideoMainResolutionUpdater updater;
	
	CamVideoMainResolutionUpdaterUi(CamVideoMainResolutionUpdater updater) {
		this.updater = updater;
	}
	
	@Override
	public void run() {
		// Widths below 640 count as SD; e.g. 320 checks SD, while 640 or more checks HD.
		if (this.updater.activity.mVideoWidth < 640) {
			this.updater.activity.btnResHD.setChecked(false);
			this.updater.activity.btnResSD.setChecked(true);
		} else {
			this.updater.activity.btnResHD.setChecked(true);
			this.updater.activity.btnResSD.setChecked(false);
		}
	}

}
