package kr.vallenix.helper;

import static kr.vallenix.activity.CamListTest.login;
import static kr.vallenix.activity.CamListTest.shows;
import static kr.vallenix.activity.CamListTest.until;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import kr.vallenix.AppHost;
import kr.vallenix.activity.CamList;
import kr.vallenix.activity.CamListTest;
import kr.vallenix.component.CameraTUTK;
import kr.vallenix.custom.ItemCamera;

/** The application's background connections to the listed cameras, as the camera list shows them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class CameraAppTest {

	@Before
	public void setUp() {
		CamListTest.fresh();
	}

	@Test
	public void listLoadConnectsCamerasAndSessionCodesGiveOnlineState() {
		// Stores a password for vlx0002 that the test expects the simulated device to reject,
		// which is why Garage must end up offline with code 5.
		AppHost.prefs().edit().putString("CAM_vlx0002_conPW", "saved-wrong").commit(); // set in CamCfg before
		CamList list = login("tester", "1234");
		until("states shown", () -> shows(list, "Front door", true)
				&& shows(list, "Garage", false) && shows(list, "Living room", true), 10000);
		ItemCamera front = NetcuryHelper.getCameraByDDnsId("vlx0001"), garage = NetcuryHelper.getCameraByDDnsId("vlx0002");
		assertTrue(front.Online && front.cameraC.isChannelConnected(0)); // code 2
		assertTrue(!garage.Online); // code 5
		// vlx0003 is checked through cameraB and its snapshot bitmap rather than through a channel
		// state.
		assertNotNull(NetcuryHelper.getCameraByDDnsId("vlx0003").cameraB);
		assertNotNull(NetcuryHelper.getCameraByDDnsId("vlx0003").getBmpSnapshot());
	}

	@Test
	public void droppedCameraIsReconnectedAfterDropAndTimeout() {
		CamList list = login("tester", "1234");
		until("online", () -> shows(list, "Front door", true), 10000);
		ItemCamera front = NetcuryHelper.getCameraByDDnsId("vlx0001");
		CameraTUTK first = front.cameraC;
		try {
			Camera.setDevicePower("HD1VLXAAAAAAAAAAAAA1", false);
			until("dropped (code 3)", () -> shows(list, "Front door", false), 5000);
			// 30 s later a new connection is tried; the device is still off: it times out (code 6)
			until("reconnect tried", () -> front.cameraC != null && front.cameraC != first, 40000);
			// Keeps the connection of the retry that timed out, so the next retry can be told
			// apart from it.
			CameraTUTK second = front.cameraC;
			// Waits 1 s after the timed-out retry and then checks that the row still shows
			// offline.
			AppHost.settle(1000);
			assertTrue(shows(list, "Front door", false));
			// Switched on before the next retry; the 40 s limits leave 10 s beyond the 30 s gap
			// between tries.
			Camera.setDevicePower("HD1VLXAAAAAAAAAAAAA1", true);
			// and 30 s after the timeout the next try finds it back
			until("online again", () -> shows(list, "Front door", true), 40000);
			// Each retry uses a new CameraTUTK, so the connection that came back must differ from
			// the timed-out one.
			assertNotSame(second, front.cameraC);
			assertTrue(front.cameraC.isChannelConnected(0));
		} finally {
			// The power flag is set through a static call rather than on this test's objects, so
			// it is restored even when an assertion fails, keeping the device from staying off for
			// later tests.
			Camera.setDevicePower("HD1VLXAAAAAAAAAAAAA1", true);
		}
	}
}
