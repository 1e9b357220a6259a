/*
 * Volley request whose result is the response body parsed as any JSON value: object, array,
 * primitive or the null literal. The body is decoded in the charset named by the Content-Type
 * header, which Volley's HttpHeaderParser takes as ISO-8859-1 when none is given, and the cache
 * entry comes from the response headers. Text that is not valid JSON becomes a ParseError for the
 * error listener, and delivery adds a toast when the parsed value is JSON null.
 */
package com.mivezo.lib.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mivezo.lib.R;
import com.mivezo.lib.manager.BaseUIManager;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JsonElementRequest extends BaseRequest<JsonElement> {

    public JsonElementRequest(String url,
                              Map<String, String> headerMap,
                              Map<String, String> bodyMap,
                              Response.Listener<JsonElement> listener,
                              Response.ErrorListener errorlistener) {
        super(url, headerMap, bodyMap, listener, errorlistener);
    }

    /**
     * No extra headers; a non-empty body map makes the request a POST.
     */
    public JsonElementRequest(String url,
                              Map<String, String> bodyMap,
                              Response.Listener<JsonElement> listener,
                              Response.ErrorListener errorlistener) {
        this(url, null, bodyMap, listener, errorlistener);
    }

    /**
     * Passes null for both maps, so only the User-Agent header is sent and the request goes out as
     * a GET.
     */
    public JsonElementRequest(String url,
                              Response.Listener<JsonElement> listener,
                              Response.ErrorListener errorlistener) {
        this(url, null, null, listener, errorlistener);
    }

    @Override
    protected Response<JsonElement> parseNetworkResponse(NetworkResponse response) {
        JsonParser jsonParse = new JsonParser();
        Response<JsonElement> result;
        try {
            JsonElement jsonElement = jsonParse.parse(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)));
            result = Response.success(jsonElement,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Both failures end the same way: the error listener gets a ParseError and the success
            // listener is not called.
            result = Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JsonElement response) {
        super.deliverResponse(response);
        // A JSON null, e.g. a body of exactly null, triggers the same error toast the base class
        // shows for a missing result, after the listener has run.
        if (response.isJsonNull()) {
            BaseUIManager.getInstance().showToast(R.string.error_null_net_result);
        }
    }
}
