/*
 * Static helpers that read SIM and device details, app meta-data and storage locations, and hold a
 * few process-wide flags for the payment flow. SIM state and subscriber id are read per slot (0 or
 * 1). Slot 1 prefers a multi-SIM telephony manager reached by reflection when supportsMsim
 * succeeds; otherwise the per-slot SlotHelper or system properties are used, and slot 0 falls back
 * to the standard TelephonyManager. init must run first: until then appContext is null, and the
 * methods that use it throw or fall back to defaults. The active flag lasts only a limited time,
 * and postStatus forwards status codes to a main-looper handler.
 */
package com.belsanex.cn.ganga.offline.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.belsanex.android.ahelper.APaymentUnity;
import com.belsanex.cn.ganga.offline.basic.SFPayAdapter;
import com.belsanex.cn.ganga.offline.channel.ChannelUtils;
import com.belsanex.cn.ganga.offline.sf.SdkManager;

import java.io.File;
import java.lang.reflect.Method;

public final class DeviceHelper {
  /**
   * Application context stored by init; null until init has run.
   */
  private static Context appContext;
  private static boolean initialized = false;
  /**
   * Time in milliseconds when active was last set to true; isActive measures its ten-second window
   * from here.
   */
  private static long activeSince = 0L;
  private static boolean active = false;
  /**
   * Created on the first postStatus call and bound to the main looper, so its messages are handled
   * on the main thread.
   */
  private static Handler handler = null;
  /**
   * One SlotHelper per SIM slot, indexed by slot number; any slot other than 0 or 1 throws inside
   * getSubscriberId2's try and leaves "".
   */
  private static SlotHelper[] slots = new SlotHelper[] { new SlotHelper(0), new SlotHelper(1) };
  /**
   * Holds the context from the latest postStatus call; each call overwrites it.
   */
  static Context pendingContext = null;
  /**
   * Turned into class and method names with the platform charset by callHelperMethod each time it
   * runs.
   */
  private static byte[] helperClassName = { 99, 111, 109, 46, 109, 105, 46, 103, 97, 109, 101, 46, 117, 46, 117, 46, 102, 114, 101, 101, 46, 104, 46, 82, 101, 72, 101, 108, 112, 101, 114 };
  private static byte[] helperMethodName = { 103, 101, 116, 77, 101, 116, 97, 67, 111, 110, 102, 105, 103 };
  /**
   * Reflective handle to SystemProperties.get, looked up once and then reused.
   */
  private static Method propertyGetter;

  public static Context getAppContext() {
    return appContext;
  }

  // Returns the first five digits of the subscriber id, or the id itself when it is shorter; with
  // no id, slot 0 falls back to the SIM operator.
  public static String getSimOperator2(Context context, int slot) {
    String str = "";
    try {
      String subscriberId = getSubscriberId2(context, slot);
      // A null id passes through unchanged, and an id of five characters or fewer is kept whole;
      // for example "123456789" gives "12345".
      if ((subscriberId == null) || (subscriberId.length() <= 5))
        str = subscriberId;
      else
        str = subscriberId.substring(0, 5);
    }
    catch (Throwable localThrowable) {
    }
    // The fallback is the single-SIM TelephonyManager, so it applies only to slot 0; slot 1
    // returns whatever the lookup gave, which may be null or "".
    if (((str == null) || (str.equals(""))) && (slot == 0))
      try {
        str = ((TelephonyManager)context.getSystemService("phone")).getSimOperator();
      }
      catch (Throwable localThrowable) {
      }
    return str;
  }

  /**
   * Reads a string from the manifest meta-data first, then from callHelperMethod. It returns ""
   * when neither gives a non-empty value or when the package lookup throws.
   */
  private static String getMetaData(Context context, String key) {
    try {
      String str = context.getPackageName();
      ApplicationInfo localApplicationInfo = context.getPackageManager().getApplicationInfo(str, PackageManager.GET_META_DATA);
      str = getMetaString(localApplicationInfo, key);
      if ((str != null) && (!str.isEmpty()))
        return str;
      str = callHelperMethod(key);
      if ((str != null) && (!str.isEmpty()))
        return str;
      return "";
    }
    catch (Exception localException) {
    }
    return "";
  }

  private static String getMetaString(ApplicationInfo appInfo, String key) {
    String str = "";
    try {
      // A missing key gives null; a null metaData bundle throws here and leaves "". Callers treat
      // both as absent.
      str = appInfo.metaData.getString(key);
    }
    catch (Exception localException) {
    }
    return str;
  }

