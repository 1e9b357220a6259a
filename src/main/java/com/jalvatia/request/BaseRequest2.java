package com.jalvatia.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalvatia.JalvaTia;
import com.jalvatia.config.AppConfig2;
import com.jalvatia.util.AuthUtils;
import com.jalvatia.util.DeviceInfo2;
import com.jalvatia.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpEntity;

public abstract class BaseRequest2 {
    public static final int BANNER = 0;
    public static final String SIZE_FIELD = "size";
    public static final int TABLET_BANNER = 1;
    protected long requestTime = 0L;

    public BaseRequest2() {
        this.requestTime = System.currentTimeMillis();
    }

    private static final void addCommonParams(Bundle paramBundle) {
        DeviceInfo2 deviceInfo = DeviceInfo2.getInstance();
        if (deviceInfo == null) {
            return;
        }
        paramBundle.putString("v", "3");
        paramBundle.putString("dvid", deviceInfo.getDeviceId());
        paramBundle.putString("uid", deviceInfo.getUdid());
        paramBundle.putString("ckid", deviceInfo.getCookieId());
        paramBundle.putString("dt", deviceInfo.isPad() ? "Android_Pad" : "Android");
        paramBundle.putString("osv", deviceInfo.getOsVersion());
        paramBundle.putString("os", deviceInfo.getOsName());
        paramBundle.putString("jb", "0");
        paramBundle.putString("sr", deviceInfo.getScreenResolution());
        paramBundle.putString("ori", String.valueOf(deviceInfo.getOrientation()));
        paramBundle.putString("gps", "0,0");
        paramBundle.putString("net", "" + deviceInfo.getNetworkType());
        String appId = JalvaTia.getAppID();
        String appVersion = JalvaTia.getAppVersion();
        paramBundle.putString("app", appId);
        paramBundle.putString("appv", appVersion);
        paramBundle.putString("cc", deviceInfo.getCountryCode());
        paramBundle.putString("lang",  deviceInfo.getLanguageCode());
        paramBundle.putString("sdk", "3.2.3");
        paramBundle.putString("dev", "");
        paramBundle.putString("puid", "");
        paramBundle.putString("wmac", deviceInfo.getWifiMac());
        paramBundle.putString("isp",  deviceInfo.getIsp());
        paramBundle.putString("fshv",  "10");
        long curTime = System.currentTimeMillis();
        paramBundle.putString("rnd", String.valueOf(curTime));
        paramBundle.putString("at",  AuthUtils.createAuthToken(paramBundle.getString("app"), deviceInfo.getCookieId(), "" + curTime));
        paramBundle.putString("bt", deviceInfo.signParams(paramBundle));
        paramBundle.putString("test",  AppConfig2.testMode ? "1" : "0");
        paramBundle.putString("btn",  "1");
        paramBundle.putString("dsty", String.valueOf(deviceInfo.getDensity()));
        paramBundle.putString("cell",  deviceInfo.getCellInfo());
        paramBundle.putString("ua",  deviceInfo.getUserAgent());
    }

    public String getAdSize(int bannerType, int densityDpi, int width) {
        String result = "320x50";

        if (bannerType == TABLET_BANNER) {
            result = "728x90";
        }

        switch (densityDpi) {
            case 120:
            case 160:
                result = "320x50";
                break;
            case 240:
                result = "480x75";
                break;
            case 320:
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
        Bundle paramBundle = getParams();
        if (paramBundle == null) {
            paramBundle = new Bundle();
        }
        if (needCommonParams()) {
            addCommonParams(paramBundle);
        }
        Set keySet = paramBundle.keySet();
        StringBuilder stringBuilder = new StringBuilder();
        Iterator localIterator = keySet.iterator();
        while (true) {
            if (!localIterator.hasNext()) {
                String strResult = stringBuilder.toString();
                if (!TextUtils.isEmpty(strResult)) {
                    strResult = strResult.replaceFirst("&", "?");
                }
                Logger.i("RequestBase", "[[request]]:" + strResult);
                return strResult;
            }
            String paramName = (String) localIterator.next();
            String paramValue = paramBundle.getString(paramName);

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

    public boolean needCommonParams() {
        return true;
    }
}
