/*
 * Base for server requests. A subclass supplies the endpoint, its own parameters and an optional
 * body. getGetMethodUrl turns those parameters into a URL-encoded query string starting with "?".
 * It adds the shared device and app fields unless needCommonParams is false. The constructor
 * stamps the creation time for getRequestTime. getAdSize picks a banner size string from the
 * banner type, screen density and width.
 */
package com.jalvatia.request;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalvatia.JalvaTia;
import com.jalvatia.config.AppConfig;
import com.jalvatia.util.AuthUtils;
import com.jalvatia.util.DeviceInfo;
import com.jalvatia.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;

public abstract class BaseRequest {
    public static final int BANNER = 0;
    public static final String SIZE_FIELD = "size";
    public static final int TABLET_BANNER = 1;
    /**
     * Milliseconds since the epoch at construction.
     */
    protected long requestTime = 0L;

    public BaseRequest() {
        this.requestTime = System.currentTimeMillis();
    }

    private static final void addCommonParams(Bundle params) {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // Without a DeviceInfo instance no common field is added, so the request carries only its
        // own parameters.
        if (deviceInfo == null) {
            return;
        }
        params.putString("v", "3");
        params.putString("dvid", deviceInfo.getDeviceId());
        params.putString("uid", deviceInfo.getUdid());
        params.putString("ckid", deviceInfo.getCookieId());
        params.putString("dt", deviceInfo.isPad() ? "Android_Pad" : "Android");
        params.putString("osv", deviceInfo.getOsVersion());
        params.putString("os", deviceInfo.getOsName());
        params.putString("jb", "0");
        params.putString("sr", deviceInfo.getScreenResolution());
        params.putString("ori", String.valueOf(deviceInfo.getOrientation()));
        params.putString("gps", "0,0");
        params.putString("net", "" + deviceInfo.getNetworkType());
        String appId = JalvaTia.getAppID();
        String appVersion = JalvaTia.getAppVersion();
        params.putString("app", appId);
        params.putString("appv", appVersion);
        params.putString("cc", deviceInfo.getCountryCode());
        params.putString("lang",  deviceInfo.getLanguageCode());
        params.putString("sdk", "3.2.3");
        params.putString("dev", "");
        params.putString("puid", "");
        params.putString("wmac", deviceInfo.getWifiMac());
        params.putString("isp",  deviceInfo.getIsp());
        params.putString("fshv",  "10");
        // One timestamp serves both as rnd and as the token input, so the two always match.
        long curTime = System.currentTimeMillis();
        params.putString("rnd", String.valueOf(curTime));
        // Reads app back from the bundle, so it must stay after app is put.
        params.putString("at",  AuthUtils.createAuthToken(params.getString("app"), deviceInfo.getCookieId(), "" + curTime));
        // bt signs the bundle as built so far. The fields put after it (test, btn, dsty, cell, ua)
        // are not covered, so moving lines across this one changes what is signed.
        params.putString("bt", deviceInfo.signParams(params));
        params.putString("test",  AppConfig.testMode ? "1" : "0");
        params.putString("btn",  "1");
        params.putString("dsty", String.valueOf(deviceInfo.getDensity()));
        params.putString("cell",  deviceInfo.getCellInfo());
        params.putString("ua",  deviceInfo.getUserAgent());
    }

    /**
     * Starts from 320x50, or 728x90 for tablets. A low, medium, high or xhigh density then
     * overrides that. For tablets the width decides last: 728 or more gives 728x90, 480 to 727
     * gives 480x60, and narrower keeps the density result. For example, a tablet at high density
     * with width 600 gives 480x60, and a phone at any other density keeps 320x50.
     */
    public String getAdSize(int bannerType, int densityDpi, int width) {
        String result = "320x50";

        if (bannerType == TABLET_BANNER) {
            result = "728x90";
        }

        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                result = "320x50";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = "480x75";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                result = "640x100";
                break;
        }

        if (bannerType == TABLET_BANNER) {//适配尺寸
            if (width >= 728) {
                result = "728x90";
            } else if (width >= 480) {
                result = "480x60";
            }
        }

        return result;
    }

    public abstract HttpEntity getEntity() throws UnsupportedEncodingException;

    public String getGetMethodUrl() {
        Bundle params = getParams();
        // A null bundle is replaced by an empty one so the common fields can still be added.
        if (params == null) {
            params = new Bundle();
        }
        if (needCommonParams()) {
            addCommonParams(params);
        }
        // Parameter order follows the bundle's key set iteration, not the order of the put calls.
        Set<String> keySet = params.keySet();
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> keys = keySet.iterator();
        // The loop ends only through the return once the keys are used up.
        while (true) {
            if (!keys.hasNext()) {
                String strResult = stringBuilder.toString();
                if (!TextUtils.isEmpty(strResult)) {
                    // Every pair was appended with a leading "&", so replacing the first gives
                    // "?a=1&b=2". No parameters give an empty string with no "?".
                    strResult = strResult.replaceFirst("&", "?");
                }
                Logger.i("RequestBase", "[[request]]:" + strResult);
                return strResult;
            }
            String paramName = keys.next();
            String paramValue = params.getString(paramName);

            // Null or empty values appear as "name=" with no value. Other values are URL-encoded
            // with the platform default encoding.
            if (TextUtils.isEmpty(paramValue)) {
                stringBuilder.append("&").append(paramName).append("=").append("");
            } else {
                stringBuilder.append("&").append(paramName).append("=");
                stringBuilder.append(URLEncoder.encode(paramValue));
            }
        }
    }

    public abstract Bundle getParams();

    public long getRequestTime() {
        return this.requestTime;
    }

    public abstract String getUrl();

    /**
     * Subclasses return false to leave out the device and app fields.
     */
    public boolean needCommonParams() {
        return true;
    }
}
