package com.belsanex.cn.ganga.offline.mi.stub;

import android.app.Activity;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

import java.util.UUID;

/** After the game center's login, pays as MiPayAdapter's offline branch does. */
final class LoginCallback
  implements OnLoginProcessListener
{
  private MiPayAdapter payAdapter;

  LoginCallback(MiPayAdapter paramMiPayAdapter)
  {
    this.payAdapter = paramMiPayAdapter;
  }

  @Override
  public final void finishLoginProcess(int paramInt)
  {
    if (paramInt != 0) {
      SFUtilsInterface.sp(false);
      this.payAdapter.handler.sendEmptyMessage(7000);
      return;
    }
    MiBuyInfoOffline localMiBuyInfoOffline = new MiBuyInfoOffline();
    localMiBuyInfoOffline.setCpOrderId(UUID.randomUUID().toString());
    localMiBuyInfoOffline.setProductCode(this.payAdapter.payPoint.productCode);
    localMiBuyInfoOffline.setCount(this.payAdapter.payPoint.count);
    MiCommplatform.getInstance().miUniPayOffline((Activity)this.payAdapter.context, localMiBuyInfoOffline, new PayProcessListener(this.payAdapter));
  }
}
