/*
 * Compares crash files by modification time.
 */
package com.miui.zeus.monitor.crash;

import java.io.File;
import java.util.Comparator;

/** Orders crash files newest first. */
class TrimOldFilesComparator implements Comparator<File> {
    TrimOldFilesComparator(CrashMonitorRecorder recorder) {
    }

    @Override
    public int compare(File lhs, File rhs) {
        // The arguments are swapped so larger times come first. A missing file reports 0, so it
        // sorts last.
        return Long.compare(rhs.lastModified(), lhs.lastModified());
    }
}
