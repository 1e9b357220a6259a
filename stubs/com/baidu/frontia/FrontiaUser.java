/*
 * Stand-in for the Baidu Frontia signed-in user: the user that the authorization stand-in
 * answers with.
 */
package com.baidu.frontia;

public class FrontiaUser {
    private final String mediaUserId;
    private final String accessToken;
    private final String name;

    public FrontiaUser(String mediaUserId, String accessToken, String name) {
        this.mediaUserId = mediaUserId;
        this.accessToken = accessToken;
        this.name = name;
    }

    public String getMediaUserId() {
        return mediaUserId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getName() {
        return name;
    }
}
