/*
 * Declares what a payment channel offers: a raw byte call, setting and reading a pay point's
 * bought flag, paying or recharging with the outcome sent to a listener, and showing its UI.
 */
package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

/** A payment channel's adapter. */
public interface SFPayAdapter
{
  byte[] call(Context context, byte[] request);

  void setPaid(Context context, String payPointId);

  boolean isPaid(Context context, String payPointId);

  void pay(Context context, String payPointId, SFIPayResultListener listener);

  boolean recharge(Context context, String paramString1, int paramInt, String paramString2, String paramString3, SFIPayResultListener listener);

  void showUI(Context context);
}
