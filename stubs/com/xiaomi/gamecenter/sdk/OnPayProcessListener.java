/*
 * Stand-in for Xiaomi game center's payment listener (billing, not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
