/*
 * Uploads stored statistics records on a background thread and reports each outcome to a Handler.
 * run first sends earlier sessions, which are event files paired with a footer file of the same
 * name. It then builds one payload from the current footer plus either a software list or the
 * event and exception logs. send tries the primary address and then the backup address from b().
 * sendTo records in uploadMode whether the direct route or the proxy route worked, so later sends
 * on the same instance go straight to that route.
 */
package com.fentenix.e.a;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d implements Runnable {
	/**
	 * a_3 is the primary upload address, and only the host part of b_3 is read, as the fromHost
	 * passed with it; all four are public static and mutable, so any reassignment before a run
	 * changes where data goes.
	 */
	public static String a_3 = "https://data.fentenix.com/useractive", b_3 = "https://data.fentenix.com/useractive", c_3 = "https://data.fentenix.com/useractive", d_3 = "https://fentenix-data.fentenix.com/useractive";

	private Handler handler = null;

	/**
	 * Returned by b() as the backup address; while it is null, send makes no second attempt after
	 * the primary fails.
	 */
	protected String e_2;
	/**
	 * Starts at NeverTry, so the first sendTo on each instance probes the direct route and then
	 * the proxy route; it changes only after a success, so once fixed to Direct or ViaProxy a
	 * failure does not fall back to the other route.
	 */
	private com.fentenix.e.b.c uploadMode = com.fentenix.e.b.c.NeverTry;
	private Thread thread;

	public d(final Handler handler) {
		this.handler = handler;
	}

	// 每次最多读取200行记录
	private static JSONArray readRecords(final BufferedReader bufferedReader) throws IOException, JSONException {
		final JSONArray jsonArray = new JSONArray();

		// Each call consumes at most 200 lines from the reader, and stops early at end of stream;
		// a line that is not a JSON object throws JSONException and abandons the whole batch.
		for (int i = 0; i < 200; i++) {
			final String line = bufferedReader.readLine();
			if (line == null) {
				break;
			}

			if (line.length() > 0) {
				jsonArray.put(i, new JSONObject(line));
			}
		}

		return jsonArray;
	}

	/**
	 * Each call builds a new instance, so uploadMode and the thread start fresh; a null handler
	 * means no upload at all.
	 */
	public static void a(final Handler handler) {
		if (handler == null) {
			return;
		}

		new d(handler).a();
	}

	private boolean sendTo(final String host, final String method, final String fromHost, final byte[] data) {
		if (host == null || host.length() <= 0) {
			return false;
		}

		// Every branch calls uploader.a twice: the inner call gets the host, method, data, a proxy
		// argument (null or com.fentenix.e.b.b.a), two 60000 values and fromHost, and the outer
		// call turns that into the boolean returned.
		final com.fentenix.e.b.a uploader = com.fentenix.e.b.a.a();
		switch (this.uploadMode) {
		case NeverTry:
			{
				final boolean result = uploader.a(uploader.a(host, method, data, true, null, 60000, 60000, fromHost));
				if (result) {
					this.uploadMode = com.fentenix.e.b.c.Direct;
					return result;
				} else if (com.fentenix.b.d.g()) {
					final boolean viaProxy = uploader.a(uploader.a(host, method, data, true, com.fentenix.e.b.b.a, 60000, 60000, fromHost));

					if (viaProxy) {
						this.uploadMode = com.fentenix.e.b.c.ViaProxy;
					}

					return viaProxy;
				} else {
					return result;
				}
			}

		case Direct:
			return uploader.a(uploader.a(host, method, data, true, null, 60000, 60000, fromHost));

		case ViaProxy:
			return uploader.a(uploader.a(host, method, data, true, com.fentenix.e.b.b.a, 60000, 60000, fromHost));
		}

		return false;
	}

	private boolean send(final String method, final byte[] data) {
		boolean result;

		try {
			// b_3 is parsed only for its host; if it is malformed, the send fails before either
			// address is tried.
			final URL secondaryUrl = new URL(b_3);

			// 发送到主用并判断
			result = sendTo(a_3, method, secondaryUrl.getHost(), data);
			if (!result) {
				// 发送到备用并判断
				final String backupHost = b();
				if (backupHost != null) {
					// The backup attempt passes a null fromHost, unlike the primary attempt.
					result = sendTo(backupHost, method, null, data);
				}
			}

		} catch (final MalformedURLException e) {
			result = false;
		}

		return result;
	}

	/**
	 * Returns a list of maps holding "fileName" (the footer file name) and "data" (the footer JSON
	 * with up to 200 records under "EventArray"), or null when the event directory is missing, the
	 * footer listing is null, or there are fewer than two event files.
	 */
	private ArrayList readStoredSessions() {
		final File eventDir = b.e();
		final File footerDir = b.f();
		if(eventDir == null || !eventDir.exists() || !eventDir.isDirectory()){
			return null;
		}
		final File[] eventFiles = eventDir.listFiles();
		final File[] footerFiles = footerDir.listFiles();
		if(footerFiles == null){
			return null;
		}
		if(eventFiles == null || eventFiles.length <= 1){
			return null;
		}
		final ArrayList result = new ArrayList();
		for(int i = 0; i < eventFiles.length; i++){
			// Event files that are missing, empty or whose name contains b.d_3 are not sent as
			// history.
			if(eventFiles[i] == null || !eventFiles[i].exists() || eventFiles[i].length() == 0 || eventFiles[i].getName().contains(b.d_3)){
				continue;
			}
			for (int j = 0; j < footerFiles.length; j++) {
				// Footers are matched to event files by exact file name; empty footer files are
				// ignored.
				if(footerFiles[j] == null || !footerFiles[j].exists() || footerFiles[j].length() == 0 || !(eventFiles[i].getName().equals(footerFiles[j].getName()))){
					continue;
				}
				final String footer = b.a(footerFiles[j]);
			try {
				final JSONObject jsonObject = new JSONObject(footer);
				final BufferedReader bufferedReader = new BufferedReader(new FileReader(eventFiles[i]));
				try {
					final JSONArray jsonArray = readRecords(bufferedReader);
					if (jsonArray != null && jsonArray.length() > 0) {
						jsonObject.put("EventArray", jsonArray);
					}
				} finally {
					com.fentenix.b.b.a(bufferedReader);
				}
				final HashMap hashMap = new HashMap();
				hashMap.put("fileName", footerFiles[j].getName());
				hashMap.put("data", jsonObject.toString());
				result.add(hashMap);
				// At most one footer is used per event file, and any exception during parsing or
				// reading also drops only that event file.
				break;
			} catch (Exception e) {
				break;
			}
		   }
	    }
		return result;
	}

	public void a() {
		if (this.thread == null) {
			// A finished Thread cannot be restarted, so a second call to a() on the same instance
			// after run has ended throws IllegalThreadStateException; the static a(Handler) avoids
			// this by using a new instance.
			this.thread = new Thread(this, "fentenix.statistics.Upload");
		}

		if (!this.thread.isAlive()) {
			this.thread.start();
		}
	}

	protected void a(final int msgId, final String successResult) {
		final Message msg = new Message();
		msg.what = msgId;
		final Bundle data = new Bundle();
		data.putString("what_data_success", successResult);
		msg.setData(data);
		if (this.handler != null) {
			// Pending messages with the same code are dropped first, so if several 1028 messages
			// are queued before the handler runs, only the last file name may arrive.
			if (this.handler.hasMessages(msgId)) {
				this.handler.removeMessages(msgId);
			}
			this.handler.sendMessage(msg);
		}
	}

	protected boolean a(final byte[] payload) {
		try {
			// Any runtime exception from sending is logged and counted as a failure.
			return send("POST", payload);
		} catch (final Exception e) {
			Log.e("TraceSender", "Trace Send Failed");
		}

		return false;
	}

	public String b() {
		return this.e_2;
	}

	// 消息码：1026 本次上传成功，1027 上传失败，1028 历史记录上传成功
	@Override
	public void run() {
		ArrayList sessions = readStoredSessions();
		if(null != sessions && sessions.size() > 0){
			for(final Iterator iterator = sessions.iterator();iterator.hasNext();){
				final HashMap hashMap = (HashMap)iterator.next();
				// A session with empty data is skipped without posting any message.
				if(!TextUtils.isEmpty((String)hashMap.get("data"))){
					final boolean result =  a(((String)hashMap.get("data")).getBytes());
					if(result){
						a(1028, (String)hashMap.get("fileName"));
						Log.i("TraceSender", "the last statistics Upload SUCCESS!");
					}else{
						a(1027, "");
						Log.e("TraceSender", "the last statistics Upload FAILED!");
					}

				}
			}
		}else{
			// b.a() and b.b() are called only when there is no stored history to send.
			b.a();
			b.b();
		}

		final File logFile = b.d();

		final File exceptionLogFile = e.d().c();

		final com.fentenix.e.c.f softInfos = com.fentenix.e.c.f.a();

		String dataSucWhat = "event_data";
		// No upload happens only when the event log and the exception log are both missing or
		// empty and softInfos.c() is 0; that case posts 1026 with "event_data" without sending.
		if (!((logFile == null || !logFile.exists() || logFile.length() == 0) && ((exceptionLogFile == null || !exceptionLogFile.exists() || exceptionLogFile.length() == 0) && softInfos.c() == 0))) {
			try {
				final String footer = b.h();
				if(TextUtils.isEmpty(footer)){
					// An empty current footer ends the run without posting any message.
					return;
				}
				final JSONObject jsonObject = new JSONObject(footer);
				final JSONArray dataSoftInfos = softInfos.d();
				// When a software list exists, it alone is attached and the event and exception
				// logs are left for a later run.
				if (dataSoftInfos != null) {
					jsonObject.put("softlist", dataSoftInfos);
					dataSucWhat = "soft_list_data";
				} else {
				if (logFile != null && logFile.exists() && logFile.length() != 0) {
					final BufferedReader bufferedReader = new BufferedReader(new FileReader(logFile));
					try {
						final JSONArray jsonArray = readRecords(bufferedReader);
						if (jsonArray != null && jsonArray.length() > 0) {
							jsonObject.put("EventArray", jsonArray);
						}
					} finally {
						com.fentenix.b.b.a(bufferedReader);
					}
					dataSucWhat = "event_data";

				}

				// Read after the event log, so when both logs have data the success label ends as
				// "exception_data".
				if (exceptionLogFile != null && exceptionLogFile.exists() && exceptionLogFile.length() != 0) {
					final BufferedReader bufferedReader = new BufferedReader(new FileReader(exceptionLogFile));
					try {
						final JSONArray jsonArray = readRecords(bufferedReader);
						if (jsonArray != null && jsonArray.length() > 0) {
							jsonObject.put("ExCeptionArray", jsonArray);
						}
					} finally {
						com.fentenix.b.b.a(bufferedReader);
					}
					dataSucWhat = "exception_data";
				}
				}
				if(TextUtils.isEmpty(jsonObject.toString())){
					return;
				}
				final boolean result = a(jsonObject.toString().getBytes());
				if (result) {
					// b.b(b.d_3) and b.g() run only after a confirmed send, before the handler
					// hears of it.
					b.b(b.d_3);
					b.g();
					a(1026, dataSucWhat);
					Log.i("TraceSender", "END fentenix statistics Upload SUCCESS!");
				} else {
					a(1027, dataSucWhat);
					Log.e("TraceSender", "END fentenix statistics Upload FAILED!");
				}
			} catch (final IOException e) {
				// Every failure path posts 1027 with the label reached so far.
				a(1027, dataSucWhat);
				Log.e("TraceSender", "END fentenix statistics Upload FAILED!");
			} catch (final JSONException e) {
				a(1027, dataSucWhat);
				Log.e("TraceSender", "END fentenix statistics Upload FAILED!");
			}catch (final Exception e) {
				a(1027, dataSucWhat);
				Log.e("TraceSender", "END Exception ERROR!");
			}
		} else {
			a(1026, "event_data");
			Log.e("TraceSender", "Needn't upload statistics log~~~~");
		}

	}
}
