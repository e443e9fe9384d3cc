// Stand-in for the member/camera server (netcury.* JSON over HTTP POST): a small working replacement on loopback, state in memory seeded from stubs/standins.json.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers {"method":"netcury.X","param":{..}} on any path with a JSON object holding "success" and "msg".
 * Codes: registered_chk / id_chk "01" usable, "02" in use, "03" unknown or not allowed.
 * Guard modes "start" / "sch" / "off" give secu_mod1 "02"/"02"/"01" and secu_mod2 "01"/"02"/"02";
 * each change is kept as a member event with notify_type "02" (guard set: start, sch) or "03" (guard off); "01" is a motion event.
 * Ids starting with "@" are sub-users of their "owner": they see the owner's shared cameras (cam_share "01") and change nothing.
 */
public class NetcuryServer {
	private static boolean started;
	private static final Map<String, JSONObject> members = new LinkedHashMap<>();
	private static final Map<String, String> tokens = new HashMap<>();
	private static JSONArray catalogue;
	/** Set by a test: failed answers leave "msg" out, as a server may. */
	public static boolean failWithoutMsg;

	public static synchronized void start(int port) {
		if (started) return;
		started = true;
		try {
			JSONObject data = StandInData.get();
			JSONArray seed = data.getJSONArray("members");
			for (int i = 0; i < seed.length(); i++) {
				JSONObject m = new JSONObject(seed.getJSONObject(i).toString());
				JSONArray cams = m.optJSONArray("cameras");
				for (int j = 0; cams != null && j < cams.length(); j++) {
					JSONObject c = cams.getJSONObject(j), dev = StandInData.camera(c.getString("serial"));
					if (!c.has("conn_id")) c.put("conn_id", dev == null ? "" : dev.optString("user"));
					if (!c.has("conn_pw")) c.put("conn_pw", dev == null ? "" : dev.optString("password"));
				}
				if (!m.has("events")) m.put("events", new JSONArray());
				members.put(m.getString("id"), m);
			}
			catalogue = data.getJSONArray("catalogue");
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", NetcuryServer::handle);
			// started from a daemon thread so that the server's own thread does not keep the JVM alive
			Thread t = new Thread(server::start);
			t.setDaemon(true);
			t.start();
			t.join();
		} catch (BindException e) {
			// the port is taken: an earlier start (e.g. in another class loader of this JVM) serves it
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	private static void handle(HttpExchange ex) {
		JSONObject res;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			JSONObject req = new JSONObject(body.toString("UTF-8"));
			synchronized (NetcuryServer.class) {
				res = call(req.optString("method"), req.optJSONObject("param") == null ? new JSONObject() : req.getJSONObject("param"));
			}
		} catch (Exception e) {
			res = fail("Bad request: " + e);
		}
		try {
			byte[] out = res.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			ex.close();
		}
	}

	private static JSONObject call(String method, JSONObject p) throws Exception {
		JSONObject data = StandInData.get();
		String id = p.optString("id"), pw = p.optString("pw");
		switch (method) {
		case "netcury.memberLogin":
			return member(id, pw) != null ? ok("") : fail("The id or password is wrong.");
		case "netcury.memberIdChk":
			if (id.isEmpty() || id.startsWith("@")) return fail("This id cannot be used.");
			return members.containsKey(id) ? fail("This id is already in use.") : ok("This id can be used.");
		case "netcury.memberJoin": {
			if (id.isEmpty() || id.startsWith("@") || pw.isEmpty()) return fail("Enter an id and a password.");
			if (members.containsKey(id)) return fail("This id is already in use.");
			JSONObject m = new JSONObject().put("id", id).put("pw", pw).put("name", p.optString("name"))
					.put("email", p.optString("email")).put("tel", p.optString("tel2"))
					.put("cameras", new JSONArray()).put("events", new JSONArray());
			members.put(id, m);
			return ok("Welcome, " + p.optString("name") + ".");
		}
		case "netcury.memberFindPassword": {
			JSONObject m = members.get(id);
			if (m == null || !digits(m.optString("tel")).equals(digits(p.optString("tel"))) || digits(p.optString("tel")).isEmpty())
				return fail("No member has this id and phone number.");
			return ok("");
		}
		case "netcury.memberAgree":
			return ok("").put("agreement", data.getJSONObject("terms").getString("agreement"))
					.put("privacy", data.getJSONObject("terms").getString("privacy"));
		case "netcury.msgNotice": {
			JSONArray list = data.getJSONArray("notices");
			return ok("").put("cnt", list.length()).put("list", list);
		}
		case "netcury.demoCamInfo": {
			// the data file's entry the system property standin.demo names ("demo" unless set) is the demo camera
			JSONObject demo = data.optJSONObject(System.getProperty("standin.demo", "demo"));
			if (demo == null) return fail("No demo camera.");
			return ok("").put("info", camJson(demo, true));
		}
		}

		JSONObject m = member(id, pw);
		if (m == null) return fail("The id or password is wrong.");
		JSONObject owner = m.has("owner") ? members.get(m.getString("owner")) : m;
		boolean admin = owner == m;
		JSONArray cams = owner.getJSONArray("cameras");
		JSONObject cam = find(cams, "ddns_id", p.optString("ddns_id"));
		if (cam != null && !admin && !"01".equals(cam.optString("share"))) cam = null;

		switch (method) {
		case "netcury.camList": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < cams.length(); i++)
				if (admin || "01".equals(cams.getJSONObject(i).optString("share"))) list.put(camJson(cams.getJSONObject(i), false));
			return ok("").put("cnt", list.length()).put("list", list);
		}
		case "netcury.camInfo":
			return cam == null ? fail("Not Found") : ok("").put("info", camJson(cam, false));
		case "netcury.camSerialRegistChk": {
			JSONArray serials = p.optJSONArray("cam_serial"), list = new JSONArray();
			for (int i = 0; serials != null && i < serials.length(); i++)
				list.put(new JSONObject().put("cam_serial", serials.getString(i)).put("registered_chk", serialState(serials.getString(i))));
			return ok("").put("cnt", list.length()).put("list", list);
		}
		case "netcury.camSerialInfo": {
			JSONObject c = find(catalogue, "serial", p.optString("cam_serial"));
			return ok("").put("registered_chk", serialState(p.optString("cam_serial"))).put("ddns_id", c == null ? "" : c.optString("ddns_id"));
		}
		case "netcury.camDdnsIdChk":
			return ok("").put("id_chk", ddnsState(p.optString("ddns_id"), null));
		case "netcury.msgMemberNotify": {
			JSONArray events = owner.getJSONArray("events"), list = new JSONArray();
			for (int i = events.length() - 1; i >= 0; i--) list.put(events.get(i));
			return ok("").put("cnt", list.length()).put("list", list);
		}
		case "netcury.pushUpdateTocken":
			tokens.put(id, new String(Base64.getDecoder().decode(p.optString("app_tocken")), StandardCharsets.UTF_8));
			return ok("");
		}

