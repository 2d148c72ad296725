/*
 * Records a crash in two places: an analytics event sent on every report, and in debug mode a line
 * block appended to a local per-day log file. reportCrash is the entry point; it builds the event
 * from the trace, version, package, time, APK SHA-1, MIUI name, module and debug flag, sends it,
 * then calls writeCrashLog. writeCrashLog picks a directory through getCrashDir, rotates a day
 * file past 1 MiB, trims the directory to 30 files and appends the same fields. setDebugOn
 * controls both the file writing and the analytics debug flag, and the APK hash is computed once
 * and cached.
 */
package com.miui.zeus.monitor.crash;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.miui.zeus.log.LogUtils;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.ContextUtils;
import com.miui.zeus.utils.device.DeviceUtils;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * @Description CrashMonitor的功能是crash日志存本地
 * @Note 日志文件名指明了文件的创建时间。
 *       CrashMonitor的日志目录优先创建在外部存储中，找不到合适的外部存储，则存在app内部。
 *       日志文件是一天一个，一天所有的crash都存到一个文件里。
 *       文件有最大文件限制，如果其中一个文件超过了文件最大限制，会进行滚动，滚动的文件名加@1，@2。
 *       文件最多保存30个，超出30个以后，删除排序靠后的文件。
 */
class CrashMonitorRecorder {

    /**
     * Created lazily in getInstance under a class lock.
     */
    private static CrashMonitorRecorder sInstance;
    private Context mContext;
    /**
     * Hex SHA-1 of the APK, set only when hashing succeeds, so a failed hash is retried on the
     * next call.
     */
    private String apkSha1;
    /**
     * Set by getCrashDir and read by writeCrashLog right after it, so it always reflects the
     * directory just chosen.
     */
    private boolean useInternalStorage; //是否存在app内部

    /**
     * When false, writeCrashLog writes nothing; the value is also handed to Analytics in
     * reportCrash.
     */
    private boolean debugOn;

    private CrashMonitorRecorder(){
        mContext = ContextUtils.getApplicationContext();
    }

    /** Keep at most 30 crash files. */
    private void trimOldFiles(File crashDir) {
        File[] crashFiles = crashDir.listFiles();
        // listFiles returns null if the directory is missing or unreadable.
        if (crashFiles != null && crashFiles.length > 30) {
            // Sort crashed files, and delete the rest.
            Arrays.sort(crashFiles, new TrimOldFilesComparator(this));
            // The order comes from TrimOldFilesComparator; whatever sorts to index 30 or later is
            // deleted, e.g. 33 files lose the last 3.
            for (int i = 30; i < crashFiles.length; i += 1) {
                crashFiles[i].delete();
            }
        }
    }

    /** Rotate log file if current file is big. */
    private void rotateFile(File crashDir, String currentFilename, File todayCrashFile) {
        // 1048576 bytes is 1 MiB; below that, today's file keeps receiving appends in place.
        if (todayCrashFile.length() < 1048576L) {
            return;
        }

        File dstFile;
        File[] rotaredFiles = crashDir.listFiles(new RotateFileFilter(this, currentFilename));
        // Use suffix @1 if there is no rotated file.
        if (CollectionUtils.isEmpty(rotaredFiles)) {
            dstFile = new File(crashDir, currentFilename + "@1");
        } else {
            int max = 0;
            for (File file : rotaredFiles) {
                // Reads the number after "@"; names whose suffix is not all digits are left out of
                // the maximum.
                String[] parts = file.getName().split("@");
                if (parts.length > 1 && TextUtils.isDigitsOnly(parts[1])) {
                    int current = Integer.valueOf(parts[1]);
                    max = current > max ? current : max;
                }
            }
            // Takes the next number after the highest: name@1 and name@3 give max 3, so the file
            // becomes name@4, and gaps are not refilled.
            dstFile = new File(crashDir, currentFilename + "@" + ++max);
        }

        // After the rename, the append in writeCrashLog creates a new, empty file under today's
        // name.
        todayCrashFile.renameTo(dstFile);
    }

