package com.belsanex.cn.ganga.offline.helper;

/** Told how a payment ended: exactly one call per payment. */
public interface SFIPayResultListener
{
  void onSuccess(String message);

  void onCanceled(String message);

  /**
   * The message tells failures apart, for example "REPEAT", "EXECUTED" or "LOGIN FAILED".
   */
  void onFailed(String message);
}
