/*
 * Tests CrashMonitor as the default uncaught-exception handler and CrashReporter's crash files.
 * Each test replaces CrashMonitor's singleton with a freshly built instance and clears the
 * recorder's. It also installs a collecting default handler, which the monitor takes as the
 * handler it passes crashes on to, so passedOn shows each crash handed along. Crashes are raised
 * on real threads that are joined before any assertion. Reports are read from the "Analytics" log
 * and from files in internal or external storage.
 */
package com.miui.zeus.monitor.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Process;

import com.dorronix.flyup.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrashMonitorTest {
	/**
	 * Captured when the test object is built, before start() replaces it, and restored in stop()
	 * so later tests keep the runner's handler.
	 */
	private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
	private final List<Throwable> passedOn = new ArrayList<>();
	private Application app;

	@Before
	public void start() throws Exception {
		renew();
		// Installed before any init, so the monitor records this lambda as the previous handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(original);
		renew();
	}

	// The monitor and its recorder are once-only singletons: each test starts from new ones.
	private static void renew() throws Exception {
		Constructor<CrashMonitor> monitor = CrashMonitor.class.getDeclaredConstructor();
		monitor.setAccessible(true);
		// The private constructor is opened by reflection so that a new monitor can be built
		// without ever having been initialised.
		setStatic(CrashMonitor.class, "sInstance", monitor.newInstance());
		setStatic(CrashMonitorRecorder.class, "sInstance", null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void crashOnAThread(String message) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		// join returns only after the handler has run, and the uncaught exception ends just that
		// thread.
		thread.join();
	}

	private File crashDir() {
		return new File(app.getFilesDir(), "zeus/monitor/crash/");
	}

	private static String today() {
		// Same yyyyMMdd form as the name of the day's crash file.
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	@Test
	public void startInstallsTheMonitorOnce() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		assertSame(CrashMonitor.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		CrashMonitor.getInstance().init(app, "other");
		// A second init with another module leaves the installed handler as it was.
		assertSame(CrashMonitor.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	@Test(expected = IllegalArgumentException.class)
	public void emptyModuleIsRefused() {
		CrashMonitor.getInstance().init(app, "");
	}

	@Test
	public void crashProcessIsNotMonitored() {
		// A process named with the ":crash" suffix at this pid makes init skip installing the
		// monitor.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":crash", Process.myPid(), null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		CrashMonitor.getInstance().init(app, "flyup");
		assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void crashIsCountedReportedAndPassedOn() throws Exception {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		crashOnAThread("boom");
		assertEquals(1, passedOn.size());
		assertEquals(1, CrashMonitor.getInstance().getCrashCount());
		String report = ShadowLog.getLogsForTag("Analytics").get(0).msg;
		assertTrue(report.contains("java.lang.IllegalStateException: boom"));
		assertTrue(report.contains("module_name=flyup"));
		// A crash is counted, reported with its stack and module, and passed on, but no file is
		// written while the app is not debuggable.
		assertFalse(new File(crashDir(), today()).exists());
		CrashMonitor.getInstance().clearCrashCount();
		assertEquals(0, CrashMonitor.getInstance().getCrashCount());
	}

	@Test
	public void filterKeywordsDecideWhichCrashesAreOurs() throws Exception {
		CrashMonitor.getInstance().init(app, "flyup");
		CrashMonitor.getInstance().addFilterKeyword("flyup");
		crashOnAThread("elsewhere");
		// Once a keyword is set, only crashes whose text contains it are counted; every crash is
		// still passed on.
		assertEquals(0, CrashMonitor.getInstance().getCrashCount());
		crashOnAThread("in flyup");
		assertEquals(1, CrashMonitor.getInstance().getCrashCount());
		assertEquals(2, passedOn.size());
	}

	@Test
	public void debugModeWritesTodaysFile() throws Exception {
		// The flag is set on the shared ApplicationInfo before setup, so init sees a debuggable
		// app.
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		crashOnAThread("first");
		crashOnAThread("second");
		assertEquals(2, CrashMonitor.getInstance().getCrashCount());
		assertEquals(2, passedOn.size());
		// In internal storage only the latest crash is kept.
		String log = new String(Files.readAllBytes(new File(crashDir(), today()).toPath()), StandardCharsets.UTF_8);
		assertFalse(log.contains("first"));
		assertTrue(log.contains("exception:java.lang.IllegalStateException: second"));
		assertTrue(log.contains("\nversion:1\npackage_name:com.dorronix.flyup\n"));
		assertTrue(log.contains("\nmodule_name:flyup\ndebug:true\n"));
	}

	@Test
	public void externalCrashFilesRotateAndTrim() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "zeus/monitor/crash/" + app.getPackageName());
		dir.mkdirs();
		// The lastModified times rise one day at a time (day × 86,400,000 ms), so file 01 is the
		// oldest.
		for (int day = 1; day <= 35; day++) {
			File old = new File(dir, String.format("201901%02d", day));
			old.createNewFile();
			old.setLastModified(day * 86400000L);
		}
		// A 1,048,576-byte day file, with existing rotations @1 and @3.
		Files.write(new File(dir, today()).toPath(), new byte[1048576]);
		new File(dir, today() + "@1").createNewFile();
		new File(dir, today() + "@3").createNewFile();

		CrashReporter.report(app, true, "crash", "flyup");
		// The full file becomes @4, one past the highest suffix rather than the gap at @2, and a
		// new day file begins with the report.
		assertEquals(1048576, new File(dir, today() + "@4").length());
		assertTrue(new String(Files.readAllBytes(new File(dir, today()).toPath()), StandardCharsets.UTF_8).startsWith("exception:crash\n"));
		for (int day = 1; day <= 35; day++) {
			// The eight oldest dated files, 01 to 08, are deleted and 09 to 35 are kept.
			assertEquals(day > 8, new File(dir, String.format("201901%02d", day)).exists());
		}
	}
}
