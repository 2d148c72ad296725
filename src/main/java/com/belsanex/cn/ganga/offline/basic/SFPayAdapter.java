package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;

import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;

/** A payment channel's adapter. */
public interface SFPayAdapter
{
  byte[] call(Context paramContext, byte[] paramArrayOfByte);

  void setPaid(Context paramContext, String paramString);

  boolean isPaid(Context paramContext, String paramString);

  void pay(Context paramContext, String paramString, SFIPayResultListener paramSFIPayResultListener);

  boolean recharge(Context paramContext, String paramString1, int paramInt, String paramString2, String paramString3, SFIPayResultListener paramSFIPayResultListener);

  void showUI(Context paramContext);
}