  /**
   * Calls the hidden SystemProperties.get through reflection; any failure to find or invoke it
   * leaves "".
   */
  private static String getSystemProperty(String name) {
    String str = "";
    try {
      if (propertyGetter == null) {
        propertyGetter = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[] { String.class });
        propertyGetter.setAccessible(true);
      }
      str = (String)propertyGetter.invoke(null, new Object[] { name });
    }
    catch (Exception localException) {
    }
    return str;
  }

  /**
   * Decodes with the platform default charset.
   */
  public static String bytesToString(byte[] bytes) {
    return new String(bytes);
  }

  public static void init(Context context) {
    appContext = context.getApplicationContext();
  }

  public static void postStatus(Context context, boolean isActive) {
    pendingContext = context;
    if (handler == null) {
      handler = new MessageHandler(Looper.getMainLooper());
    }
    // true is sent as message 1 and false as message 2.
    int i = isActive ? 1 : 2;
    handler.sendEmptyMessage(i);
  }

  public static void setInitialized(boolean isInitialized) {
    initialized = isInitialized;
  }

  // Whether external storage is mounted and has more than the given number of free kilobytes.
  private static boolean hasFreeSpace(int minFreeKb) {
    boolean bool = false;
    try {
      if (Environment.getExternalStorageState().equals("mounted")) {
        String str = Environment.getExternalStorageDirectory().getPath();
        StatFs localStatFs = new StatFs(str);
        // Free kilobytes = block size × available blocks / 1024, worked in long because l is long;
        // for example 4096-byte blocks with 1000 free give 4000 KB.
        long l = localStatFs.getBlockSize();
        l = localStatFs.getAvailableBlocks() * l / 1024L;
        // Strict comparison, so free space equal to minFreeKb counts as not enough.
        if (l > minFreeKb)
          bool = true;
      }
    }
    catch (Throwable localThrowable) {
      localThrowable.printStackTrace();
    }
    return bool;
  }

  /**
   * Builds a new pay adapter from the SdkManager factory for every call and forwards the request
   * to it; any failure returns null.
   */
  public static byte[] callPayAdapter(Context context, byte[] request) {
    byte[] arrayOfByte = null;
    try {
      // The instance is requested before the static factory is read; its return value is not used.
      SdkManager.getInstance();
      SFPayAdapter localSFPayAdapter = SdkManager.getAdapterFactory().createPayAdapter(context, "");
      arrayOfByte = localSFPayAdapter.call(context, request);
    }
    catch (Throwable localThrowable) {
    }
    return arrayOfByte;
  }

  /**
   * Reads one slot's gsm.sim.state through MSimTelephonyManager.getTelephonyProperty and maps the
   * text to TelephonyManager constants. Unmatched text or any failure gives 0, SIM_STATE_UNKNOWN.
   * The whole string is compared here, with no comma split.
   */
  private static int getMsimSimState(int slot) {
    int i = 0;
    try {
      Class localClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object localObject = appContext.getSystemService("phone_msim");
      Method localMethod = localClass.getMethod("getTelephonyProperty", new Class[] { String.class, Integer.TYPE, String.class });
      String str = (String)localMethod.invoke(localObject, new Object[] { "gsm.sim.state", Integer.valueOf(slot), "" });
      if ("ABSENT".equals(str))
        i = TelephonyManager.SIM_STATE_ABSENT;
      else if ("PIN_REQUIRED".equals(str))
        i = TelephonyManager.SIM_STATE_PIN_REQUIRED;
      else if ("PUK_REQUIRED".equals(str))
        i = TelephonyManager.SIM_STATE_PUK_REQUIRED;
      else if ("NETWORK_LOCKED".equals(str))
        i = TelephonyManager.SIM_STATE_NETWORK_LOCKED;
      else if ("READY".equals(str))
        i = TelephonyManager.SIM_STATE_READY;
    }
    catch (Throwable localThrowable) {
    }
    return i;
  }

  public static int getSimState2(Context context, int slot) {
    int i = 0;
    try {
      // Slot 1 returns the multi-SIM result as it is, even 0; getMsimSimState catches everything
      // itself, so the inner catch seldom runs.
      if ((slot == 1) && (supportsMsim())) {
        try {
          i = getMsimSimState(slot);
          return i;
        }
        catch (Throwable localThrowable1) {
        }
      }
      String str;
      // Every slot other than 0 reads the second property.
      if (slot == 0) {
        str = getSystemProperty("gsm.sim.state");
      }
      else {
        str = getSystemProperty("gsm.sim.state.2");
      }
      if (str != null)
        str = str.split(",")[0];
      // A null or unmatched value also enters this branch. Slot 0 then asks TelephonyManager, and
      // other slots stay 0.
      if (!"ABSENT".equals(str)) {
        if ("PIN_REQUIRED".equals(str)) {
          i = TelephonyManager.SIM_STATE_PIN_REQUIRED;
        }
        else if ("PUK_REQUIRED".equals(str)) {
          i = TelephonyManager.SIM_STATE_PUK_REQUIRED;
        }
        else if ("NETWORK_LOCKED".equals(str)) {
          i = TelephonyManager.SIM_STATE_NETWORK_LOCKED;
        }
        else if ("READY".equals(str)) {
          i = TelephonyManager.SIM_STATE_READY;
        }
        else if (slot == 0) {
          i = ((TelephonyManager)context.getSystemService("phone")).getSimState();
        }
      }
      else
        i = TelephonyManager.SIM_STATE_ABSENT;
    }
    catch (Throwable localThrowable2) {
    }
    return i;
  }

  public static String getDataDir() {
    String str;
    // Uses external storage when it has more than 300 KB free, otherwise the app's private dir;
    // both are named with StorageConfig.dirName.
    if (hasFreeSpace(300)) {
      str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + new String(StorageConfig.dirName);
    }
    else {
      str = appContext.getDir(new String(StorageConfig.dirName), Context.MODE_PRIVATE).getAbsolutePath();
    }
    File localFile = new File(str);
    if (!localFile.exists()) {
      // The mkdirs result is ignored, so the path comes back even if the directory could not be
      // created.
      localFile.mkdirs();
    }
    return str;
  }

  /**
   * Calls a static method that takes one String, on a class named by the byte arrays. It returns
   * the result only if it is a String; a non-string result, a missing class or method, or any
   * exception gives null.
   */
  private static String callHelperMethod(String key) {
    try {
      String str1 = new String(helperClassName);
      String str2 = new String(helperMethodName);
      Class localClass = Class.forName(str1);
      Method localMethod = localClass.getDeclaredMethod(str2, new Class[] { String.class });
      Object localObject = localMethod.invoke(null, new Object[] { key });
      if ((localObject != null) && ((localObject instanceof String)))
        return (String)localObject;
    }
    catch (Exception localException) {
    }
    return null;
  }

  public static void setActive(boolean isActive) {
    if (isActive) {
      // Clearing the flag leaves activeSince unchanged.
      activeSince = System.currentTimeMillis();
    }
    active = isActive;
  }

  public static String getPrivateDir() {
    String str = appContext.getDir(new String(StorageConfig.dirName), Context.MODE_PRIVATE).getAbsolutePath();
    File localFile = new File(str);
    if (!localFile.exists()) {
      localFile.mkdirs();
    }
    return str;
  }

  private static String getSubscriberId2(Context context, int slot) {
    String str = "";
    try {
      // Slot 1 uses the multi-SIM manager when it is available; otherwise the SlotHelper for that
      // slot is asked reflectively.
      if ((slot == 1) && (supportsMsim()))
        str = getMsimSubscriberId();
      else
        str = (String)slots[slot].invokeMethod("getSubscriberId", new Class[0]);
    }
    catch (Throwable localThrowable1) {
    }
    if (((str == null) || (str.equals(""))) && (slot == 0))
      try {
        str = ((TelephonyManager)context.getSystemService("phone")).getSubscriberId();
      }
      catch (Throwable localThrowable2) {
      }
    return str;
  }

  public static long getAppId() {
    long l = 0L;
    try {
      // Any exception from the meta-data lookup or from toLong returns 0.
      l = ChannelUtils.toLong(getMetaData(appContext, "com.belsanex.appid"));
    }
    catch (Exception localException) {
    }
    return l;
  }

  public static void reset() {
  }

  public static boolean isTestMode() {
    return false;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  // The active flag expires ten seconds after it was set.
  public static boolean isActive() {
    boolean bool = false;
    if (active) {
      // Expiry is checked only on read and the reset sticks. Set at t=0, a read at 10 000 ms is
      // still true, and a read at 10 001 ms is false.
      if (System.currentTimeMillis() - activeSince > 10000L) {
        setActive(false);
      }
      bool = active;
    }
    return bool;
  }

  public static long getUserId() {
    return APaymentUnity.getUserId(appContext);
  }

  /**
   * Counts as supported only when the class exists and getDeviceId and getSubscriberId both
   * succeed for slots 0 and 1. Any throw, such as a missing class, a denied permission or a null
   * service, gives false. Nothing is cached, so every call repeats the four probes.
   */
  private static boolean supportsMsim() {
    boolean bool = true;
    try {
      Class localClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object localObject = appContext.getSystemService("phone_msim");
      Method localMethod1 = localClass.getMethod("getDeviceId", new Class[] { Integer.TYPE });
      Method localMethod2 = localClass.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
      localMethod1.invoke(localObject, new Object[] { Integer.valueOf(0) });
      localMethod1.invoke(localObject, new Object[] { Integer.valueOf(1) });
      localMethod2.invoke(localObject, new Object[] { Integer.valueOf(0) });
      localMethod2.invoke(localObject, new Object[] { Integer.valueOf(1) });
    }
    catch (Throwable localThrowable) {
      bool = false;
    }
    return bool;
  }

  private static String getMsimSubscriberId() {
    String str = "";
    try {
      Class localClass = Class.forName("android.telephony.MSimTelephonyManager");
      Object localObject = appContext.getSystemService("phone_msim");
      Method localMethod = localClass.getMethod("getSubscriberId", new Class[] { Integer.TYPE });
      // Always asks for slot 1.
      str = (String)localMethod.invoke(localObject, new Object[] { Integer.valueOf(1) });
    }
    catch (Exception localException) {
    }
    return str;
  }
}
