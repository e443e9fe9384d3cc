package kr.vallenix.activity;

/** A camera found by CamRegistLan's LAN searches. */
public class ItemLan {
	public String sn = "";
	public String ip = "";
	public String port = "";
	public int able = 0;

	public String getSn() {
		return sn;
	}

	public String getIp() {
		return ip;
	}
}
