package com.cyvimex.server;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Starts the server stand-in (stubs/server) in-process, once per JVM. It is loaded through the system
 * class loader, so every Robolectric sandbox shares the one instance.
 */
public final class TestServer {

	public static final String URL = "http://127.0.0.1:" + StubServer.PORT;

	private TestServer() {
	}

	/** Idempotent; returns the base URL (R.string.as and R.string.zx point there). */
	public static String start() {
		call("start");
		return URL;
	}

	/** What saveFeedback/saveExeception stored so far. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> saved() {
		return (List<Map<String, String>>) call("saved");
	}

	/** One more (empty) book for a registered user's tenant. */
	public static void addBook(String userName, String bookName) {
		call("addBook", userName, bookName);
	}

	public static void dropBooks(String userName) {
		call("dropBooks", userName);
	}

	private static Object call(String method, String... args) {
		Class[] types = new Class[args.length];
		Arrays.fill(types, String.class);
		try {
			return ClassLoader.getSystemClassLoader().loadClass(StubServer.class.getName()).getMethod(method, types).invoke(null, (Object[]) args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("server stand-in: " + method, e);
		}
	}
}
