package kr.vallenix.custom;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import kr.vallenix.component.CameraREECAM;
import kr.vallenix.component.CameraTUTK;

/**
 * One camera of the member's list: what the server sent (…Server, …Public, …Local), what the user set on
 * this phone in CamCfg (…Device, camConnMode) and the live objects that connect to it.
 */
public class ItemCamera {
	public static final int CONN_MODE_PUBLIC = 0;
	public static final int CONN_MODE_LOCAL = 1;
	public static final int CONN_MODE_MANUAL = 2;

	public static final int SNAP_BEFORE = 0;

	public String ddnsId = "", ddnsName = "", camSerial = "", camType = "", camModel = "";
	public String secuMod1 = "", secuMod2 = "", camShare = "";
	public String camIpPublic = "", camPortPublic = "", camIpLocal = "", camPortLocal = "", camIpNumber = "";
	public String connIdServer = "", connPwServer = "";
	public String camUrlDevice = "", connIdDevice = "", connPwDevice = "";

	public int camConnMode = CONN_MODE_PUBLIC;
	public int connect_count = 0;
	public int listOrder = 0;
	public int flagSnapshot = SNAP_BEFORE;
	public int multiviewChannel = 0;

	public boolean Online = false;
	public boolean isVideoShow = false;
	public boolean isSnapShoutWork = false;
	public boolean OldOnline = false;
	public boolean pwChangeNext = false;
	public String Status = "", OldStatus = "";

	public Bitmap bmpSnapshot = null;
	public CameraTUTK cameraC = null;
	public CameraREECAM cameraB = null;
	public AsyncTask imageTask = null;

	/** The id and password set on this phone win over the server's. */
	public String getConnId() {
		return connIdDevice != null && connIdDevice.length() > 0 ? connIdDevice : connIdServer;
	}

	public String getConnPw() {
		return connPwDevice != null && connPwDevice.length() > 0 ? connPwDevice : connPwServer;
	}

	public String getCamIp() {
		if (camConnMode == CONN_MODE_LOCAL) return camIpLocal;
		if (camConnMode == CONN_MODE_MANUAL) return urlPart(0, camIpPublic);
		return camIpPublic;
	}

	public String getCamPort() {
		if (camConnMode == CONN_MODE_LOCAL) return camPortLocal;
		if (camConnMode == CONN_MODE_MANUAL) return urlPart(1, "80");
		return camPortPublic;
	}

	/** The manual address is "host:port" (a leading http:// is allowed). */
	private String urlPart(int part, String fallback) {
		String url = camUrlDevice == null ? "" : camUrlDevice.replaceFirst("^\\w+://", "").replaceAll("/.*$", "");
		String[] hostPort = url.split(":");
		return hostPort.length > part && hostPort[part].length() > 0 ? hostPort[part] : fallback;
	}

	public String getUrl() {
		return "http://" + getCamIp() + ":" + getCamPort();
	}

	public String getUrlPublic() {
		return camIpPublic + ":" + camPortPublic;
	}

	public String getUrlLocal() {
		return camIpLocal + ":" + camPortLocal;
	}

	public String getUrlDevice() {
		return camUrlDevice;
	}

	public Bitmap getBmpSnapshot() {
		return bmpSnapshot;
	}

	public void setBmpSnapshot(Bitmap bmp) {
		bmpSnapshot = bmp;
	}
}
