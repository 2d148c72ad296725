/*
 * Gives each install a random positive user id, kept in the app's private "apayment" preferences.
 */
package com.belsanex.android.ahelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class APaymentUnity
{
  // This install's user id: made once, then kept.
  public static long getUserId(Context context) {
    SharedPreferences localSharedPreferences = context.getSharedPreferences("apayment", Context.MODE_PRIVATE);
    long l = localSharedPreferences.getLong("user_id", 0L);
    if (l == 0L) {
      // Clearing the sign bit keeps the id non-negative, and zero stands for "not yet made".
      l = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
      // commit writes at once, so later calls read this id back.
      localSharedPreferences.edit().putLong("user_id", l).commit();
    }
    return l;
  }
}
