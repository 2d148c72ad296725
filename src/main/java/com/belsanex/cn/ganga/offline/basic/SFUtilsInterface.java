package com.belsanex.cn.ganga.offline.basic;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsanex.cn.ganga.offline.device.DeviceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The payment SDK's shared helpers: purchase records, status and pay event reports. */
public final class SFUtilsInterface
{
  private static final List<byte[]> reports = new ArrayList<byte[]>();

  public static Context getCtx() {
    return DeviceHelper.getAppContext();
  }

  private static SharedPreferences records(Context paramContext) {
    return paramContext.getSharedPreferences("sfpay_records", Context.MODE_PRIVATE);
  }

  // Whether this pay point is recorded as bought; only pay points whose flag is set are recorded.
  public static boolean isRecordedPaid(Context paramContext, String paramString1, String paramString2, int paramInt) {
    return (paramInt != 0) && records(paramContext).getBoolean(paramString2 + "." + paramString1, false);
  }

  public static void recordPaid(Context paramContext, int paramInt1, String paramString, int paramInt2) {
    if (paramInt2 != 0)
      records(paramContext).edit().putBoolean(paramString + "." + paramInt1, true).commit();
  }

  // The payment status goes to DeviceHelper, which keeps it on the main thread.
  public static void postPayStatus(boolean paramBoolean) {
    DeviceHelper.postStatus(getCtx(), paramBoolean);
  }

  public static ReportWriter newReportWriter() {
    return new ReportWriter();
  }

  public static long getAppId() {
    return DeviceHelper.getAppId();
  }

  public static int getChannelVersion(String paramString) {
    try {
      return Class.forName(paramString).getField("VERSION").getInt(null);
    }
    catch (Exception localException) {
    }
    return 0;
  }

  public static String getChannelName(String paramString) {
    try {
      return (String)Class.forName(paramString).getField("CHANNEL").get(null);
    }
    catch (Exception localException) {
    }
    return "";
  }

  public static void keepReport(byte[] paramArrayOfByte, int paramInt) {
    synchronized (reports) {
      reports.add(Arrays.copyOf(paramArrayOfByte, paramInt));
    }
  }

  // Appends the kept records to the report file in the SDK's private dir.
  public static void writeReports(Context paramContext) {
    synchronized (reports) {
      try {
        FileOutputStream localFileOutputStream = new FileOutputStream(new File(DeviceHelper.getPrivateDir(), "report"), true);
        try {
          for (byte[] arrayOfByte : reports)
            localFileOutputStream.write(arrayOfByte);
          reports.clear();
        }
        finally {
          localFileOutputStream.close();
        }
      }
      catch (Exception localException) {
      }
    }
  }
}
