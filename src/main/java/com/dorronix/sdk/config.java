package com.dorronix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's keys and prices. The TalkingData key and the ad ids are placeholders, to be replaced
 * by the ones the services issue for this game.
 */
public class config {
	public static final String tdk = "FLYUP_TALKINGDATA_APP_KEY";

	public static final String Mi_INTERSTIAL_ID_main = "flyup_interstitial_main";
	public static final String Mi_INTERSTIAL_ID_store = "flyup_interstitial_store";
	public static final String Mi_INTERSTIAL_ID_awards = "flyup_interstitial_awards";
	public static final String Mi_INTERSTIAL_ID_dead = "flyup_interstitial_dead";
	public static final String Mi_INTERSTIAL_ID_30s = "flyup_interstitial_30s";
	public static final String Mi_INTERSTIAL_ID_rein = "flyup_interstitial_rein";
	public static final String Mi_BANNER_ID = "flyup_banner";

	// Indexed by the ad id the game sends: 5 main page, 6 store, 7 revive, 8 double reward.
	public static final String[] adIDs = { "flyup_play", "flyup_ad_1", "flyup_ad_2", "flyup_ad_3", "flyup_ad_4",
			Mi_INTERSTIAL_ID_main, Mi_INTERSTIAL_ID_store, Mi_INTERSTIAL_ID_dead, Mi_INTERSTIAL_ID_awards };

	// Amount in CNY and gems bought, aligned by the pay point's index.
	public static final double[] bill = { 1, 6, 12, 30 };
	/**
	 * Must stay the same length as bill. For example, index 2 is 12 CNY for 130 gems.
	 */
	public static final int[] billCount = { 10, 60, 130, 350 };

	private final SharedPreferences prefs;

	private config(Context context) {
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static config getInstance(Context context) {
		// Makes a new object on each call. All of them share the same "config" preferences.
		return new config(context);
	}

	public boolean getPrefIsBuy() {
		return prefs.getBoolean("isbuy", false);
	}

	public void setPrefIsBuy(boolean isBuy) {
		// apply writes in the background, but a read right after still sees the new value.
		prefs.edit().putBoolean("isbuy", isBuy).apply();
	}
}
