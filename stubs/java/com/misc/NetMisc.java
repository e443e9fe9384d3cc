// Stand-in for the misc helper library's network byte-order helpers (com.misc.NetMisc).
package com.misc;

public class NetMisc {
	/** Swaps the two bytes of a network-order short; the result is unsigned. */
	public static int ntohs(short s) {
		return (s & 0xff) << 8 | (s >> 8) & 0xff;
	}
}
