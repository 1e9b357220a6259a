/*
 * Holds one note parsed by Gson from JSON, where many fields carry SerializedName keys that differ
 * from the Java names. getGender and getPhotoType derive display values from the raw fields.
 */
package com.renlerio.szsapk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mivezo.lib.base_bean.Cert;

import java.util.ArrayList;

/**
 * 文章
 */
public class Note {

    public String city;
    public String gender;

    public int aid;
    @SerializedName("id")
    public String noteId;

    public String icon_b;
    public int isfav;
    @SerializedName("newcommentreply")
    public int newCommentReply;

    @SerializedName("replynum")
    public int replyNum;
    @SerializedName("cainum")
    public int kengNum;
    @SerializedName("dingnum")
    public int shuangNum;
    /**
     * No SerializedName is given, so Gson fills this field only from a "currentShuangKeng" key.
     * Otherwise it keeps its initial 0.
     */
    public int currentShuangKeng = 0; // 非常重要字段
    @SerializedName("datetime")
    public String dateTime;
    @SerializedName("cert")
    public ArrayList<Cert> certList;
    public String tid;
    public String content;
    @SerializedName("newcomment")
    public int newComment;
    @SerializedName("medianum")
    public String mediaNum;
    @SerializedName("isvip")
    public int isVip = 0;
    @SerializedName("pic")
    public String photoSingleURL;
    @SerializedName("ico")
    public String notePhotoURL;
    @SerializedName("gameroom")
    public String gameRoom;
    public int uid;
    @SerializedName("icon")
    public String userIcon;
    @SerializedName("username")
    public String userName;

    @SerializedName("gameserver")
    public String gameServer;
    public String game;
    @SerializedName("gamenick")
    public String gameNick;
    @SerializedName("morepic")
    public ArrayList<NotePhoto> photoList;

    /**
     * Writes the default back into the field, so after the first call gender stays non-empty.
     */
    public String getGender() {
        if (TextUtils.isEmpty(gender)) {
            gender = "男";
        }
        return gender;
    }

    /**
     * The photo list wins over the single icon URL. A note with both returns 1, one with only
     * notePhotoURL returns 0, and one with neither returns -1.
     */
    public int getPhotoType() {
        if (photoList != null && !photoList.isEmpty()) {
            return 1;
        } else if (!TextUtils.isEmpty(notePhotoURL)) {
            return 0;
        } else {
            return -1;
        }
    }

}
