package com.dorronix.sdk;

/** The calls the game's scripts make, by name. */
public enum Func {
	/**
	 * The scripts use these names as strings, so renaming one breaks its call.
	 */
	adsInterstitialAd,
	adsIncentivizedAd,
	adsIncentivizedAdReady,
	adsBanner,
	adsBannerHide,
	EventStatic,
	Buy,
	HideRemoveAD
}
