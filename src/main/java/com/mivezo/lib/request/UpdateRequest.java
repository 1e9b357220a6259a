/*
 * Checks for an app update: the reply must be a JSON object with an integer version field, and the
 * listener gets that object only when the server's version is newer than the installed one,
 * otherwise null. Parsing matches JsonObjRequest's, and the request is a GET without a body.
 */
package com.mivezo.lib.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mivezo.lib.R;
import com.mivezo.lib.manager.BaseAppManager;
import com.mivezo.lib.manager.BaseUIManager;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class UpdateRequest extends JsonObjRequest {

    public UpdateRequest(String url, Response.Listener<JsonObject> listener,
                         Response.ErrorListener errorlistener) {
        super(url, listener, errorlistener);
    }

    @Override
    protected void deliverResponse(JsonObject response) {
        // A null reply shows the toast and is forwarded as null, the same value the no-update case
        // gives.
        if (response == null) {
            BaseUIManager.getInstance().showToast(R.string.error_null_net_result);
        } else {
            int ver = response.get("version").getAsInt();
            int currentVer = BaseAppManager.getInstance().getVersion();
            // Equal versions count as up to date: with server 12 and installed 12 the listener
            // gets null, with installed 11 it gets the object.
            if (currentVer >= ver) {
                response = null;
            }
        }
        listener.onResponse(response);
    }

    @Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
        JsonParser jsonParse = new JsonParser();
        Response<JsonObject> result;
        try {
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
