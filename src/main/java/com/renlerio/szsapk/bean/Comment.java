/*
 * Holds one comment as Gson maps it from JSON. Its helpers test whether the commenter also wrote
 * the note and whether the comment body mentions a given name.
 */
package com.renlerio.szsapk.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mivezo.lib.base_bean.Cert;

import java.util.ArrayList;

/**
 * 评论
 */
public class Comment {

    @SerializedName("content")
    public String newsCommentBody;
    @SerializedName("body")
    public String xiuCommentBody;
    @SerializedName("icon")
    public String icoURL;
    public String id;
    public int uid;
    public int good;
    public String datetime;
    public int isvip;
    public String username;
    public String gamenick;
    public String gameroom;
    public String gameserver;
    public int noteAuthorUid;
    public int isme;

    @SerializedName("cert")
    public ArrayList<Cert> certList;

    /**
     * Zero in either uid counts as unknown, so two zeros give false rather than a match.
     */
    public boolean isMyNote() {
        if (noteAuthorUid != 0 && uid != 0 && noteAuthorUid == uid){
            return true;
        }
        return false;
    }

    /**
     * Only the body mapped from the "body" key is searched. A null or empty body or name returns
     * false.
     */
    public boolean isAboutMe(CharSequence myName) {
        return !TextUtils.isEmpty(xiuCommentBody) && !TextUtils.isEmpty(myName) && xiuCommentBody.contains(myName);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
