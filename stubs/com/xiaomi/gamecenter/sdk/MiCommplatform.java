/*
 * Stand-in for Xiaomi's game center (billing and sign-in, not rebuilt here). Login succeeds so
 * that the code runs; a payment answers unpaid (cancelled), unless a test's own call to
 * setPayResult has it answer otherwise.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

public class MiCommplatform {
	public static final int SUCCESS = 0;
	public static final int PAY_CANCELED = -18004;

	private static final MiCommplatform instance = new MiCommplatform();
	private int payResult = PAY_CANCELED;

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** For tests only: the code the next payments answer with. */
	public void setPayResult(int code) {
		payResult = code;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		Log.i("MiCommplatform", "miLogin");
		listener.finishLoginProcess(SUCCESS);
	}

	public void miUniPayOffline(Activity activity, MiBuyInfoOffline info, OnPayProcessListener listener) {
		Log.i("MiCommplatform", "miUniPayOffline " + info + " -> " + payResult);
		listener.finishPayProcess(payResult);
	}
}
