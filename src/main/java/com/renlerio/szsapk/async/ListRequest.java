/*
 * Decodes the response body using the charset from its headers and parses it with Gson into a list
 * of the element type given at construction. It passes the parsed cache headers on so Volley can
 * cache the result.
 */
package com.renlerio.szsapk.async;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivezo.lib.request.BaseRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 列表请求：服务器返回 JSON 数组，用 Gson 解析为 type 给出的列表
 */
public class ListRequest<T> extends BaseRequest<ArrayList<T>> {
    private final Type type;

    public ListRequest(String url, Type type, Response.Listener<ArrayList<T>> listener,
                       Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        this.type = type;
    }

    @Override
    protected Response<ArrayList<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty body is a success with a null list, not an error.
            ArrayList<T> list = TextUtils.isEmpty(jsonStr) ? null : new Gson().<ArrayList<T>>fromJson(jsonStr, type);
            return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // A bad charset or malformed JSON reaches the error listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
