/*
 * Hands out a single manager, made lazily, whose factory returns a new MiPayAdapter on every call.
 */
package com.belsanex.cn.ganga.offline.sf;

import android.content.Context;

import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.mi.stub.MiPayAdapter;

/** The payment SDK's entry: creates the channel's pay adapter. */
public final class SdkManager
{
  private static SdkManager instance = null;

  public static SdkManager getInstance() {
    if (instance == null)
      instance = new SdkManager();
    return instance;
  }

  public static SdkManager getAdapterFactory() {
    return getInstance();
  }

  /**
   * Both arguments are ignored; the Mi adapter is the only one this factory makes.
   */
  public final SFPayAdapter createPayAdapter(Context context, String paramString) {
    return new MiPayAdapter();
  }
}
