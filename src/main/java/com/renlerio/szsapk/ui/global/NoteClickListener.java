/*
 * Handles taps on a post's "爽" and "坑" vote views and its collect icon. A vote tap sends a
 * request, then updates the Note's counters and currentShuangKeng locally and rewrites both labels
 * at once, without waiting for the server; this local update happens only if the tapped view is
 * not already checked. request builds one reusable query map holding the device code and, when
 * logged in, the session id, then hands off to favRequest or shuangkengRequest. Their Volley
 * responses go to parseCollectResult and parseSKResult. Votes change the screen before the server
 * replies, but the collect icon changes only after it answers.
 */
package com.renlerio.szsapk.ui.global;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.user.LoginAndRegisterActivity;
import com.mivezo.lib.manager.BaseUIManager;
import com.mivezo.lib.request.JsonElementRequest;
import com.mivezo.lib.utils.DeviceInfo;
import com.mivezo.lib.utils.SharedDataUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/**
 * 帖子的爽、坑及收藏点击逻辑
 */
public class NoteClickListener implements View.OnClickListener {
    /**
     * Views supplied by the caller; onClick toggles their checked state and rewrites their text,
     * and parseCollectResult swaps the icon.
     */
    private CheckedTextView shuangCTV, kengCTV;
    private ImageView collectIV;
    private Note note;
    private Context context;
    private static RequestQueue requestQueue;
    /**
     * Reused for every request and cleared each time; it holds at most four keys ("code", "sid",
     * and then "fid", or "t" with "id").
     */
    private ArrayMap<String, String> bodyMap;
    /**
     * Read once in the constructor and sent as "code" with every request.
     */
    private String deviceCode;
    /**
     * Re-read from UserManager on each collect tap and each request, so a login made after this
     * listener was built is picked up.
     */
    private String sid;
    private SharedDataUtils noteUtil;

