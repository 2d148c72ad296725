/*
 * Calls a TelephonyManager method by reflection on the manager bound to one SIM slot's first
 * subscription.
 */
package com.belsanex.cn.ganga.offline.device;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/** Calls a no-argument telephony method for one SIM slot. */
final class SlotHelper
{
  private int slot;

  SlotHelper(int slot) {
    this.slot = slot;
  }

  Object invokeMethod(String methodName, Class[] parameterTypes) throws Exception {
    Context localContext = DeviceHelper.getAppContext();
    TelephonyManager localTelephonyManager = (TelephonyManager)localContext.getSystemService(Context.TELEPHONY_SERVICE);
    // Only the first subscription id of the slot is used.
    int[] arrayOfInt = localContext.getSystemService(SubscriptionManager.class).getSubscriptionIds(this.slot);
    if ((arrayOfInt != null) && (arrayOfInt.length > 0))
      localTelephonyManager = localTelephonyManager.createForSubscriptionId(arrayOfInt[0]);
    else if (this.slot != 0)
      return null;
    // invoke passes no arguments, so parameterTypes must describe a no-argument method. Reflection
    // failures reach the caller as exceptions.
    return TelephonyManager.class.getMethod(methodName, parameterTypes).invoke(localTelephonyManager);
  }
}
