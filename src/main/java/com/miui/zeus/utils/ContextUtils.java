package com.miui.zeus.utils;

import android.content.Context;

public final class ContextUtils {
    /** The running application, as the framework's ActivityThread knows it. */
    public static Context getApplicationContext() {
        // Uses reflection on a hidden framework class. Returns null on any failure, and also
        // before the application exists.
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