    /**
     * Nothing is registered here; the caller must set this instance as the click listener of the
     * three views itself.
     */
    public NoteClickListener(Context context, Note note,
                             CheckedTextView shuangtv, CheckedTextView kengtv, ImageView collectIV) {
        this.context = context;
        this.note = note;
        this.shuangCTV = shuangtv;
        this.kengCTV = kengtv;
        this.collectIV = collectIV;
        this.deviceCode = DeviceInfo.getInstance().getDeviceCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_note_shuang_tv:
                // The request goes out before the checked test, so a tap on an already checked "爽"
                // still sends a vote; only the local update is skipped.
                request(1);
                if (!shuangCTV.isChecked()) {
                    // currentShuangKeng is 1 for "爽", -1 for "坑" and 0 for no vote. Example:
                    // switching from "坑" with 5 "爽" and 3 "坑" gives 6 and 2, and the "坑" view is
                    // unchecked. In the default case (already 1 but the view unchecked) the counts
                    // stay as they are and only the view is re-checked.
                    switch (note.currentShuangKeng) {
                        case -1:
                            note.shuangNum++;
                            note.kengNum--;
                            kengCTV.toggle();
                            break;
                        case 0:
                            note.shuangNum++;
                            break;
                        default:
                            break;
                    }
                    note.currentShuangKeng = 1;
                    shuangCTV.toggle();
                    // Both labels are rewritten because a switch changes both counts; the format
                    // is the symbol, a tab, then the number.
                    shuangCTV.setText("爽" + "\t" + note.shuangNum);
                    kengCTV.setText("坑" + "\t" + note.kengNum);
                }
                break;
            case R.id.item_note_keng_tv:
                request(-1);
                if (!kengCTV.isChecked()) {
                    // Mirror of the "爽" branch: switching from 1 moves one count from "爽" to "坑"
                    // and unchecks the "爽" view.
                    switch (note.currentShuangKeng) {
                        case 1:
                            note.kengNum++;
                            shuangCTV.toggle();
                            note.shuangNum--;
                            break;
                        case 0:
                            note.kengNum++;
                            break;
                        default:
                            break;
                    }
                    note.currentShuangKeng = -1;
                    kengCTV.toggle();
                    shuangCTV.setText("爽" + "\t" + note.shuangNum);
                    kengCTV.setText("坑" + "\t" + note.kengNum);
                }
                break;
            case R.id.item_note_collect_iv:
                // Without a session id no request is sent: the login screen opens and a warning
                // toast is shown.
                sid = UserManager.getInstance().getSid();
                if (TextUtils.isEmpty(sid)) {
                    Intent intent = new Intent(context, LoginAndRegisterActivity.class);
                    context.startActivity(intent);
                    BaseUIManager.getInstance().showToast(R.string.warning_to_login);
                } else {
                    request(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Expects a "status" string. On "success", the "result" array holds the new totals in order,
     * "爽" then "坑". For example, [6,2] sets shuangNum 6 and kengNum 2. Only the Note fields
     * change; the labels are not rewritten here.
     */
    private void parseSKResult(int tag, JsonObject root) {
        String status = root.get("status").getAsString();
        if (TextUtils.equals("success", status)) {
            JsonArray rt = root.getAsJsonArray("result");
            note.shuangNum = rt.get(0).getAsInt();
            note.kengNum = rt.get(1).getAsInt();
        }
        // The vote is saved on every response.
        if (noteUtil == null) {
            noteUtil = SharedDataUtils.getInstance();
        }
        // The stored value is the local currentShuangKeng set in onClick, not anything read from
        // the response.
        noteUtil.saveNoteStatueData(note.noteId, note.currentShuangKeng);
    }

    /**
     * tag 0 means collect, and 1 or -1 means a vote; any other tag, or a note with an empty id,
     * sends nothing.
     */
    private void request(int tag) {
        if (!TextUtils.isEmpty(note.noteId)) {
            if (requestQueue == null) {
                // Built lazily from the application context, so the queue does not hold the
                // caller's context, and shared by the listeners of all posts.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            if (bodyMap == null) {
                bodyMap = new ArrayMap<>(4);
            } else {
                // Clearing drops the keys of the previous request, so, for example, a "fid" from a
                // collect does not leak into a later vote.
                bodyMap.clear();
            }
            bodyMap.put("code", deviceCode);
            sid = UserManager.getInstance().getSid();
            // "sid" is added only when logged in, so a vote can go out with the device code alone.
            if (!TextUtils.isEmpty(sid)) {
                bodyMap.put("sid", sid);
            }
            switch (tag) {
                case 0:
                    // The collect path checks the login again here, since request can be reached
                    // from more than one place.
                    if (TextUtils.isEmpty(sid)) {
                        Intent intent = new Intent(context, LoginAndRegisterActivity.class);
                        context.startActivity(intent);
                        BaseUIManager.getInstance().showToast(R.string.warning_to_login);
                    } else {
                        favRequest();
                    }
                    break;
                case 1:
                case -1:
                    shuangkengRequest(tag);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends "fav?" with code, sid and fid; the response's "favtype" says whether the post was
     * added or removed. Failures are ignored, so the icon and isfav keep their old values.
     */
    private void favRequest() {
        bodyMap.put("fid", note.noteId);
        JsonElementRequest jerParse = new JsonElementRequest(HttpUtils.initSDKURL("fav?", bodyMap),
                new Response.Listener<JsonElement>() {
                    @Override
                    public void onResponse(JsonElement response) {
                        if (response != null && context != null) {
                            // The response must be a JSON object holding a "root" object, which
                            // the parse methods read.
                            JsonObject root = response.getAsJsonObject().getAsJsonObject("root");
                            parseCollectResult(root);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(jerParse);
        requestQueue.start();
    }

    private void shuangkengRequest(final int tag) {
        // "t" carries the vote direction as "1" or "-1", and "id" carries the note id.
        bodyMap.put("t", String.valueOf(tag));
        bodyMap.put("id", note.noteId);
        JsonElementRequest jerParse = new JsonElementRequest(HttpUtils.initSDKURL("forum_ding?", bodyMap),
                new Response.Listener<JsonElement>() {
                    @Override
                    public void onResponse(JsonElement response) {
                        if (response != null && context != null) {
                            JsonObject root = response.getAsJsonObject().getAsJsonObject("root");
                            parseSKResult(tag, root);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(jerParse);
        requestQueue.start();
    }

    /**
     * When "favtype" is "add", isfav becomes 1 and the collected icon is shown. Any other value is
     * treated as a removal. A status of "error" shows the server's "msg" as a toast, and any other
     * status changes nothing.
     */
    private void parseCollectResult(JsonObject root) {
        String status = root.get("status").getAsString();
        if (TextUtils.equals("success", status)) {
            String favType = root.get("favtype").getAsString();
            if (TextUtils.equals("add", favType)) {
                note.isfav = 1;
                collectIV.setImageResource(R.drawable.ic9_collected);
            } else {
                note.isfav = 0;
                collectIV.setImageResource(R.drawable.ic9_collect_normal);
            }
        } else if (TextUtils.equals("error", status)) {
            String msg = root.get("msg").getAsString();
            BaseUIManager.getInstance().showToast(msg);
        }
    }
}
