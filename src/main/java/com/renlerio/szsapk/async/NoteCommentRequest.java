package com.renlerio.szsapk.async;

import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.bean.Comment;
import com.android.volley.Response;

import java.util.ArrayList;

/**
 * 评论列表
 */
public class NoteCommentRequest extends ListRequest<Comment> {

    public NoteCommentRequest(String url, Response.Listener<ArrayList<Comment>> listener, Response.ErrorListener errorListener) {
        super(url, new TypeToken<ArrayList<Comment>>() {
        }.getType(), listener, errorListener);
    }
}
