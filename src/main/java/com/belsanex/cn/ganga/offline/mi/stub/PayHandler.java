package com.belsanex.cn.ganga.offline.mi.stub;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Ends the payments that PayProcessListener does not end itself: 2 (already bought), 6000 and
 * 7000; the others (2000 to 5000) have had their listener call already.
 */
final class PayHandler extends Handler
{
  private MiPayAdapter payAdapter;

  PayHandler(MiPayAdapter payAdapter, Looper looper)
  {
    super(looper);
    this.payAdapter = payAdapter;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what) {
    // Already bought: succeeds without paying, which the test shows on a second pay of a recorded
    // point.
    case 2:
      this.payAdapter.resultListener.onSuccess("SUCCESS");
      break;
    case 6000:
      this.payAdapter.resultListener.onFailed("EXECUTED");
      break;
    case 7000:
      this.payAdapter.resultListener.onFailed("LOGIN FAILED");
      break;
    // Codes 2000 to 5000 land here and must not call the listener a second time.
    default:
      break;
    }
  }
}
