/*
 * Every request opens its own HttpURLConnection with a 10 s connect and 30 s read timeout and
 * disconnects in finally. post and postWithFile share send. send writes the form body, then reads
 * the status, the code header and the message, and either buffers the body as a UTF-8 string or
 * appends it to a file. download reports success with the fixed code "9999". failure logs any
 * IOException and turns it into a status-0 response.
 */
package com.cyvimex.common.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Form POST in UTF-8; the reply's body is the doc, the headers "code" and "message" (URL-encoded)
 * carry the result. Never returns null: a network failure gives a response without code.
 */
public class HttpClient {

	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 30000;

	public HttpResponse post(String url, Map params) {
		return send(url, params, null);
	}

	public File createCacheFile(File dir, String name) {
		File file = new File(dir, name);
		try {
			dir.mkdirs();
			// Opening and closing a FileOutputStream truncates the file to zero bytes, so a later
			// postWithFile, which appends, starts from empty. A failure here is only logged, and
			// the File is returned anyway.
			new FileOutputStream(file).close();
		} catch (IOException e) {
			Logger.error("HttpClient", "createCacheFile " + file + ": " + e);
		}
		return file;
	}

	/** Like post, but appends the body to dir/name instead of keeping it as doc. */
	public HttpResponse postWithFile(String url, Map params, File dir, String name) {
		return send(url, params, new File(dir, name));
	}

	/** GET url and write the bytes to dir/name. */
	public HttpResponse download(String url, File dir, String name) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			int status = conn.getResponseCode();
			// Any status other than 200 returns early with no code and no file written.
			if (status != HttpURLConnection.HTTP_OK)
				return new HttpResponse(status, null, "下载失败: " + status + " " + conn.getResponseMessage(), null);
			copy(conn.getInputStream(), new FileOutputStream(new File(dir, name)));
			return new HttpResponse(status, "9999", null, null);
		} catch (IOException e) {
			return failure(url, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private HttpResponse send(String url, Map params, File file) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			String message = conn.getHeaderField("message");
			// A message header is URL-decoded as UTF-8, so "a+b" becomes "a b"; without the
			// header, the HTTP reason phrase is used.
			message = message == null ? conn.getResponseMessage() : URLDecoder.decode(message, "UTF-8");
			// Statuses of 400 and above are read from the error stream; if that is null, doc stays
			// null.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			String doc = null;
			if (in != null && file != null)
				copy(in, new FileOutputStream(file, true));
			else if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copy(in, bytes);
				doc = bytes.toString("UTF-8");
			}
			return new HttpResponse(status, conn.getHeaderField("code"), message, doc);
		} catch (IOException e) {
			return failure(url, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private HttpResponse failure(String url, IOException e) {
		Logger.error("HttpClient", url + ": " + e);
		// Status 0 marks a failure before any HTTP status was read, and the message keeps the
		// exception text.
		return new HttpResponse(0, null, "网络连接异常,请稍后再试! (" + e.getMessage() + ")", null);
	}

	private static String encode(Map params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			// Null values are skipped rather than sent as empty fields. For example, {a=1, b=null,
			// c="x y"} encodes as "a=1&c=x+y", in the map's iteration order.
			if (e.getValue() == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			// Both streams are closed here even when copying fails.
			in.close();
			out.close();
		}
	}
}
