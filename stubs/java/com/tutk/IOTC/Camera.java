// Stand-in for the TUTK IOTC SDK's Camera class: a session with a simulated device (SimDevice) in this process, no network.
package com.tutk.IOTC;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StandInData;

/**
 * Callbacks come from one background thread per Camera, in order: session codes (2 connected, 4 unknown UID, 5 wrong
 * password; after a reboot 1 then 2), IO-control replies, and 5 frames a second of each shown channel. A recording
 * plays at ten times its speed.
 * A device the host switches off (setDevicePower) drops its sessions with code 3; connecting to it gives 6 (timeout).
 */
public class Camera {
	private static final int FPS = 5, REBOOT_DROP_MS = 500, REBOOT_BACK_MS = 3000;
	private static int nextSid = 1;

	public boolean mEnableDither;

	private final CopyOnWriteArrayList<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
	final CopyOnWriteArrayList<Monitor> monitors = new CopyOnWriteArrayList<>();
	private volatile CameraListener cameraListener;
	private ScheduledExecutorService link;
	private volatile SimDevice dev;
	private volatile int state; // 0 off, 1 connecting again after a reboot, 2 connected
	private volatile int sid = -1;
	private final Set<Integer> channels = ConcurrentHashMap.newKeySet();
	private final Map<Integer, Boolean> shown = new ConcurrentHashMap<>(); // channel -> software decoding
	private final List<Runnable> pending = new ArrayList<>(); // requests held during a reboot (link thread only)
	volatile int playCh = -1;
	volatile boolean paused;
	private int playLeft, ticks;
	private Bitmap frame;
	private String recPath;
	private long recStart;
	volatile boolean listening, speaking; // read by SimDevice.state

	public static int init() {
		return 0;
	}

	public static int uninit() {
		return 0;
	}

	/** Every HD1 camera of the stand-ins' data file, as a LAN search finds it. */
	public static st_LanSearchInfo[] SearchLAN() {
		List<st_LanSearchInfo> found = new ArrayList<>();
		JSONArray cams = StandInData.get().optJSONArray("cameras");
		for (int i = 0; cams != null && i < cams.length(); i++) {
			JSONObject c = cams.optJSONObject(i);
			if (!"HD1".equals(c.optString("type"))) continue;
			st_LanSearchInfo s = new st_LanSearchInfo();
			s.UID = AVIOCTRLDEFs.fixed(c.optString("serial").getBytes(), 21);
			s.IP = AVIOCTRLDEFs.fixed(c.optString("ip", "127.0.0.1").getBytes(), 16);
			s.port = c.optInt("port");
			found.add(s);
		}
		return found.toArray(new st_LanSearchInfo[0]);
	}

	/** The host switches the simulated HD1 device with this UID off (its sessions drop with code 3) or on again. */
	public static void setDevicePower(String uid, boolean on) {
		SimDevice d = SimDevice.of(uid);
		d.off = !on;
		if (!on) for (Camera c : d.sessions) c.post(() -> {
			d.sessions.remove(c);
			c.state = 0;
			c.channels.clear();
			for (IRegisterIOTCListener l : c.listeners) l.receiveSessionInfo(c, 3);
		}, 0);
	}

	private synchronized void post(Runnable r, long delayMs) {
		if (link == null) {
			link = Executors.newSingleThreadScheduledExecutor(t -> {
				Thread th = new Thread(t, "iotc-sim");
				th.setDaemon(true);
				return th;
			});
			link.scheduleAtFixedRate(() -> run(this::tick), 1000 / FPS, 1000 / FPS, TimeUnit.MILLISECONDS);
		}
		link.schedule(() -> run(r), delayMs, TimeUnit.MILLISECONDS);
	}