		if (!admin) return fail("Only the camera's owner can change this.");
		switch (method) {
		case "netcury.camRegist": {
			String serial = p.optString("cam_serial");
			if (!"01".equals(serialState(serial))) return fail("This serial cannot be registered.");
			String ddnsId = p.optBoolean("ddns_auto") ? find(catalogue, "serial", serial).optString("ddns_id") : p.optString("ddns_id");
			if (!"01".equals(ddnsState(ddnsId, serial))) return fail("This DDNS id cannot be used.");
			JSONObject dev = StandInData.camera(serial);
			cams.put(new JSONObject().put("serial", serial).put("ddns_id", ddnsId)
					.put("ddns_name", p.optString("ddns_name").isEmpty() ? ddnsId : p.optString("ddns_name"))
					.put("ddns_pw", p.optString("ddns_pw")).put("guard", "off").put("share", "02")
					.put("conn_id", dev == null ? "" : dev.optString("user")).put("conn_pw", dev == null ? "" : dev.optString("password")));
			return ok("");
		}
		}

		if (!method.matches("netcury\\.(camSetGuard|camDdnsNameSet|camConnPassword)")) return fail("Unknown method " + method);
		if (cam == null) return fail("Not Found");
		switch (method) {
		case "netcury.camSetGuard": {
			String mode = p.optString("guard_mode"), type = mode.equals("start") || mode.equals("sch") ? "02" : mode.equals("off") ? "03" : null;
			if (type == null) return fail("Unknown guard mode.");
			cam.put("guard", mode);
			owner.getJSONArray("events").put(new JSONObject().put("camid", cam.getString("ddns_id")).put("notify_type", type)
					.put("datetime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
			return ok("");
		}
		case "netcury.camDdnsNameSet":
			cam.put("ddns_name", p.optString("ddns_name"));
			return ok("");
		case "netcury.camConnPassword":
			cam.put("conn_id", p.optString("conn_id")).put("conn_pw", p.optString("conn_pw"));
			return ok("");
		}
		return fail("Unknown method " + method);
	}

	/** Changes a member's camera as its device reports it to the server, e.g. "port" when it moved. */
	public static synchronized void setCamera(String member, String ddnsId, String key, String value) throws Exception {
		find(members.get(member).getJSONArray("cameras"), "ddns_id", ddnsId).put(key, value);
	}

	private static JSONObject member(String id, String pw) {
		JSONObject m = members.get(id);
		return m != null && m.optString("pw").equals(pw) ? m : null;
	}

	/** "01" in the catalogue and free, "02" owned by a member, "03" unknown. */
	private static String serialState(String serial) {
		if (find(catalogue, "serial", serial) == null) return "03";
		for (JSONObject m : members.values())
			if (find(m.optJSONArray("cameras"), "serial", serial) != null) return "02";
		return "01";
	}

	/** "01" free (or the one the catalogue holds for this serial), "02" in use or held for another serial, "03" not a valid id. */
	private static String ddnsState(String ddnsId, String serial) {
		if (!ddnsId.matches("[A-Za-z0-9_-]{3,20}")) return "03";
		for (JSONObject m : members.values())
			if (find(m.optJSONArray("cameras"), "ddns_id", ddnsId) != null) return "02";
		JSONObject held = find(catalogue, "ddns_id", ddnsId);
		if (held != null && !held.optString("serial").equals(serial)) return "02";
		return ddnsId.equalsIgnoreCase(StandInData.get().optJSONObject("demo").optString("ddns_id")) ? "02" : "01";
	}

	/** A camera as camList/camInfo/demoCamInfo give it; the address is the simulated device's (the port the camera reported, if set), public and local alike (the demo logs in with the device's own user). */
	private static JSONObject camJson(JSONObject c, boolean demo) throws Exception {
		JSONObject dev = StandInData.camera(c.getString("serial"));
		if (dev == null) dev = new JSONObject();
		String guard = c.optString("guard");
		String ip = dev.optString("ip", "127.0.0.1"), port = c.optString("port", dev.optString("port"));
		return new JSONObject().put("ddns_id", c.getString("ddns_id")).put("ddns_name", c.optString("ddns_name"))
				.put("cam_serial", c.getString("serial")).put("cam_ip", ip).put("cam_port", port)
				.put("cam_local_ip", ip).put("cam_local_port", port)
				.put("cam_model", dev.optString("model")).put("cam_type", dev.optString("type"))
				.put("conn_id", demo ? dev.optString("user") : c.optString("conn_id"))
				.put("conn_pw", demo ? dev.optString("password") : c.optString("conn_pw"))
				.put("secu_mod1", guard.equals("off") ? "01" : "02").put("secu_mod2", guard.equals("start") ? "01" : "02")
				.put("cam_share", c.optString("share", "02"));
	}

	private static JSONObject find(JSONArray a, String key, String value) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optString(key).equalsIgnoreCase(value)) return a.optJSONObject(i);
		return null;
	}

	private static String digits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	private static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("success", true).put("msg", msg);
	}

	private static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("success", false).put("msg", failWithoutMsg ? null : msg).put("cnt", 0).put("list", new JSONArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
