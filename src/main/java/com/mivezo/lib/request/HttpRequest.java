/*
 * Blocking HTTP helpers; Android throws if network I/O runs on the main thread, which is why
 * UploadAsyn calls upLoad from doInBackground. start sends an optional URL-encoded form body over
 * HttpURLConnection and returns the response text, upLoad posts a multipart body through
 * AndroidHttpClient and parses the reply as JSON, and downloadFile streams a URL into a given
 * file. The methods share no state except ParamsEncoding, which getParsedBody uses for form
 * encoding. start and upLoad catch their failures and return the text read so far or null, while
 * downloadFile lets IOException reach the caller.
 */
package com.mivezo.lib.request;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mivezo.lib.utils.L;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求
 */
public class HttpRequest {

    /**
     * 默认参数编码
     */
    public String ParamsEncoding = HTTP.UTF_8;

    /**
     * Sent as the Content-Type of every start request, including those without a body.
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + HTTP.UTF_8;
    }

    /**
     * 将参数编码为表单字符串
     */
    public String getParsedBody(Map<String, String> params) {
        // Keys and values are percent-encoded with space becoming +, and each pair ends with '&',
        // so a=1 and b="x y" give a=1&b=x+y& with a trailing ampersand; an empty map gives an
        // empty string.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), ParamsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), ParamsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // Turns the checked exception into an unchecked one; it only occurs when
            // ParamsEncoding names a charset the platform lacks.
            throw new RuntimeException("Encoding not supported: " + ParamsEncoding, uee);
        }
    }

    /**
     * methodType 1 makes a POST carrying the form body; any other value leaves the connection's
     * default GET and sends no body. The returned text is empty unless the status is 200.
     */
    public String start(int methodType, String url, Map<String, String> bodyMap) {
        Log.d("http_start", url + "");
        URL getUrl;
        HttpURLConnection connection = null;
        StringBuilder resultSB = new StringBuilder();
        try {
            getUrl = new URL(url);
            connection = (HttpURLConnection) getUrl.openConnection();
            connection.addRequestProperty("Content-Type", getBodyContentType());
            switch (methodType) {
                case 1:
                    // Output must be enabled before setBody asks the connection for its output
                    // stream.
                    connection.setUseCaches(false);
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    if (bodyMap != null && !bodyMap.isEmpty()) {
                        setBody(methodType, url, bodyMap, connection);
                    }
                    break;
                default:
                    break;
            }
            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                // readLine drops line breaks, so a multi-line reply comes back joined into one
                // line.
                while ((line = reader.readLine()) != null) {
                    resultSB.append(line);
                }
                reader.close();
            }
            connection.disconnect();
            // The JSON parse only feeds the log; the method returns the raw text, and a
            // JsonSyntaxException is caught below after logging that text.
            JsonParser parse = new JsonParser();
            Log.d("http_over", parse.parse(resultSB.toString()) + "");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            Log.d("http_over", resultSB.toString());
            e.printStackTrace();
        }
        // On a caught failure this returns whatever text was read before it, possibly an empty
        // string.
        return resultSB.toString();
    }

    /**
     * Only reached from start with methodType 1. The method is set to POST before getOutputStream,
     * because getOutputStream opens the connection and the request method can't change after that.
     */
    private void setBody(int methodType, String url, Map<String, String> bodyMap, HttpURLConnection connection) {
        String bodyStr = null;
        if (bodyMap != null && !bodyMap.isEmpty()) {
            bodyStr = getParsedBody(bodyMap);
        }
        L.d("http__start", "url:" + url + "\nbody:" + bodyStr);
        switch (methodType) {
            case 0:
                if (!TextUtils.isEmpty(bodyStr)) {
                    try {
                        connection.setRequestMethod("GET");
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                try {
                    connection.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(bodyStr)) {
                    DataOutputStream dos;
                    try {
                        dos = new DataOutputStream(connection.getOutputStream());
                        // URL-encoded form text is plain ASCII, so writing it as UTF-8 gives the
                        // same bytes whatever ParamsEncoding is.
                        dos.write(bodyStr.getBytes("UTF-8"));
                        dos.close();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Each map entry becomes one part: a File as a file part, a String as a UTF-8 text/plain part,
     * a Uri as a file part when its path names an existing regular file; null values and other
     * types are left out. The reply body is parsed as JSON whatever the status code, and null is
     * returned when there is no entity or an I/O or parse error occurs.
     */
    public JsonElement upLoad(String url, Map<String, Object> bodyMap) {
        // The argument is the client's User-Agent; the client is closed in the finally block on
        // every path.
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("android/");
        HttpPost httppost = new HttpPost(url);
        JsonElement resultElement = null;
        L.d("http_upLoad_url", url + "\n" + "body" + bodyMap);
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            for (Map.Entry<String, Object> entry : bodyMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                if (value instanceof File) {
                    FileBody fileBody = new FileBody((File) value);
                    builder.addPart(key, fileBody);
                } else if (value instanceof String) {
                    StringBody comment = new StringBody((String) value,
                            ContentType.create("text/plain", Consts.UTF_8));
                    builder.addPart(key, comment);
                } else if (value instanceof Uri) {
                    File f = uriToFile((Uri) value);
                    if (f != null && f.exists() && f.isFile()) {
                        FileBody fileBody = new FileBody(f);
                        builder.addPart(key, fileBody);
                        L.d("http_upLoad_file", f.getPath());
                    }
                }
            }

            httppost.setEntity(builder.build());

            HttpResponse response = httpclient.execute(httppost);

            HttpEntity httpEntity = response.getEntity();
            if (httpEntity != null) {
                JsonParser parser = new JsonParser();
                resultElement = parser.parse(EntityUtils.toString(httpEntity));
            }
            L.d("http_upLoad", resultElement + "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException | JsonSyntaxException e) {
        } finally {
            httpclient.close();
        }
        return resultElement;
    }

    private File uriToFile(Uri uri) {
        // Only the URI's path is used, so it fits file: URIs; for other schemes upLoad drops the
        // part unless that path happens to be an existing file.
        return uri == null ? null : new File(uri.getPath());
    }

    /**
     * Writes the body into myTempFile only on status 200; any other status writes nothing and
     * returns normally, and I/O errors reach the caller. Existing content is overwritten, since
     * FileOutputStream opens the file without append.
     */
    public void downloadFile(String urlString, File myTempFile) throws IOException {
        // 取得URL
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // getResponseCode connects implicitly, so no explicit connect call is needed.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            conn.getHeaderField("Content-Disposition");
            conn.getContentType();
            // 文件长度
            conn.getContentLength();

		/* 如果文件不存在，或者路径 有问题(不是文件)的话，就创建一个新的文件 */
            if (!myTempFile.exists() || myTempFile.isDirectory())
                myTempFile.createNewFile();

            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(myTempFile);
            byte[] buff = new byte[1024];
            int data;
            while ((data = is.read(buff)) != -1) {
                os.write(buff, 0, data);
            }
		/* 关闭输出流 */
            os.close();
            is.close();
        }
        conn.disconnect();
    }
}
