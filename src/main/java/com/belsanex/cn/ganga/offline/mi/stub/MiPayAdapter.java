/*
 * Sells configured pay points through the Xiaomi game center SDK. pay finds the pay point by
 * numeric id in SdkHolder's config and stores it on the fields with the listener, context and a
 * PayHandler. It then either signals an earlier purchase with message 2, logs in through
 * LoginCallback, or pays offline at once when offlineMode is set. PayProcessListener reads these
 * package-visible fields when the SDK finishes, so pay must have filled them before a result
 * arrives. isPaid also overwrites payPoint. call, setPaid, recharge and showUI do nothing.
 */
package com.belsanex.cn.ganga.offline.mi.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.belsanex.cn.ganga.offline.basic.ReportWriter;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;
import com.belsanex.cn.ganga.offline.helper.SFIPayResultListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

import java.util.Iterator;
import java.util.UUID;

public final class MiPayAdapter
  implements SFPayAdapter
{
  /**
   * Pay point from the latest pay or isPaid lookup, shared with PayProcessListener and
   * reportPayEvent.
   */
  PayPoint payPoint = null;
  SFIPayResultListener resultListener;
  /**
   * Process-wide switch; when true, pay skips login and goes straight to payOffline.
   */
  public static boolean offlineMode = false;
  private SdkHolder sdkHolder = null;
  Context context;
  Handler handler = null;

  @Override
  public final byte[] call(Context context, byte[] request) {
    return null;
  }

  @Override
  public final void setPaid(Context context, String payPointId)
  {
  }

  @Override
  public final boolean isPaid(Context context, String payPointId)
  {
    boolean found = false;
    SdkHolder.getInstance();
    PayConfig localPayConfig = SdkHolder.getConfig();
    // A non-numeric id throws NumberFormatException to the caller, because nothing here catches
    // it.
    int i = Integer.parseInt(payPointId);
    Iterator<PayPoint> localIterator = localPayConfig.payPoints.iterator();
    while (localIterator.hasNext()) {
      PayPoint localPayPoint = localIterator.next();
      if (localPayPoint.id == i) {
        this.payPoint = localPayPoint;
        found = true;
        break;
      }
    }
    if (found && (this.payPoint != null)) {
      return 
        SFUtilsInterface.isRecordedPaid(context, 
        payPointId, 
        this.payPoint.recordKey, 
        this.payPoint.recordFlag);
    }

    // Ids that are not in the config count as unpaid.
    return false;
  }

  @Override
  public final void pay(Context context, String payPointId, SFIPayResultListener listener)
  {
    try
    {
      // Cleared so that an unknown id cannot reuse the point from an earlier call.
      this.payPoint = null;

      this.resultListener = listener;

      this.sdkHolder = SdkHolder.getInstance();
      this.context = context;

      PayConfig localPayConfig = SdkHolder.getConfig();
      int i = Integer.parseInt(payPointId);
      Iterator<PayPoint> localIterator = localPayConfig.payPoints.iterator();
      while (localIterator.hasNext()) {
        PayPoint localPayPoint = localIterator.next();
        if (localPayPoint.id == i) {
          this.payPoint = localPayPoint;
          break;
        }
      }
      // Created but not thrown; a missing pay point fails below and is caught.
      if (this.payPoint == null)
        new Exception("DONT FIND PAY POINT");
      this.handler = new PayHandler(this, context.getMainLooper());
      // A stored purchase record skips the SDK entirely.
      if (!SFUtilsInterface.isRecordedPaid(context, payPointId, this.payPoint.recordKey, this.payPoint.recordFlag)) {
        if (!offlineMode)
          MiCommplatform.getInstance().miLogin((Activity)this.context, new LoginCallback(this));
        else {
          payOffline();
        }
      } else
        this.handler.sendEmptyMessage(2);
    }
    catch (Throwable localThrowable1)
    {
      // Any failure in pay is signalled only here; the listener gets no callback.
      SFUtilsInterface.postPayStatus(false);
    }
  }

  // Pays for the current pay point through the game center; LoginCallback calls it after login too.
  final void payOffline()
  {
    MiBuyInfoOffline localMiBuyInfoOffline = new MiBuyInfoOffline();
    // A random UUID gives each attempt its own order id.
    localMiBuyInfoOffline.setCpOrderId(UUID.randomUUID().toString());
    localMiBuyInfoOffline.setProductCode(this.payPoint.productCode);
    localMiBuyInfoOffline.setCount(this.payPoint.count);
    MiCommplatform.getInstance().miUniPayOffline((Activity)this.context, localMiBuyInfoOffline, new PayProcessListener(this));
  }

  @Override
  public final boolean recharge(Context context, String paramString1, int paramInt, String paramString2, String paramString3, SFIPayResultListener listener)
  {
    return false;
  }

  @Override
  public final void showUI(Context context)
  {
  }

  /**
   * Builds one binary report record for the current pay point, queues it and writes the queue out;
   * any failure is dropped. It needs payPoint and context from pay.
   */
  public final void reportPayEvent(int result, String message)
  {
    try {
      ReportWriter writer = SFUtilsInterface.newReportWriter();
      writer.writeI32(98);
      // Placeholder that is filled with the record length below.
      writer.writeU32(0);
      writer.writeI64(SFUtilsInterface.getAppId());
      writer.writeI32(this.payPoint.id);
      writer.writeI32(SFUtilsInterface.getChannelVersion(SFChannelAdapter.class.getName()));
      writer.writeUTF8WithLength(SFUtilsInterface.getChannelName(SFChannelAdapter.class.getName()), (short)2);
      writer.writeI32(this.payPoint.reportCode);
      // Written as 16 bits; callers pass 0 for success and 65535 otherwise.
      writer.writeI16(result);
      writer.writeI64(System.currentTimeMillis());
      writer.writeUTF8WithLength(message, (short)2);
      // Puts the total length minus the first 8 bytes at offset 4, over the placeholder; a 60-byte
      // record stores 52.
      writer.writeI32At(writer.getLength() - 8, 4);

      SFUtilsInterface.keepReport(writer.toByteArray(), writer.getLength());

      SFUtilsInterface.writeReports(this.context);
    } catch (Throwable localThrowable) {
    }
  }
}
