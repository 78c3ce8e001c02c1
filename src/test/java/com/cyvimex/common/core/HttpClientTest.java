/*
 * Checks that HttpClient.post to a port where nothing listens returns a response with no code and
 * a message starting with the network-error text, rather than throwing.
 */
package com.cyvimex.common.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's HttpClient when no server answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

	@Test
	public void nothingListeningGivesANetworkErrorResponse() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port, and closing the socket at once leaves
		// nothing listening there, so the post is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Map<String, String> params = new HashMap<>();
		params.put("userName", "x");
		HttpResponse r = new HttpClient().post("http://127.0.0.1:" + port + "/api/app!login.do", params);
		assertNull(r.getCode());
		assertTrue(r.getMessage().startsWith("网络连接异常"));
	}
}
