package com.miui.zeus.monitor.crash;

import java.io.File;
import java.io.FileFilter;

/** Accepts today's rotated crash files: the file name, "@" and a number. */
class RotateFileFilter implements FileFilter {
    private final String prefix;

    RotateFileFilter(CrashMonitorRecorder recorder, String currentFilename) {
        prefix = currentFilename + "@";
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        // For "crash.log", accepts "crash.log@3" but not "crash.log@" or "crash.log@3a".
        return name.startsWith(prefix) && name.substring(prefix.length()).matches("[0-9]+");
    }
}
