// Stand-in support for the TUTK IOTC SDK: one simulated HD1 camera (settings, Wi-Fi, SD card, recordings) answering IO controls.
package com.tutk.IOTC;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

import android.graphics.Color;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInData;

public class SimDevice {
	private static final Map<String, SimDevice> devices = new HashMap<>();
	private static final String[] APS = {"sim-ap-home", "sim-ap-office", "sim-ap-guest"};
	private static final byte[] AP_ENCTYPES = {3, 2, 0}, AP_SIGNALS = {90, 60, 30};
	private static final int SD_TOTAL_MB = 16000, MAX_EVENTS = (1024 - 12) / 12;
	static final int PLAYBACK_CHANNEL = 1;

	final String model, user;
	private final JSONObject data; // the camera's entry in the data file; "sd_mb" (read at each request) is the SD card's size, 0 for none
	String password;
	final int color;
	int bright = 3, contrast = 3, videoMode, quality = 3, environment, recordType, relay, wifi;
	final Set<Integer> presets = new HashSet<>();
	String ptz = ""; // the last move: a 4097 control code, or "preset n" (1090)
	final List<long[]> recordings = new ArrayList<>(); // {start millis, seconds, event}
	final Set<Camera> sessions = ConcurrentHashMap.newKeySet();
	volatile boolean off; // switched off by the host (Camera.setDevicePower)

	/** The simulated camera with this UID (kept for the whole process), or null if the data file has no HD1 camera so named. */
	static synchronized SimDevice of(String uid) {
		SimDevice d = devices.get(uid);
		JSONObject cam = StandInData.camera(uid);
		if (d == null && cam != null && "HD1".equals(cam.optString("type"))) devices.put(uid, d = new SimDevice(cam));
		return d;
	}

