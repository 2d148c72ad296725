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
  /**
   * Pay event records waiting for writeReports. Every access locks on this list.
   */
  private static final List<byte[]> reports = new ArrayList<byte[]>();

  public static Context getCtx() {
    return DeviceHelper.getAppContext();
  }

  private static SharedPreferences records(Context context) {
    return context.getSharedPreferences("sfpay_records", Context.MODE_PRIVATE);
  }

  // Whether this pay point is recorded as bought; only pay points whose flag is set are recorded.
  public static boolean isRecordedPaid(Context context, String payPointId, String recordKey, int recordFlag) {
    // With flag 0 nothing is ever recorded, so such pay points always read as unpaid. The key for
    // recordKey "k" and id 3 is "k.3".
    return (recordFlag != 0) && records(context).getBoolean(recordKey + "." + payPointId, false);
  }

  /**
   * The id is an int here but a String in isRecordedPaid. Both give the same key, as 3 and "3" do.
   */
  public static void recordPaid(Context context, int payPointId, String recordKey, int recordFlag) {
    if (recordFlag != 0)
      records(context).edit().putBoolean(recordKey + "." + payPointId, true).commit();
  }

  // The payment status goes to DeviceHelper, which keeps it on the main thread.
  public static void postPayStatus(boolean isActive) {
    DeviceHelper.postStatus(getCtx(), isActive);
  }

  public static ReportWriter newReportWriter() {
    return new ReportWriter();
  }

  public static long getAppId() {
    return DeviceHelper.getAppId();
  }

  /**
   * Returns 0 when the class or its static int VERSION field is missing.
   */
  public static int getChannelVersion(String className) {
    try {
      return Class.forName(className).getField("VERSION").getInt(null);
    }
    catch (Exception localException) {
    }
    return 0;
  }

  /**
   * Returns empty when the class or its CHANNEL field is missing.
   */
  public static String getChannelName(String className) {
    try {
      return (String)Class.forName(className).getField("CHANNEL").get(null);
    }
    catch (Exception localException) {
    }
    return "";
  }

  /**
   * Copies only the first length bytes, so the caller may reuse its buffer, even a ReportWriter's
   * internal array.
   */
  public static void keepReport(byte[] report, int length) {
    synchronized (reports) {
      reports.add(Arrays.copyOf(report, length));
    }
  }

  // Appends the kept records to the report file in the SDK's private dir.
  public static void writeReports(Context context) {
    synchronized (reports) {
      try {
        // Opened in append mode, so records from earlier runs stay in the file.
        FileOutputStream localFileOutputStream = new FileOutputStream(new File(DeviceHelper.getPrivateDir(), "report"), true);
        try {
          for (byte[] arrayOfByte : reports)
            localFileOutputStream.write(arrayOfByte);
          // The list is cleared only after every write succeeds. After an error, the records stay
          // queued, and any that were already written go out again next time.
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
