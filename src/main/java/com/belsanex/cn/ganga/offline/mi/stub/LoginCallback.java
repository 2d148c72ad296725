/*
 * Finishes the login step of a payment, sending success to the adapter and failure to its handler.
 */
package com.belsanex.cn.ganga.offline.mi.stub;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;

/** After the game center's login, pays as MiPayAdapter's offline branch does. */
final class LoginCallback
  implements OnLoginProcessListener
{
  private MiPayAdapter payAdapter;

  LoginCallback(MiPayAdapter payAdapter)
  {
    this.payAdapter = payAdapter;
  }

  @Override
  public final void finishLoginProcess(int code)
  {
    if (code != 0) {
      // The inactive status is posted first. A PayHandler then turns message 7000 into
      // onFailed("LOGIN FAILED") on its looper.
      SFUtilsInterface.postPayStatus(false);
      this.payAdapter.handler.sendEmptyMessage(7000);
      return;
    }
    this.payAdapter.payOffline();
  }
}
