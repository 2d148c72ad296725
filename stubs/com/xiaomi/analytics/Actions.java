/*
 * Stand-in for Xiaomi analytics (an outside service, not served).
 */
package com.xiaomi.analytics;

public class Actions {
	public static CustomAction newCustomAction() {
		return new CustomAction();
	}
}
