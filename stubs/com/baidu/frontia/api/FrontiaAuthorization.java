/*
 * Stand-in for the Baidu Frontia sign-in service (QQ and other platforms), which cannot be had
 * here: every authorization succeeds, on the main thread, with a stand-in user of that platform.
 */
package com.baidu.frontia.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorization {

    public enum MediaType {
        QZONE, QQFRIEND, SINAWEIBO, WEIXIN, WEIXIN_FRIEND, BATCHSHARE
    }

    public void authorize(Activity activity, final String mediaType,
                          final FrontiaAuthorizationListener.AuthorizationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new FrontiaUser("standin-" + mediaType.toLowerCase() + "-user",
                        "standin-token", "stand-in " + mediaType + " user"));
            }
        });
    }
}
