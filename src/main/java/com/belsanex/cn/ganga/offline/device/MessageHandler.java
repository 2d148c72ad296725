package com.belsanex.cn.ganga.offline.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Handles postStatus on the main thread: 1 marks the SDK active, 2 inactive. */
final class MessageHandler extends Handler
{
  MessageHandler(Looper paramLooper) {
    super(paramLooper);
  }

  @Override
  public final void handleMessage(Message paramMessage) {
    if ((paramMessage.what == 1) || (paramMessage.what == 2)) {
      DeviceHelper.setActive(paramMessage.what == 1);
      DeviceHelper.pendingContext = null;
    }
  }
}
