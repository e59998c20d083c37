/*
 * Reads the system HTTP proxy once, at class load, so later property changes go unseen.
 */
package com.fentenix.e.b;

import java.net.InetSocketAddress;
import java.net.Proxy;

// 系统属性 http.proxyHost / http.proxyPort 给出的 HTTP 代理，没有时为 null
public class b {
	public static Proxy a = a();

	private static Proxy a() {
		final String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		// The port defaults to 80; a non-numeric one throws during class loading.
		final int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
		return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
	}
}
