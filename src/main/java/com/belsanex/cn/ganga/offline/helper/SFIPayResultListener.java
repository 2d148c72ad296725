package com.belsanex.cn.ganga.offline.helper;

/** Told how a payment ended: exactly one call per payment. */
public interface SFIPayResultListener
{
  void onSuccess(String paramString);

  void onCanceled(String paramString);

  void onFailed(String paramString);
}
