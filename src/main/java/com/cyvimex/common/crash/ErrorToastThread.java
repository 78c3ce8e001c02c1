/*
 * Thread that shows a long toast with the crash message; Looper.prepare and loop give it the
 * message loop a toast needs off the main thread, and loop keeps the thread running.
 */
package com.cyvimex.common.crash;

import android.os.Looper;
import android.widget.Toast;

class ErrorToastThread extends Thread {
	final CrashHandler crashHandler;

	private final String message;

	ErrorToastThread(CrashHandler crashHandler, String msg) {
		this.crashHandler = crashHandler;
		message = msg;
	}

	@Override
	public void run() {
		Looper.prepare();
		Toast.makeText(crashHandler.context, "程序出错啦:" + message, Toast.LENGTH_LONG)
				.show();
		Looper.loop();
	}
}
