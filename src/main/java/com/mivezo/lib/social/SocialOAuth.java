/*
 * Fetches the Frontia authorization object on the first getFrontiaOAuth call and caches it in
 * oAuthManager, so later calls return the same object.
 */
package com.mivezo.lib.social;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;

/**
 * OAuth 调用类
 *
 */
public class SocialOAuth {

    private FrontiaAuthorization oAuthManager;

    public SocialOAuth() {

    }

    public FrontiaAuthorization getFrontiaOAuth() {
        if (oAuthManager == null) {
            initOauth();
        }
        return oAuthManager;
    }

    private void initOauth() {
        oAuthManager = Frontia.getAuthorization();
    }
}
