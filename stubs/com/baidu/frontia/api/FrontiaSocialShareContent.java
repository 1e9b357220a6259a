/*
 * Stand-in for the Baidu Frontia share content: what is shared (link, text, title, image).
 */
package com.baidu.frontia.api;

import android.net.Uri;

public class FrontiaSocialShareContent {
    private String linkUrl;
    private String content;
    private String title;
    private Uri imageUri;

    /** Marker for objects that can be shared. */
    public interface FrontiaIMediaObject {
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
