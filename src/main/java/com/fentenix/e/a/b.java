/*
 * Locates the statistics files in a fentenix folder on external storage. Each session has an event
 * log in event/ and a footer in footer/, both named by the session name d_3, and the exception and
 * softlist files sit beside them. The getters only build paths; a() and b() create the two
 * folders, and h() creates its own before writing.
 */
package com.fentenix.e.a;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

// 统计文件：fentenix 目录下，每个会话一个事件日志（e()）和一个尾部信息（f()），以会话名为文件名
public class b {
	// 本次会话名：启动时间（毫秒）
	public static String d_3 = String.valueOf(System.currentTimeMillis());

	public static File c() {
		return new File(Environment.getExternalStorageDirectory(), "fentenix");
	}

	public static File e() {
		return new File(c(), "event");
	}

	public static File f() {
		return new File(c(), "footer");
	}

	// 本次会话的事件日志，每行一个 JSON 对象
	public static File d() {
		return new File(e(), d_3);
	}

	public static void a() {
		e().mkdirs();
	}

	public static void b() {
		f().mkdirs();
	}

	/**
	 * Reads the whole file as UTF-8, looping because one read may return fewer bytes; any
	 * IOException, a missing file included, gives null.
	 */
	public static String a(final File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			final byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				final int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(bytes, 0, read, StandardCharsets.UTF_8);
		} catch (final IOException e) {
			return null;
		} finally {
			com.fentenix.b.b.a(in);
		}
	}

	// 本次会话的尾部信息，存入 f() 以便上传失败时下次补传
	public static String h() {
		FileWriter writer = null;
		try {
			final String footer = new JSONObject().put("session", d_3).put("model", Build.MODEL)
					.put("os", Build.VERSION.RELEASE).toString();
			// Without this folder FileWriter throws and h returns null; an existing footer of the
			// same session is overwritten.
			b();
			writer = new FileWriter(new File(f(), d_3));
			writer.write(footer);
			return footer;
		} catch (final IOException | JSONException e) {
			return null;
		} finally {
			com.fentenix.b.b.a(writer);
		}
	}

	/**
	 * Deletes one session's log and footer; a missing file only makes delete return false.
	 */
	public static void b(final String name) {
		new File(e(), name).delete();
		new File(f(), name).delete();
	}

	// 清空本次已上传的异常日志和软件列表
	public static void g() {
		e.d().c().delete();
		com.fentenix.e.c.f.a().b().delete();
	}
}
