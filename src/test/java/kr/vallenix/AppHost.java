package kr.vallenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.vallenix.custom.ItemCamera;
import kr.vallenix.helper.NetcuryHelper;
import standin.CameraDevices;
import standin.NetcuryServer;

/** The host's part for tests and the start: stand-ins on loopback, the main looper, started activities, pictures. */
public class AppHost {
	public static final int SERVER_PORT = 18080;
	public static final String SERVER = "127.0.0.1:" + SERVER_PORT;

	/** Starts the server replacement and the camera stand-ins and points the app's settings at them. */
	public static void standIns() {
		NetcuryServer.start(SERVER_PORT);
		CameraDevices.start();
		Constants.URL_NETCURY_SERVER = SERVER;
		prefs().edit().putString("selectedServerurl", SERVER).putString("lan_search_addr", "127.0.0.1").commit();
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
	}

	/** Runs the main looper on for ms of app time. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets background threads (cameras, searches) work for ms of real time, running what they post. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	/** Settles until cond holds; fails with what after 20 s. */
	public static void waitFor(String what, BooleanSupplier cond) {
		for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean(); settle(100))
			assertTrue(what, System.currentTimeMillis() < end);
	}

	/** The cameras of the app's list stop (their threads would go on into later tests) and the list empties. */
	public static void letCamerasGo() {
		for (ItemCamera c : NetcuryHelper.arItem == null ? new ArrayList<ItemCamera>() : NetcuryHelper.arItem) {
			if (c.cameraC != null) c.cameraC.disconnect();
			if (c.cameraB != null) c.cameraB.stop();
		}
		NetcuryHelper.setCameraList(new ArrayList<ItemCamera>());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that from started last, created and resumed; null when it started none. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	/** Writes a picture of the activity's window to target/screen-name.png. */
	public static File picture(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File file = new File("target", "screen-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The texts a person sees on the activity: labels, buttons, field hints. */
	public static String shows(Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) t = "[" + ((EditText) v).getHint() + "]";
			if (t.length() > 0) sb.append(t).append(" | ");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
