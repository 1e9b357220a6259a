/*
 * Shows a pull-to-refresh list of items to buy, fetched as JSON, with a web page appended as the
 * list footer, and opens a payment web page for a tapped item. The buy type from the intent (VIP
 * when absent) picks both the list URL and the payment URL. bodyMap is shared between the list
 * query and the payment query string: onItemClick clears and refills it, while the XDD list query
 * only adds its key to whatever it already holds.
 */
package com.renlerio.szsapk.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.enummanager.UtilEnum;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.BuyAdapter;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.request.JsonObjRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class BuyActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> ,
        AdapterView.OnItemClickListener{
	
	private ListView lv;
	private WebView wv;
	private PullToRefreshListView ptrListView;
	private BuyAdapter buyAdapter;
	/**
	 * Shared query parameters: getURL adds consume_type for XDD lists, and onItemClick clears the
	 * map and refills it with sid and an optional username.
	 */
	private ArrayMap<String, String> bodyMap = new ArrayMap<String, String>(4);
	private RequestQueue queue;
	/**
	 * sid is read again from UserManager on each item click. userName comes from the intent; when
	 * it is non-empty it sets the screen title and is sent with the payment.
	 */
	private String userName,sid;
    /**
     * Selects the list and payment endpoints; parseIntent guarantees it is non-null.
     */
    private UtilEnum type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ptr_listview);
        // Must run before initView, because initView starts the first load and getURL switches on
        // type.
        parseIntent(getIntent());
		// The queue must exist before initView, since initView calls onRefresh, which enqueues a
		// request.
		queue = Volley.newRequestQueue(getApplicationContext());
		initView();
	}

    private void parseIntent(Intent intent){
        if(intent!=null){
            // A missing extra gives null, which is handled below by falling back to VIP.
            type = (UtilEnum)intent.getSerializableExtra(UtilEnum.BUY_TYPE.name());
            userName = intent.getStringExtra("username");
        }
        if(type==null){
            type = UtilEnum.VIP;
        }
    }

	private void initView() {
		ptrListView = (PullToRefreshListView) findViewById(R.id.base_ptr_lv);
		lv = ptrListView.getRefreshableView();
		ptrListView.setOnRefreshListener(this);
		// This progress layout shows while the adapter is empty, which is until the first load
		// fills it.
		ptrListView.setEmptyView(LayoutInflater.from(this).inflate(
				R.layout.base_progress_dialog_fragment, null));
		// The footer is added before setAdapter, which older ListView versions require.
		addFootView();
        lv.setOnItemClickListener(this);
		buyAdapter = new BuyAdapter(this, null);
		lv.setAdapter(buyAdapter);
		// Starts the first load directly, without a pull gesture; the callbacks close the refresh
		// header either way.
		onRefresh(this.ptrListView);

        if(!TextUtils.isEmpty(userName)){
            // The title is a fixed label followed by the passed username.
            getSupportActionBar().setTitle("赠送"+userName);
        }
	}

	private void addFootView() {
		View footView = LayoutInflater.from(this).inflate(
				R.layout.buy_foot_view_layout, null);
		wv = (WebView) footView.findViewById(R.id.foot_view_webview);
		lv.addFooterView(footView);
		wv.loadUrl(HttpUtils.host("http://www.shop.example/static/html/shop/huiyuan.html"));
	}

    /**
     *  加载数据
     */
	private void loadData() {
		// Both callbacks end the refresh first, so the pull header resets whether or not data
		// arrives.
		JsonObjRequest request = new JsonObjRequest(getURL(),
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        ptrListView.onRefreshComplete();

                        if(response!=null){
                            Gson gson = new Gson();
                            // Items are read from root.item as raw JsonObjects; a tapped item's id
                            // field later builds its payment URL.
                            ArrayList<JsonObject> adapterData = gson.fromJson(
                                response.getAsJsonObject("root").getAsJsonArray("item"), new TypeToken<ArrayList<JsonObject>>() {}.getType());
                            if(adapterData!=null){
                                buyAdapter.reset(adapterData);
                                adapterData.clear();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ptrListView.onRefreshComplete();
                    }
                });
		queue.add(request);
		queue.start();
	}

    private String getURL(){
        String url;
        // VIP and any other type query consume_list with no parameters. XDD adds consume_type=xdd
        // to bodyMap, so its URL also carries any sid or username left there by an earlier item
        // click.
        switch (type) {
            case VIP:
                url = HttpUtils.initSDKURL("consume_list");
                break;
            case XDD:
                bodyMap.put("consume_type","xdd");
                url = HttpUtils.initSDKURL("consume_list?",bodyMap);
                break;
            default:
                url = HttpUtils.initSDKURL("consume_list");
                break;
        }
        return url;
    }

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        sid = UserManager.getInstance().sid;
        Object obj = parent.getAdapter().getItem(position);
        // Rows whose item is not a JsonObject are ignored, such as the footer, whose item is null.
        if(obj != null && obj instanceof JsonObject){
            JsonObject item = (JsonObject)obj;
            // Without a session id, no payment page is opened.
            if(obj!=null && !TextUtils.isEmpty(sid)){
                if(bodyMap == null){
                    bodyMap = new ArrayMap<>(2);
                }else{
                    bodyMap.clear();
                }
                bodyMap.put("sid", sid);
                if(!TextUtils.isEmpty(userName)){
                    bodyMap.put("username",userName);
                }
                Intent intent = new Intent(this,PayWebViewActivity.class);
                // Example: an XDD item with id 12 gives the xdd endpoint + "12?" + the encoded sid
                // and username. VIP and other types use the vip endpoint.
                switch (type){
                    case VIP:
                        intent.putExtra(INTENT.URL.name(),HttpUtils.host("https://x.shop.example/pay/vip_submit_wap/")+ item.get("id").getAsInt()+"?"+HttpUtils.encodeBodyMap("",bodyMap));
                        break;
                    case XDD:
                        intent.putExtra(INTENT.URL.name(),HttpUtils.host("https://x.shop.example/pay/xdd_submit_wap/")+item.get("id").getAsInt()+"?"+ HttpUtils.encodeBodyMap("", bodyMap));
                        break;
                    default:
                        intent.putExtra(INTENT.URL.name(), HttpUtils.host("https://x.shop.example/pay/vip_submit_wap/") + item.get("id").getAsInt() + "?" + HttpUtils.encodeBodyMap("", bodyMap));
                        break;
                }
                startActivity(intent);
            }
        }
    }

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers along with the activity.
		queue.stop();
		super.onDestroy();
	}
}
