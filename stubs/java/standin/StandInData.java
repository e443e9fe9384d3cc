// Stand-in support: reads stubs/standins.json, the one data file shared by the server replacement and the camera stand-ins.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInData {
	private static JSONObject data;

	public static synchronized JSONObject get() {
		if (data == null) {
			try (InputStream in = StandInData.class.getResourceAsStream("/standins.json")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				data = new JSONObject(out.toString("UTF-8"));
			} catch (Exception e) {
				throw new IllegalStateException("stubs/standins.json not readable", e);
			}
		}
		return data;
	}

	/** The simulated camera with this serial (the TUTK UID of an HD1 camera), or null. */
	public static JSONObject camera(String serial) {
		JSONArray cams = get().optJSONArray("cameras");
		for (int i = 0; cams != null && i < cams.length(); i++)
			if (cams.optJSONObject(i).optString("serial").equals(serial)) return cams.optJSONObject(i);
		return null;
	}
}
