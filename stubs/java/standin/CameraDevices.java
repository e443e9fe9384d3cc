// Stand-in for the camera devices: a loopback CGI server per camera of stubs/standins.json, and the UDP 127.0.0.1:10000 LAN search responder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraDevices {
	public static final int SEARCH_PORT = 10000;
	/** camera_control.cgi's param numbers, as IpCamera sends them. */
	private static final String[] CONTROL = { "resolution", "brightness", "contrast", "mode", "", "flip" };
	private static final String[][] WIFI = { { "HomeNet", "02:00:00:00:10:01", "4" }, { "Office-2G", "02:00:00:00:10:02", "3" }, { "Guest", "02:00:00:00:10:03", "0" } };
	private static final Map<Integer, Map<String, String>> states = new ConcurrentHashMap<Integer, Map<String, String>>();
	private static boolean started;

	/** Starts the servers once per JVM; a port already served (BindException) is left as it is. */
	public static synchronized void start() {
		if (started) return;
		started = true;
		JSONArray cams = StandInData.get().optJSONArray("cameras");
		for (int i = 0; cams != null && i < cams.length(); i++) {
			JSONObject c = cams.optJSONObject(i);
			Map<String, String> s = newState(c);
			states.put(c.optInt("port"), s);
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", c.optInt("port")), 0);
				server.createContext("/", ex -> handle(ex, s));
				daemon(server::start);
			} catch (BindException e) {
				// served already
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		try {
			DatagramSocket ds = new DatagramSocket(new InetSocketAddress("127.0.0.1", SEARCH_PORT));
			Thread t = new Thread(() -> answerSearch(ds, cams), "CameraDevices-search");
			t.setDaemon(true);
			t.start();
		} catch (SocketException e) {
			// served already
		}
	}

	/** The settings the camera on this port keeps (brightness, contrast, flip, resolution, mode, users, wifi, relay, ptz ...). */
	public static Map<String, String> state(int port) {
		return states.get(port);
	}

	private static Map<String, String> newState(JSONObject c) {
		Map<String, String> s = new ConcurrentHashMap<String, String>();
		s.put("id", c.optString("serial"));
		s.put("alias", c.optString("model"));
		s.put("color", c.optString("color", "#808080"));
		for (int i = 1; i <= 8; i++) {
			s.put("user" + i + "_name", i == 1 ? c.optString("user") : "");
			s.put("user" + i + "_pwd", i == 1 ? c.optString("password") : "");
			s.put("user" + i + "_pri", i == 1 ? "2" : "0");
		}
		s.put("resolution", "8");
		s.put("brightness", "128");
		s.put("contrast", "3");
		s.put("mode", "0");
		s.put("flip", "0");
		s.put("alarm_motion_armed", "0");
		s.put("alarm_motion_sensitivity", "5");
		s.put("wifi_ssid", "");
		s.put("wifi_encrypt", "0");
		s.put("wifi_wpa_psk", "");
		s.put("relay", "off");
		s.put("ptz", "");
		s.put("reboots", "0");
		return s;
	}

	private static void handle(HttpExchange ex, Map<String, String> s) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		String cgi = path.substring(path.lastIndexOf('/') + 1);
		if (!authorized(ex, q, s)) {
			reply(ex, 401, "text/plain", "401 Unauthorized");
			return;
		}
		switch (cgi) {
		case "snapshot.cgi":
			send(ex, 200, "image/jpeg", jpeg(s));
			return;
		case "get_params.cgi": {
			StringBuilder b = vars(s, "id", "alias", "alarm_motion_armed", "alarm_motion_sensitivity", "wifi_ssid", "wifi_encrypt", "wifi_wpa_psk");
			for (int i = 1; i <= 8; i++) b.append(vars(s, "user" + i + "_name", "user" + i + "_pwd", "user" + i + "_pri"));
			reply(ex, 200, "text/plain", b.toString());
			return;
		}
		case "get_camera_params.cgi":
			reply(ex, 200, "text/plain", vars(s, "resolution", "brightness", "contrast", "mode", "flip").toString());
			return;
		case "camera_control.cgi": {
			int p = parse(q.get("param"), -1);
			if (p < 0 || p >= CONTROL.length || CONTROL[p].isEmpty() || parse(q.get("value"), -1) < 0) break;
			s.put(CONTROL[p], q.get("value"));
			reply(ex, 200, "text/plain", "ok.");
			return;
		}
		case "set_users.cgi":
			for (int i = 1; i <= 8; i++) {
				if (q.containsKey("user" + i)) s.put("user" + i + "_name", q.get("user" + i));
				if (q.containsKey("pwd" + i)) s.put("user" + i + "_pwd", q.get("pwd" + i));
				if (q.containsKey("pri" + i)) s.put("user" + i + "_pri", q.get("pri" + i));
			}
			reply(ex, 200, "text/plain", "ok.");
			return;
		case "set_alarm.cgi":
			s.put("alarm_motion_armed", q.getOrDefault("motion_armed", s.get("alarm_motion_armed")));
			s.put("alarm_motion_sensitivity", q.getOrDefault("motion_sensitivity", s.get("alarm_motion_sensitivity")));
			reply(ex, 200, "text/plain", "ok.");
			return;
		case "reboot.cgi":
			s.put("reboots", String.valueOf(parse(s.get("reboots"), 0) + 1));
			reply(ex, 200, "text/plain", "ok.");
			return;
		case "wifi_scan.cgi":
			reply(ex, 200, "text/plain", "ok.");
			return;
		case "get_wifi_scan_result.cgi": {
			StringBuilder b = new StringBuilder("var ap_number=" + WIFI.length + ";\n");
			for (int i = 0; i < WIFI.length; i++)
				b.append("var ap_ssid[" + i + "]=\"" + WIFI[i][0] + "\";\nvar ap_bssid[" + i + "]=\"" + WIFI[i][1] + "\";\nvar ap_mode[" + i
						+ "]=0;\nvar ap_security[" + i + "]=" + WIFI[i][2] + ";\n");
			reply(ex, 200, "text/plain", b.toString());
			return;
		}
		case "set_wifi.cgi":
			s.put("wifi_ssid", q.getOrDefault("ssid", ""));
			s.put("wifi_encrypt", q.getOrDefault("encrypt", "0"));
			s.put("wifi_wpa_psk", q.getOrDefault("wpa_psk", ""));
			reply(ex, 200, "text/plain", "ok.");
			return;
		case "decoder_control.cgi": { // IpCamera.ptz_control: command is a PTZ_COMMAND name
			String cmd = q.getOrDefault("command", "");
			if (cmd.equals("IO_ON") || cmd.equals("IO_OFF")) s.put("relay", cmd.equals("IO_ON") ? "on" : "off");
			else s.put("ptz", cmd);
			reply(ex, 200, "text/plain", "ok.");
			return;
		}
		case "param.cgi": // hi3510 relay: cmd=relayctrl&-act=on|off
			if (!"relayctrl".equals(q.get("cmd")) || !("on".equals(q.get("-act")) || "off".equals(q.get("-act")))) break;
			s.put("relay", q.get("-act"));
			reply(ex, 200, "text/plain", "[Succeed]set ok.\nsucceed.\n");
			return;
		case "ptzctrl.cgi": // hi3510 PTZ: -act=upleft|upright|downleft|downright|stop ...
			s.put("ptz", q.getOrDefault("-act", ""));
			reply(ex, 200, "text/plain", "succeed.\n");
			return;
		default:
			reply(ex, 404, "text/plain", "404 Not Found");
			return;
		}
		reply(ex, 200, "text/plain", "error.");
	}

	/** user/pwd query parameters, or Basic auth (trimmed), of any of the 8 users. */
	private static boolean authorized(HttpExchange ex, Map<String, String> q, Map<String, String> s) {
		String user = q.get("user"), pwd = q.get("pwd");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.trim().startsWith("Basic ")) {
			try {
				String[] up = new String(Base64.getMimeDecoder().decode(auth.trim().substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
				if (up.length == 2) {
					user = up[0];
					pwd = up[1];
				}
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		if (user == null || user.isEmpty() || pwd == null) return false;
		for (int i = 1; i <= 8; i++)
			if (user.equals(s.get("user" + i + "_name")) && pwd.equals(s.get("user" + i + "_pwd"))) return true;
		return false;
	}

	private static StringBuilder vars(Map<String, String> s, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys) {
			String v = s.getOrDefault(k, "");
			b.append("var ").append(k).append('=').append(v.matches("-?\\d+") ? v : "\"" + v + "\"").append(";\n");
		}
		return b;
	}

	/** A solid JPEG in the camera's colour, sized by its resolution code (2 160x120, 8 320x240, 32 640x480). */
	private static byte[] jpeg(Map<String, String> s) throws IOException {
		int res = parse(s.get("resolution"), 32);
		int w = res == 2 ? 160 : res == 8 ? 320 : 640, h = w * 3 / 4;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(s.get("color")).getRGB();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static void answerSearch(DatagramSocket ds, JSONArray cams) {
		byte[] buf = new byte[128];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				ds.receive(p);
				if (p.getLength() < 27 || !new String(buf, 0, 4, StandardCharsets.US_ASCII).equals("MO_I")) continue;
				for (int i = 0; cams != null && i < cams.length(); i++) {
					JSONObject c = cams.optJSONObject(i);
					if (c.optString("type").equals("HD1")) continue;
					// 23-byte header (MO_I, op 1 LE at 4, data length 64 LE at 15), serial at 36 (NUL by 56), IPv4 at 57, port big-endian at 85
					byte[] r = new byte[87];
					System.arraycopy("MO_I".getBytes(StandardCharsets.US_ASCII), 0, r, 0, 4);
					r[4] = 1;
					r[15] = 64;
					byte[] serial = c.optString("serial").getBytes(StandardCharsets.US_ASCII);
					System.arraycopy(serial, 0, r, 36, Math.min(serial.length, 20));
					System.arraycopy(InetAddress.getByName(c.optString("ip", "127.0.0.1")).getAddress(), 0, r, 57, 4);
					r[85] = (byte) (c.optInt("port") >> 8);
					r[86] = (byte) c.optInt("port");
					ds.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (ds.isClosed()) return;
			}
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			try {
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				// a malformed pair is skipped
			}
		}
		return q;
	}

	private static int parse(String v, int dflt) {
		try {
			return Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs r on a daemon thread and waits: threads it starts (the server's dispatcher) are daemons too, so they never hold the JVM open. */
	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
