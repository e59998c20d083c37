/*
 * Plain enum of three constants; ordinal() follows declaration order, so NeverTry is 0.
 */
package com.fentenix.e.b;

// 上传方式：未试过、直连、经代理
public enum c {
	NeverTry, Direct, ViaProxy
}
