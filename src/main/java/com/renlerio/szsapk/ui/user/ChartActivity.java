/*
 * Shows the message conversation with one other user and sends new messages to that user. The
 * other user comes from a JSON UserMessage in the intent, and its uid gates every request.
 * loadAllChartData replaces the whole list each time: on start, on a pull in either direction, and
 * after a successful send. The isNeting flag blocks a second send until the current one ends, and
 * lastRefreshTime throttles pull refreshes.
 */
package com.renlerio.szsapk.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.async.MessageRequest;
import com.renlerio.szsapk.bean.UserMessage;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.ChartAdapter;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.utils.DeviceInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class ChartActivity extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView ptrLV;
    private ListView lv;
    private ChartAdapter chartAdapter;
    private EditText contentET;
    /**
     * otherUid stays 0 when the intent carries no message, which blocks loading, sending and the
     * profile menu. iconABH is the pixel size at which the action bar icon is loaded.
     */
    private int otherUid,iconABH;
    private UserManager userManager;
    private String otherName;
    private UserMessage userMessasge;
    /**
     * True while a send is pending; every path that ends a send attempt clears it.
     */
    private boolean isNeting = false;
    private RequestQueue queue;
    /**
     * Shared by load and send; each one clears and refills it before building its URL.
     */
    private ArrayMap<String, String> bodyMap;
    /**
     * Uptime of the last successful load; it is 0 until then.
     */
    private long lastRefreshTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        initView();
        initData();
    }

    private void initView(){
        this.contentET = (EditText)findViewById(R.id.chart_et);
        this.ptrLV = (PullToRefreshListView)findViewById(R.id.base_ptr_lv);
        // BOTH makes pulls from the top and from the bottom each reach one of the two
        // OnRefreshListener2 callbacks.
        this.ptrLV.setMode(PullToRefreshBase.Mode.BOTH);
        this.ptrLV.setOnRefreshListener(this);
        this.lv = ptrLV.getRefreshableView();
        this.lv.setDivider(null);
        this.chartAdapter = new ChartAdapter(this,null);
        this.lv.setAdapter(chartAdapter);
    }

    private void initData(){
        // Must be set before setIcon below, which sizes the image by it.
        iconABH = getResources().getDimensionPixelSize(R.dimen.base_g_item_min_h);
        this.queue = Volley.newRequestQueue(getApplicationContext());
        this.userManager = UserManager.getInstance();
        Intent intent = getIntent();
        if(intent!=null){
            String megStr = intent.getStringExtra(INTENT.Chart_Message.name());
            if(!TextUtils.isEmpty(megStr)){
                Gson gson = new Gson();
                // The message's uid, username and ico define the conversation partner, the title
                // and the icon.
                userMessasge = gson.fromJson(megStr,UserMessage.class);
                if(userMessasge!=null){
                    otherUid = userMessasge.uid;
                    otherName = userMessasge.username;
                    getSupportActionBar().setTitle(otherName);
                    setIcon(userMessasge.ico);
                }
            }
        }
        loadAllChartData();
    }

    /**
     * Only the send button is handled. The flag is set before sending, so repeated taps do nothing
     * until the request ends.
     */
    public void chartOnClick(View v){
        switch (v.getId()){
            case R.id.chart_send_btn:
                if(!isNeting){
                    isNeting = true;
                    // Prefixing "" turns the Editable into a String; sendMessage handles empty
                    // text.
                    sendMessage(""+contentET.getText());
                }
                break;
        }
    }

    private void loadAllChartData(){
        // Requires a session id and a positive partner uid; otherwise nothing is requested and the
        // list stays as it is.
        if(!TextUtils.isEmpty(userManager.sid)&&otherUid>0){
            if(bodyMap == null){
                bodyMap = new ArrayMap<>();
            }else {
                bodyMap.clear();
            }
            bodyMap.put("sid",userManager.sid);
            bodyMap.put("touid",String.valueOf(otherUid));
            MessageRequest request = new MessageRequest(HttpUtils.initSDKURL("pm_view?", bodyMap), new Response.Listener<ArrayList<UserMessage>>() {
                @Override
                public void onResponse(ArrayList<UserMessage> response) {
                    ptrLV.onRefreshComplete();
                    if(response!=null){
                        // Only a non-null response records the time, so a failed load does not
                        // throttle the next pull.
                        lastRefreshTime = SystemClock.uptimeMillis();
                        parseChartData(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ptrLV.onRefreshComplete();
                }
            });
            queue.add(request);
            queue.start();
        }
    }

    private void parseChartData(ArrayList<UserMessage> response){
        // Replaces the whole list, then scrolls to its last row.
        chartAdapter.reset(response);
        lv.setSelection(chartAdapter.getCount()-1);
    }

    private void sendMessage(String content){
        // Empty text, or a missing session or partner, only clears the flag so the button works
        // again.
        if(TextUtils.isEmpty(content)){
            isNeting = false;
        }else if(!TextUtils.isEmpty(userManager.sid)&&otherUid>0){
            if(bodyMap == null){
                bodyMap = new ArrayMap<>();
            }else {
                bodyMap.clear();
            }
            bodyMap.put("sid",userManager.sid);
            bodyMap.put("touid",String.valueOf(otherUid));
            // The device code is sent along with the text.
            bodyMap.put("code",DeviceInfo.getInstance().getDeviceCode());
            bodyMap.put("message",content);
            JsonObjRequest request = new JsonObjRequest(HttpUtils.initSDKURL("pm_send?",bodyMap), new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    isNeting = false;
                    if(response!=null){
                        parseSendResult(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isNeting = false;
                }
            });
            queue.add(request);
            queue.start();
        }else{
            isNeting = false;
        }
    }

    private void parseSendResult(JsonObject response){
        JsonObject obj = response.getAsJsonObject("root");
        // The server message is shown either way. On status "success" the input is cleared and the
        // conversation is reloaded.
        showToast(obj.get("msg").getAsString());
        if(TextUtils.equals("success",obj.get("status").getAsString())){
            contentET.setText("");
            loadAllChartData();
        }
    }

    private void setIcon(String iconUrl){
        if(!TextUtils.isEmpty(iconUrl)){
            // Loaded at a square iconABH size and applied only when a bitmap arrives.
            ImageLoader.getInstance().loadImage(iconUrl, new ImageSize(iconABH, iconABH), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bit) {
                    if(bit!=null){
                        getSupportActionBar().setIcon(new BitmapDrawable(getResources(),bit));
                    }
                }
            });
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down reloads only if more than 10 s have passed since the last successful load.
        // Example: a load at 20000 ms and a pull at 27000 ms give 7000, so the header is just
        // closed.
        if((SystemClock.uptimeMillis()-lastRefreshTime)>10000){
            loadAllChartData();
        }else {
            ptrLV.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-up uses a 5 s window instead, e.g. a pull 6000 ms after a load does reload.
        if((SystemClock.uptimeMillis()-lastRefreshTime)>5000){
            loadAllChartData();
        }else {
            ptrLV.onRefreshComplete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_user_info:
                // Opens the partner's profile by uid; the base class still receives the item
                // afterwards.
                if(otherUid>0){
                    Intent intent = new Intent(this,UserCenterActivity.class);
                    intent.putExtra(INTENT.UID.name(), otherUid);
                    startActivity(intent);
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one profile icon that is always shown in the action bar.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_user_info, 0, null).setIcon(R.drawable.ic_user_info), MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
}
