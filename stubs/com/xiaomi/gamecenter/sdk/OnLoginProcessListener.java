/*
 * Stand-in for Xiaomi game center's login listener (sign-in, not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnLoginProcessListener {
	void finishLoginProcess(int code);
}
