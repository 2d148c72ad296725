package com.belsanex.cn.ganga.offline.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Handles postStatus on the main thread: 1 marks the SDK active, 2 inactive. */
final class MessageHandler extends Handler
{
  MessageHandler(Looper looper) {
    super(looper);
  }

  @Override
  public final void handleMessage(Message msg) {
    // Other codes are ignored.
    if ((msg.what == 1) || (msg.what == 2)) {
      DeviceHelper.setActive(msg.what == 1);
      // Drops the context held for the pending post once that post is handled.
      DeviceHelper.pendingContext = null;
    }
  }
}
