/*
 * Stand-in for the Mimo ad SDK's ad worker (an ad service, not rebuilt here).
 */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
	void load(String adId);

	void show();

	boolean isReady();

	void loadAndShow(String adId);

	void recycle();
}
