package com.cyvimex;

import com.cyvimex.common.base.BaseApplication;
import com.cyvimex.common.crash.CrashHandler;

/** The app under Robolectric, which calls onTerminate after each test: records the exit instead of ending the JVM. */
public class TestApplication extends BaseApplication {
	public static boolean terminated;

	/** One process runs many tests: the crash handler must not keep itself as the handler it hands crashes on to. */
	@Override
	public void onCreate() {
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		terminated = true;
	}
}
