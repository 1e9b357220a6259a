/*
 * Stand-in for the Baidu Frontia SDK entry point (statistics, sign-in and social share services),
 * which cannot be had here. Statistics record nothing; authorization and sharing are the plain
 * stand-ins in com.baidu.frontia.api.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
    private static final FrontiaStatistics statistics = new FrontiaStatistics();
    private static final FrontiaAuthorization authorization = new FrontiaAuthorization();
    private static final FrontiaSocialShare socialShare = new FrontiaSocialShare();

    public static FrontiaStatistics getStatistics() {
        return statistics;
    }

    public static FrontiaAuthorization getAuthorization() {
        return authorization;
    }

    public static FrontiaSocialShare getSocialShare() {
        return socialShare;
    }

    /** Page-view statistics: the stand-in records nothing. */
    public static class FrontiaStatistics {
        public void pageviewStart(Context context, String name) {
        }

        public void pageviewEnd(Context context, String name) {
        }
    }
}
