/*
 * Describes a full-screen ad request that carries no entity and a single osr parameter, and whose
 * URL is passed through AppConfig.host.
 */
package com.jalvatia.request;

import android.os.Bundle;

import com.jalvatia.config.AppConfig;

import org.apache.http.HttpEntity;

public class FullScreenAdRequest extends BaseRequest {

    /**
     * Starts at 2, but the constructor always overwrites it; CustomFullAdView passes 2 for
     * portrait and 1 otherwise.
     */
    private int osr = 2;

    public FullScreenAdRequest(int osr) {
        this.osr = osr;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    public int getOSR() {
        return osr;
    }

    @Override
    public Bundle getParams() {
        Bundle paramBundle = new Bundle();
        // The value is sent as a decimal string, so osr 1 becomes "1".
        paramBundle.putString("osr", String.valueOf(this.osr));
        return paramBundle;
    }

    @Override
    public String getUrl() {
        return AppConfig.host("http://api.adserver.example/mrg/full/");
    }

}
