/*
 * Process-wide handler for uncaught exceptions; init saves the previous default handler, installs
 * this one, and reads the user name, server base URL and platform. On a crash, reportException
 * shows a toast from a helper thread, gathers package and Build fields, deletes .cr files and
 * posts an XML summary to the server. If building or posting the report throws and a previous
 * handler exists, that handler takes over. Otherwise the process waits three seconds and is
 * killed. cleanUp runs the same file deletion at startup.
 */
package com.cyvimex.common.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.simple.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Set by init from string resources and read when a report is posted.
	 */
	private static String serverUrl = null;

	private static String platform = null;

	Context context;

	private String username;

	/**
	 * The handler that was in place before init; it receives the crash when reporting fails.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Properties deviceInfo = new Properties();

	private static CrashHandler instance;

	/**
	 * Shared request parameters; each report puts its XML under exceptionMsg, replacing the
	 * previous entry.
	 */
	private Map params = new HashMap();

	private HttpClient httpClient = new HttpClient();

	/**
	 * Lazy singleton without locking; BaseApplication.onCreate calls it first on the main thread.
	 */
	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	private CrashHandler() {
	}

	private void processFile(File f) {

	}

	private boolean reportException(Throwable pThrowable) {
		// Stays true unless building or sending the report throws; a null throwable, or one with
		// no message, counts as handled.
		boolean returnVal = true;

		if (pThrowable != null) {
			pThrowable.printStackTrace();
			// 第二步，处理Exception
			final String localizedMessage = pThrowable.getLocalizedMessage();
			// The toast gets its own thread with a fresh message loop, because the crashing thread
			// may not have one.
			final ErrorToastThread toastThread = new ErrorToastThread(this,
					localizedMessage);
			toastThread.start();

			// 第三步，收集设备参数
			collectDeviceInfo(context);

			// 第四步，清理
			deleteCrashFiles(context);
			// 第五步，写入日志到服务器
			try {
				if (pThrowable.getMessage() != null) {
					Map params = new HashMap();
					params.put("remark", username);
					params.put("platForm", platform);
					params.put("exception", pThrowable.getMessage());
					params.put("message", pThrowable.getCause());
					Logger.debug(
							"异常消息的设置%%%%%%%%%%%%%%%%%%%%%%%5",
							"" + pThrowable.getCause());
					// The map is wrapped as XML under the alias exceptionMsg and posted to
					// serverUrl plus the api path.
					String xml = XStreamUtil.toXmlWithAlias(params,
							"exceptionMsg");
					System.out.println("打印错误日志中的 信息" + xml);
					context.getString(R.string.as);
					this.params.put("exceptionMsg", xml);
					httpClient.post(serverUrl
							+ "/api/app!saveExeception.do", this.params);
				}

			} catch (Exception e) {
				e.printStackTrace();
				returnVal = false;
			}
		}

		return returnVal;
	}

	private void deleteCrashFiles(Context context) {
		// File.list returns null on an I/O error, so a null or empty listing does nothing. The
		// TreeSet sorts the names, so files are passed to processFile and deleted in name order.
		String[] files = listCrashFiles(context);
		if (files != null && files.length > 0) {
			Set<String> set = new TreeSet<String>();
			set.addAll(Arrays.asList(files));
			for (String fileName : set) {
				File f = new File(context.getFilesDir(), fileName);
				processFile(f);
				f.delete();
			}
		}
	}

	private String[] listCrashFiles(Context context) {
		return context.getFilesDir().list(new CrashFileFilter(this));
	}

	/**
	 * 初始化，注册Context对象， 获取系统默认的UncaughtException处理器， 设置该CrashHandler为系统默认的
	 * 
	 * @param ctx
	 */
	public void init(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		username = UserPrefs.create(context).getUsername();
		serverUrl = context.getString(R.string.as);
		platform = context.getString(R.string.platform);
	}

	/**
	 * 清理崩溃文件
	 */
	public void cleanUp() {
		deleteCrashFiles(context);
	}

	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				deviceInfo.put("versionName",
						pi.versionName == null ? "not set" : pi.versionName);
				deviceInfo.put("versionCode", pi.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler", "Error while collect package info", e);
		}
		// get(null) reads static fields; any field that throws is logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null));
				Logger.debug("CrashHandler", field.getName() + " : "
						+ field.get(null));
			} catch (Exception e) {
				Log.e("CrashHandler", "Error while collect crash info", e);
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The previous handler runs only when reporting failed. After a successful report, or when
		// there is no previous handler, the process pauses three seconds so the toast thread can
		// show its message, then it is killed.
		if (!reportException(ex) && defaultHandler != null)
			// 如果自定义的没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		else {
			try {
				Thread.sleep(3000); // 让程序继续运行3秒再退出
			} catch (InterruptedException e) {
				Log.e("CrashHandler", "Error : ", e);
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
