/*
 * Builds an event ad request whose data goes in a UTF-8 body rather than in params: the event name
 * and a banner size computed from the activity's display. The activity is kept so that the size is
 * read when getEntity runs, not when the request is built.
 */
package com.jalvatia.request;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.jalvatia.config.AppConfig;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * 事件广告请求（POST）：事件名与横幅尺寸在正文中
 */
public class EventAdRequest extends BaseRequest {
    private final Activity activity;
    private final String event;

    public EventAdRequest(Activity activity, String event) {
        this.activity = activity;
        this.event = event;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public HttpEntity getEntity() throws UnsupportedEncodingException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new StringEntity("event=" + event + "&" + SIZE_FIELD + "="
                + getAdSize(BANNER, metrics.densityDpi, metrics.widthPixels), "UTF-8");
    }

    @Override
    public Bundle getParams() {
        // Empty, because the event and the size are in the body.
        return new Bundle();
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://api.adserver.example/mrg/event/");
    }
}
