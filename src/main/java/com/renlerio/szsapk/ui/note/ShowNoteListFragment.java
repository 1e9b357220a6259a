/*
 * Shows one forum section's posts as a pull-to-refresh list that loads the next page when the last
 * item becomes visible, optionally topped by a banner pager that advances on a timer. After
 * onViewCreated wires the list, init either restores the saved note JSON and page number or calls
 * onRefresh. Each load builds a URL in getNotesDataURL from type, sid, the fragment arguments and
 * the shared page counter, then loadNotesData queues a NotesRequest whose result goes to
 * initNoteAdapter, which replaces the list on page 1 and appends otherwise. initHead fills the
 * banner from JSON kept in shared preferences, and bannerRun turns its pages while the fragment is
 * started.
 */
package com.renlerio.szsapk.ui.note;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.async.NotesRequest;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.enummanager.SharedDataEnum;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.NoteAdapter;
import com.renlerio.szsapk.ui.global.BannerHeadAdapter;
import com.renlerio.szsapk.ui.global.BannerPagerChangeListener;
import com.renlerio.szsapk.ui.global.NoteOnItemClickListener;
import com.mivezo.lib.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.utils.DeviceInfo;
import com.mivezo.lib.utils.L;
import com.mivezo.lib.utils.SharedDataUtils;
import com.mivezo.lib.view.MyViewPager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * 支持下拉刷新，滑到底部加载更多功能的论坛各板块贴子列表Fragment
 */
