/*
 * Robolectric tests of the Mi pay flow, from SdkManager to the listener. The game center is a
 * MiCommplatform stub whose pay result is set per test and whose calls show up under its log tag.
 * After draining the main looper, each test reads the listener calls gathered in results. @After
 * puts back the -18004 result and online mode, so one test's settings do not carry into the next.
 */
package com.belsanex.cn.ganga.offline.mi.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsanex.cn.ganga.offline.device.DeviceHelper;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;
import com.belsanex.cn.ganga.offline.sf.SdkManager;
import com.dorronix.flyup.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiPayAdapterTest {
	private UnityPlayerActivity activity;
	private final List<String> results = new ArrayList<>();
	/**
	 * Records each call as its kind followed by the message, e.g. "failed REPEAT".
	 */
	private final SFIPayResultListener listener = new SFIPayResultListener() {
		public void onSuccess(String msg) { results.add("success " + msg); }
		public void onCanceled(String msg) { results.add("canceled " + msg); }
		public void onFailed(String msg) { results.add("failed " + msg); }
	};

	@Before
	public void start() {
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@After
	public void stop() {
		// -18004 is the result that tests assume unless they set one, and it ends as "canceled
		// CANCEL".
		MiCommplatform.getInstance().setPayResult(-18004);
		MiPayAdapter.offlineMode = false;
	}

	/**
	 * Draining the main looper delivers the results that PayHandler posts. results keeps
	 * collecting across calls within one test.
	 */
	private List<String> pay(String id) {
		SdkManager.getAdapterFactory().createPayAdapter(activity, "").pay(activity, id, listener);
		shadowOf(Looper.getMainLooper()).idle();
		return results;
	}

	private static long gameCenter(String call) {
		// Counts stub calls by the prefix of their log message.
		return ShadowLog.getLogsForTag("MiCommplatform").stream().filter(i -> i.msg.startsWith(call)).count();
	}

	@Test
	public void payLogsInAndPaysOnline() {
		// Online mode logs in and then pays. With -18004 the payment is canceled and DeviceHelper
		// is left inactive.
		assertEquals(List.of("canceled CANCEL"), pay("1"));
		assertEquals(1, gameCenter("miLogin"));
		assertEquals(1, gameCenter("miUniPayOffline"));
		assertFalse(DeviceHelper.isActive());
	}

	@Test
	public void payOfflineSkipsLogin() {
		// offlineMode is static, which is why @After has to reset it.
		MiPayAdapter.offlineMode = true;
		MiCommplatform.getInstance().setPayResult(0);
		assertEquals(List.of("success SUCCESS"), pay("2"));
		assertEquals(0, gameCenter("miLogin"));
	}

	@Test
	public void recordedPayPointIsPaidAndSucceedsAtOnce() {
		SdkManager.getAdapterFactory().createPayAdapter(activity, "");
		assertFalse(new MiPayAdapter().isPaid(activity, "0"));
		MiCommplatform.getInstance().setPayResult(0);
		pay("0");
		assertTrue(new MiPayAdapter().isPaid(activity, "0"));
		MiCommplatform.getInstance().setPayResult(-18004);
		// Once recorded, pay point 0 succeeds without reaching the game center even though the
		// stub would now cancel, so miUniPayOffline is logged only once in all.
		assertEquals(List.of("success SUCCESS", "success SUCCESS"), pay("0"));
		assertEquals(1, gameCenter("miUniPayOffline"));
		// Pay points whose flag says not to record are never paid for good.
		pay("1");
		assertFalse(new MiPayAdapter().isPaid(activity, "1"));
	}

	@Test
	public void unknownPayPointEndsWithoutPayment() {
		// An id missing from the paypoints asset calls no listener method and records nothing.
		assertEquals(List.of(), pay("99"));
		assertEquals(0, gameCenter("miUniPayOffline"));
		assertFalse(new MiPayAdapter().isPaid(activity, "99"));
	}

	@Test
	public void eachResultCodeEndsInOneListenerCall() {
		// Each code is paired by index with the one listener call it must cause; for example,
		// -18005 gives "failed REPEAT".
		int[] codes = { 0, -12, -18004, -18003, -18005, -18006, -102 };
		String[] expected = { "success SUCCESS", "canceled CANCEL", "canceled CANCEL", "failed FAILED", "failed REPEAT",
				"failed EXECUTED", "failed LOGIN FAILED" };
		for (int i = 0; i < codes.length; i++) {
			results.clear();
			MiCommplatform.getInstance().setPayResult(codes[i]);
			assertEquals(List.of(expected[i]), pay("3"));
		}
		results.clear();
		// The adapter is built by hand to drive LoginCallback's failure path directly. The handler
		// must be set, or sendEmptyMessage would be called on null.
		MiPayAdapter adapter = new MiPayAdapter();
		adapter.resultListener = listener;
		adapter.handler = new PayHandler(adapter, Looper.getMainLooper());
		new LoginCallback(adapter).finishLoginProcess(-1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("failed LOGIN FAILED"), results);
	}

	@Test
	public void payEventRecordIsWrittenToTheReportFile() throws Exception {
		File report = new File(DeviceHelper.getPrivateDir(), "report");
		report.delete();
		MiCommplatform.getInstance().setPayResult(0);
		pay("2");
		try (DataInputStream in = new DataInputStream(new FileInputStream(report))) {
			// The record is read big-endian, matching ReportWriter: type 98, the length of the
			// remaining bytes, the app id, pay point id 2, the channel version, the channel name
			// with a 2-byte length, 1002, a short 0, a timestamp, and the result message.
			assertEquals(98, in.readInt());
			assertEquals(report.length() - 8, in.readInt());
			assertEquals(1000001L, in.readLong());
			assertEquals(2, in.readInt());
			assertEquals(SFChannelAdapter.VERSION, in.readInt());
			assertEquals(SFChannelAdapter.CHANNEL, in.readUTF());
			assertEquals(1002, in.readInt());
			assertEquals(0, in.readShort());
			assertTrue(Math.abs(System.currentTimeMillis() - in.readLong()) < 60000);
			assertEquals("SUCCESS", in.readUTF());
			// read returning -1 shows the file holds exactly this one record, since the file was
			// deleted beforehand.
			assertEquals(-1, in.read());
		}
	}

	@Test
	public void callPayAdapterHandsBytesToTheMiAdapter() {
		// For this two-byte request, callPayAdapter returns null.
		assertNull(DeviceHelper.callPayAdapter(activity, new byte[] { 1, 2 }));
	}
}
