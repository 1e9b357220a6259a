/*
 * Sends one HTTP request per call over HttpURLConnection and returns the whole response body
 * decoded as UTF-8. A single shared instance is kept. A status other than 200 becomes a
 * PBException with that status as its code. I/O failures become code -500.
 */
package com.jalvatia.http;

import android.content.Context;

import com.jalvatia.exception.PBException;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET/POST，返回应答正文
 */
public class HttpClient {
	private static HttpClient instance;

	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> T request(Class<T> type, String url, String method, HttpEntity entity) throws PBException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect timeout of 20 seconds and read timeout of 30 seconds; a timeout raises
			// IOException and is reported as code -500.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method);
			// A given entity is written as an octet-stream body; null sends no body.
			if (entity != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/octet-stream");
				OutputStream out = connection.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// PBException is not an IOException, so this passes through the catch below
				// unchanged.
				throw new PBException(status, "http status " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the response in 4 KB chunks until end of stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return (T) body.toString("UTF-8");
		} catch (IOException e) {
			throw new PBException(-500, e.getMessage());
		} finally {
			// Runs on success and on failure, so the connection is always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
