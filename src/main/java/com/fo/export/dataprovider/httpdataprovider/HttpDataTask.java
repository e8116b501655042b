/*
 * Performs one HTTP request on the worker thread. It builds a query from params, sends it in the
 * URL or as a form body, requires a 2xx status, and then streams the response into memory or into
 * downloadFile. Lengths, progress and received chunks are posted as Messages to DataObserver's
 * handler rather than being called from the worker thread.
 */
package com.fo.export.dataprovider.httpdataprovider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.foApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求任务。httpMethod 0 为 GET（params 拼到地址后），1 为 POST（params 作表单）。
 * 参数原样拼接不再编码。设了 downloadFile 时响应写入文件，offset>0 时从 offset 续传。
 */
public class HttpDataTask extends DataTask {
	public String requestUrl;
	public int httpMethod;
	public HashMap<String, String> params;
	public byte[] data;// 响应内容（写文件时为 null）
	public long offset;
	public File downloadFile;
	public HttpDataTaskProgressObserver downloadProgressObserver;
	public HttpDataTaskProgressObserver uploadProgressObserver;

	public interface HttpDataTaskProgressObserver {
		public void onRequestProgress(HttpDataTask task, int current, int total);
	}

	@Override
	public String getUrl() {
		return requestUrl;
	}

	@Override
	protected void execute() throws Exception {
		String url = requestUrl;
		String query = null;
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			// HashMap has no fixed order, so the order of parameters in the query can vary.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(entry.getKey()).append('=').append(entry.getValue());
			}
			query = sb.toString();
			// Uses '&' when the URL already holds '?', so x?a=1 with {b=2} becomes x?a=1&b=2; an
			// empty query adds nothing.
			if (httpMethod == 0 && query.length() > 0) url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(30000);
		if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
		try {
			if (httpMethod == 1) {
				byte[] body = query == null ? new byte[0] : query.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				// Reported once, after the whole body has been written, with current and total
				// both equal to the body length.
				if (uploadProgressObserver != null) send(DataObserver.RESPONSE_PROGRESS, body.length, body.length, this);
			}
			int code = conn.getResponseCode();
			// Any non-2xx status, such as 304 or 404, fails the task with that code; url carries
			// requestUrl, and realUrl carries the URL that was actually opened.
			if (code / 100 != 2) throw new DataTaskException(code, "服务器错误 " + code, requestUrl, url);
			// 续传时这是剩余的字节数
			int length = conn.getContentLength();
			// getContentLength gives -1 when the length is unknown, and that -1 then also serves
			// as the total in progress messages.
			if (requestDataLengthObserver != null) send(DataObserver.REQUEST_RECEIVE_CONTENTLENGTH, length, 0, this);
			InputStream in = conn.getInputStream();
			// Appends only on a 206 reply, so a server that ignores Range and answers 200
			// overwrites the file from its start.
			OutputStream out = downloadFile != null ? new FileOutputStream(downloadFile, code == 206) : new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int total = 0;
				int n;
				// Cancel is checked before each read, so a cancelled task stops within one buffer
				// and keeps the bytes received so far without raising an error.
				while (!canceled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					total += n;
					if (requestDataLengthObserver != null) send(DataObserver.REQUEST_RECEIVE_DATALENGTH, n, 0, this);
					if (requestDataReceiveObserver != null) {
						DataObserver.DataTaskReceiveData receive = new DataObserver.DataTaskReceiveData();
						receive.task = this;
						// Copied because the next read reuses buf before the message is handled.
						receive.data = Arrays.copyOf(buf, n);
						send(DataObserver.REQUEST_RECEIVE_DATA, 0, 0, receive);
					}
					if (downloadProgressObserver != null) send(DataObserver.REQUEST_PROGRESS, total, length, this);
				}
			} finally {
				out.close();
				in.close();
			}
			if (downloadFile == null) data = ((ByteArrayOutputStream) out).toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static void send(int what, int arg1, int arg2, Object obj) {
		Message.obtain(DataObserver.getInstance().handler, what, arg1, arg2, obj).sendToTarget();
	}

	public static boolean isOnline() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		return getAPNType() == 1;
	}

	/**
	 * 1 wifi，2 wap，3 net，0 无网络
	 */
	public static int getAPNType() {
		NetworkInfo info = getActiveNetwork();
		if (info == null || !info.isConnected()) return 0;
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return 1;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String apn = info.getExtraInfo();
			// A mobile network whose extra info ends in wap, ignoring case, gives 2, and other
			// mobile networks give 3; a connected network that is neither wifi nor mobile gives 0.
			return apn != null && apn.toLowerCase().endsWith("wap") ? 2 : 3;
		}
		return 0;
	}

	private static NetworkInfo getActiveNetwork() {
		// Needs foApplication.onCreate to have run, because getInstance returns null before then.
		ConnectivityManager cm = (ConnectivityManager) foApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
