package com.miui.zeus.monitor.crash;

import android.content.Context;

/** The crash monitor as the app sees it. */
public interface MonitorApi {
    /**
     * moduleName is as the app passes it, for example "flyup".
     */
    void init(Context context, String moduleName);

    void addFilterKeyword(String keyword);

    int getCrashCount();

    void clearCrashCount();
}
