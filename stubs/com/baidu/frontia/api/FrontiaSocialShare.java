/*
 * Stand-in for the Baidu Frontia social share service (QQ zone, Sina, WeChat), which cannot be
 * had here: it keeps the registered client ids and names, and every share answers success on the
 * main thread.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FrontiaSocialShare {

    public enum FrontiaTheme {
        LIGHT, DARK
    }

    private Context context;
    private final Map<String, String> clientIds = new HashMap<String, String>();
    private final Map<String, String> clientNames = new HashMap<String, String>();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setClientId(String mediaType, String id) {
        clientIds.put(mediaType, id);
    }

    public void setClientName(String mediaType, String name) {
        clientNames.put(mediaType, name);
    }

    public void share(FrontiaSocialShareContent content, String mediaType,
                      FrontiaSocialShareListener listener, boolean editable) {
        succeed(listener);
    }

    public void share(FrontiaSocialShareContent content, String[] mediaTypes,
                      FrontiaSocialShareListener listener, boolean editable) {
        succeed(listener);
    }

    public void show(View parent, FrontiaSocialShareContent content, FrontiaTheme theme,
                     FrontiaSocialShareListener listener) {
        succeed(listener);
    }

    private void succeed(final FrontiaSocialShareListener listener) {
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }
}