	private static void run(Runnable r) {
		try {
			r.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Runs r now if connected, after the reboot if the device is rebooting, else never. */
	private void whenUp(Runnable r) {
		if (state == 2) r.run();
		else if (state == 1) pending.add(r);
	}

	public void connect(String uid) {
		post(() -> {
			if (state != 0) return;
			dev = SimDevice.of(uid);
			if (dev == null) {
				for (IRegisterIOTCListener l : listeners) l.receiveSessionInfo(this, 4);
				return;
			}
			if (dev.off) { // no answer from the device: the connect times out
				for (IRegisterIOTCListener l : listeners) l.receiveSessionInfo(this, 6);
				return;
			}
			sid = nextSid++;
			state = 2;
			dev.sessions.add(this);
			for (IRegisterIOTCListener l : listeners) l.receiveSessionInfo(this, 2);
		}, 0);
	}

	public void connect(String uid, String pwd) {
		connect(uid);
	}

	public void disconnect() {
		synchronized (this) {
			if (link != null) link.shutdownNow();
			link = null;
		}
		if (dev != null) dev.sessions.remove(this);
		state = 0;
		sid = -1;
		channels.clear();
		shown.clear();
		playCh = -1;
	}

	public void start(int avChannel, String account, String password) {
		post(() -> whenUp(() -> {
			if (dev.user.equals(account) && dev.password.equals(password)) {
				channels.add(avChannel);
				for (IRegisterIOTCListener l : listeners) l.receiveChannelInfo(this, avChannel, 2);
			} else {
				for (IRegisterIOTCListener l : listeners) l.receiveSessionInfo(this, 5);
				for (IRegisterIOTCListener l : listeners) l.receiveChannelInfo(this, avChannel, 5);
			}
		}), 0);
	}

	public void stop(int avChannel) {
		channels.remove(avChannel);
		shown.remove(avChannel);
	}

	public boolean isSessionConnected() {
		return state == 2;
	}

	public boolean isChannelConnected(int avChannel) {
		return state == 2 && channels.contains(avChannel);
	}

	public int getMSID() {
		return sid;
	}

	/** 2 (local): the simulated device is on loopback. */
	public int getSessionMode() {
		return state == 2 ? 2 : -1;
	}

	/** All bits clear: the simulated camera supports every service. */
	public long getChannelServiceType(int avChannel) {
		return 0L;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return listeners.addIfAbsent(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		cameraListener = listener;
	}

	public void startShow(int avChannel, boolean reset, boolean softCodec) {
		shown.put(avChannel, softCodec);
	}

	public void stopShow(int avChannel) {
		shown.remove(avChannel);
	}

	public void startListening(int avChannel, boolean recording) {
		listening = true;
	}

	public void stopListening(int avChannel) {
		listening = false;
	}

	public void startSpeaking(int avChannel) {
		speaking = true;
	}

	public void stopSpeaking(int avChannel) {
		speaking = false;
	}

	public void sendIOCtrl(int avChannel, int type, byte[] data) {
		byte[] q = data == null ? new byte[0] : data.clone();
		post(() -> whenUp(() -> {
			if (channels.contains(avChannel)) dev.handle(this, avChannel, type, q);
		}), 0);
	}

	/** The current picture of channel 0, or null when not connected. */
	public Bitmap Snapshot(int avChannel) {
		return state == 2 ? frame() : null;
	}

	/** Writes the current picture as a JPEG file at path, then calls the CameraListener. */
	public void setSnapshot(Context context, String path) {
		post(() -> {
			if (state == 2) write(path, out -> frame().compress(Bitmap.CompressFormat.JPEG, 90, out));
			CameraListener l = cameraListener;
			if (l != null) l.OnSnapshotComplete();
		}, 0);
	}

	/** The recording is a small text file, written at the path when it stops. */
	public boolean startRecording(String path) {
		recPath = path;
		recStart = System.currentTimeMillis();
		return state == 2;
	}

	public void stopRecording() {
		String path = recPath;
		recPath = null;
		if (path != null) {
			long seconds = (System.currentTimeMillis() - recStart) / 1000;
			write(path, out -> out.write(("stand-in recording, " + seconds + " s\n").getBytes()));
		}
	}

	private interface Writer {
		void to(FileOutputStream out) throws IOException;
	}

	private static void write(String path, Writer w) {
		File f = new File(path);
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			w.to(out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---- device side (the link thread) ----

	void reply(int avChannel, int type, byte[] data) {
		for (IRegisterIOTCListener l : listeners) l.receiveIOCtrlData(this, avChannel, type, data);
	}

	void play(int avChannel, int seconds) {
		playCh = avChannel;
		playLeft = seconds;
		paused = false;
	}

	/** The device reboots: the session drops (code 1) and comes back (code 2) with channel 0. */
	void reboot() {
		post(() -> {
			state = 1;
			playCh = -1;
			channels.removeIf(ch -> ch != 0);
			for (IRegisterIOTCListener l : listeners) l.receiveSessionInfo(this, 1);
		}, REBOOT_DROP_MS);
		post(() -> {
			if (state != 1) return;
			state = 2;
			for (IRegisterIOTCListener l : listeners) l.receiveSessionInfo(this, 2);
			for (int ch : channels) for (IRegisterIOTCListener l : listeners) l.receiveChannelInfo(this, ch, 2);
			for (Runnable r : pending) r.run();
			pending.clear();
		}, REBOOT_BACK_MS);
	}

	private Bitmap frame() {
		SimDevice d = dev;
		synchronized (this) {
			if (frame == null || frame.getWidth() != d.width()) {
				frame = Bitmap.createBitmap(d.width(), d.height(), Bitmap.Config.RGB_565);
				frame.eraseColor(d.color);
			}
			return frame;
		}
	}

	private void tick() {
		if (state != 2) return;
		ticks++;
		if (playCh >= 0 && !paused && (playLeft -= 10 / FPS) <= 0) { // 2 recorded seconds a frame
			playCh = -1;
			reply(0, IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_RESP, le(AVIOCTRL_RECORD_PLAY_END, 0));
		}
		for (Map.Entry<Integer, Boolean> e : shown.entrySet()) {
			int ch = e.getKey();
			if (!channels.contains(ch) || ch != 0 && (ch != playCh || paused)) continue;
			Bitmap bmp = frame();
			for (Monitor m : monitors) if (m.channel == ch) m.show(bmp);
			for (IRegisterIOTCListener l : listeners) {
				if (e.getValue()) l.receiveFrameData(this, ch, bmp);
				else l.receiveFrameDataForMediaCodec(this, ch, new byte[0], 0, 0, null, true, ticks);
				if (ticks % FPS == 0) l.receiveFrameInfo(this, ch, bmp.getWidth() * 2L, FPS, 1, ticks, 0);
			}
		}
	}
}
