/*
 * Installs a process-wide uncaught-exception handler that records crashes from one module and
 * decides whether to end the process or pass the crash on. init must run first: it stores the
 * context, module name and a preference store, saves the previous default handler and installs
 * this singleton. On a crash, uncaughtException builds a tag and asks postCrashInfo whether the
 * crash is ours. postCrashInfo bumps a persisted counter and hands the stack trace to
 * CrashReporter, and keywords added through addFilterKeyword narrow which crashes count as ours.
 */
package com.miui.zeus.monitor.crash;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.log.LogUtils;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.PrefStore;
import com.miui.zeus.utils.device.DeviceUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * CrashMonitor主要用来监控并收集我们代码crash的数据。
 */
public class CrashMonitor implements MonitorApi, Thread.UncaughtExceptionHandler {

    /**
     * Created eagerly, so getInstance needs no locking; init still has to run before the instance
     * does anything.
     */
    private static CrashMonitor sInstance = new CrashMonitor();
    private PrefStore crashInfoStore;

    private Context mContext;

    private boolean initialized;
    /**
     * The process is ended here on a crash only when this is set and postCrashInfo returned true.
     */
    private boolean killProcessOnCrash;
    /**
     * Sticky: once postCrashInfo sees DeviceUtils.isDebug as true, this stays true, and its value
     * is passed on to CrashReporter.
     */
    private boolean debugOn;

    /**
     * Saved before this handler is installed, so crashes that do not end the process here are
     * chained back to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler; //默认异常处理器
    private String moduleName;
    /**
     * A synchronized set, because keywords may be added from any thread while a crash is being
     * matched.
     */
    private Set<String> filterKeywords = Collections.synchronizedSet(new HashSet<String>());

    private CrashMonitor() {
    }

    private String getTag(Thread thread) {
        String threadName = thread.getName();
        if (!TextUtils.isEmpty(threadName)){
            // Digits collapse so similar thread names group together, e.g. "pool-3-thread-12"
            // becomes "pool-X-thread-X".
            threadName = thread.getName().replaceAll("[0-9]+", "X");
        }
        String msg = "Module[" + moduleName + "] Process["
                + DeviceUtils.getProcessName(mContext) + "] Thread["
                + threadName + "] Debug["
                + DeviceUtils.isDebug() + "]";
        return "ZEUS-FATAL-EXCEPTION: " + msg;
    }

    private String getThrowableDetail(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // Prints the full trace including causes; this text is both what keywords are matched
        // against and what gets reported.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Returns true only when the crash was persisted as our own; a debug crash is persisted but
     * returns false, so it goes on to the default handler.
     */
    private boolean postCrashInfo(String tag, Throwable tr) {
        if (tr == null || mContext == null) {
            LogUtils.error("CrashMonitor", "tr or context is null");
            return false;
        }

        String errMsg = getThrowableDetail(tr);
        if (TextUtils.isEmpty(errMsg)) {
            return false;
        }

        // In debug mode every crash is saved but none is treated as ours;
        // otherwise a crash is ours if no keywords are set or one of them matches.
        debugOn = DeviceUtils.isDebug() | debugOn;
        if(debugOn){
            persistCrash(errMsg);
            return false;
        } else if (!CollectionUtils.isEmpty(filterKeywords)) {
            boolean saveable = false;
            // Iterating a synchronized set needs its lock, or a keyword added meanwhile breaks the loop.
            synchronized (filterKeywords) {
                for (String keyword : filterKeywords) {
                    if (errMsg.contains(keyword)) {
                        saveable = true;
                        break;
                    }
                }
            }

            if (!saveable) {
                return false;
            }

            persistCrash(errMsg);
        } else {
            persistCrash(errMsg);
        }
        return true;
    }

    private void persistCrash(String errMsg) {
        incrementCrashCount();
        CrashReporter.report(mContext, debugOn, errMsg, moduleName);
    }

    public static CrashMonitor getInstance() {
        return sInstance;
    }

    /** Increase app crashed count. */
    private void incrementCrashCount() {
        // The lock makes the read and increment one step against other crashing threads and
        // against getCrashCount and clearCrashCount; init must have created the store.
        synchronized (crashInfoStore) {
            int count = crashInfoStore.getInt("key_crash_num", 0);
            crashInfoStore.putInt("key_crash_num", count + 1);
        }
    }

    @Override
    public void init(Context context, String moduleName) {
        if (initialized) {
            return;
        }

        if (isCrashProcess(context)) {
            // Skip monitor itself process.
            LogUtils.debug("CrashMonitor", "Skip monitor itself process");
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not null");
        }

        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException("moduleName can not null");
        }

        mContext = context;
        initialized = true;
        this.moduleName = moduleName;
        this.crashInfoStore = new PrefStore("zeus_crash_info");
        // Must be read before setDefaultUncaughtExceptionHandler(this), otherwise defaultHandler
        // would be this object and delegation would recurse.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this); // Any thread ui thread or background thread
    }

    public boolean isCrashProcess(Context context) {
        String processName = DeviceUtils.getProcessName(context);
        // A process named package plus ":crash" is skipped, e.g. package "a.b" skips process
        // "a.b:crash".
        if (TextUtils.equals(context.getPackageName() + ":crash", processName)) {
            return true;
        }
        return false;
    }

    @Override
    public void addFilterKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            filterKeywords.add(keyword);
        }
    }

    @Override
    public int getCrashCount() {
        synchronized (crashInfoStore) {
            return crashInfoStore.getInt("key_crash_num", 0);
        }
    }

    @Override
    public void clearCrashCount() {
        synchronized (crashInfoStore) {
            crashInfoStore.remove("key_crash_num");
        }
    }

    /**
     * @Description Implement interface {@link Thread.UncaughtExceptionHandler}, called when
     * an uncaught exception occur.
     * 异常处理流程：
     * 1、保存崩溃日志。
     * 2、若开启了自杀开关且崩溃属于我们的代码，杀死自己进程。
     * 3、否则交给原有已知的处理器处理。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String str = getTag(thread);
        LogUtils.error("CrashMonitor", str, ex);
        int pid = android.os.Process.myPid();

        // postCrashInfo always runs first, so the count and report happen before the decision to
        // end the process.
        if (postCrashInfo(str, ex) && killProcessOnCrash) {
            LogUtils.error("CrashMonitor", str + ", KILL SELF!!!");
            android.os.Process.killProcess(pid);
            System.exit(0);
        } else if (defaultHandler != null) {
            LogUtils.error("CrashMonitor", str + ", HANDLE WITH DEFAULT HANDLER: "
                    + defaultHandler + "!!!");
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to delegate to, the process is ended here.
            LogUtils.error("CrashMonitor", str + ", ERROR STATE: NO DEFAULT HANDLER, KILL SELF!!!");
            android.os.Process.killProcess(pid);
            System.exit(0);
        }
    }
}
