// Stand-in for the TUTK IOTC SDK's Packet helper: little-endian reads.
package com.tutk.IOTC;

public class Packet {
	public static int byteArrayToInt_Little(byte[] b, int offset) {
		return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | b[offset + 3] << 24;
	}
}
