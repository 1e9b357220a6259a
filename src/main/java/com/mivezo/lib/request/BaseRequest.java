/*
 * Base for the library's Volley requests: subclasses turn the raw response into T in
 * parseNetworkResponse, and this class hands the result to the stored success listener. Optional
 * header and body maps given at construction feed getHeaders and getParams, and every request also
 * carries the app's User-Agent. The constructors that pass -1 use Volley's deprecated get-or-post
 * method, which Volley's stacks send as a POST when getParams returns a body and as a GET
 * otherwise.
 */
package com.mivezo.lib.request;

import android.support.v4.util.ArrayMap;

import com.mivezo.lib.R;
import com.mivezo.lib.manager.BaseAppManager;
import com.mivezo.lib.manager.BaseUIManager;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

public abstract class BaseRequest<T> extends Request<T> {

    public Response.Listener<T> listener;
    /**
     * The caller's map is kept by reference, so getHeaders writes the User-Agent entry into that
     * same map.
     */
    private Map<String, String> headerMap;
    private Map<String, String> bodyMap;

    public BaseRequest(int method, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorlistener) {
        super(method, url, errorlistener);
        this.listener = listener;
    }

    /**
     * Leaves listener null, so deliverResponse only shows the toast for a null result and calls
     * nothing else.
     */
    public BaseRequest(String url, Response.ErrorListener listener) {
        super(-1, url, listener);
    }

    public BaseRequest(String url, Response.Listener<T> listener,
                       Response.ErrorListener errorlistener) {
        super(-1, url, errorlistener);
        this.listener = listener;
    }

    public BaseRequest(String url, Map<String, String> headerMap, Map<String, String> bodyMap,
                       Response.Listener<T> listener, Response.ErrorListener errorlistener) {
        super(-1, url, errorlistener);
        this.listener = listener;
        this.headerMap = headerMap;
        this.bodyMap = bodyMap;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null result shows the error toast but is still passed on to the listener, which must
        // handle null itself.
        if (response == null) {
            BaseUIManager.getInstance().showToast(R.string.error_null_net_result);
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (headerMap == null) {
            headerMap = new ArrayMap<>(1);
        }
        headerMap.put("User-Agent", BaseAppManager.getInstance().getUserAgent());
        return headerMap;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // An empty body map counts as no body, which under method -1 makes the request a GET.
        return (bodyMap == null || bodyMap.isEmpty()) ? null : bodyMap;
    }
}
