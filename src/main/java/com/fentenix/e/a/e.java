/*
 * Single shared instance that gives the exception log's path inside b.c()'s folder.
 */
package com.fentenix.e.a;

import java.io.File;

// 异常日志，每行一个 JSON 对象
public class e {
	private static final e a = new e();

	public static e d() {
		return a;
	}

	public File c() {
		return new File(b.c(), "exception");
	}
}
