package com.cyvimex;

import com.cyvimex.common.base.BaseApplication;

/** The app under Robolectric, which calls onTerminate after each test: records the exit instead of ending the JVM. */
public class TestApplication extends BaseApplication {
	public static boolean terminated;

	@Override
	public void onTerminate() {
		terminated = true;
	}
}
