/*
 * Builds a spend request whose body is supplied as a Base64 string and sent as the raw decoded
 * bytes. Its query parameters describe the device and the app. getEntity decodes the stored string
 * again on each call. getParams reads DeviceInfo without a null check, so DeviceInfo must be
 * initialised before the request is built.
 */
package com.jalvatia.request;

import android.os.Bundle;
import android.util.Base64;

import com.jalvatia.config.AppConfig;
import com.jalvatia.JalvaTia;
import com.jalvatia.util.DeviceInfo;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class PurchaseVgSpendRequest extends BaseRequest {
    /**
     * Holds the body exactly as the constructor received it; it stays encoded until getEntity is
     * called.
     */
    private String encodedBody;

    public PurchaseVgSpendRequest(String encodedBody) {
        this.encodedBody = encodedBody;
    }

    @Override
    public HttpEntity getEntity() {
        if (encodedBody != null) {
            // Flag 0 is Base64.DEFAULT; malformed input makes Base64.decode throw
            // IllegalArgumentException to the caller instead of returning null.
            byte[] bytes = Base64.decode(encodedBody, 0);
            if(bytes != null) {
                return new ByteArrayEntity(bytes);
            }
        }
        // A null encodedBody produces no entity at all.
        return null;
    }

    @Override
    public Bundle getParams() {
        Bundle localBundle = new Bundle();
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
        // token is the current time in milliseconds as a decimal string; unlike GetVgRequest, this
        // request has no timestamp or api_ver field.
        localBundle.putString("token", "" + System.currentTimeMillis());
        return localBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://www.adclick.example/click/purchase_vg/spend");
    }

    @Override
    public boolean needCommonParams() {
        return false;
    }
}
