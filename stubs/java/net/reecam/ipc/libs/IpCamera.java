// Stand-in for the camera vendor library's IpCamera: an HTTP client of the device stand-in (standin.CameraDevices) posting the IPCamera_* notifications.
package net.reecam.ipc.libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.misc.objc.NSData;
import com.misc.objc.NSNotificationCenter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpCamera {
	public enum CAMERA_STATUS { DISCONNECTED, CONNECTING, CONNECTED, UNAUTHORIZED }
	public enum PLAY_STATUS { STOPPED, PLAYING }
	public enum CAMERA_ERROR { OK, NOT_CONNECTED, FAILED }
	/** Sent by name to the device's decoder_control.cgi. */
	public enum PTZ_COMMAND { PT_CENTER, T_UP, T_DOWN, P_LEFT, P_RIGHT, PT_LEFT_UP, PT_LEFT_DOWN, PT_RIGHT_UP, PT_RIGHT_DOWN, PT_UP_STOP, IO_ON, IO_OFF }

	public volatile CAMERA_STATUS camera_status = CAMERA_STATUS.DISCONNECTED;
	public volatile boolean started;

	private static final long T0 = System.nanoTime();
	private static final Pattern VAR = Pattern.compile("var\\s+([^=;\\s]+)\\s*=\\s*\"?([^\";]*)\"?\\s*;");

	private String identity = "", name = "", host = "", port = "", user = "", pwd = "", audioBufferTime = "200";
	private final Map<String, String> params = new ConcurrentHashMap<String, String>(); // last get_camera_params.cgi answer
	private volatile Thread connector, video, audio;
	private volatile boolean talking;
	private volatile byte[] lastJpeg;
	private OutputStream record;

	/** The clock of the notifications' "tick": milliseconds. Frames carry times(null) + the buffer time. */
	public static int times(Object unused) {
		return (int) ((System.nanoTime() - T0) / 1000000);
	}

	public void setIdentity(String identity) { this.identity = identity; }
	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setHost(String host) { this.host = host; }
	public String getHost() { return host; }
	public void setPort(String port) { this.port = port; }
	public String getPort() { return port; }
	public void setUser(String user) { this.user = user; }
	public String getUser() { return user; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public String getPwd() { return pwd; }
	public void setAudio_buffer_time(String ms) { audioBufferTime = ms; }

	/** Connects on a background thread: get_camera_params.cgi, then CONNECTED (retried every 2 s while the device cannot be reached). */
	public void start() {
		if (started) return;
		started = true;
		Thread t = new Thread(() -> {
			while (started && connector == Thread.currentThread()) {
				setStatus(CAMERA_STATUS.CONNECTING);
				try {
					if (!readParams()) {
						setStatus(CAMERA_STATUS.UNAUTHORIZED);
						return;
					}
					if (!started || connector != Thread.currentThread()) return;
					setStatus(CAMERA_STATUS.CONNECTED);
					post("IPCamera_CameraParamChanged_Notification", new HashMap<String, Object>());
					return;
				} catch (IOException e) {
					setStatus(CAMERA_STATUS.DISCONNECTED);
				}
				pause(2000);
			}
		}, "IpCamera-connect");
		t.setDaemon(true);
		connector = t;
		t.start();
	}

	public void stop() {
		started = false;
		connector = null;
		stop_video();
		stop_audio();
		stop_talk();
		stop_record();
		setStatus(CAMERA_STATUS.DISCONNECTED);
	}

	public CAMERA_ERROR play_video() {
		if (camera_status != CAMERA_STATUS.CONNECTED) return CAMERA_ERROR.NOT_CONNECTED;
		if (video == null) (video = loop("IpCamera-video", this::videoFrame, 200)).start();
		post("IPCamera_VideoStatusChanged_Notification", status(PLAY_STATUS.PLAYING));
		return CAMERA_ERROR.OK;
	}

	public CAMERA_ERROR stop_video() {
		if (video == null) return CAMERA_ERROR.OK;
		video = null;
		post("IPCamera_VideoStatusChanged_Notification", status(PLAY_STATUS.STOPPED));
		return CAMERA_ERROR.OK;
	}

	public CAMERA_ERROR play_audio() {
		if (camera_status != CAMERA_STATUS.CONNECTED) return CAMERA_ERROR.NOT_CONNECTED;
		if (audio == null) (audio = loop("IpCamera-audio", this::audioPacket, 40)).start();
		post("IPCamera_AudioStatusChanged_Notification", status(PLAY_STATUS.PLAYING));
		return CAMERA_ERROR.OK;
	}

	public CAMERA_ERROR stop_audio() {
		if (audio == null) return CAMERA_ERROR.OK;
		audio = null;
		post("IPCamera_AudioStatusChanged_Notification", status(PLAY_STATUS.STOPPED));
		return CAMERA_ERROR.OK;
	}

	public CAMERA_ERROR start_talk() {
		if (camera_status != CAMERA_STATUS.CONNECTED) return CAMERA_ERROR.NOT_CONNECTED;
		talking = true;
		post("IPCamera_TalkStatusChanged_Notification", status(PLAY_STATUS.PLAYING));
		return CAMERA_ERROR.OK;
	}

	public CAMERA_ERROR stop_talk() {
		if (!talking) return CAMERA_ERROR.OK;
		talking = false;
		post("IPCamera_TalkStatusChanged_Notification", status(PLAY_STATUS.STOPPED));
		return CAMERA_ERROR.OK;
	}

	/** Talk audio is taken and dropped: the device stand-in has no speaker. */
	public CAMERA_ERROR talk(byte[] pcm, int len) {
		return talking && len >= 0 ? CAMERA_ERROR.OK : CAMERA_ERROR.FAILED;
	}

	/** Writes the video frames (JPEGs, one after another) to path until stop_record. */
	public synchronized CAMERA_ERROR start_record(String path, int width, int height) {
		stop_record();
		try {
			record = new FileOutputStream(path);
			if (lastJpeg != null) record.write(lastJpeg);
			return CAMERA_ERROR.OK;
		} catch (IOException e) {
			record = null;
			return CAMERA_ERROR.FAILED;
		}
	}

	public synchronized CAMERA_ERROR stop_record() {
		if (record != null) {
			try {
				record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			record = null;
		}
		return CAMERA_ERROR.OK;
	}

	public Bitmap snap_shot() {
		byte[] jpg = null;
		try {
			jpg = get("snapshot.cgi", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (jpg == null) jpg = lastJpeg;
		return jpg == null ? null : BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
	}

	public CAMERA_ERROR set_resolution(int resolution) { return control("resolution", 0, resolution); }
	public int get_resolution() { return param("resolution"); }
	/** 0..255; the app keeps its 0..15 level in the high nibble. */
	public CAMERA_ERROR set_brightness(int brightness) { return control("brightness", 1, brightness); }
	public int get_brightness() { return param("brightness"); }
	public CAMERA_ERROR set_contrast(int contrast) { return control("contrast", 2, contrast); }
	public int get_contrast() { return param("contrast"); }
	public CAMERA_ERROR set_flip(int flip) { return control("flip", 5, flip); }
	public int get_flip() { return param("flip"); }

	public CAMERA_ERROR ptz_control(PTZ_COMMAND command) {
		return ok("decoder_control.cgi", "&command=" + command.name());
	}

	// ---- internals

	private CAMERA_ERROR control(String key, int param, int value) {
		CAMERA_ERROR r = ok("camera_control.cgi", "&param=" + param + "&value=" + value);
		if (r == CAMERA_ERROR.OK) params.put(key, String.valueOf(value));
		return r;
	}

	private CAMERA_ERROR ok(String cgi, String args) {
		try {
			byte[] b = get(cgi, args);
			return b != null && new String(b, "UTF-8").trim().equals("ok.") ? CAMERA_ERROR.OK : CAMERA_ERROR.FAILED;
		} catch (IOException e) {
			return CAMERA_ERROR.NOT_CONNECTED;
		}
	}

	private int param(String key) {
		try {
			return Integer.parseInt(params.get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	/** false when the device refuses the user and password. */
	private boolean readParams() throws IOException {
		byte[] b = get("get_camera_params.cgi", "");
		if (b == null) return false;
		Matcher m = VAR.matcher(new String(b, "UTF-8"));
		while (m.find()) params.put(m.group(1), m.group(2));
		return true;
	}

	/** The body of http://host:port/cgi?user=..&pwd=..args, or null on 401. */
	private byte[] get(String cgi, String args) throws IOException {
		URL url = new URL("http://" + host + ":" + port + "/" + cgi + "?user=" + URLEncoder.encode(user, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + args);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(5000);
		try {
			int code = c.getResponseCode();
			if (code == 401) return null;
			if (code != 200) throw new IOException(cgi + ": HTTP " + code);
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			c.disconnect();
		}
	}

	private void videoFrame() throws IOException {
		byte[] jpg = get("snapshot.cgi", "");
		if (jpg == null) return;
		lastJpeg = jpg;
		synchronized (this) {
			if (record != null) record.write(jpg);
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("tick", times(null) + bufferTime());
		info.put("t", 0);
		info.put("data", new NSData(jpg));
		post("IPCamera_Image_Notification", info);
	}

	private void audioPacket() {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("tick", times(null) + bufferTime());
		info.put("data", new NSData(new byte[640])); // 40 ms of 8 kHz mono 16-bit silence
		post("IPCamera_Audio_Notification", info);
	}

	private interface Step {
		void run() throws IOException;
	}

	/** A daemon thread running step every periodMs for as long as it stays the camera's video/audio thread; started once kept in that field. */
	private Thread loop(String threadName, Step step, long periodMs) {
		Thread t = new Thread(() -> {
			while (video == Thread.currentThread() || audio == Thread.currentThread()) {
				try {
					step.run();
				} catch (IOException e) {
					pause(1000);
				}
				pause(periodMs);
			}
		}, threadName);
		t.setDaemon(true);
		return t;
	}

	private int bufferTime() {
		try {
			return Integer.parseInt(audioBufferTime);
		} catch (NumberFormatException e) {
			return 200;
		}
	}

	private void setStatus(CAMERA_STATUS s) {
		if (camera_status == s) return;
		camera_status = s;
		post("IPCamera_CameraStatusChanged_Notification", status(s));
	}

	private static Map<String, Object> status(Object s) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("status", s);
		return info;
	}

	private void post(String notification, Map<String, Object> info) {
		try {
			NSNotificationCenter.defaultCenter().postNotification(notification, this, info);
		} catch (RuntimeException e) {
			e.printStackTrace(); // an observer failed; the camera's threads go on
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
