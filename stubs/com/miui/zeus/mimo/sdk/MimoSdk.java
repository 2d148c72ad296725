/*
 * Stand-in for the Mimo ad SDK (an ad service, not rebuilt here): it is ready as soon as it is asked.
 */
package com.miui.zeus.mimo.sdk;

public class MimoSdk {
	public static boolean isSdkReady() {
		return true;
	}
}
