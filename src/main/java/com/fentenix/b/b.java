/*
 * Closes a Closeable quietly: null is skipped, and an IOException from close is swallowed.
 */
package com.fentenix.b;

import java.io.Closeable;
import java.io.IOException;

public class b {
	public static void a(final Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (final IOException e) {
			// 忽略
		}
	}
}
