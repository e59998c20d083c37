/*
 * Singleton that parses the software list file, one JSON object per line, into a JSONArray; c()
 * counts the parsed entries.
 */
package com.fentenix.e.c;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 软件列表，每行一个 JSON 对象
public class f {
	private static final f a = new f();

	public static f a() {
		return a;
	}

	public File b() {
		return new File(com.fentenix.e.a.b.c(), "softlist");
	}

	public int c() {
		final JSONArray entries = d();
		return entries == null ? 0 : entries.length();
	}

	public JSONArray d() {
		final File file = b();
		if (!file.exists()) {
			return null;
		}
		final String text = com.fentenix.e.a.b.a(file);
		if (text == null) {
			return null;
		}
		final JSONArray entries = new JSONArray();
		for (final String line : text.split("\n")) {
			if (line.trim().length() > 0) {
				try {
					entries.put(new JSONObject(line));
				} catch (final JSONException e) {
					// 跳过损坏的行
				}
			}
		}
		// An empty or all-corrupt file also gives null, as a missing or unreadable one does, so
		// c() reports 0 for each.
		return entries.length() == 0 ? null : entries;
	}
}