	private SimDevice(JSONObject cam) {
		data = cam;
		model = cam.optString("model");
		user = cam.optString("user");
		password = cam.optString("password");
		color = Color.parseColor(cam.optString("color", "#808080"));
		JSONArray recs = cam.optJSONArray("recordings");
		for (int i = 0; recs != null && i < recs.length(); i++) {
			JSONObject r = recs.optJSONObject(i);
			try { // "start": a date and time, or "ago": minutes before the device came up (whole seconds)
				long start = r.has("ago") ? (System.currentTimeMillis() / 1000 - r.getInt("ago") * 60L) * 1000
						: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.getString("start")).getTime();
				recordings.add(new long[] {start, r.optInt("seconds"), r.optInt("event")});
			} catch (Exception e) {
				throw new IllegalStateException("bad recording in standins.json: " + r, e);
			}
		}
	}

	/** What the device with this UID keeps, for checks from outside: settings, last PTZ move, presets, sessions listening/speaking. */
	public static Map<String, Object> state(String uid) {
		SimDevice d = of(uid);
		Map<String, Object> s = new HashMap<>();
		synchronized (d) {
			s.put("password", d.password);
			s.put("bright", d.bright);
			s.put("contrast", d.contrast);
			s.put("videoMode", d.videoMode);
			s.put("quality", d.quality);
			s.put("environment", d.environment);
			s.put("recordType", d.recordType);
			s.put("relay", d.relay);
			s.put("wifi", APS[d.wifi]);
			s.put("ptz", d.ptz);
			s.put("presets", new HashSet<>(d.presets));
		}
		int listening = 0, speaking = 0;
		for (Camera c : d.sessions) {
			if (c.listening) listening++;
			if (c.speaking) speaking++;
		}
		s.put("listening", listening);
		s.put("speaking", speaking);
		return s;
	}

	/** The host gives the device with this UID a recording {start millis, seconds, event} (add) or takes it away again. */
	public static void record(String uid, long[] r, boolean add) {
		SimDevice d = of(uid);
		synchronized (d) {
			if (add) d.recordings.add(r);
			else d.recordings.remove(r);
		}
	}

	int width() {
		return quality <= 2 ? 1280 : 640;
	}

	int height() {
		return width() * 9 / 16;
	}

	/** Answers one IO-control request of the session c (called on c's thread). */
	synchronized void handle(Camera c, int ch, int type, byte[] q) {
		int v = q.length >= 8 ? Packet.byteArrayToInt_Little(q, 4) : 0; // the value of a (channel, value) request
		switch (type) {
		case 784: recordType = v; c.reply(ch, 785, le(ch, 0)); break;
		case 786: c.reply(ch, 787, le(ch, recordType)); break;
		case 800: {
			boolean ok = v >= 1 && v <= 5;
			if (ok) quality = v;
			c.reply(ch, 801, le(ch, ok ? 0 : -1));
			break;
		}
		case 802: c.reply(ch, 803, le(ch, quality)); break;
		case 810: c.reply(ch, 811, le(ch, 0)); break;
		case 818: {
			boolean ok = getByteToString(Arrays.copyOfRange(q, 0, 32)).equals(password);
			if (ok) password = getByteToString(Arrays.copyOfRange(q, 32, 64));
			c.reply(ch, 819, le(ok ? 0 : -1, 0));
			break;
		}
		case 832: {
			ByteBuffer b = buf(4 + 36 * APS.length).putInt(APS.length);
			for (int i = 0; i < APS.length; i++)
				b.put(fixed(APS[i].getBytes(), 32)).put((byte) 1).put(AP_ENCTYPES[i]).put(AP_SIGNALS[i]).put((byte) (i == wifi ? 1 : 0));
			c.reply(ch, 833, b.array());
			break;
		}
		case 834: {
			int i = Arrays.asList(APS).indexOf(getByteToString(Arrays.copyOfRange(q, 0, 32)));
			if (i >= 0) wifi = i;
			c.reply(ch, 835, le(i >= 0 ? 0 : -1, 0));
			break;
		}
		case 864: environment = v; c.reply(ch, 865, le(ch, 0)); break;
		case 866: c.reply(ch, 867, le(ch, environment)); break;
		case 880: videoMode = v; c.reply(ch, 881, le(ch, 0)); break;
		case 882: c.reply(ch, 883, le(ch, videoMode)); break;
		case 896: recordings.clear(); c.reply(ch, IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP, le(ch, 0)); break;
		case 1088: presets.add(v); c.reply(ch, 1089, le(0, 0)); break;
		case 1090: ptz = "preset " + v; c.reply(ch, 1091, le(v == 0 || presets.contains(v) ? 0 : -1, 0)); break; // go to a preset (0 = home)
		case 1102: relay = v; c.reply(ch, 1103, le(0, 0)); break;
		case 1538: c.reply(ch, 1539, le(ch, bright)); break;
		case 1540: bright = v; c.reply(ch, 1541, le(ch, 0)); break;
		case 1542: c.reply(ch, 1543, le(ch, contrast)); break;
		case 1544: contrast = v; c.reply(ch, 1545, le(ch, 0)); break;
		case 4097: ptz = String.valueOf(q[0]); c.reply(ch, 4098, le(0, 0)); break; // PTZ: kept, the picture does not move
		case 32768: // image defaults in percent, on the 0..5 scale
			bright = (v * 5 + 50) / 100;
			contrast = (Packet.byteArrayToInt_Little(q, 8) * 5 + 50) / 100;
			c.reply(ch, 32769, le(0, 0));
			break;
		case 32772:
			c.reply(ch, 32773, le(0, 0));
			for (Camera s : sessions) s.reboot();
			break;
		case IOTYPE_USER_IPCAM_DEVINFO_REQ: {
			int used = 0;
			for (long[] r : recordings) used += r[1]; // 1 MB per recorded second
			c.reply(ch, IOTYPE_USER_IPCAM_DEVINFO_RESP, buf(48).put(fixed(model.getBytes(), 16)).put(fixed("stand-in".getBytes(), 16))
					.putInt(1).putInt(1).putInt(data.optInt("sd_mb", SD_TOTAL_MB)).putInt(data.optInt("sd_mb", SD_TOTAL_MB) - used).array());
			break;
		}
		case IOTYPE_USER_IPCAM_LISTEVENT_REQ: {
			long from = new STimeDay(Arrays.copyOfRange(q, 4, 12)).getTimeInMillis(), to = new STimeDay(Arrays.copyOfRange(q, 12, 20)).getTimeInMillis();
			List<long[]> hits = new ArrayList<>();
			for (long[] r : recordings)
				if (r[0] >= from && r[0] <= to && (q[20] == 0 || r[2] == q[20])) hits.add(r);
			for (int p = 0; p == 0 || p * MAX_EVENTS < hits.size(); p++) { // one packet at least; end flag on the last
				List<long[]> part = hits.subList(p * MAX_EVENTS, Math.min(hits.size(), (p + 1) * MAX_EVENTS));
				boolean last = (p + 1) * MAX_EVENTS >= hits.size();
				ByteBuffer b = buf(12 + 12 * part.size()).putInt(ch).putInt(hits.size()).put((byte) p).put((byte) (last ? 1 : 0)).put((byte) part.size()).put((byte) 0);
				for (long[] r : part) b.put(STimeDay.of(r[0]).toByteArray()).put((byte) r[2]).put((byte) 0).putShort((short) 0);
				c.reply(ch, IOTYPE_USER_IPCAM_LISTEVENT_RESP, b.array());
			}
			break;
		}
		case IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ: {
			int cmd = v, result = 0;
			if (cmd == AVIOCTRL_RECORD_PLAY_START) {
				long t = new STimeDay(Arrays.copyOfRange(q, 12, 20)).getTimeInMillis();
				result = -1;
				for (long[] r : recordings)
					if (r[0] == t) {
						c.play(PLAYBACK_CHANNEL, (int) r[1]);
						result = PLAYBACK_CHANNEL;
					}
			} else if (cmd == AVIOCTRL_RECORD_PLAY_PAUSE) {
				c.paused = c.playCh >= 0 && !c.paused;
			} else if (cmd == AVIOCTRL_RECORD_PLAY_STOP) {
				c.playCh = -1;
			}
			c.reply(ch, IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_RESP, le(cmd, result));
			break;
		}
		default: // not a request of this device: no answer
		}
	}
}
