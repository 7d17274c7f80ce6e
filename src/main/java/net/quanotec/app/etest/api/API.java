package net.quanotec.app.etest.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.quanotec.app.etest.common.Constants;
import net.quanotec.utils.exception.HttpException;

/**
 * A request to the app's server. The reply is {"success": true|false, "msg": "...", "data": ...}:
 * success gives success(data), a refusal gives faild(false, msg), and no usable reply gives
 * failure. The request runs off the main thread; the callbacks run on it.
 */
public abstract class API<T> {

	public abstract void success(T t);

	public abstract void failure(HttpException error, String msg);

	/**
	 * The server refused the request; does nothing unless overridden.
	 */
	public void faild(boolean success, String msg) {
	}

	/**
	 * @param type
	 *            the type of the reply's data, a Class or a TypeToken's type
	 */
	public void request(final String path, final Map<String, String> params, final Type type) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				Runnable callback;
				try {
					callback = read(get(getHost() + path, params), type);
				} catch (final Exception e) {
					callback = new Runnable() {

						@Override
						public void run() {
							failure(new HttpException(e.toString()), e.getMessage());
						}
					};
				}
				handler.post(callback);
			}
		}).start();
	}

	protected String getHost() {
		return Constants.HOST;
	}

	/**
	 * Turns the reply into the callback to run; throws when the reply can't be read.
	 */
	protected Runnable read(String body, Type type) {
		JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
		if (!reply.get("success").getAsBoolean()) {
			final String msg = reply.has("msg") ? reply.get("msg").getAsString() : null;
			return new Runnable() {

				@Override
				public void run() {
					faild(false, msg);
				}
			};
		}
		return callSuccess(new Gson().<T> fromJson(reply.get("data"), type));
	}

	protected Runnable callSuccess(final T data) {
		return new Runnable() {

			@Override
			public void run() {
				success(data);
			}
		};
	}

	private static String get(String url, Map<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=')
					.append(URLEncoder.encode(param.getValue(), "utf-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("utf-8");
		} finally {
			in.close();
		}
	}
}
