// Stand-in for the TUTK IOTC SDK's St_SInfo (session information).
package com.tutk.IOTC;

public class St_SInfo {
	public byte Mode;
}
