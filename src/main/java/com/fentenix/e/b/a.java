/*
 * Sends one JSON HTTP request, directly or through the given proxy, and reports its status code;
 * a(int) tells whether that code is 200.
 */
package com.fentenix.e.b;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

// 统计数据上传
public class a {
	private static final a a = new a();

	public static a a() {
		return a;
	}

	// 返回 HTTP 状态码，连接失败返回 -1
	public int a(final String url, final String method, final byte[] body, final boolean output, final Proxy proxy,
			final int connectTimeout, final int readTimeout, final String host) {
		HttpURLConnection connection = null;
		OutputStream out = null;
		try {
			final URL target = new URL(url);
			// A null proxy opens the connection without an explicit proxy.
			connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
			connection.setRequestMethod(method);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestProperty("Content-Type", "application/json");
			if (host != null) {
				connection.setRequestProperty("Host", host);
			}
			connection.setDoOutput(output);
			// With output false nothing is written, so body may then be null.
			if (output) {
				out = connection.getOutputStream();
				out.write(body);
				out.flush();
			}
			// Error statuses such as 500 are returned as they are; only I/O failures, a malformed
			// URL included, give -1.
			return connection.getResponseCode();
		} catch (final IOException e) {
			return -1;
		} finally {
			com.fentenix.b.b.a(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public boolean a(final int status) {
		return status == HttpURLConnection.HTTP_OK;
	}
}
