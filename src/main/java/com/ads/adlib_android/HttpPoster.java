/*
 * Wraps Apache HttpClient POST calls in three variants: a raw urlencoded string body, the same
 * body with a listener callback, and a Map turned into form pairs. Each variant builds a fresh
 * client with a 30 s connect and 60 s read timeout. It returns the whole response body as an
 * in-memory stream only on HTTP 200. Otherwise it returns null after passing the status code or
 * exception message to AdUtils.notifyConnectFailed. The request threads treat null as failure.
 */
package com.ads.adlib_android;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP连接相关的功能
 */
public final class HttpPoster {

	private static String logTag = "net";

	/**
	 * 
	 * 提交数据到指定资源，返回输入流
	 * 
	 * @param url
	 *            要访问的URL
	 * @param vars
	 *            汇总数据的参数
	 * @return 输入流(InputStream)
	 * 
	 */
	protected static InputStream postBody(String url, String vars) {
		AdUtils.logInfo(logTag, "PostData(String url,String vars) ");
		AdUtils.logInfo(logTag, "PostData(String url,String vars) "
				+ "-- the url is:" + url);
		HttpParams httpParams = new BasicHttpParams();
		// Connect timeout is 30000 ms and socket read timeout is 60000 ms. A request that stalls
		// longer throws and is handled in the catch below.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		InputStream instr = null;

		try {
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			// A null vars sends a POST with no body and no Content-Type header.
			if (vars != null) {
				StringEntity se = new StringEntity(vars, "UTF-8");
				httppost.setEntity(se);
				httppost.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
			}
			HttpResponse response = httpclient.execute(httppost);
			int statuscode = response.getStatusLine().getStatusCode();
			AdUtils.logInfo(logTag, "PostData(String url,String vars) "
					+ " StatusCode :" + statuscode);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The entity is read fully into a byte array before the connection manager is shut
				// down, so the returned stream stays readable after the connection is gone.
				instr = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
				httpclient.getConnectionManager().shutdown();
				AdUtils.logInfo(logTag, "PostData(String url,String vars) "
						+ " -- request success !!!!");
			} else {
				// Any status other than 200, including other 2xx codes, leaves instr null and
				// reports the numeric status as text.
				AdUtils.notifyConnectFailed(String.valueOf(response
						.getStatusLine().getStatusCode()));
			}
		} catch (Exception e) {
			// Exceptions never propagate to the caller; they are logged, reported and turned into
			// a null return.
			AdUtils.logError(logTag, "PostData(String url,String vars) "
					+ "-- request is error !!!!!");
			e.printStackTrace();
			AdUtils.notifyConnectFailed(e.getMessage());
		}
		return instr;
	}

	/**
	 * 
	 * 提交数据到指定资源，返回输入流，并通知请求结果
	 * 
	 * @param url
	 *            要访问的URL
	 * @param vars
	 *            汇总数据的参数
	 * @param fields
	 *            回调所需的数据(pkgName、adid、downloaduri)
	 * @param listener
	 *            请求结果监听
	 * @return 输入流(InputStream)
	 * 
	 */
	protected static InputStream postWithListener(final String url,final String vars, Map fields,
			PostDataListener listener) {
		AdUtils.logInfo(logTag,
				"PostData(String url,Map vars,PostDataListener listener) ");
		AdUtils.logInfo(logTag,
				"PostData(String url,Map vars,PostDataListener listener) "
						+ " -- the url is:" + url);
		InputStream instr = null;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);

		try {
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			if (vars != null) {
				StringEntity se = new StringEntity(vars, "UTF-8");
				httppost.setEntity(se);
				httppost.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
			}
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AdUtils.logInfo(logTag,
						"PostData(String url,Map vars,PostDataListener listener) "
								+ " -- request success !!!!");
				instr = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
				httpclient.getConnectionManager().shutdown();

				// The listener is told of success only after the body is buffered. A missing key
				// passes null. A null fields map or a non-String value throws, and the catch below
				// then calls resetPackageName().
				if (listener != null) {
					listener.deleteInstallSoft((String)fields.get("pkgName"), (String)fields.get("adid"), (String)fields.get("downloaduri"));
				}
			} else {
				AdUtils.notifyConnectFailed(String.valueOf(response
						.getStatusLine().getStatusCode()));
			}
		} catch (Exception e) {
			AdUtils.logError(logTag, "request error !!!!!");
			e.printStackTrace();
			AdUtils.notifyConnectFailed(e.getMessage());
			// This also runs when deleteInstallSoft itself throws after instr was set, so a
			// non-null stream can be returned even though resetPackageName() ran.
			if (listener != null) {
				listener.resetPackageName();
			}
		}
		return instr;
	}

	/**
	 * 
	 * 以表单方式提交数据到指定资源，返回输入流
	 * 
	 * @param url
	 *            要访问的URL
	 * @param vars
	 *            表单参数
	 * @return 输入流(InputStream)
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected static InputStream postForm(String url, Map vars) {
		AdUtils.logInfo(logTag, "PostData(String url,Map vars) ");
		AdUtils.logInfo(logTag, "PostData(String url,Map vars) "
				+ " -- the url is:" + url);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		InputStream instr = null;
		try {
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httppost = new HttpPost(url);
			// Each map entry becomes one form pair in iteration order. Values are cast to String,
			// so a non-String value throws ClassCastException and the call returns null.
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			if (vars != null) {
				Iterator<String> keys;
				String key;
				keys = vars.keySet().iterator();
				while (keys.hasNext()) {
					key = keys.next();
					list.add(new BasicNameValuePair(key, (String) vars
							.get(key)));
					// Every pair is logged except one whose trimmed name is exactly "key".
					if (!key.trim().equals("key")) {
						Log.i("adsdk", key + " | " + (String) vars.get(key));
					}
				}

				long now = System.currentTimeMillis();
				Date date = new Date(now);
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				String time = dateFormat.format(date);

				Log.i("adsdk", "rq:" + time);

				// The list is form-encoded as UTF-8, so non-ASCII values are sent percent-encoded.
				httppost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			}
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				AdUtils.logDebug(logTag, "PostData(String url,Map vars) "
						+ " -- request success !!!!");
				instr = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
				httpclient.getConnectionManager().shutdown();
			} else {
				AdUtils.notifyConnectFailed(String.valueOf(response
						.getStatusLine().getStatusCode()));
				instr = null;
			}
		} catch (Exception e) {
			AdUtils.logError(logTag, "request error !!!!!");
			e.printStackTrace();
			AdUtils.notifyConnectFailed(e.getMessage());
		}
		return instr;
	}
}
