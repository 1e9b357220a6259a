/*
 * Describes one click-statistics call. The constructor fixes the stat code and the ad type,
 * getParams sends both as decimal strings under st and adt, and getEntity supplies no body.
 */
package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.config.AppConfig;

import org.apache.http.HttpEntity;

/**
 * 点击统计：统计类型（2 点击链接，3 关闭）或广告ID，广告类型（2 全屏）
 */
public class ClickStatRequest extends BaseRequest {
    private final int stat;
    private final int adType;

    public ClickStatRequest(int stat, int adType) {
        this.stat = stat;
        this.adType = adType;
    }

    @Override
    public HttpEntity getEntity() {
        // No body is sent; both values travel only through getParams.
        return null;
    }

    @Override
    public Bundle getParams() {
        Bundle paramBundle = new Bundle();
        paramBundle.putString("st", String.valueOf(stat));
        paramBundle.putString("adt", String.valueOf(adType));
        return paramBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://api.adserver.example/mrg/click/");
    }
}
