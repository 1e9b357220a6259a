package com.renlerio.szsapk.async;

import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.bean.Note;
import com.android.volley.Response;

import java.util.ArrayList;

/**
 * 帖子列表
 */
public class NotesRequest extends ListRequest<Note> {

    public NotesRequest(String url, Response.Listener<ArrayList<Note>> listener, Response.ErrorListener errorListener) {
        super(url, new TypeToken<ArrayList<Note>>() {
        }.getType(), listener, errorListener);
    }
}
