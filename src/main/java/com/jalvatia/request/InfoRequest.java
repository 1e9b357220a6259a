/*
 * Builds a small entity-less request with the app id, a user id taken from the DeviceInfo cookie
 * id, a country code and a fixed "Android" device type.
 */
package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.config.AppConfig;
import com.jalvatia.JalvaTia;
import com.jalvatia.util.DeviceInfo;

import org.apache.http.HttpEntity;

public class InfoRequest extends BaseRequest {

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Bundle getParams() {
        Bundle localBundle = new Bundle();
        localBundle.putString("app", JalvaTia.getAppID());

        // If DeviceInfo has not been initialised, uid and cc are sent as empty strings rather than
        // failing, so this request can be built before DeviceInfo.init.
        if (DeviceInfo.getInstance() != null) {
            localBundle.putString("uid", DeviceInfo.getInstance().getCookieId());
            localBundle.putString("cc", DeviceInfo.getInstance().getCountryCode());
        } else {
            localBundle.putString("uid", "");
            localBundle.putString("cc", "");
        }
        localBundle.putString("dt", "Android");
        return localBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://api.adserver.example/mrg/info/");
    }

    /**
     * Returns true, unlike GetVgRequest and PurchaseVgSpendRequest, which both return false.
     */
    @Override
    public boolean needCommonParams() {
        return true;
    }
}
