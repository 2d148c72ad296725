/*
 * Drives U3dPlugin the way the game's scripts would and prints each call along with the messages
 * it produces under the Unity log tag. printed counts the messages already shown, so each call
 * prints only its new ones.
 */
package com.dorronix.flyup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorronix.sdk.U3dPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the app under Robolectric and makes the calls the game's Unity scripts make,
 * printing what the game receives. Run it with `mvn -B test -Dtest=UnityScriptsExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {
	private int printed;

	private void call(String funcName, String para1, String para2) {
		System.out.println("game calls " + funcName + "(" + para1 + ", " + para2 + ")");
		U3dPlugin.U3dCallIOS(funcName, para1, para2);
		received();
	}

	private void received() {
		shadowOf(Looper.getMainLooper()).idle();
		// The main looper is drained first so that posted results reach the log. The list from
		// index printed to the current end holds just the unseen messages.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity").subList(printed, ShadowLog.getLogsForTag("Unity").size())) {
			System.out.println("  game receives " + item.msg);
			printed++;
		}
	}

	@Test
	public void run() {
		ActivityController<UnityPlayerActivity> app = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// If the plugin rejects an id with a RuntimeException, the exception is printed and the
		// run carries on.
		for (String id : new String[] { "0", "5", "6", "7", "8", "9" }) {
			try {
				System.out.println("game asks adsIncentivizedAdReady(" + id + "): " + U3dPlugin.U3dCallIOSBackString("adsIncentivizedAdReady", id, ""));
			} catch (RuntimeException e) {
				System.out.println("game asks adsIncentivizedAdReady(" + id + "): " + e);
			}
		}
		call("adsIncentivizedAd", "8", "");
		call("adsBanner", "", "");
		call("EventStatic", "level_up", "level;3");
		call("Buy", "1", "");
		System.out.println("player touches the screen, then the app is paused and resumed");
		long now = SystemClock.uptimeMillis();
		// Both events share one timestamp, and dispatchTouchEvent reports the down and then the up
		// to U3dPlugin.
		app.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		app.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// Pause and resume reach U3dPlugin's act_onPause and act_onResume, and received then
		// prints whatever they sent to the game.
		app.pause().resume();
		received();
		call("adsBannerHide", "", "");
		// Full teardown runs onDestroy, which calls act_onDestroy.
		app.pause().stop().destroy();
	}
}
