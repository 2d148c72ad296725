package com.miui.zeus.monitor.crash;

import android.content.Context;

/** Hands a crash to the recorder, which reports it and, in debug mode, writes it to a file. */
class CrashReporter {
    static void report(Context context, boolean debugOn, String errMsg, String moduleName) {
        // The recorder is one shared instance, so the debugOn set here stays in force for later
        // reports.
        CrashMonitorRecorder recorder = CrashMonitorRecorder.getInstance();
        recorder.setDebugOn(debugOn);
        recorder.reportCrash(errMsg, moduleName);
    }
}
