/*
 * Builds an entity-less request whose parameters describe the device and app: country and language
 * codes, a pad or phone device type, udid, OS version, app id and version, and a fixed library
 * version. It also adds a token and a timestamp taken from the wall clock.
 */
package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.config.AppConfig;
import com.jalvatia.JalvaTia;
import com.jalvatia.util.DeviceInfo;

import org.apache.http.HttpEntity;

public class GetVgRequest extends BaseRequest {
    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Bundle getParams() {
        Bundle localBundle = new Bundle();
        // getInstance() is dereferenced without a null check, so DeviceInfo must already be
        // initialised; CustomFullAdView.load calls DeviceInfo.init when it is null.
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        localBundle.putString("country_code", deviceInfo.getCountryCode());
        localBundle.putString("language_code", deviceInfo.getLanguageCode());
        localBundle.putString("device_type", deviceInfo.isPad() ? "android_pad" : "android");
        localBundle.putString("device_name", "android,1");
        localBundle.putString("lad", "0");
        localBundle.putString("udid", deviceInfo.getUdid());
        localBundle.putString("os_version", deviceInfo.getOsVersion());
        localBundle.putString("app_id", JalvaTia.getAppID());
        localBundle.putString("app_version", JalvaTia.getAppVersion());
        localBundle.putString("library_version", "3.2.3");
        // token and timestamp each make their own currentTimeMillis call, so the two values can
        // differ by a millisecond.
        localBundle.putString("token", "" + System.currentTimeMillis());
        localBundle.putString("api_ver", "2");
        localBundle.putString("timestamp", "" + System.currentTimeMillis());
        return localBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://www.adclick.example/click/get_vg");
    }

    /**
     * Returns false, whereas InfoRequest returns true.
     */
    @Override
    public boolean needCommonParams() {
        return false;
    }

}
