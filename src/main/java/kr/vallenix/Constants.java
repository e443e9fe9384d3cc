/*
 * Holds app-wide defaults, shared-preference key names, server host settings and integer codes for
 * push, guard and camera-switch states. Most values are final. The server host, preference file
 * name, demo video values and FAQ links are mutable statics, and Main overwrites
 * URL_NETCURY_SERVER at startup before the helper methods build request URLs from it.
 */
package kr.vallenix;

public class Constants {
	/**
	 * Defaults come from the nested code classes below, so DEFAULT_PUSH_MODE equals 1 and
	 * DEFAULT_PUSH_SOUND equals 2.
	 */
	public final static int DEFAULT_PUSH_MODE = PUSH_MODE.SOUND;
	public final static int DEFAULT_PUSH_SOUND =PUSH_SOUND.BIPI;

	public final static String DEFAULT_EMERGENCY_NAME = "홍길동";
	public final static String DEFAULT_EMERGENCY_TEL = "000-0000-0000";

	/**
	 * Name of the private SharedPreferences file that Main reads and writes for the shortcut flag,
	 * login fields and selected server.
	 */
	public static String PREF_NAME = "pref";

	public final static String C2dmID = "push.sender@mail.example";


	public static String DEMO_VIDEO_CONN_ID = "1111";
	public static String DEMO_VIDEO_CONN_PW = "1111";
	public static String DEMO_VIDEO_IP = "demo.camvideo.example";
	public static String DEMO_VIDEO_PORT = "7777";

	//FAQ Url
	public static String URL_FAQ_01 = "http://www.camservice.example/rg4_board/view.php?&bbs_code=faq&bd_num=168";
	public static String URL_FAQ_02 = "http://www.camservice.example/rg4_board/view.php?&bbs_code=faq&bd_num=167";
	public static String URL_FAQ_03 = "http://www.camservice.example/rg4_board/view.php?&bbs_code=faq&bd_num=166";
	public static String URL_FAQ_04 = "http://www.camservice.example/rg4_board/view.php?&bbs_code=faq&bd_num=169";

	/**
	 * Not final: Main replaces it with the saved selectedServerurl preference, which is an empty
	 * string when nothing was saved.
	 */
	public static String URL_NETCURY_SERVER = "rpc.camservice.example";

	public static String URL_NETCURY_SERVER_DEFAULT = "rpc.camservice.example";


	/**
	 * Falls back to the default host when the current host is null or empty, so an empty saved
	 * preference still yields a URL on the same script path.
	 */
	public static String getUrlProcServer() {
		if (URL_NETCURY_SERVER != null && URL_NETCURY_SERVER.length() > 0)
			return "http://" + URL_NETCURY_SERVER + "/netcury_proc_2_0.php";
		else return "http://" + URL_NETCURY_SERVER_DEFAULT + "/netcury_proc_2_0.php";

	}
	/**
	 * Ignores URL_NETCURY_SERVER and always builds the URL from the default host.
	 */
	public static String getUrlCountryServer() {

		return "http://" + URL_NETCURY_SERVER_DEFAULT + "/netcury_server_2_0.php";


	}
	public final static int DEFAULT_PREF_SNAPSHOT= 1;
	public final static int DEFAULT_PREF_ALERTSOUND= 0;

	public final static String DEFAULT_PREF_3G= "";

	public final static Boolean DEFAULT_DATA_BLOCK = true;
	public final static Boolean DEFAULT_NO_SCREENSAVER = false;
	public final static Boolean DEFAULT_PUSH_USE = true;
	public final static Boolean DEFAULT_MIC_USE = true;
	public final static Boolean DEFAULT_SOFT_CODEC = true;

	public final static String DEFAULT_PATH_NETCURY = "/sdcard/vallenix/";
	/**
	 * Concatenated from DEFAULT_PATH_NETCURY when the class is initialised, so it names a
	 * subfolder of that directory.
	 */
	public final static String DEFAULT_PATH_NETCURY_MSG = DEFAULT_PATH_NETCURY + "msg/";


	public static final class PREF_KEYS {

		public static final String FIRST_RUN_ALERT = "firstrun_3g_alert";

		public static final String EMERGENCY_NAME = "eme_name_";
		public static final String EMERGENCY_TEL = "eme_tel_";

		public static final String TOKEN_STATE = "token_state";
		public static final String TOKEN_MSG = "token_msg";

		// Boolean
		public static final String PUSH_USE = "push_use";
		public static final String DATA_BLOCK = "data_block";
		public static final String NO_SCREENSAVER = "no_screensaver";
		public static final String MIC_USE = "mic_use";

		//int
		public static final String PUSH_MODE = "push_mode";
		public static final String PUSH_SOUND= "push_sound";

		public static final String SOFT_CODEC= "soft_codec2";
	}

	public static class GUARD_STATUS {
		public static final int S_ON = 1;//경보까지
		public static final int N_ON = 2;//예약 까지
		public static final int OFF = 3;//OFF
	}

	/**
	 * Integer codes matching the int-typed PUSH_MODE and PUSH_SOUND preference keys grouped above.
	 */
	public static class PUSH_MODE {
		public final static int SOUND = 1;
		public final static int SOUND_VIBATE = 2;
		public final static int VIBATE = 3;
		public final static int DEVICE = 4;
	}
	public static class PUSH_SOUND {
		public final static int NORMAL = 1;
		public final static int BIPI = 2;
		public final static int SIREN = 3;
	}

	public static class CAM_SWITCH_STATUS {
		public static final int ON = 1;
		public static final int OFF = 2;
	}

}
