/*
 * Sends JSON POST requests for the SDK: each call runs the exchange on a new thread and hands the
 * outcome back through a handler bound to the main looper, so success and error callbacks run on
 * the UI thread. One lazily made instance is shared by all callers.
 */
package com.dalvibex.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.dalvibex.sdk.listeners.HttpCallBackListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTool {
	private static HttpTool instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static HttpTool getInstance() {
		if (null == instance) {
			instance = new HttpTool();
		}
		return instance;
	}

	public void postJson(String url, String json, HttpCallBackListener listener) {
		postJson(0, url, json, listener);
	}

	/** POSTs json on a background thread; the listener hears the result on the main thread. */
	public void postJson(final int requestCode, final String url, final String json, final HttpCallBackListener listener) {
		listener.onHttpStart(requestCode);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Connecting and reading each wait at most 10 s.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(json.getBytes(StandardCharsets.UTF_8));
					out.close();
					int status = conn.getResponseCode();
					// Any status other than 200 becomes error text such as "HTTP 500", and the
					// body is not read.
					if (status == 200) {
						StringBuilder body = new StringBuilder();
						BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
						// readLine drops line breaks, so a body with the lines a and b comes back
						// as ab.
						for (String line; (line = reader.readLine()) != null;) {
							body.append(line);
						}
						reader.close();
						result = body.toString();
					} else {
						error = "HTTP " + status;
					}
					conn.disconnect();
				} catch (IOException e) {
					// An IOException from a malformed URL, a refused connection or a timeout
					// becomes the exception's text.
					error = e.toString();
				}
				// Final copies let the posted Runnable capture the outcome; a null errorMsg marks
				// success, even when the body is empty.
				final String httpResult = result;
				final String errorMsg = error;
				LogUtils.i(20, url + " >>>>> " + (null == errorMsg ? httpResult : errorMsg));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (null == errorMsg) {
							listener.onHttpSuccess(requestCode, httpResult);
						} else {
							listener.onHttpError(requestCode, errorMsg);
						}
					}
				});
			}
		}).start();
	}
}
