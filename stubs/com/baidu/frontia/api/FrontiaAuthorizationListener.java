/*
 * Stand-in for the Baidu Frontia authorization callbacks.
 */
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public interface FrontiaAuthorizationListener {

    interface AuthorizationListener {
        void onSuccess(FrontiaUser user);

        void onFailure(int errorCode, String errorMessage);

        void onCancel();
    }
}
