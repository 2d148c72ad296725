/*
 * Stand-in for Xiaomi game center's offline purchase (billing, not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfoOffline {
	private String cpOrderId;
	private String productCode;
	private int count;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		return cpOrderId + " " + productCode + " x" + count;
	}
}
