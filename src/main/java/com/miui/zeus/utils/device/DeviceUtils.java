/*
 * Reads process, build and system facts about the running app. Most lookups return a default
 * (false, 0 or an empty string) instead of throwing.
 */
package com.miui.zeus.utils.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.os.StrictMode;

import com.miui.zeus.utils.ContextUtils;

import java.util.List;

public final class DeviceUtils {
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null; in that case, or when no entry has this pid, the
        // result is null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** Whether the app is debuggable. */
    public static boolean isDebug() {
        // ContextUtils gives null when ActivityThread can't be reached, and the app then counts as
        // not debuggable.
        Context context = ContextUtils.getApplicationContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getVersionCode(Context context) {
        try {
            // Any lookup failure, such as an unknown package, gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The MIUI version name, empty on other systems. */
    public static String getMiuiName() {
        try {
            // SystemProperties is reached by reflection. A missing property gives the "" default,
            // and a failed reflective call also ends in "".
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, "ro.miui.ui.version.name", "");
        } catch (Exception e) {
            return "";
        }
    }

    /** A crash may happen on a thread whose policy forbids disk access; the report needs it. */
    public static void prepareReport() {
        // The returned old policy is not kept, so the relaxed policy stays in force on this
        // thread.
        StrictMode.allowThreadDiskWrites();
    }
}
