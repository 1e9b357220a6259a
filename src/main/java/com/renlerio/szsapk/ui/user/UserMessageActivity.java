/*
 * Lists the signed-in user's private messages in a pull-to-refresh list and opens the chat screen
 * for a tapped message. Creation builds the views, shows a progress dialog and loads page 1;
 * pulling down reloads through the same loadData path, whose callbacks end the pull indicator and
 * dismiss the dialog. A long press removes a row from the list locally, without sending any
 * request. The request queue is stopped while the activity is stopped and started again on
 * restart.
 */
package com.renlerio.szsapk.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.async.MessageRequest;
import com.renlerio.szsapk.bean.UserMessage;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.UserMessageAdapter;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class UserMessageActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private UserMessageAdapter messageAdapter;
	private DialogFragment progressDialog;
	private RequestQueue queue;
	private PullToRefreshListView ptrLV;
	/**
	 * Only onRefresh writes this, and only with 1, so each successful response replaces the whole
	 * list.
	 */
	private int page = 1;
	private ListView lv;
	private ArrayMap<String, String> bodyMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ptr_listview);
		initView();
	}

	private void initView() {
		ptrLV = (PullToRefreshListView) findViewById(R.id.base_ptr_lv);
		lv = ptrLV.getRefreshableView();
		ptrLV.setOnRefreshListener(this);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		messageAdapter = new UserMessageAdapter(this, null);
		lv.setAdapter(messageAdapter);
		queue = Volley.newRequestQueue(getApplicationContext());
		progressDialog = getProgressDialog(null);
		progressDialog.show(getSupportFragmentManager(), null);
		// The first load starts during creation, while the progress dialog is showing; the dialog
		// is dismissed when the first response or its error arrives.
		onRefresh(ptrLV);

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of adapter indexes, so list position 1 maps to adapter item
		// 0.
		UserMessage message = messageAdapter.getItem(position - 1);
		if (message != null) {
			Intent intent = new Intent(this, ChartActivity.class);
			intent.putExtra(INTENT.Chart_Message.name(), message.toString());
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The row's view and its adapter entry are both removed, using the same shifted index,
		// position - 1.
		parent.removeViewInLayout(v);
		messageAdapter.remove(position - 1);
		messageAdapter.notifyDataSetChanged();
		// The press is consumed, so no tap opens the chat of the row that moves into its place.
		return true;
	}

	private void loadData() {
		if (bodyMap == null) {
			// Capacity 1 holds the sid entry; the page number goes into the path instead, as in
			// pm_list/1?.
			bodyMap = new ArrayMap<String, String>(1);
		} else {
			bodyMap.clear();
		}
		bodyMap.put("sid", UserManager.getInstance().sid);
		MessageRequest request = new MessageRequest(HttpUtils.initSDKURL(
				"pm_list/" + page + "?", bodyMap),
				new Response.Listener<ArrayList<UserMessage>>() {

					@Override
					public void onResponse(ArrayList<UserMessage> response) {
						ptrLV.onRefreshComplete();
						// The dialog is dismissed only while it is visible; the state-loss variant
						// allows this even after the activity has saved its state.
						if (progressDialog != null
								&& progressDialog.isVisible()) {
							progressDialog.dismissAllowingStateLoss();
						}
						// A null response leaves the current rows as they are.
						if (response != null) {
							if (page == 1) {
								messageAdapter.clear();
							}
							messageAdapter.addAll(response);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ptrLV.onRefreshComplete();
						if (progressDialog != null
								&& progressDialog.isVisible()) {
							progressDialog.dismissAllowingStateLoss();
						}
					}
				});

		queue.add(request);
		queue.start();
	}

	@Override
	protected void onStop() {
		// Stopping the queue halts dispatch while the activity is hidden; onRestart starts it again.
		queue.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		queue.start();
	}
}
