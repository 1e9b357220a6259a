/*
 * Holds a user's profile page data as parsed by Gson. It includes counters, game identity,
 * certificates, the latest note and an album, and toString turns it back into JSON.
 */
package com.renlerio.szsapk.bean;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.mivezo.lib.base_bean.Cert;

import java.util.ArrayList;

/**
 * 个人 主页
 */
public class UserSpaceInfo {

    /* 公共 字段 */
    public int pmnum; // 私信 条数
    public int uid;
    public String username;
    public int renqinum;
    public String gender;
    public int money;
    public int s_replynum; // 文章回复条数
    public int s_forum_good; // 精华
    public int commentreplynum; // 评论回复条数
    public int s_forumnum; // 发帖数量
    public int regtime; // 注册时间
    public int commentednum; // 被评论数量
    public int s_cainum; // 被踩数量
    public int s_dingnum; // 被顶数量
    public String icon_small;
    public String icon;

    public int blockad;

    public String game;
    public String gameserver;
    public String gameroom;
    public String gamenick;
    public int isvip;

    public ArrayList<Cert> cert;

    public Note lastforum;
    /**
     * Each album entry is a string-to-string map, so its keys come straight from the JSON object
     * and are not checked here.
     */
    public ArrayList<ArrayMap<String, String>> album;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
