// Stand-in for the Objective-C style notification library (com.misc.objc): a byte buffer.
package com.misc.objc;

public class NSData {
	private final byte[] bytes;

	public NSData(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] bytes() {
		return bytes;
	}

	public int length() {
		return bytes.length;
	}
}
