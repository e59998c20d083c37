package com.fentenix.b;

public class d {
	// 是否设置了 HTTP 代理
	public static boolean g() {
		return com.fentenix.e.b.b.a != null;
	}
}
