/*
 * Stand-in for the Mimo ad SDK's worker factory (an ad service, not rebuilt here). Its workers
 * serve no real ads: a load succeeds on the main thread, a shown interstitial is presented and then
 * closed, and a banner is a plain view put into the container the worker was given.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
	public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
		return new Worker(context, container, listener, type);
	}

	private static final class Worker implements IAdWorker {
		private final Handler main = new Handler(Looper.getMainLooper());
		private final Context context;
		private final ViewGroup container;
		private final MimoAdListener listener;
		private final AdType type;
		private View banner;
		private boolean ready;

		Worker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
			this.context = context;
			this.container = container;
			this.listener = listener;
			this.type = type;
		}

		@Override
		public void load(String adId) {
			main.post(() -> {
				ready = true;
				listener.onAdLoaded(1);
			});
		}

		@Override
		public boolean isReady() {
			return ready;
		}

		@Override
		public void show() {
			main.post(() -> {
				if (!ready) {
					return;
				}
				ready = false;
				if (type == AdType.AD_BANNER) {
					if (banner == null) {
						banner = new View(context);
						banner.setBackgroundColor(Color.DKGRAY);
						container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					listener.onAdPresent();
				} else {
					listener.onAdPresent();
					listener.onAdDismissed();
				}
			});
		}

		@Override
		public void loadAndShow(String adId) {
			load(adId);
			show();
		}

		@Override
		public void recycle() {
			ready = false;
			if (banner != null) {
				container.removeView(banner);
				banner = null;
			}
		}
	}
}
