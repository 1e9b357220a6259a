package com.renlerio.szsapk.async;

import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.bean.UserMessage;
import com.android.volley.Response;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageRequest extends ListRequest<UserMessage> {

    public MessageRequest(String url, Response.Listener<ArrayList<UserMessage>> listener, Response.ErrorListener errorListener) {
        super(url, new TypeToken<ArrayList<UserMessage>>() {
        }.getType(), listener, errorListener);
    }
}
