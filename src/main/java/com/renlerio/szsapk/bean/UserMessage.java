/*
 * Holds one message entry parsed by Gson. Chat entries fill the chart-prefixed fields from their
 * own JSON keys, while other types use the plain fields. isSendedMsg tells whether a given user
 * sent a chat message.
 */
package com.renlerio.szsapk.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class UserMessage {

    public String ico;
    /**
     * type = chart 时为 0
     */
    public int num;
    /**
     * Typed as JsonElement so Gson accepts whatever JSON value this key holds without binding it
     * to a fixed Java type.
     */
    public JsonElement isnew;
    public String last_date;
    public String type;
    public String username;
    /**
     * type = chart 忽略
     */
    public String message;
    public int uid;

    @SerializedName("to_ico")
    public String chartToIco;
    @SerializedName("from_ico")
    public String chartFromIco;
    /**
     * type = chart
     */
    @SerializedName("to_username")
    public String chartToUserName; // 消息 接收者
    @SerializedName("from_username")
    public String chartFromUserName; // 消息 来自 谁
    @SerializedName("content")
    public String chartContent;
    @SerializedName("date")
    public String chartDate;
    @SerializedName("id")
    public int chartId;
    @SerializedName("to_uid")
    public int chartTOUId;
    @SerializedName("from_uid")
    public int chartFromUID;

    // 判断消息 是否是自己 # from_id 是否是 自己
    public boolean isSendedMsg(int myId){
        // Only the sender id is compared, and a message whose from_uid key is absent parses as 0.
        if (chartFromUID == myId){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
