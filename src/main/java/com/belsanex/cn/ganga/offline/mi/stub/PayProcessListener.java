/*
 * Turns the game center's pay result code for one MiPayAdapter into listener callbacks, a stored
 * purchase record, a report and a handler message. Every handled code first calls
 * postPayStatus(false).
 */
package com.belsanex.cn.ganga.offline.mi.stub;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

final class PayProcessListener
  implements OnPayProcessListener
{
  private MiPayAdapter payAdapter;

  PayProcessListener(MiPayAdapter payAdapter)
  {
    this.payAdapter = payAdapter;
  }

  @Override
  public final void finishPayProcess(int code)
  {
    // Success: the purchase is recorded against the pay point before the listener hears of it, so
    // a later isPaid sees it.
    if (code == 0) {
      SFUtilsInterface.postPayStatus(false);

      SFUtilsInterface.recordPaid(SFUtilsInterface.getCtx(), this.payAdapter.payPoint.id, this.payAdapter.payPoint.recordKey, this.payAdapter.payPoint.recordFlag);
      this.payAdapter.resultListener.onSuccess("SUCCESS");
      this.payAdapter.reportPayEvent(0, "SUCCESS");
      this.payAdapter.handler.sendEmptyMessage(2000);
    }
    else if ((-12 == code) || (-18004 == code)) {
      SFUtilsInterface.postPayStatus(false);

      this.payAdapter.resultListener.onCanceled("CANCEL");
      this.payAdapter.reportPayEvent(65535, "CANCLE");
      this.payAdapter.handler.sendEmptyMessage(3000);
    }
    else if (-18003 == code) {
      SFUtilsInterface.postPayStatus(false);

      this.payAdapter.resultListener.onFailed("FAILED");
      this.payAdapter.reportPayEvent(65535, "FAILED");
      this.payAdapter.handler.sendEmptyMessage(4000);
    }
    else if (-18005 == code) {
      SFUtilsInterface.postPayStatus(false);

      this.payAdapter.resultListener.onFailed("REPEAT");
      this.payAdapter.reportPayEvent(65535, "REPEAT");
      this.payAdapter.handler.sendEmptyMessage(5000);
    }
    else if (-18006 == code) {
      SFUtilsInterface.postPayStatus(false);

      this.payAdapter.handler.sendEmptyMessage(6000);
    }
    else if (-102 == code) {
      SFUtilsInterface.postPayStatus(false);

      this.payAdapter.handler.sendEmptyMessage(7000);
    }
  }
}
