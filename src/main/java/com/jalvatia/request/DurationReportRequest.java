/*
 * Describes one display-duration report. Seconds and ad type are fixed at construction and sent by
 * getParams as decimal strings under sec and adt, with no request body.
 */
package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.config.AppConfig;

import org.apache.http.HttpEntity;

/**
 * 展示时长上报：秒，广告类型（1 推荐，2 全屏）
 */
public class DurationReportRequest extends BaseRequest {
    private final int seconds;
    private final int adType;

    public DurationReportRequest(int seconds, int adType) {
        this.seconds = seconds;
        this.adType = adType;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Bundle getParams() {
        Bundle paramBundle = new Bundle();
        // For example, 15 seconds on a full-screen ad gives sec=15 and adt=2.
        paramBundle.putString("sec", String.valueOf(seconds));
        paramBundle.putString("adt", String.valueOf(adType));
        return paramBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://api.adserver.example/mrg/duration/");
    }
}
