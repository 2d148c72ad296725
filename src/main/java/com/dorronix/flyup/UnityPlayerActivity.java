/*
 * Hosts the Unity player view and acts as the app's payment listener. Pay asks the SDK for an
 * adapter, and the outcome returns to onSuccess, onCanceled or onFailed, each of which sends the
 * game a Buy message. Lifecycle and touch events are passed on to U3dPlugin.
 */
package com.dorronix.flyup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.belsanex.cn.ganga.offline.device.DeviceHelper;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;
import com.belsanex.cn.ganga.offline.sf.SdkManager;
import com.dorronix.sdk.Func;
import com.dorronix.sdk.U3dPlugin;
import com.miui.zeus.monitor.crash.CrashMonitor;
import com.unity3d.player.UnityPlayer;

/**
 * The app's launcher activity: shows the engine's view and sets the project's parts going.
 */
public class UnityPlayerActivity extends Activity implements SFIPayResultListener {
	/**
	 * Set in onCreate so that static code can reach the most recently created activity.
	 */
	public static UnityPlayerActivity Instance;
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// DeviceHelper is set up here, before any Pay call; the payment classes get their context
		// through DeviceHelper.getAppContext.
		DeviceHelper.init(this);
		CrashMonitor.getInstance().init(this, "flyup");
		U3dPlugin.InitTD();
	}

	@Override
	protected void onPause() {
		super.onPause();
		U3dPlugin.act_onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		U3dPlugin.act_onResume();
	}

	@Override
	protected void onDestroy() {
		// Plugin teardown runs before super.onDestroy, while the activity is still whole.
		U3dPlugin.act_onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only down and up are reported. Other actions, such as moves, are not, and every event
		// still goes on to normal dispatch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			U3dPlugin.touch_down();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			U3dPlugin.touch_up();
		}
		return super.dispatchTouchEvent(event);
	}

	/** Pays for the pay point at this index of config.bill; the result reaches the game under Buy. */
	public void Pay(String index) {
		// index is passed unchanged as the pay point id. Each purchase gets a new adapter, and
		// this activity receives the result.
		SdkManager.getAdapterFactory().createPayAdapter(this, "").pay(this, index, this);
	}

	@Override
	public void onSuccess(String msg) {
		U3dPlugin.OnChargeSuccess();
		// The game gets "1" here. Cancel and failure both send "-1", so the game sees the two
		// alike.
		U3dPlugin.SendMessage(String.valueOf(Func.Buy), "1");
	}

	@Override
	public void onCanceled(String msg) {
		U3dPlugin.SendMessage(String.valueOf(Func.Buy), "-1");
	}

	@Override
	public void onFailed(String msg) {
		U3dPlugin.SendMessage(String.valueOf(Func.Buy), "-1");
	}
}
