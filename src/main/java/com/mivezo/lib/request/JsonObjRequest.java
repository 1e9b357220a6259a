/*
 * Volley request whose result is the response body parsed as a JSON object, decoded in the charset
 * from the response headers, with a cache entry built from those headers. Text that is not valid
 * JSON becomes a ParseError for the error listener. Delivery is BaseRequest's, which toasts on a
 * null result and still hands it to the listener.
 */
package com.mivezo.lib.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class JsonObjRequest extends BaseRequest<JsonObject> {

    public JsonObjRequest(String url,
                          Map<String, String> headerMap,
                          Map<String, String> bodyMap,
                          Response.Listener<JsonObject> listener,
                          Response.ErrorListener errorlistener) {
        super(url, headerMap, bodyMap, listener, errorlistener);
    }

    /**
     * No headers beyond User-Agent and no body, so Volley sends it as a GET; UpdateRequest builds
     * on this constructor.
     */
    public JsonObjRequest(String url,
                          Response.Listener<JsonObject> listener,
                          Response.ErrorListener errorlistener) {
        this(url, null, null, listener, errorlistener);
    }

    /**
     * Same as passing null headers to the first constructor; a non-empty body map makes it a POST.
     */
    public JsonObjRequest(String url,
                          Map<String, String> bodyMap,
                          Response.Listener<JsonObject> listener,
                          Response.ErrorListener errorlistener) {
        super(url, null, bodyMap, listener, errorlistener);
    }

    @Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
        JsonParser jsonParse = new JsonParser();
        Response<JsonObject> result;
        try {
            // The charset comes from the Content-Type header, e.g. charset=UTF-8; without one
            // Volley's parser uses ISO-8859-1.
            JsonObject resultObj = jsonParse.parse(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers))).getAsJsonObject();
            if (resultObj == null || resultObj.isJsonNull() || !resultObj.isJsonObject()) {
                resultObj = null;
            }
            result = Response.success(resultObj,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
