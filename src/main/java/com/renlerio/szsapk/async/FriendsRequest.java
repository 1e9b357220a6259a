/*
 * A ListRequest for a list of UserInfo; the anonymous TypeToken keeps the full ArrayList<UserInfo>
 * type that erasure would drop, so Gson builds UserInfo elements.
 */
package com.renlerio.szsapk.async;

import com.google.gson.reflect.TypeToken;
import com.mivezo.lib.base_bean.UserInfo;
import com.android.volley.Response;

import java.util.ArrayList;

/**
 * 撸友列表
 */
public class FriendsRequest extends ListRequest<UserInfo> {

    public FriendsRequest(String url, Response.Listener<ArrayList<UserInfo>> listener, Response.ErrorListener errorListener) {
        super(url, new TypeToken<ArrayList<UserInfo>>() {
        }.getType(), listener, errorListener);
    }
}
