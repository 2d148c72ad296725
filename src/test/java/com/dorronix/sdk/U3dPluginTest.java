/*
 * Robolectric tests that drive U3dPlugin through a real UnityPlayerActivity and read its effects
 * from logs. Messages to the game appear under tag "Unity", analytics calls under "TalkingData",
 * and the plug-in's own traces under "U3dPlugin". Before each test, U3dPlugin's static fields are
 * reset by reflection and the activity is built and idled, so startup's posted work has run. Ad
 * state is read from the private IAdWorker fields and from the readiness query. Main-looper tasks
 * run only when a test idles or runs them, so an assertion made between calls sees the state from
 * before any posted work.
 */
package com.dorronix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belsanex.cn.ganga.offline.device.DeviceHelper;
import com.dorronix.flyup.UnityPlayerActivity;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.monitor.crash.CrashMonitor;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class U3dPluginTest {
	private ActivityController<UnityPlayerActivity> app;

	@Before
	public void start() throws Exception {
		// The plug-in's state is static and outlives one test: start each from a fresh process's state.
		for (Field f : U3dPlugin.class.getDeclaredFields()) {
			// Static object fields other than String are nulled and boolean fields go back to
			// false; other primitives and Strings keep whatever the previous test left.
			if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && f.getType() != String.class) {
				f.setAccessible(true);
				f.set(null, null);
			} else if (f.getType() == boolean.class) {
				f.setAccessible(true);
				f.set(null, false);
			}
		}
		// setup() takes the activity through create, start and resume, and idle() then runs the ad
		// loads that startup posted, so the readiness queries answer "1".
		app = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		idle();
	}

	@After
	public void stop() {
		// MiCommplatform is one process-wide instance, so its pay result goes back to -18004
		// (PAY_CANCELED), the answer it gives by default.
		U3dPlugin.touch_down();
		MiCommplatform.getInstance().setPayResult(-18004);
	}

	private static void idle() {
		// Runs every task due now on the paused main looper; tasks posted with a delay stay
		// queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> received() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// UnitySendMessage logs "object.method: message", so cutting after the first ": "
			// keeps only the message, e.g. "X.Y: adsIncentivizedAd|1" gives "adsIncentivizedAd|1".
			messages.add(item.msg.substring(item.msg.indexOf(": ") + 2));
		}
		return messages;
	}

	private static List<String> talkingData() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingData")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static long logged(String msg) {
		// Counts exact matches only, so a test can check how many times a listener traced an
		// event.
		return ShadowLog.getLogsForTag("U3dPlugin").stream().filter(i -> i.msg.equals(msg)).count();
	}

	private static IAdWorker worker(String name) throws Exception {
		// Reads a private static field by name; the result is null when the plug-in holds no
		// worker there.
		Field f = U3dPlugin.class.getDeclaredField(name);
		f.setAccessible(true);
		return (IAdWorker) f.get(null);
	}

	private static String ready(String id) {
		// Answers "1" when the ad for that id is ready and "-1" when it is not.
		return U3dPlugin.U3dCallIOSBackString("adsIncentivizedAdReady", id, "");
	}

	private static void touch(int action) {
		long now = SystemClock.uptimeMillis();
		// obtain(downTime, eventTime, action, x, y, metaState) builds the event at point (1, 1)
		// and sends it through the activity's own dispatch.
		UnityPlayerActivity.Instance.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void startSetsTheAppGoing() {
		UnityPlayerActivity activity = app.get();
		assertSame(activity, UnityPlayerActivity.Instance);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertSame(activity.getApplicationContext(), DeviceHelper.getAppContext());
		assertSame(CrashMonitor.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		String deviceId = TalkingDataGA.getDeviceId(activity);
		assertEquals(deviceId, U3dPlugin.playerid);
		// TalkingDataGA.init logs "init appKey channel", so this checks that init got config.tdk
		// with the channel "main".
		assertTrue(talkingData().contains("init " + config.tdk + " main"));
		assertTrue(talkingData().contains("setAccountType " + deviceId + " ANONYMOUS"));
		// The ads for ids 5 to 8 are loaded during startup.
		for (String id : new String[] { "5", "6", "7", "8" }) {
			assertEquals("1", ready(id));
		}
	}

	@Test
	public void readinessAnswersByAdId() {
		assertEquals("1", ready("7"));
		// Id 3 has no loaded ad, so it answers "-1".
		assertEquals("-1", ready("3"));
		assertEquals("1", U3dPlugin.U3dCallIOSBackString("HideRemoveAD", "", ""));
		// Id 0 answers ready and marks an ad as showing, so the pause it causes loads no re-entry ad.
		assertEquals("1", ready("0"));
		app.pause();
		assertEquals(0, logged("加载再进游戏的广告"));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void readinessOfAnAdIdOutOfRangeThrows() {
		ready("9");
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownCallThrows() {
		// A call name the plug-in does not handle throws instead of being ignored.
		U3dPlugin.U3dCallIOS("adsVideo", "5", "");
	}

	@Test
	public void closedRewardAdRewardsAndLoadsAnew() throws Exception {
		IAdWorker used = worker("Ad_main");
		U3dPlugin.U3dCallIOS("adsIncentivizedAd", "5", "");
		// The rewarded ad was already loaded, so show posts a single task that presents and then
		// dismisses it. Running just that task sends the reward and swaps in a new worker whose
		// load is still queued, so id 5 answers "-1" until the looper idles.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(List.of("adsIncentivizedAd|1"), received());
		assertFalse(used == worker("Ad_main"));
		assertEquals("-1", ready("5"));
		idle();
		assertEquals("1", ready("5"));
	}

	@Test
	public void failedRewardLoadTellsTheGame() {
		// The listener is called directly: a failed reward load tells the game "-1" at once,
		// without the looper.
		new U3dPlugin.reward_deadAdListener().onAdFailed("no fill");
		assertEquals(List.of("adsIncentivizedAd|-1"), received());
	}

	@Test
	public void bannerShowsAtTheBottomAndReloadsOnFailure() {
		U3dPlugin.U3dCallIOS("adsBanner", "", "");
		idle();
		ViewGroup content = app.get().findViewById(android.R.id.content);
		// The banner container is added last, so it draws above the Unity view.
		assertSame(U3dPlugin.bannerview, content.getChildAt(content.getChildCount() - 1));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) U3dPlugin.adview.getLayoutParams();
		// The ad view is 170 px high and pinned to the bottom of its parent.
		assertEquals(170, params.height);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(1, ((ViewGroup) U3dPlugin.adview).getChildCount());

		// A failed banner is no reward ad: the game hears nothing, and the reload waits 10 s.
		new U3dPlugin.banneradlister().onAdFailed("no fill");
		idle();
		assertEquals(List.of(), received());
		// Only the first show has presented so far; the reload after the failure is delayed.
		assertEquals(1, logged("banneradlister,onAdPresent"));
		// Advances the looper clock 10 s, which runs the delayed reload and its second present.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(2, logged("banneradlister,onAdPresent"));
		// Still exactly one child, so the reload does not stack a second banner view.
		assertEquals(1, ((ViewGroup) U3dPlugin.adview).getChildCount());
	}

	@Test
	public void removedAdsStopIdleAndReentryAds() throws Exception {
		// Hiding before any banner exists must not throw.
		U3dPlugin.U3dCallIOS("adsBannerHide", "", "");
		U3dPlugin.U3dCallIOS("adsBanner", "", "");
		idle();
		U3dPlugin.U3dCallIOS("adsBannerHide", "", "");
		assertEquals(0, U3dPlugin.bannerview.getChildCount());
		// Hiding the banner also sets the stored purchase flag, and from then on the other ads
		// stay off.
		assertTrue(config.getInstance(app.get()).getPrefIsBuy());
		touch(MotionEvent.ACTION_UP);
		app.pause();
		// With that flag set, a touch-up starts no idle timer and a pause loads no re-entry ad, so
		// both workers stay null.
		assertNull(U3dPlugin.away30s_timer);
		assertNull(worker("Ad_30s"));
		assertNull(worker("Ad_rein"));
	}

	@Test
	public void eventGoesToTalkingData() {
		// The third argument is split at ';' into one key and value, so "level;3" becomes
		// {level=3}.
		U3dPlugin.U3dCallIOS("EventStatic", "level_up", "level;3");
		assertTrue(talkingData().contains("onEvent level_up {level=3}"));
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void eventWithoutSeparatorThrows() {
		// Without ';' the split has no second element, and reading it throws.
		U3dPlugin.U3dCallIOS("EventStatic", "level_up", "level");
	}

	@Test
	public void buyRecordsTheChargeAndAnswersThePayment() {
		U3dPlugin.U3dCallIOS("Buy", "1", "");
		idle();
		// The default pay result -18004 makes the game hear "Buy|-1".
		assertEquals(List.of("Buy|-1"), received());
		String request = talkingData().stream().filter(m -> m.startsWith("onChargeRequest ")).findFirst().get();
		String order = request.split(" ")[1];
		// The order id is playerid followed by the time, yyyy-MM-dd-HH:mm:ss, in parentheses.
		assertTrue(order.matches(U3dPlugin.playerid + "\\(\\d{4}-\\d\\d-\\d\\d-\\d\\d:\\d\\d:\\d\\d\\)"));
		// Product 1 is recorded as the 60-gem item at 6.0 CNY for 60.0 virtual currency, with
		// payment type "Pay".
		assertTrue(request.endsWith(" 60宝石 6.0 CNY 60.0 Pay"));
		// The charge request is logged before paying, but a cancelled payment logs no success.
		assertFalse(talkingData().stream().anyMatch(m -> m.startsWith("onChargeSuccess")));

		// 0 is MiCommplatform.SUCCESS, so this purchase succeeds.
		MiCommplatform.getInstance().setPayResult(0);
		U3dPlugin.U3dCallIOS("Buy", "2", "");
		idle();
		assertEquals(List.of("Buy|-1", "Buy|1"), received());
		// reduce keeps the last request, the one for product 2, whose order id the success must
		// carry.
		String paid = talkingData().stream().filter(m -> m.startsWith("onChargeRequest ")).reduce((a, b) -> b).get();
		assertTrue(talkingData().contains("onChargeSuccess " + paid.split(" ")[1]));
	}

	@Test
	public void idleTimerStartsOnTouchUpAndStopsOnTouchDown() throws Exception {
		touch(MotionEvent.ACTION_UP);
		java.util.Timer timer = U3dPlugin.away30s_timer;
		assertNotNull(timer);
		idle();
		assertTrue(worker("Ad_30s").isReady());
		touch(MotionEvent.ACTION_UP);
		// A second touch-up keeps the running timer rather than starting another.
		assertSame(timer, U3dPlugin.away30s_timer);
		touch(MotionEvent.ACTION_DOWN);
		assertNull(U3dPlugin.away30s_timer);

		// 31 s untouched: the idle ad is shown, on the UI thread.
		touch(MotionEvent.ACTION_UP);
		// java.util.Timer runs on its own thread in real time, so the test waits for real; the
		// timer thread only posts to the main looper.
		Thread.sleep(32000);
		// Nothing is traced until the looper runs the posted task.
		assertEquals(0, logged("30s无操作广告"));
		idle();
		assertEquals(1, logged("reward_30sAdListener,onAdPresent"));
	}

	@Test
	public void reentryAdLoadsOnPauseAndShowsOnResume() throws Exception {
		U3dPlugin.U3dCallIOS("adsBanner", "", "");
		idle();
		// Each pause loads a fresh ad for the next resume.
		for (int shown = 1; shown <= 2; shown++) {
			app.pause();
			idle();
			// Each pause loads a fresh re-entry ad, which is ready by the time the activity
			// resumes.
			assertTrue(worker("Ad_rein").isReady());
			app.resume();
			idle();
			assertEquals(shown, logged("reward_reinAdListener,onAdPresent"));
		}
		// Ads removed while paused: the loaded ad is not shown.
		app.pause();
		idle();
		// Removing ads while paused stops the loaded re-entry ad from showing on resume.
		U3dPlugin.U3dCallIOS("adsBannerHide", "", "");
		app.resume();
		idle();
		assertEquals(2, logged("reward_reinAdListener,onAdPresent"));

		app.pause().stop().destroy();
		// Destroying the activity takes the banner out of the ad view.
		assertEquals(0, ((ViewGroup) U3dPlugin.adview).getChildCount());
	}

	@Test
	public void shareAndRateStartTheirIntents() {
		U3dPlugin.Share();
		Intent text = shadowOf(app.get()).getNextStartedActivity();
		// Share starts a plain-text ACTION_SEND.
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("text/plain", text.getType());
		U3dPlugin.ShareFile("/sdcard/shot.png");
		assertEquals("file:///sdcard/shot.png", shadowOf(app.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM).toString());
		U3dPlugin.ShareFiles();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(app.get()).getNextStartedActivity().getAction());
		U3dPlugin.good();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app.get()).getNextStartedActivity().getAction());
	}
}
