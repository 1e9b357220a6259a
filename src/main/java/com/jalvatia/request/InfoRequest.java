package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.config.AppConfig2;
import com.jalvatia.JalvaTia;
import com.jalvatia.util.DeviceInfo2;

import org.apache.http.HttpEntity;

public class InfoRequest extends BaseRequest2 {

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Bundle getParams() {
        Bundle localBundle = new Bundle();
        localBundle.putString("app", JalvaTia.getAppID());

        if (DeviceInfo2.getInstance() != null) {
            localBundle.putString("uid", DeviceInfo2.getInstance().getCookieId());
            localBundle.putString("cc", DeviceInfo2.getInstance().getCountryCode());
        } else {
            localBundle.putString("uid", "");
            localBundle.putString("cc", "");
        }
        localBundle.putString("dt", "Android");
        return localBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig2.host("http://api.adserver.example/mrg/info/");
    }

    @Override
    public boolean needCommonParams() {
        return true;
    }
}
