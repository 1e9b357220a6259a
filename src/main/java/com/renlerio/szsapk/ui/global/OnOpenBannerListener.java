/*
 * Opens the target of a tapped banner. Each banner view carries a JsonObject under the tag
 * R.id.banner_tag. onClick takes the context from the view and passes the object to parseObj,
 * which branches on "type": 0 opens "url" through ACTION_VIEW, 1 opens a news item, and 2 opens a
 * note by "id". parseObj is public, so it can be called without a click, but the context must
 * first be set through setContext, because every opener starts its activity from it.
 */
package com.renlerio.szsapk.ui.global;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.news.NewsDetailActivity;
import com.renlerio.szsapk.ui.note.NoteDetailActivity;

public class OnOpenBannerListener implements View.OnClickListener {
    /**
     * Set by onClick or setContext; every opener starts its activity from this context.
     */
    Context context;
    @Override
    public void onClick(View v) {
        Object obj = v.getTag(R.id.banner_tag);
        // Tags of any other type are ignored.
        if (obj instanceof JsonObject) {
            JsonObject jsonTag;
            context = v.getContext();
            if (context != null) {
                jsonTag = (JsonObject) obj;
                parseObj(jsonTag);
            }
        }
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * 广告类型 type: 0 链接, 1 新闻或视频, 2 帖子 id
     *
     * @param jsonTag
     */
    public void parseObj(JsonObject jsonTag) {
        // "type" is required, and type 0 also requires "url", because both are read without a
        // has() check.
        int type = jsonTag.get("type").getAsInt();
        switch (type) {
            case 0://url
                String url = jsonTag.get("url").getAsString();
                openAD(url);
                break;
            case 1:
                openNewsOrVideo(jsonTag);
                break;
            case 2:
                if (jsonTag.has("id"))
                    openNoteDetail(jsonTag.get("id").getAsString());
                break;
            default:
                break;
        }
    }

    /**
     * 用浏览器打开链接
     *
     * @param url 链接地址
     */
    private void openAD(String url) {
        // An empty url is ignored; otherwise any app that handles ACTION_VIEW for the URI can open
        // it.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * 打开新闻详情，无 channel 和 id 时打开链接
     *
     * @param obj
     */
    private void openNewsOrVideo(JsonObject obj) {
        // "isvideo" is required. Only 0 leads anywhere; 1 and other values open nothing.
        int isVideo = obj.get("isvideo").getAsInt();
        switch (isVideo) {
            case 0:
                // An item with neither "channel" nor "id" falls back to its "url", if it has one.
                if (obj.has("channel") || obj.has("id")) {
                    parseNewsType(obj);
                } else {
                    if (obj.has("url")) {
                        openAD(obj.get("url").getAsString());
                    }
                }
                break;
            case 1:
                break;
            default:
                break;
        }
    }

    private void parseNewsType(JsonObject obj) {
        // channel defaults to 1 when absent. For example, {"isvideo":0,"id":"12"} opens
        // NewsDetailActivity with the extra "id" set to "12". Channel 1 requires "id", and channel
        // 2 or any other value opens nothing.
        int newsType = 1;
        if (obj.has("channel")) {
            newsType = obj.get("channel").getAsInt();
        }
        Intent intent = null;
        switch (newsType) {
            case 1:
                intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("id", obj.get("id").getAsString());
                break;
            case 2:
                break;
            default:
                break;
        }
        if (intent != null) context.startActivity(intent);
    }

    private void openNoteDetail(String noteId) {
        if (!TextUtils.isEmpty(noteId)) {
            Intent intent = new Intent(context, NoteDetailActivity.class);
            // Only the id is passed; unlike a tap in a note list, no serialised Note goes with it.
            intent.putExtra(INTENT.NOTE_ID.name(), noteId);
            context.startActivity(intent);
        }
    }
}
