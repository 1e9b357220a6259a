/*
 * Request that carries one integer as the val parameter to the adinfo endpoint, moved by
 * AppConfig.host. It has no entity, so it has no body. The base class adds the common device
 * fields.
 */
package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.config.AppConfig;

import org.apache.http.HttpEntity;

/**
 * 广告信息上报：广告ID或加载耗时（毫秒）
 */
public class AdInfoRequest extends BaseRequest {
    private final int value;

    public AdInfoRequest(int value) {
        this.value = value;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Bundle getParams() {
        Bundle paramBundle = new Bundle();
        paramBundle.putString("val", String.valueOf(value));
        return paramBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://api.adserver.example/mrg/adinfo/");
    }
}
