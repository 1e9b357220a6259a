/*
 * Runs HttpRequest.upLoad with the given URL and multipart map on a background thread, then on the
 * UI thread reports the parsed JSON reply to an optional UploadListener. A missing reply and a
 * JSON null both show the error toast and reach the listener as null, so the listener needs only
 * one null check.
 */
package com.mivezo.lib.request;

import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonElement;
import com.mivezo.lib.R;
import com.mivezo.lib.manager.BaseUIManager;

public class UploadAsyn extends AsyncTask<Void, Void, JsonElement> {

    private UploadListener listener;
    private String url;
    private ArrayMap<String, Object> bodyMap;

    public interface UploadListener {
        void uploadOverListener(JsonElement result);
    }

    public UploadAsyn(String url, ArrayMap<String, Object> bodyMap,
                      UploadListener listener) {
        this.listener = listener;
        this.url = url;
        this.bodyMap = bodyMap;
    }

    @Override
    protected JsonElement doInBackground(Void... params) {
        HttpRequest request = new HttpRequest();
        // A new HttpRequest per run; upLoad returns null on any caught failure.
        return request.upLoad(url, bodyMap);
    }

    @Override
    protected void onPostExecute(JsonElement result) {
        if (result == null || result.isJsonNull()) {
            BaseUIManager.getInstance().showToast(R.string.error_null_net_result);
            result = null;
        }
        if (listener != null) {
            listener.uploadOverListener(result);
        }
        super.onPostExecute(result);
    }
}
