/*
 * Builds the fixed banner request, which has no body and sends a single param: a banner size
 * derived from the activity's current screen density and width.
 */
package com.jalvatia.request;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.jalvatia.config.AppConfig;

import org.apache.http.HttpEntity;

/**
 * 固定横幅请求（GET）：横幅尺寸
 */
public class FixedAdRequest extends BaseRequest {
    private final Activity activity;

    public FixedAdRequest(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Bundle getParams() {
        // Metrics are read on each call, so a rotation between calls changes the size sent.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Bundle paramBundle = new Bundle();
        paramBundle.putString(SIZE_FIELD, getAdSize(BANNER, metrics.densityDpi, metrics.widthPixels));
        return paramBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://api.adserver.example/mrg/fixed/");
    }
}
