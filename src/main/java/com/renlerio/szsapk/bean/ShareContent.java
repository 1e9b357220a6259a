/*
 * Carries text and image data for sharing; toString renders it as JSON through Gson.
 */
package com.renlerio.szsapk.bean;

import com.google.gson.Gson;

public class ShareContent {
    public String content;
    public String desStr;
    public String imagePath;
    public String imageUrl;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