    /**
     * Formats today's date as eight digits, which is the base name of each day's file.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    private void appendField(StringBuffer sb, String fieldName, Object value) {
        sb.append(fieldName).append(":").append(value).append("\n");
    }

    private void writeCrashLog(String errMsg, String moduleName) {
        // Files are written only in debug mode; otherwise the analytics event from reportCrash is
        // the only record.
        if (mContext == null || TextUtils.isEmpty(errMsg) || !debugOn) {
            return;
        }

        File crashDir = getCrashDir();
        String currentFilename = dateFormat.format(new Date());
        File todayCrashFile = new File(crashDir, currentFilename);
        // Rotation runs before trimming, so a just-rotated file already counts toward the 30-file
        // limit.
        rotateFile(crashDir, currentFilename, todayCrashFile);
        trimOldFiles(crashDir);

        // On internal storage an existing day file is deleted first, so that file holds only this
        // crash.
        if(useInternalStorage && todayCrashFile.exists()){
            FileUtils.deleteFile(todayCrashFile);
        }

        // Common.
        StringBuffer sb = new StringBuffer();
        // Same fields as the analytics event, one "name:value" line each, closed by a dashed
        // separator line.
        appendField(sb, "exception", errMsg);
        appendField(sb, "version", DeviceUtils.getVersionCode(mContext));
        appendField(sb, "package_name", mContext.getPackageName());
        appendField(sb, "time", System.currentTimeMillis());
        appendField(sb, "sha1", getApkSha1());
        appendField(sb, "miui_name", DeviceUtils.getMiuiName());
        appendField(sb, "module_name", moduleName);
        appendField(sb, "debug", DeviceUtils.isDebug());

        sb.append("----------------------------------------------").append("\n");

        // Write crash info to file.
        RandomAccessFile outfile = null;
        try {
            outfile = new RandomAccessFile(todayCrashFile, "rw");
            // Seeking to the current length makes this an append; mode "rw" creates the file if it
            // is missing.
            outfile.seek(outfile.length());
            outfile.write(sb.toString().getBytes());
            outfile.close();
        } catch (Exception e) {
            LogUtils.error("CrashMonitorRecorder", "saveCrash", e);
        } finally {
            IoUtils.closeQuietly(outfile);
        }
    }

    public static CrashMonitorRecorder getInstance() {
        if (sInstance == null) {
            synchronized (CrashMonitorRecorder.class) {
                if (sInstance == null) {
                    sInstance = new CrashMonitorRecorder();
                }
            }
        }
        return sInstance;
    }

    private File getCrashDir() {
        PackageManager pm = mContext.getPackageManager();
        // External storage is used only when write permission is granted and media is mounted;
        // otherwise files go under getFilesDir.
        boolean perm = (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        boolean sdcard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File crashDir = null;

        if (perm && sdcard) {
            // Store in SD card if permission granted.
            StringBuffer fileName = new StringBuffer();
            fileName.append("zeus/monitor/crash/").append(mContext.getPackageName())
                    .append("/");
            crashDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                    fileName.toString());
            useInternalStorage = false;
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }
        } else {
            // Store in internal storage.
            crashDir = new File(mContext.getFilesDir(), "zeus/monitor/crash/");
            // Create folder if not exist.
            if (!crashDir.exists()) {
                crashDir.mkdirs();
            }
            // clearDir runs on the internal directory on every call, before the day file is
            // written.
            FileUtils.clearDir(crashDir);
            useInternalStorage = true;
        }
        return crashDir;
    }

    private String getApkSha1() {
        String sha1 = null;
        if (!TextUtils.isEmpty(apkSha1)) {
            sha1 = apkSha1;
        } else {
            File apk = new File(mContext.getPackageResourcePath());
            if (!apk.exists()) {
                return null;
            }

            char[] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
                    'b', 'c', 'd', 'e', 'f' };
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(apk);
                // The APK is hashed in 512 KiB (524288-byte) chunks rather than read whole.
                byte[] buffer = new byte[512 * 1024];
                int len = 0;
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                while ((len = fis.read(buffer)) != -1) {
                    md.update(buffer, 0, len);
                }
                byte[] datas = md.digest();

                StringBuffer result = new StringBuffer(2 * datas.length);
                for (int i = 0; i < datas.length; i++) {
                    byte byte0 = datas[i];
                    // Masking after promotion keeps both indexes in 0..15 even for negative bytes:
                    // byte 0xAB gives 'a' then 'b', and 20 digest bytes give 40 characters.
                    result.append(hex[(byte0 & 0xf0) >> 4]);
                    result.append(hex[byte0 & 0xf]);
                }
                sha1 = result.toString();
                apkSha1 = sha1;
            } catch (Exception e) {
                // On failure sha1 stays null and is reported as null.
                LogUtils.error("CrashMonitorRecorder", "getApkSHA1", e);
            } finally {
                IoUtils.closeQuietly(fis);
            }
        }
        return sha1;
    }

    public void setDebugOn(boolean debugOn){
        this.debugOn = debugOn;
    }

    public void reportCrash(String errMsg, String moduleName){
        // prepareReport runs before the empty check, so it is called even when nothing is
        // reported.
        DeviceUtils.prepareReport();
        if(TextUtils.isEmpty(errMsg)){
            return;
        }
        CustomAction action = Actions.newCustomAction();
        action.addParam("exception", errMsg);
        action.addParam("version", DeviceUtils.getVersionCode(mContext));
        action.addParam("package_name", mContext.getPackageName());
        action.addParam( "time", System.currentTimeMillis());
        action.addParam( "sha1", getApkSha1());
        action.addParam( "miui_name", DeviceUtils.getMiuiName());
        action.addParam( "module_name", moduleName);
        action.addParam( "debug", DeviceUtils.isDebug() + "");

        Analytics analytics = Analytics.getInstance(mContext);
        analytics.setDebugOn(debugOn);
        analytics.getTracker("systemadsolution_crash")
                .track("com.miui.systemAdSolution",action);

        // The local file write comes after the analytics event and is skipped unless debugOn is
        // set.
        writeCrashLog(errMsg, moduleName);
    }
}
