// Stand-in for the misc helper library's C-style byte helpers (com.misc.LibcMisc): memset and little-endian reads.
package com.misc;

import java.util.Arrays;

public class LibcMisc {
	public static void memset(byte[] buf, int value, int len) {
		Arrays.fill(buf, 0, len, (byte) value);
	}

	public static short get_short(byte[] buf, int off) {
		return (short) ((buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8);
	}

	public static int get_int(byte[] buf, int off) {
		return (buf[off] & 0xff) | (buf[off + 1] & 0xff) << 8 | (buf[off + 2] & 0xff) << 16 | (buf[off + 3] & 0xff) << 24;
	}
}
