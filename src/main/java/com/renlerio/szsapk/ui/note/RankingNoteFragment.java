/*
 * Shows one of eight ranking note lists that a single forum_top request returns, and switches
 * between them from a local cache without sending a new request. onRefresh builds the URL with the
 * current sid and hands it to loadNotesData, which lets only one request run at a time:
 * rankingRequest stays set until onResponse or onErrorResponse clears it. onResponse splits the
 * reply's root object into rankingData by tab key and shows the list for rankingType.
 * setRankingType then shows another cached list, or only records the choice for the next load.
 * bannerRun reposts itself on handle until onLastItemVisible removes it.
 */
package com.renlerio.szsapk.ui.note;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.manage.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivezo.lib.request.JsonElementRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RankingNoteFragment extends ShowNoteListFragment implements Response.Listener<JsonElement>, Response.ErrorListener {
    private JsonElementRequest rankingRequest;
    /**
     * Reused query parameters; each refresh overwrites sid with the current session value before
     * the URL is built.
     */
    private ArrayMap<String, String> body = new ArrayMap<String, String>(1);
    /**
     * Cache of the last successful reply, null until the first one arrives; each load clears and
     * refills it rather than merging.
     */
    private SimpleArrayMap<String, JsonElement> rankingData;
    /** The list that the spinners chose, e.g. "keng_all"; every load shows it. */
    private String rankingType = "shuang_day";
    Handler handle = new Handler();
    // Advances the banner page every 5 seconds
    Runnable bannerRun = new Runnable() {
        @Override
        public void run() {
            if (headVP != null && bannerSize > 0) {
                // Wraps around: with bannerSize 3 and page 2 showing, (2 + 1) % 3 = 0 goes back to
                // the first page.
                headVP.setCurrentItem((headVP.getCurrentItem() + 1) % bannerSize);
            }
            // Reposts itself even when no page was turned, so the loop runs until the callback is
            // removed.
            handle.postDelayed(bannerRun, 5000L);
        }
    };

    public static RankingNoteFragment getInstance() {
        RankingNoteFragment frag = new RankingNoteFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        removeBan();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        body.put("sid", UserManager.getInstance().sid);
        // The ranking endpoint is always asked for page 1; rankings are not paged.
        String url = HttpUtils.initSDKURL(String.format("%s/%s/?", "forum_top", 1), body);
        loadNotesData(requestQueue, url);
    }

    @Override
    public void onLastItemVisible() {
        handle.removeCallbacks(bannerRun);
    }

    @Override
    public void loadNotesData(RequestQueue requestQueue, String url) {
        // A non-null request means one is still pending, so a second pull only stops the refresh
        // indicator and the pending response fills the list.
        if (rankingRequest == null) {
            rankingRequest = new JsonElementRequest(url, this, this);
            requestQueue.add(rankingRequest);
            requestQueue.start();
        } else {
            ptrListView.onRefreshComplete();
        }
    }

    @Override
    public void onResponse(JsonElement response) {
        ptrListView.onRefreshComplete();
        // Cleared before parsing so that a reply without a root object still lets the next pull
        // send a request.
        rankingRequest = null;
        if (response != null && !response.isJsonNull() && response.isJsonObject()) {
            JsonObject rootObj = response.getAsJsonObject().getAsJsonObject("root");
            // A reply without a root object leaves the previous rankingData and the shown list as
            // they were.
            if (rootObj == null)
                return;
            if (rankingData == null) {
                rankingData = new SimpleArrayMap<String, JsonElement>(8);
            } else {
                rankingData.clear();
            }
            // Each tab key maps to the "list" array of one ranking block, null for a block the reply
            // lacks; the keys here are the values setRankingType accepts.
            rankingData.put("shuang_day", list(rootObj, "shuanglist_24h_0"));
            rankingData.put("shuang_week", list(rootObj, "shuanglist_7d_0"));
            rankingData.put("shuang_month", list(rootObj, "shuanglist_30d_0"));
            rankingData.put("shuang_all", list(rootObj, "shuanglist_all_0"));
            rankingData.put("keng_day", list(rootObj, "kenglist_24h_0"));
            rankingData.put("keng_week", list(rootObj, "kenglist_7d_0"));
            rankingData.put("keng_month", list(rootObj, "kenglist_30d_0"));
            rankingData.put("keng_all", list(rootObj, "kenglist_all_0"));
            // The list that the spinners chose is shown after every successful load.
            initNoteAdapter(parseJsonToList(rankingData.get(rankingType)));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ptrListView.onRefreshComplete();
        // Without this, loadNotesData would treat the failed request as still pending and never
        // send another.
        rankingRequest = null;
    }

    /**
     * Gives null when the block is absent, and also when the block has no list member.
     */
    private static JsonElement list(JsonObject root, String block) {
        JsonObject obj = root.getAsJsonObject(block);
        return obj == null ? null : obj.get("list");
    }

    private Gson gson;
    private Type type;

    private ArrayList<Note> parseJsonToList(JsonElement jsonElement) {
        // The Gson instance and the list type are created on first use and reused by every later
        // parse.
        if (gson == null) {
            gson = new Gson();
        }
        if (type == null) {
            type = new TypeToken<ArrayList<Note>>() {
            }.getType();
        }
        ArrayList<Note> list;
        try {
            list = gson.fromJson(jsonElement, type);
        } catch (JsonSyntaxException | NumberFormatException e) {
            list = null;
        }
        return list;
    }

    public void setRankingType(String rankingType) {
        // The choice is kept for the next load; it shows nothing until the first response has
        // filled rankingData, or for an unknown key. An empty key does nothing.
        if (!TextUtils.isEmpty(rankingType))
            this.rankingType = rankingType;
        if (!TextUtils.isEmpty(rankingType) && rankingData != null) {
            JsonElement jsonele = rankingData.get(rankingType);
            if (jsonele != null && !jsonele.isJsonNull()) {
                initNoteAdapter(parseJsonToList(jsonele));
                // Scrolls the new tab's list back to its first row after any header views.
                ptrListView.getRefreshableView().setSelectionAfterHeaderView();
            }
        }
    }
}
