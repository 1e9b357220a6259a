/*
 * Shows notes in a staggered list with pull-to-refresh and load-more, fetched one page at a time
 * through a Volley queue. The type argument picks both the request URL and what a tapped item
 * does. Refresh resets page to 1 and clears the adapter; load-more increments page. Both then call
 * loadHttp, which builds the URL in getURL and queues a NotesRequest that reports back to
 * onResponse or onErrorResponse here. On view creation the list can instead be rebuilt from a JSON
 * note array and page number read from the saved bundle.
 */
package com.renlerio.szsapk.ui.note;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.async.NotesRequest;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.enummanager.UtilEnum;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.WaterFallAdapter;
import com.renlerio.szsapk.ui.global.NoteOnItemClickListener;
import com.renlerio.szsapk.ui.more.PhotoActivity;
import com.renlerio.szsapk.ui.user.LoginAndRegisterActivity;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.utils.PauseOnScrollListener;
import com.mivezo.lib.view.staggeredgridview.xlist.PLA_AdapterView;
import com.mivezo.lib.view.staggeredgridview.xlist.XListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class WaterFallNotesFragment extends BaseFragment implements
        XListView.IXListViewListener, Response.Listener<ArrayList<Note>>,
        Response.ErrorListener, PLA_AdapterView.OnItemClickListener {
    private Activity activity;
    private UtilEnum type;

    private XListView xLV;
    private WaterFallAdapter waterFallAdapter;
    private RequestQueue rq;
    private ProgressDialog pd;
    private String url;
    private String urlTag;
    /**
     * Page number sent to the server. It also decides whether results replace the list (1) or are
     * appended (above 1), and which list indicator is stopped.
     */
    private int page = 1;

    boolean isFirst = true;

    /**
     * Request parameters, reused and cleared at the start of every getURL call.
     */
    private ArrayMap<String, String> bodyMap = new ArrayMap<String, String>(3);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        if (bd != null) {
            type = (UtilEnum) bd.getSerializable(INTENT.TYPE.name());
        }
        // Falls back to RealityFrag when there are no arguments or no TYPE entry, so the switches
        // in onActivityCreated and getURL never run on a null enum.
        if (type == null) {
            type = UtilEnum.RealityFrag;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_waterfall_layout, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        xLV = (XListView) view.findViewById(R.id.base_waterfall_list);
        xLV.setPullLoadEnable(true);
        xLV.setPullRefreshEnable(true);
        xLV.setXListViewListener(this);
        // init runs while waterFallAdapter is still null, so on the refresh path onRefresh skips
        // clearing the adapter and only queues the first request; a restored list keeps the
        // adapter that init built.
        init(savedInstanceState);
        if (waterFallAdapter == null)
            waterFallAdapter = new WaterFallAdapter(activity, null);
        xLV.setAdapter(waterFallAdapter);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // RealityFrag taps go to the shared NoteOnItemClickListener; PhotoNotesFrag taps go to
        // this fragment's onItemClick, which opens PhotoActivity.
        switch (type) {
            case RealityFrag:
                xLV.setOnItemClickListener(new NoteOnItemClickListener(activity));
                break;
            case PhotoNotesFrag:
                xLV.setOnItemClickListener(this);
                break;
            default:
                break;
        }
        xLV.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        ImageLoader.getInstance().stop();
        // Drops any pending posts so they cannot run against a stopped fragment.
        handle.removeCallbacks(refreshRun);
        handle.removeCallbacks(selectRun);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (waterFallAdapter != null) {
            waterFallAdapter.clear();
        }
        xLV.clearFocus();
        ImageLoader.getInstance().stop();
        super.onDestroyView();
    }

    /**
     * Restores only when the bundle holds a non-empty JSON array that parses. A missing bundle, an
     * empty string or a JsonSyntaxException all fall back to a fresh page-1 onRefresh.
     */
    private void init(Bundle savedBundle) {
        if (savedBundle != null) {
            // 获取
            String noteArrayStr = savedBundle
                    .getString(BundleEnum.Note_Array_Data.name());
            if (!TextUtils.isEmpty(noteArrayStr)) {
                Gson gson = new Gson();
                try {
                    ArrayList<Note> noteArray = gson.fromJson(noteArrayStr,
                            new TypeToken<ArrayList<Note>>() {
                            }.getType());
                    // If the page key is absent, getInt yields 0, which initAdapter treats like a
                    // later page and appends.
                    page = savedBundle.getInt(BundleEnum.Note_Array_Page.name());
                    initAdapter(noteArray);
                    // Posted rather than called directly so it runs in a later main-thread
                    // message, after the current view setup returns.
                    handle.post(selectRun);
                } catch (JsonSyntaxException e) {
                    onRefresh();
                }
            } else {
                onRefresh();
            }
        } else {
            onRefresh();
        }
    }

    /**
     * Built at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    Handler handle = new Handler();
    Runnable selectRun = new Runnable() {

        @Override
        public void run() {
            xLV.setSelection(-1);
        }
    };

    /**
     * With no adapter yet, the array becomes its initial data. Otherwise page 1 replaces the
     * contents and any other page appends, e.g. after load-more moves page to 3, the new notes go
     * below the old ones.
     */
    private void initAdapter(ArrayList<Note> array) {
        if (waterFallAdapter == null) {
            waterFallAdapter = new WaterFallAdapter(activity, array);
        } else {
            if (page == 1)
                waterFallAdapter.reSetData(array);
            else
                waterFallAdapter.addData(array);
        }
    }

    @Override
    public void onResponse(ArrayList<Note> response) {
        // A null or empty page leaves the adapter unchanged.
        if (null != response && !response.isEmpty()) {
            initAdapter(response);
        }

        // Page 1 came from onRefresh, which showed the dialog and the pull indicator, so both are
        // closed. Later pages only end the load-more footer.
        if (page == 1) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            xLV.stopRefresh();
        } else {
            xLV.stopLoadMore();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Same indicator handling as onResponse, chosen by the current page value; a failed
        // later page is asked for again by the next load-more.
        if (page == 1) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            xLV.stopRefresh();
        } else {
            xLV.stopLoadMore();
            page--;
        }

    }

    @Override
    public void onRefresh() {
        // ProgressDialog.show both creates and displays the dialog. It is built once and reused,
        // so later refreshes only call show again.
        if (pd == null) {
            pd = ProgressDialog
                    .show(getActivity(), null, "正在加载...");
            pd.setCancelable(true);
        }
        pd.show();
        // Reset before loadHttp so getURL asks for the first page and onResponse replaces rather
        // than appends.
        page = 1;
        if (waterFallAdapter != null) {
            waterFallAdapter.clear();
        }
        loadHttp();
    }

    /**
     * With no adapter, performs a full refresh; otherwise only reattaches the existing adapter if
     * the list has lost it.
     */
    Runnable refreshRun = new Runnable() {

        @Override
        public void run() {
            if (waterFallAdapter == null) {
                onRefresh();
            } else {
                if (xLV != null && xLV.getAdapter() == null)
                    xLV.setAdapter(waterFallAdapter);
            }
        }
    };

    @Override
    public void onLoadMore() {
        // Incremented before the request, e.g. page 2 becomes 3, getURL asks for page 3, and the
        // results are appended.
        page++;
        loadHttp();
    }

    public void loadHttp() {
        // This fragment is both the success and the error listener for the request; the queue is
        // fetched once and kept in rq.
        NotesRequest noteList = new NotesRequest(getURL(), this, this);
        if (rq == null)
            rq = Volley.newRequestQueue(getActivity().getApplicationContext());
        rq.add(noteList);
        rq.start();
    }

    /**
     * Rebuilds parameters each call, adding sid when a user is logged in. RealityFrag puts the
     * page in the path, so page 2 gives "forum_list/2/?" with cid=2, then urlTag is appended raw
     * if set. PhotoNotesFrag sends page as a query parameter.
     */
    private String getURL() {
        bodyMap.clear();
        String sid = UserManager.getInstance().sid;
        if (!TextUtils.isEmpty(sid)) {
            bodyMap.put("sid", sid);
        }
        switch (type) {
            case RealityFrag:
                bodyMap.put("cid", "2");
                url = HttpUtils.initSDKURL(
                        String.format("%s/%s/?", "forum_list", page), bodyMap);
                if (!TextUtils.isEmpty(urlTag)) {
                    url += urlTag;
                }
                break;
            case PhotoNotesFrag:
                // Requires a logged-in user; otherwise open the login screen
                if (TextUtils.isEmpty(UserManager.getInstance().sid)) {
                    // Without a login the URL is null and the login screen is started; that null
                    // is what loadHttp passes to NotesRequest.
                    url = null;
                    Intent intent = new Intent(activity,
                            LoginAndRegisterActivity.class);
                    startActivity(intent);
                } else {
                    if (bodyMap == null) {
                        bodyMap = new ArrayMap<String, String>(3);
                    } else {
                        bodyMap.clear();
                    }
                    // The map is rebuilt here with sid, page and from=forum; cid from the other
                    // branch is never included.
                    bodyMap.put("sid", UserManager.getInstance().sid);
                    bodyMap.put("page", String.valueOf(page));
                    bodyMap.put("from", "forum");

                    url = HttpUtils.initSDKURL("attachment_fav_list?", bodyMap);
                }
                break;
            default:
                break;
        }
        return url;
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
                            long id) {
        Object ob = parent.getAdapter().getItem(position);
        // The instanceof test also rejects null, so a row whose item is not a Note does nothing.
        if (null != ob && ob instanceof Note) {
            Note timeLine = (Note) ob;
            // Copies tid into noteId on the adapter's own object before it is serialised, so the
            // JSON sent to PhotoActivity carries the id in noteId.
            timeLine.noteId = timeLine.tid;
            Intent intent = new Intent(activity, PhotoActivity.class);
            intent.putExtra(INTENT.TYPE.name(), INTENT.PHOTO);
            Gson gson = new Gson();
            intent.putExtra(INTENT.NOTE_STR.name(), gson.toJson(timeLine));
            startActivity(intent);
        }
    }
}
