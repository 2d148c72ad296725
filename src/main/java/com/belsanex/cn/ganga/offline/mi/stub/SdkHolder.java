/*
 * Parses the paypoints asset into a PayConfig on first request and caches it in a static field.
 * getConfig is synchronized, so concurrent first calls parse the file only once. If parsing fails,
 * the cache stays empty and the next call tries again.
 */
package com.belsanex.cn.ganga.offline.mi.stub;

import com.belsanex.cn.ganga.offline.basic.SFUtilsInterface;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Holds the pay points, read once from the app's "paypoints" asset. */
final class SdkHolder
{
  private static SdkHolder instance = null;
  private static PayConfig config = null;

  /**
   * The instance carries no state; the pay points live in the static config.
   */
  static SdkHolder getInstance() {
    if (instance == null)
      instance = new SdkHolder();
    return instance;
  }

  // Each line: id,productCode,count,recordKey,recordFlag,reportCode; '#' starts a comment.
  static synchronized PayConfig getConfig() {
    if (config == null) {
      PayConfig localPayConfig = new PayConfig();
      try {
        // The asset is opened through SFUtilsInterface.getCtx and read as UTF-8.
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(SFUtilsInterface.getCtx().getAssets().open("paypoints"), "UTF-8"));
        try {
          String str;
          while ((str = localBufferedReader.readLine()) != null) {
            str = str.trim();
            if (str.isEmpty() || str.startsWith("#"))
              continue;
            // A line needs at least six comma-separated fields. Fewer fields throw
            // ArrayIndexOutOfBoundsException, and a non-number in an int field throws
            // NumberFormatException. For example, "3, gem , 350,gems,1,1003" gives id 3,
            // productCode "gem" and count 350. Extra fields are ignored, and '#' counts as a
            // comment only at the start of a line.
            String[] arrayOfString = str.split(",");
            PayPoint localPayPoint = new PayPoint();
            localPayPoint.id = Integer.parseInt(arrayOfString[0].trim());
            localPayPoint.productCode = arrayOfString[1].trim();
            localPayPoint.count = Integer.parseInt(arrayOfString[2].trim());
            localPayPoint.recordKey = arrayOfString[3].trim();
            localPayPoint.recordFlag = Integer.parseInt(arrayOfString[4].trim());
            localPayPoint.reportCode = Integer.parseInt(arrayOfString[5].trim());
            localPayConfig.payPoints.add(localPayPoint);
          }
        }
        finally {
          localBufferedReader.close();
        }
      }
      catch (Exception localException) {
        // Any read or parse error drops the whole file, and config stays null.
        throw new IllegalStateException("paypoints asset", localException);
      }
      // The config is published only after every line has parsed, so callers never see a partial
      // list.
      config = localPayConfig;
    }
    return config;
  }
}
