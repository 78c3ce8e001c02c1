/*
 * Application object that keeps a static handle to itself, the list of live screens and the
 * visible-screen counters BaseActivity uses for its lock check. On creation it installs the crash
 * handler and clears old crash files, reads the debug flag and edition from string resources, and
 * tunes the heap. onTerminate finishes each registered screen and ends the process.
 */
package com.cyvimex.common.base;

import android.app.Activity;
import android.app.Application;

import com.cyvimex.common.core.Logger;
import com.cyvimex.common.crash.CrashHandler;
import com.cyvimex.simple.R;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseApplication extends Application {

	/**
	 * Parsed from the edition string resource in onCreate; it stays zero until then.
	 */
	public static int edition;
	private static BaseApplication instance;
	private List activities = new ArrayList(); 
	// Screens started and not yet stopped; appLeft: the last one stopped, so the app left the screen
	// (a new process counts as coming back).
	int startedScreens;
	boolean appLeft = true;

	public static BaseApplication getInstance() {
		if (instance == null)
			instance = new BaseApplication();
		return instance;
	}

	/**
	 * Synchronized together with unregisterActivity, since both change the shared list.
	 */
	public synchronized void registerActivity(Activity elem) {
		this.activities.add(elem);
	}

	public synchronized void unregisterActivity(Activity elem) {
		this.activities.remove(elem);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Logger.debug("robet", "BaseApplication onCreate()");
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.cleanUp();
		Logger.setDebug(getString(R.string.debug));
		// parseInt throws on a non-numeric resource, which fails startup.
		edition = Integer.parseInt(getString(R.string.edition));
		VMRuntime.getRuntime().setMinimumHeapSize(8 * 1024 * 1024);
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
	}

	@Override
	public void onLowMemory() {
		Logger.error("robet",
				"BaseApplication onLowMemory()------ >>>>>>>>>>>>");
		System.gc();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Logger.debug("robet", "BaseApplication onTerminate() ");
		// Finishes each registered screen until the iterator runs out, then exits with status 0;
		// System.exit does not return, so the return after it is not reached.
		Iterator it = this.activities.iterator();
		while (true) {
			if (!it.hasNext()) {
				System.exit(0);
				return;
			}
			((Activity) it.next()).finish();
		}
	}
}
