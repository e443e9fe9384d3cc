// Stand-in for the TUTK IOTC SDK's AVIOCTRLDEFs: IO-control message numbers and request builders; SimDevice parses these layouts back.
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;

public class AVIOCTRLDEFs {
	// The stand-in's own numbers for the messages the app names (the others are literals in the app).
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x7001;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_RESP = 0x7002;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x7003;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x7004;
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_REQ = 0x7005;
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_CONTROL_RESP = 0x7006;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x7008;

	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0x71;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x72;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x73;
	public static final int AVIOCTRL_RECORD_PLAY_END = 0x74;

	private static final String[] ENCTYPES = {"NONE", "WEP", "WPA-PSK", "WPA2-PSK"};

	/** Little-endian ints, 4 bytes each: the layout of every simple request and reply. */
	static byte[] le(int... v) {
		ByteBuffer b = ByteBuffer.allocate(v.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int x : v) b.putInt(x);
		return b.array();
	}

	static ByteBuffer buf(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	static byte[] fixed(byte[] b, int size) {
		return Arrays.copyOf(b == null ? new byte[0] : b, size);
	}

	/** The text of a NUL-terminated byte string. */
	public static String getByteToString(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) n++;
		return new String(b, 0, n);
	}

	public static String getWifiEnctype(int enctype) {
		return enctype >= 0 && enctype < ENCTYPES.length ? ENCTYPES[enctype] : "?";
	}

	/** Date and time, 8 bytes: year (LE short), month 1-12, day, weekday, hour, minute, second. */
	public static class STimeDay {
		private final byte[] bytes;

		public STimeDay(byte[] data) {
			bytes = Arrays.copyOf(data, 8);
		}

		static STimeDay of(long millis) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);
			return new STimeDay(buf(8).putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
					.put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) c.get(Calendar.DAY_OF_WEEK)).put((byte) c.get(Calendar.HOUR_OF_DAY))
					.put((byte) c.get(Calendar.MINUTE)).put((byte) c.get(Calendar.SECOND)).array());
		}

		public byte[] toByteArray() {
			return bytes.clone();
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set((bytes[0] & 0xff) | (bytes[1] & 0xff) << 8, bytes[2] - 1, bytes[3], bytes[5], bytes[6], bytes[7]);
			return c.getTimeInMillis();
		}

		public String getLocalTime2() {
			return String.format("%04d-%02d-%02d %02d:%02d:%02d", (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8, bytes[2], bytes[3], bytes[5], bytes[6], bytes[7]);
		}
	}

	/** One event list entry: STimeDay, event, status, 2 reserved bytes. */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	/** One access point: ssid[32], mode, enctype, signal (%), status (1 = connected). */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode, enctype, signal, status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	public static class SStreamDef {
	}

	// Requests: (channel, value) as two LE ints unless said otherwise.
	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return le(0, 0);
		}
	}

	public static class SMsgAVIoctrlGetVideoModeReq {
		public static byte[] parseContent(int ch) {
			return le(ch, 0);
		}
	}

	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int ch, byte mode) {
			return le(ch, mode);
		}
	}

	public static class SMsgAVIoctrlGetBrightReq {
		public static byte[] parseContent(int ch) {
			return le(ch, 0);
		}
	}

	public static class SMsgAVIoctrlSetBrightReq {
		public static byte[] parseContent(int ch, byte bright) {
			return le(ch, bright);
		}
	}

	public static class SMsgAVIoctrlGetContrastReq {
		public static byte[] parseContent(int ch) {
			return le(ch, 0);
		}
	}

	public static class SMsgAVIoctrSetContrastReq {
		public static byte[] parseContent(int ch, byte contrast) {
			return le(ch, contrast);
		}
	}

	/** channel, brightness %, contrast %, saturation %, apply flag. */
	public static class SMsgAVIoctrSetImageParamReq {
		public static byte[] parseContent(int ch, int bright, int contrast, int saturation, int flag) {
			return le(ch, bright, contrast, saturation, flag);
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int ch) {
			return le(ch, 0);
		}
	}

	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int ch, byte quality) {
			return le(ch, quality);
		}
	}

	public static class SMsgAVIoctrlGetEnvironmentReq {
		public static byte[] parseContent(int ch) {
			return le(ch, 0);
		}
	}

	public static class SMsgAVIoctrlSetEnvironmentReq {
		public static byte[] parseContent(int ch, byte mode) {
			return le(ch, mode);
		}
	}

	/** Asks for the record type (reply 787). */
	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int ch) {
			return le(ch, 0);
		}
	}

	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int ch, byte type) {
			return le(ch, type);
		}
	}

	public static class SMsgAVIoctrlSetPresetReq {
		public static byte[] parseContent(int ch, int index) {
			return le(ch, index);
		}
	}

	public static class SMsgAVIoctrlGetPresetReq {
		public static byte[] parseContent(int ch, int index) {
			return le(ch, index);
		}
	}

	public static class SMsgAVIoctrlSetAlarmRingReq {
		public static byte[] parseContent(int ch, int on) {
			return le(ch, on);
		}
	}

	/** control, speed, point, limit, aux, channel, 2 reserved bytes. */
	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte ch) {
			return new byte[] {control, speed, point, limit, aux, ch, 0, 0};
		}
	}

	/** old password[32], new password[32]. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			return buf(64).put(fixed(oldPwd.getBytes(), 32)).put(fixed(newPwd.getBytes(), 32)).array();
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return le(0);
		}
	}

	/** ssid[32], password[32], mode, enctype, 2 reserved bytes. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			return buf(68).put(fixed(ssid, 32)).put(fixed(password, 32)).put(mode).put(enctype).array();
		}
	}

	public static class SMsgAVIoctrlSetRebootReq {
		public static byte[] parseContent() {
			return le(0, 0);
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return le(0);
		}
	}

	public static class SMsgAVIoctrlFormatExtStorageReq {
		public static byte[] parseContent(int storage) {
			return le(storage, 0);
		}
	}

	/** channel, start STimeDay, stop STimeDay, event type (0 = all), status, 2 reserved bytes. */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int ch, long startMillis, long stopMillis, byte event, byte status) {
			return buf(24).putInt(ch).put(STimeDay.of(startMillis).toByteArray()).put(STimeDay.of(stopMillis).toByteArray())
					.put(event).put(status).array();
		}
	}

	/** channel, command, parameter, record STimeDay. */
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int ch, int command, int param, byte[] time) {
			return buf(20).putInt(ch).putInt(command).putInt(param).put(fixed(time, 8)).array();
		}
	}
}
