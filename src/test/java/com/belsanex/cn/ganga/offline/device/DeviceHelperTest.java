/*
 * Robolectric tests of DeviceHelper. Each test starts UnityPlayerActivity, whose onCreate sets
 * DeviceHelper up. The tests then check SIM operator and state lookups against shadowed telephony
 * and system properties, as well as the private and data directories, the app and user ids, and
 * the status that is posted to the main thread and later expires.
 */
package com.belsanex.cn.ganga.offline.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorronix.flyup.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {
	private UnityPlayerActivity activity;
	private TelephonyManager telephony;

	@Before
	public void start() {
		// setup() runs onCreate, so DeviceHelper.init has run before each test; telephony is the
		// shadowed service that the tests configure.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Test
	public void simOperatorIsTheSubscriberIdsFirstFiveDigits() {
		// A 15-digit subscriber id gives its first five digits, and a shorter one comes back
		// whole. With no id at all, the SIM operator is used.
		shadowOf(telephony).setSubscriberId("460011234567890");
		assertEquals("46001", DeviceHelper.getSimOperator2(activity, 0));
		shadowOf(telephony).setSubscriberId("4600");
		assertEquals("4600", DeviceHelper.getSimOperator2(activity, 0));
		shadowOf(telephony).setSubscriberId(null);
		shadowOf(telephony).setSimOperator("46002");
		assertEquals("46002", DeviceHelper.getSimOperator2(activity, 0));
	}

	@Test
	public void simStateComesFromSystemPropertiesOrTheTelephonyManager() {
		String[] states = { "ABSENT", "PIN_REQUIRED", "PUK_REQUIRED", "NETWORK_LOCKED", "READY" };
		for (int i = 0; i < states.length; i++) {
			// For slot 0, the first comma-separated field decides the state: the name at index i
			// maps to i+1. For example, NETWORK_LOCKED at index 3 gives 4.
			ShadowSystemProperties.override("gsm.sim.state", states[i] + ",ABSENT");
			assertEquals(i + 1, DeviceHelper.getSimState2(activity, 0));
		}
		// Slot 1 reads its own gsm.sim.state.2 key, and an unrecognised value there gives 0.
		ShadowSystemProperties.override("gsm.sim.state.2", "READY");
		assertEquals(5, DeviceHelper.getSimState2(activity, 1));
		ShadowSystemProperties.override("gsm.sim.state.2", "UNKNOWN");
		assertEquals(0, DeviceHelper.getSimState2(activity, 1));
		// When slot 0's property is unrecognised, it falls back to the TelephonyManager's state
		// instead of returning 0.
		ShadowSystemProperties.override("gsm.sim.state", "UNKNOWN");
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_NOT_READY);
		assertEquals(TelephonyManager.SIM_STATE_NOT_READY, DeviceHelper.getSimState2(activity, 0));
	}

	@Test
	public void dirsAreMadeUnderTheConfiguredName() {
		// The expected name is built from StorageConfig.dirName with the default charset.
		String name = new String(StorageConfig.dirName);
		File privateDir = new File(DeviceHelper.getPrivateDir());
		assertEquals(activity.getDir(name, 0), privateDir);
		assertTrue(privateDir.isDirectory());
		// Before external storage is mounted, the data dir is the same as the private dir.
		assertEquals(privateDir.getPath(), DeviceHelper.getDataDir());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once external storage is mounted and has StatFs stats registered, the data dir moves to
		// that name under external storage and is created.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File dataDir = new File(DeviceHelper.getDataDir());
		assertEquals(new File(Environment.getExternalStorageDirectory(), name), dataDir);
		assertTrue(dataDir.isDirectory());
	}

	@Test
	public void idsComeFromTheManifestAndTheInstall() {
		// The app id comes from the test manifest. The user id is positive and stays the same
		// across calls.
		assertEquals(1000001L, DeviceHelper.getAppId());
		long userId = DeviceHelper.getUserId();
		assertTrue(userId > 0);
		assertEquals(userId, DeviceHelper.getUserId());
	}

	@Test
	public void statusIsPostedToTheMainThreadAndExpires() throws Exception {
		// postStatus only queues a message, so isActive changes only once the main looper runs it.
		DeviceHelper.postStatus(activity, true);
		assertFalse(DeviceHelper.isActive());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DeviceHelper.isActive());
		DeviceHelper.postStatus(activity, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DeviceHelper.isActive());

		// Active status expires: 9000 ms after activeSince it still holds, but at 10001 ms it no
		// longer does.
		DeviceHelper.setActive(true);
		Field since = DeviceHelper.class.getDeclaredField("activeSince");
		since.setAccessible(true);
		since.setLong(null, System.currentTimeMillis() - 9000);
		assertTrue(DeviceHelper.isActive());
		since.setLong(null, System.currentTimeMillis() - 10001);
		assertFalse(DeviceHelper.isActive());
	}
}