public class ShowNoteListFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Number of the page most recently requested, starting at 1. getNotesDataURL puts it in the
     * URL, the response listener uses it to choose between replacing and appending, and
     * onSaveInstanceState stores it.
     */
    public int page = 1;
    /**
     * fragment对应的type
     */
    public int type;
    /**
     * Kept so that getNotesDataURL can read the INTENT.TYPE and "key" arguments for type -1 on
     * every load, not only in onCreate.
     */
    private Bundle bd;

    /**
     * User id from the arguments; when it is empty, type -1 requests use userManager.uid instead.
     */
    private String uid;

    /**
     * 下拉刷新控件
     */
    public PullToRefreshListView ptrListView;
    private ListView lv;
    /**
     * 显示贴子的对应适配器
     */
    private NoteAdapter noteAdapter;

    private SharedDataUtils sdu;

    private BannerHeadAdapter banHeadAdapter;
    /**
     * 贴子列表头部广告banner 对应的ViewPager
     */
    public  MyViewPager headVP;
    /**
     * Banner page count from the last initHead; 0 stops bannerRun from moving the pager, so its
     * modulo never divides by zero.
     */
    public int bannerSize;
    /**
     * One queue per fragment, created in onCreate. onStop and onDestroyView stop it; onStart,
     * onRefresh and onLastItemVisible start it again.
     */
    public RequestQueue requestQueue;
    /**
     * Progress layout that the list shows while it has no items.
     */
    private View emptyView;
    /**
     * 是否显示头部banner
     */
    private boolean showBanner = true;
    /**
     * 检查用户登录状态
     */
    private UserManager userManager;
    private String sid;

    /**
     * 创建指定type的贴子列表fragment
     */
    public static ShowNoteListFragment getInstance(int type) {
        // Only "type" is stored. The "showbanner", UID, INTENT.TYPE and "key" arguments read later
        // have to be added to this Bundle by the caller.
        ShowNoteListFragment frag = new ShowNoteListFragment();
        Bundle bd = new Bundle();
        bd.putInt("type", type);
        frag.setArguments(bd);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    /**
     * Search word. refresh sets it; otherwise the search branch copies it from the "key" argument
     * the first time, and after that a non-empty value wins over the argument.
     */
    private String key;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before the queue and managers are set up, so type is already known
        // for the log tags.
        bd = getArguments();
        if (bd != null) {
            type = bd.getInt("type", 0);
            showBanner = bd.getBoolean("showbanner", true);
            uid = bd.getString(INTENT.UID.name());
        }
        L.d("fragment"+type,"onCreate");
        // The queue is built from the application context, not the activity.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        sdu = SharedDataUtils.getInstance();
        userManager = UserManager.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        L.d("fragment"+type,"onCreateView\n"+noteAdapter+"\n");

        //需要显示banner时加载头部布局
        if(showBanner){
            // Inflated without a parent and added as a list header in onViewCreated. When
            // showBanner is false it stays null, which initHead and removeBan check for.
            headView = inflater.inflate(R.layout.base_my_viewpager_layout,null);
        }
        sid = userManager.getSid();
        emptyView = inflater.inflate(R.layout.base_progress_dialog_fragment,null);
        // Width comes from DeviceInfo.dialogW and height wraps the content.
        emptyView.setLayoutParams(new RelativeLayout.LayoutParams(DeviceInfo.getInstance().dialogW,RelativeLayout.LayoutParams.WRAP_CONTENT));
        return inflater
                .inflate(R.layout.fragment_show_note_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        L.d("fragment"+type,"onViewCreated");
        ptrListView = (PullToRefreshListView) view
                .findViewById(R.id.base_ptr_lv);
        // The fragment itself receives pull-down and reached-the-bottom events, which lead to
        // onRefresh and onLastItemVisible.
        ptrListView.setOnRefreshListener(this);
        ptrListView.setOnLastItemVisibleListener(this);
        ptrListView.setEmptyView(emptyView);
        lv = ptrListView.getRefreshableView();
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setDivider(null);
        lv.setOnItemClickListener(new NoteOnItemClickListener(getActivity()));

        // Image loading pauses while the list scrolls and while it flings.
        ptrListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
        if(showBanner){
            headVP = (MyViewPager)headView.findViewById(R.id.base_head_my_viewpager);
            // Banner height is a seventh of the screen width, for example 154 px on a 1080 px wide
            // screen.
            headVP.getLayoutParams().height = DeviceInfo.getInstance().screenW/7;
            // The header is added here, before init can set the adapter; on older Android versions
            // addHeaderView has to come before setAdapter.
            lv.addHeaderView(headView);
            // When the banner is shown, the hosting activity must implement RefreshBannerListener,
            // otherwise this cast throws.
            onBannerRefreshListener = (RefreshBannerListener) getActivity();
        }

        // Runs after the listeners, empty view and header are in place, because both restoring and
        // refreshing use them.
        init(savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        L.d("fragment"+type,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        L.d("fragment"+type,"onStop");

        // Stopping the queue pauses dispatch, but requests already added stay queued.
        lv.clearFocus();
        if(requestQueue!=null){
            requestQueue.stop();
        }
        // Ends the self-reposting bannerRun chain started in onStart.
        handle.removeCallbacks(bannerRun);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        L.d("fragment"+type,"onDestroyView");
        if(requestQueue!=null){
            requestQueue.stop();
        }

        super.onDestroyView();
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        L.d("fragment"+type,"onRefresh");
        page = 1;
        // The URL is built with page = 1. A null URL, for example when not logged in for type 8 or
        // when searching with no key, adds no request and ends the refresh at once.
        loadNotesData(requestQueue, getNotesDataURL(type));
        // start() brings the dispatchers back, so this request and any still queued are sent even
        // after an onStop.
        requestQueue.start();
        //刷新banner
        if(onBannerRefreshListener!=null){
            // Asks the host activity to reload banner data. initHead then runs on every refresh;
            // when the banner is off, it only removes the header.
            onBannerRefreshListener.bannerRefresh();
        }
        //更新头部banner广告图数据
        initHead();
    }

    private View headView;
    @Override
    public void onLastItemVisible() {
        // page is advanced before the URL is built. It stays advanced if that request returns
        // nothing, so the next scroll to the bottom asks for the page after that; a failed request
        // rolls it back.
        page = page + 1;
        loadNotesData(requestQueue, getNotesDataURL(type));
        requestQueue.start();
    }

    private RefreshBannerListener onBannerRefreshListener;

    /**
     * A null or empty URL sends nothing and only closes the refresh indicator. The listeners read
     * page when the response arrives, not when the request was made.
     */
    public void loadNotesData(RequestQueue requestQueue, String url) {
        if(!TextUtils.isEmpty(url)){
            //创建 返回数据类型为ArrayList<Note>的Request请求
            NotesRequest notesRequest = new NotesRequest(url, new Response.Listener<ArrayList<Note>>() {
                @Override
                public void onResponse(ArrayList<Note> response) {
                    // A null response changes no data, but the indicator below is still completed.
                    if(response!=null){
                        // An empty later page leaves the current list untouched, so a last page
                        // with no items does not clear what is already shown; an empty first page
                        // empties it. The pull-to-refresh indicator is completed either way.
                        if(!response.isEmpty() || page == 1){
                            initNoteAdapter(response);
                        }
                    }
                    ptrListView.onRefreshComplete();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Undoes the advance from onLastItemVisible. For example, if page 3 fails,
                    // page goes back to 2 and the next scroll asks for 3 again. Page 1 is never
                    // decremented.
                    ptrListView.onRefreshComplete();
                    if (page > 1)
                        page--;
                }
            });
            //添加请求到请求队例
            requestQueue.add(notesRequest);
        } else {
            ptrListView.onRefreshComplete();
        }

    }

    /**
     * The first delivery creates the adapter with its data whatever page is. Later deliveries
     * replace the data on page 1 and append it otherwise. No adapter is made while the fragment
     * has no activity.
     */
    public void initNoteAdapter(ArrayList<Note> noteArray){

        if (noteAdapter == null) {
            if (getActivity() != null) {
                noteAdapter = new NoteAdapter(getActivity(), noteArray);
            }
        } else {
            if (page == 1) {
                noteAdapter.reSetData(noteArray);
            } else {
                noteAdapter.addData(noteArray);
            }
        }

        //如果ListView没有绑定适配器，则绑定适配器，否则会刷新ListView
        if (lv.getAdapter() == null) {
            lv.setAdapter(noteAdapter);
        }
    }

    /**
     * 根据不同的类型，返回不同的贴子数据URL
     * 搜索时key为空，
     *      或者未登录查看自己的贴子，
     *      或者{link{type}为未知类型
     * 则获取对应的Note数据的Url为空
     * @param type 板块对应的编号
     */
    private String getNotesDataURL(int type) {
        // Stays null for any type not handled below, and loadNotesData then just ends the refresh.
        String url = null;
        // bodyMap is a shared field, so it is cleared first; otherwise cid, uid or gameroom from
        // an earlier build would go into this URL.
        bodyMap.clear();

        sid = userManager.getSid();
        if(!TextUtils.isEmpty(sid)){
            // The sid parameter is sent only when logged in. The search branch later clears it
            // again.
            bodyMap.put("sid",sid);
        }
        switch (type) {
            case 0:
                // For example, type 0 on page 2 passes "forum_good/2/?" and bodyMap to
                // HttpUtils.initSDKURL.
                url = HttpUtils.initSDKURL(String.format("%s/%s/?",
                        "forum_good", page), bodyMap);
                break;
            case 1:
                url = HttpUtils.initSDKURL(String.format("%s/%s/?",
                        "forum_top", page), bodyMap);
                break;
            case 2:
                // Types 2 to 7 share the forum_list path and differ only in cid. Types 3 and 4
                // both send cid 2, and type 4 also sends gameroom when one is set.
                bodyMap.put("cid", 1 + "");
                url = HttpUtils.initSDKURL(String.format("%s/%s/?",
                        "forum_list", page), bodyMap);
                break;
            case 3:
                bodyMap.put("cid", 2 + "");
                url = HttpUtils.initSDKURL(String.format("%s/%s/?",
                        "forum_list", page), bodyMap);
                break;
            case 4:
                bodyMap.put("cid", 2 + "");
                if(!TextUtils.isEmpty(userManager.gameRoom)){
                    bodyMap.put("gameroom",userManager.gameRoom);
                }
                url = HttpUtils.initSDKURL(String.format("%s/%s/?",
                        "forum_list", page), bodyMap);
                break;
            case 5:
                bodyMap.put("cid", 3 + "");
                url = HttpUtils.initSDKURL(String.format("%s/%s/?",
                        "forum_list", page), bodyMap);
                break;
            case 6:
                bodyMap.put("cid", 4 + "");
                url = HttpUtils.initSDKURL(String.format("%s/%s/?",
                        "forum_list", page), bodyMap);
                break;
            case 7:
                bodyMap.put("cid", 5 + "");
                url = HttpUtils.initSDKURL(String.format("%s/%s/?",
                        "forum_list", page), bodyMap);
                break;

            case 8:
                // Without a sid, this type shows a login warning and returns null, so no request
                // is made.
                if(TextUtils.isEmpty(sid)){
                    url = null;
                    showToast(R.string.warning_to_login);
                }else {
                    bodyMap.put("uid", String.valueOf(userManager.uid));
                    url = HttpUtils.initSDKURL("user_forum/"+page+"?", bodyMap);
                }
                break;
            case -1:
                //其他贴子(用户的贴子、回复、收藏、搜索统一用一种type:-1)
                if(bd!=null){
                    if (TextUtils.isEmpty(uid)) {
                        bodyMap.put("uid", String.valueOf(userManager.uid));
                    } else{
                        bodyMap.put("uid", uid);
                    }
                    // Type -1 requires the INTENT.TYPE argument, because switching on a null enum
                    // throws.
                    switch ((INTENT)bd.getSerializable(INTENT.TYPE.name())) {
                        case TYPE_Note_Reported://用户发表的贴子
                            url = HttpUtils.initSDKURL("user_forum/"+page+"?", bodyMap);
                            break;
                        case TYPE_Note_Discuss://用户回复过的贴子
                            url = HttpUtils.initSDKURL("user_comment_forum/"+page+"?", bodyMap);
                            break;
                        case TYPE_Note_Collected://用户收藏的贴子
                            url = HttpUtils.initSDKURL("forum_favlist/"+page+"?", bodyMap);
                            break;

                        case TYPE_Search://搜索
                            // Search sends only w and p, with no sid or uid, and the page goes in
                            // a parameter instead of the path. For example, key "abc" on page 2
                            // gives "forum_search?" with w=abc and p=2.
                            bodyMap.clear();
                                if(TextUtils.isEmpty(key)){
                                    key = bd.getString("key");
                                }
                                if (!TextUtils.isEmpty(key)) {
                                    bodyMap.put("w", key);
                                    bodyMap.put("p", String.valueOf(page));
                                    url = HttpUtils.initSDKURL("forum_search?", bodyMap);
                                }
                                break;

                        default:
                            break;
                    }
                }
                break;

            default:
                break;
        }
        return url;
    }


    /**
     * Reused for every URL build, starting with capacity 4.
     */
    private ArrayMap<String,String> bodyMap = new ArrayMap<String, String>(4);

    /**
     * 刷新ViewPager 数据
     */
    private void initHead() {
        // The header stays only when the stored JSON holds a non-empty array. Every other case
        // leaves bannerSize at 0 and removes the header.
        if(!showBanner){
            if(headView!=null)
                lv.removeHeaderView(headView);
        }else {
            if(sdu.sharesPre!=null){
                String bannerStr = sdu.sharesPre.getString(SharedDataEnum.XXS_Note_Banner.name(), null);
                if(!TextUtils.isEmpty(bannerStr)){
                    Gson gson = new Gson();
                    ArrayList<JsonObject> bannerArray = gson.fromJson(bannerStr, new TypeToken<ArrayList<JsonObject>>(){}.getType());
                    if(bannerArray!=null&&!bannerArray.isEmpty()) {
                        // The adapter is created once and reset with new data on later calls. The
                        // page-change listener and its dot count are attached only when the pager
                        // first gets an adapter.
                        if(banHeadAdapter==null){
                            banHeadAdapter = new BannerHeadAdapter(getActivity(),bannerArray);
                        }

                        if(headVP.getAdapter()==null){
                            headVP.setAdapter(banHeadAdapter);
                            LinearLayout parentLL = (LinearLayout) headView.findViewById(R.id.base_head_dots_parent_ll);
                            headVP.setOnPageChangeListener(new BannerPagerChangeListener(getActivity(),parentLL,bannerArray.size()));
                        }else{
                            banHeadAdapter.reset(bannerArray);
                        }
                        bannerSize = bannerArray.size();
                        return;
                    }
                }

            }
            bannerSize = 0;
            if(headView!=null)
                lv.removeHeaderView(headView);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        L.d("fragment"+type,"onHiddenChanged");
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        L.d("fragment"+type,"onSaveInstanceState");
        // Notes and page are saved only when the adapter holds data. With nothing saved, init does
        // a full refresh when the fragment is recreated.
        if (noteAdapter != null) {
            ArrayList<Note> data = noteAdapter.getAdapterData();
            if(!data.isEmpty()){
                Gson gson = new Gson();
                String json = gson.toJson(data);
                outState.putString(BundleEnum.Note_Array_Data.name(), json);
                outState.putInt(BundleEnum.Note_Array_Page.name(), page);
            }

        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Handler for the creating thread's looper. It carries selectRun and the repeating bannerRun.
     */
    Handler handle = new Handler();
    Runnable selectRun = new Runnable() {
        @Override
        public void run() {
            // Scrolls to the first note below the banner header. It is posted from init so that it
            // runs after the restored adapter has been attached.
            lv.setSelectionAfterHeaderView();
        }
    };


    /**
     * A restore only counts when saved note JSON exists and parses; every other path reloads from
     * page 1 through onRefresh.
     */
    private void init(Bundle savedBundle){
        if(savedBundle!=null){
            //恢复保存的贴子数据，没有则重新加载
            String noteArrayStr = savedBundle.getString(BundleEnum.Note_Array_Data.name());
            if(!TextUtils.isEmpty(noteArrayStr)){
                Gson gson = new Gson();
                try {
                    ArrayList<Note> noteArray = gson.fromJson(noteArrayStr, new TypeToken<ArrayList<Note>>() {}.getType());
                    // The page is restored so that load-more goes on from it; for example, a saved
                    // page 3 makes the next scroll ask for 4.
                    page = savedBundle.getInt(BundleEnum.Note_Array_Page.name());
                    initNoteAdapter(noteArray);
                    initHead();
                    handle.post(selectRun);
                } catch (JsonSyntaxException e) {
                    // Unreadable saved JSON falls back to a full reload.
                    onRefresh(ptrListView);
                }
            }else {
                onRefresh(ptrListView);
            }
        }else {
            onRefresh(ptrListView);
        }
    }

    @Override
    public void onDestroy() {
        L.d("fragment"+type,"onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        L.d("fragment"+type,"onDetach");
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        L.d("fragment"+type,"onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        L.d("fragment"+type,"onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        L.d("fragment"+type,"onResume");
        super.onResume();
    }


    @Override
    public void onStart() {
        // onStop stopped the queue; its pending requests go on now.
        if(requestQueue!=null){
            requestQueue.start();
        }
        // The first banner move comes 6 seconds after start, and bannerRun then repeats every 5
        // seconds.
        handle.postDelayed(bannerRun, 6000);
        sid = userManager.sid;
        L.d("fragment"+type,"onStart");
        super.onStart();
    }


    Runnable bannerRun = new Runnable() {
        @Override
        public void run() {
            // The page wraps around; for example, with 3 banners, from index 2 it goes to (2+1)%3
            // = 0.
            if(headVP!=null&&bannerSize>0)
                headVP.setCurrentItem((headVP.getCurrentItem()+1)%bannerSize);
            // It reposts even with no banner, so the chain runs until onStop removes it.
            handle.postDelayed(bannerRun, 5000);
        }
    };

    /**
     * 移除列表头部的banner
     */
    public void removeBan(){
        // Removes the banner header if it was inflated and the list exists.
        if(headView!=null&&lv!=null)
            lv.removeHeaderView(headView);
    }

    /**
     * Sets the search word and reloads from page 1. An empty word lets getNotesDataURL fall back
     * to the "key" argument.
     */
    public void refresh(String key){
        this.key = key;
        onRefresh(ptrListView);
    }
}
