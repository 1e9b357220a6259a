/*
 * Volley request that maps the response body with Gson onto the Type given at construction, so the
 * listener receives an Object to cast to that type. It keeps the base class's delivery, so a null
 * result still reaches the listener after the error toast.
 */
package com.mivezo.lib.request;

import com.google.gson.Gson;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class TypeRequest extends BaseRequest<Object> {

    private Type type;

    public TypeRequest(String url, Type type, Response.Listener<Object> listener,
                       Response.ErrorListener errorListener) {
        // Method -1 with no body map means getParams returns null and the request is sent as a
        // GET.
        super(-1, url, listener, errorListener);
        this.type = type;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        Response<Object> result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // With no type the body is ignored and a null result is delivered.
            if (type == null) {
                result = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                Gson gson = new Gson();
                result = Response.success(gson.fromJson(jsonString, type),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
