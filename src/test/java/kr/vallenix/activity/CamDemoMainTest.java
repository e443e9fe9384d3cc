/*
 * Exercises CamDemoMain, which shows the demo camera named by the server without a login. Pictures
 * are judged by sampling the middle pixel of a monitor view and comparing it, within a tolerance,
 * to the colour a local camera draws. AppHost.waitFor lets real time pass for the camera threads
 * while it does this. The standin.demo system property chooses the server's demo answer,
 * "demo_http" or "none", and tearDown clears it so later tests get the default. One test goes
 * through the login button, reload, rotation and back. The others cover the HTTP camera's frames,
 * pause and resume, a missing demo camera and the offline fallback.
 */
package kr.vallenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.misc.objc.NSData;
import com.misc.objc.NSNotificationCenter;
import net.reecam.ipc.libs.IpCamera;

import kr.vallenix.AppHost;
import kr.vallenix.Constants;
import kr.vallenix.component.CameraTUTK;
import kr.vallenix.helper.NetcuryHelper;
import kr.vallenix.pro.R;

/** The demo camera from the server, live, with rotate, reload and panels; every other control says msg_demo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamDemoMainTest {
	/**
	 * The middle colours of the two local cameras' pictures, used only through near().
	 */
	private static final int HD1_COLOUR = Color.parseColor("#2E6FD8"), HTTP_COLOUR = Color.parseColor("#2EA84E");

	@Before
	public void setUp() {
		AppHost.standIns();
	}

	@After
	public void tearDown() {
		// Clearing the property keeps a changed demo answer from reaching later tests.
		System.clearProperty("standin.demo");
	}

	/** Starts the screen as Android does: in the orientation the manifest (or the rotation) asks for. */
	private static ActivityController<CamDemoMain> start(Intent intent, int orientation) {
		ActivityController<CamDemoMain> c = Robolectric.buildActivity(CamDemoMain.class, intent);
		// Set before setup, so onCreate already runs in that orientation, as it would when started
		// from the manifest.
		c.get().setRequestedOrientation(orientation);
		return c.setup();
	}

	/** The colour in the middle of what the view draws (an ImageView: of its picture). */
	private static int colour(View v) {
		if (v instanceof ImageView) {
			// Returns 0 while no bitmap is set, which near() does not match to the expected
			// colours, so waitFor keeps waiting.
			if (!(((ImageView) v).getDrawable() instanceof BitmapDrawable)) return 0;
			Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
			return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
		// Before layout the view has no size, and a zero-width bitmap cannot be created.
		if (v.getWidth() == 0) return 0;
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static boolean near(int a, int b) {
		// Sums the channel differences: (250,5,3) against pure red gives 5+5+3 = 13, which counts
		// as near. This tolerates small shifts such as those from JPEG encoding.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	private static String text(CamDemoMain a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void demoFromLoginIsLiveAndRotatesReloadsAndShowsPanels() throws Exception {
		MemberLogin login = Robolectric.buildActivity(MemberLogin.class).setup().get();
		login.findViewById(R.id.btnLoginDemo).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(CamDemoMain.class.getName(), intent.getComponent().getClassName());
		ActivityController<CamDemoMain> c = start(intent, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		CamDemoMain demo = c.get();
		// Waits for the HD1 colour and a "5fps" readout together, so the picture is live rather
		// than a single still.
		AppHost.waitFor("live picture", () -> near(colour(demo.findViewById(R.id.monitorCsoft)), HD1_COLOUR) && text(demo, R.id.txtFps).equals("5fps"));
		AppHost.picture(demo, "CamDemoMain");
		assertEquals("Demo camera", text(demo, R.id.txtCamName));
		assertEquals(demo.getString(R.string.vm_conn_local), text(demo, R.id.txtSessionMode));
		assertEquals(demo.getString(R.string.vm_guard_on), text(demo, R.id.txtGuardState));
		assertTrue(((ToggleButton) demo.findViewById(R.id.btnResSD)).isChecked());

		// a tap on the picture shows the panel, which hides itself after 5 s
		demo.findViewById(R.id.monitorCsoft).performClick();
		assertEquals(View.VISIBLE, demo.findViewById(R.id.camMPannel).getVisibility());
		// Six seconds passes the panel's 5 s timeout.
		AppHost.idle(6000);
		assertEquals(View.GONE, demo.findViewById(R.id.camMPannel).getVisibility());

		for (int id : new int[] {R.id.btnCapture, R.id.btnRecord, R.id.btnTalk, R.id.ptzUp, R.id.btnGuardOn, R.id.btnRecPlay, R.id.btnEditCamName}) {
			// Reset so each assert sees only the toast from this click.
			ShadowToast.reset();
			demo.findViewById(id).performClick();
			assertEquals(demo.getString(R.string.msg_demo), ShadowToast.getTextOfLatestToast());
		}
		// The record toggle stays unchecked after its refused click.
		assertFalse(((ToggleButton) demo.findViewById(R.id.btnRecord)).isChecked());
		// None of these controls opened another screen.
		assertNull(shadowOf(demo).peekNextStartedActivity());

		// reload: the same screen again on top of itself (single top), which connects anew
		CameraTUTK before = NetcuryHelper.demoCamera.cameraC;
		demo.findViewById(R.id.btnReload).performClick();
		Intent again = shadowOf(demo).getNextStartedActivity();
		assertEquals(CamDemoMain.class.getName(), again.getComponent().getClassName());
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		// Pause, newIntent, resume is how Android hands a single-top intent to a running activity.
		c.pause().newIntent(again).resume();
		assertNotSame(before, NetcuryHelper.demoCamera.cameraC);
		AppHost.waitFor("picture after reload", () -> near(colour(demo.findViewById(R.id.monitorCsoft)), HD1_COLOUR));

		// rotate: Android builds the screen again in landscape, with the PTZ pad
		demo.findViewById(R.id.btnLandscape).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, demo.getRequestedOrientation());
		// Rotation makes Android destroy the screen and build it anew. "+land" makes the new one
		// use the landscape layout, which has the PTZ pad.
		c.pause().stop().destroy();
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<CamDemoMain> l = start(intent, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		CamDemoMain land = l.get();
		AppHost.waitFor("landscape picture", () -> near(colour(land.findViewById(R.id.monitorCsoft)), HD1_COLOUR));
		land.findViewById(R.id.btnShowPtz).performClick();
		assertEquals(View.VISIBLE, land.findViewById(R.id.ptzMPannel).getVisibility());
		assertEquals(View.GONE, land.findViewById(R.id.camMPannel).getVisibility());
		land.findViewById(R.id.btnVartical).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, land.getRequestedOrientation());
		// Put back into landscape so the back key can be seen to return to portrait rather than
		// leave the screen.
		land.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		land.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, land.getRequestedOrientation());
		l.pause().stop().destroy();

		// back leaves, and the demo camera is let go
		RuntimeEnvironment.setQualifiers("+port");
		c = start(intent, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		c.get().findViewById(R.id.btnGoBack).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// Destroying the screen releases the demo camera's connection object.
		assertNull(NetcuryHelper.demoCamera.cameraC); // let go
	}

	@Test
	public void httpDemoCameraShowsItsPictures() {
		// The server answers with the HTTP demo camera, whose picture is shown in monitorB.
		System.setProperty("standin.demo", "demo_http");
		ActivityController<CamDemoMain> c = start(new Intent(RuntimeEnvironment.getApplication(), CamDemoMain.class), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		CamDemoMain demo = c.get();
		// The rate must read as a positive whole number followed by fps.
		AppHost.waitFor("HTTP camera picture", () -> near(colour(demo.findViewById(R.id.monitorB)), HTTP_COLOUR) && text(demo, R.id.txtFps).matches("[1-9][0-9]*fps"));
		assertEquals("Demo HTTP camera", text(demo, R.id.txtCamName));
		// This camera gets no recording playback button.
		assertEquals(View.GONE, demo.findViewById(R.id.btnRecPlay).getVisibility());
		demo.findViewById(R.id.btnFlip).performClick();
		assertEquals(demo.getString(R.string.msg_demo), ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	/** Hands the HTTP camera's screen a frame as the camera's library does: its tick on IpCamera's clock and the image bytes. */
	private static void frame(CamDemoMain demo, int tick, byte[] data) {
		// The keys the screen reads from the notification: the frame's tick, t and the image bytes
		// wrapped in NSData.
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("tick", tick);
		info.put("t", 0);
		info.put("data", new NSData(data));
		// demo.cameraB is passed as the sender, so the screen accepts the frame as its own
		// camera's.
		NSNotificationCenter.defaultCenter().postNotification("IPCamera_Image_Notification", demo.cameraB, info);
	}

	@Test
	public void httpDemoShowsFramesDueNow_skipsOneItCannotDecode_pauseStopsTheCameraAndItsVideoThread() {
		System.setProperty("standin.demo", "demo_http");
		ActivityController<CamDemoMain> c = start(new Intent(RuntimeEnvironment.getApplication(), CamDemoMain.class), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		CamDemoMain demo = c.get();
		AppHost.waitFor("HTTP camera picture", () -> near(colour(demo.findViewById(R.id.monitorB)), HTTP_COLOUR));
		frame(demo, IpCamera.times(null) + 200, new byte[] {1, 2, 3}); // within the buffer time, but no image
		// Gives the undecodable frame time to be handled while the picture stays on the camera's
		// colour.
		AppHost.settle(500);
		Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		// The frame is posted again on each try with the current tick, so it stays due now however
		// long earlier tries took.
		AppHost.waitFor("a frame due now", () -> {
			frame(demo, IpCamera.times(null), jpg.toByteArray());
			return near(colour(demo.findViewById(R.id.monitorB)), Color.RED);
		});

		// pause stops the camera and the video thread; resume shows pictures again
		IpCamera camera = demo.cameraB;
		Thread video = demo.videoThreadB;
		c.pause();
		// The camera stops as soon as pause returns, but the video thread ends on its own, so that
		// is waited for.
		assertFalse(camera.started);
		AppHost.waitFor("video thread ends", () -> !video.isAlive());
		c.resume();
		// Resume starts the camera again, and its own pictures replace the red frame.
		AppHost.waitFor("picture after resume", () -> near(colour(demo.findViewById(R.id.monitorB)), HTTP_COLOUR));
		c.pause().stop().destroy();
	}

	@Test
	public void withoutDemoCameraSaysNotFoundAndCloses_offlineUsesTheLastAnswer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamDemoMain.class);
		// a first visit keeps the server's answer
		ActivityController<CamDemoMain> c = Robolectric.buildActivity(CamDemoMain.class, intent).create();
		assertFalse(c.get().isFinishing());
		c.destroy();

		// the server has no demo camera: "Not Found", and Android goes straight to onDestroy
		System.setProperty("standin.demo", "none");
		ShadowToast.reset();
		c = Robolectric.buildActivity(CamDemoMain.class, intent).create();
		assertTrue(c.get().isFinishing());
		// The intent carries no camDDnsId, and the toast's id part reads "null".
		assertEquals("null Not Found", ShadowToast.getTextOfLatestToast());
		c.destroy();

		// the server cannot be reached: the last answer is used
		Constants.URL_NETCURY_SERVER = "127.0.0.1:9";
		c = Robolectric.buildActivity(CamDemoMain.class, intent).create();
		assertFalse(c.get().isFinishing());
		// The demo camera is the one the first visit received.
		assertEquals("demo0001", NetcuryHelper.demoCamera.ddnsId);
		c.destroy();
	}
}
