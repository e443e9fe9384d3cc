// Stand-in for the TUTK IOTC SDK's st_LanSearchInfo: one device found by Camera.SearchLAN.
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
	public int port;
}
