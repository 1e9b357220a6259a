/*
 * Turns a Volley network response into a list of SZSInfo objects. parseNetworkResponse decodes the
 * body bytes using the charset from the response headers. It passes the text to parseStrToArray
 * for Gson parsing, then wraps the list with cache headers taken from the same response.
 */
package com.renlerio.szsapk.async;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.bean.SZSInfo;
import com.mivezo.lib.request.BaseRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 随真是
 */
public class SZSRequest extends BaseRequest<ArrayList<SZSInfo>>{

    public SZSRequest(String url, Response.Listener<ArrayList<SZSInfo>> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<ArrayList<SZSInfo>> parseNetworkResponse(NetworkResponse response) {
        Response<ArrayList<SZSInfo>> resultResponse = null;
        try {
            // An unknown charset name throws UnsupportedEncodingException, which the catch below
            // turns into a ParseError response.
            String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ArrayList<SZSInfo> listData = parseStrToArray(jsonStr);
            resultResponse = Response.success(listData, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            resultResponse = Response.error(new ParseError(e));
        }
        return resultResponse;
    }

    private ArrayList<SZSInfo> parseStrToArray(String jsonStr){
        // An empty body yields null, so the success response then carries a null list rather than
        // an empty one.
        if (TextUtils.isEmpty(jsonStr)) return null;
        Gson gson = new Gson();
        ArrayList<SZSInfo> mList = gson.fromJson(jsonStr, new TypeToken<ArrayList<SZSInfo>>(){}.getType());
        // trimToSize drops any spare capacity left in the list's backing array after parsing.
        if (mList != null) mList.trimToSize();
        return mList;
    }

}
