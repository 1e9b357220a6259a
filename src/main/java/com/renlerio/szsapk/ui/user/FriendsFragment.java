/*
 * Shows a pull-to-refresh list of users whose name matches a search key, taken from the fragment
 * arguments or passed later through refresh(key). Each search builds a username query for
 * user_find, sends it on a Volley queue owned by the fragment, and replaces the adapter contents
 * with the returned list. Tapping a row opens UserCenterActivity with that user's uid. The
 * lifecycle order matters: onCreate builds the queue and adapter, onCreateView inflates the empty
 * view, onViewCreated wires the list, and onActivityCreated runs the first search once ptrLV
 * exists.
 */
package com.renlerio.szsapk.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.async.FriendsRequest;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.adapter.FriendsAdapter;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.base_bean.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.utils.DeviceInfo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * 
 * 搜索用户列表页面
 * 
 */
public class FriendsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener {
	PullToRefreshListView ptrLV;

	RequestQueue queue;

	private String key;

	int page;

	private View emptyView;

	private FriendsAdapter friendAdapter;
	/**
	 * Reused for every search; only the "username" entry is ever put, so each search overwrites
	 * the previous key.
	 */
	private ArrayMap<String, String> bodyMap;

	public FriendsFragment() {
		page = 1;
		bodyMap = new ArrayMap<String, String>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle bd = getArguments();
		if (bd != null) {
			key = bd.getString("key");
		}
		// Built from the application context and stopped in onDestroyView.
		queue = Volley.newRequestQueue(getActivity().getApplicationContext());

		// Starts with no data; rows arrive only through reset() in the response listener.
		friendAdapter = new FriendsAdapter(getActivity(), null);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 进度条；
		emptyView = inflater.inflate(R.layout.base_progress_dialog_fragment,
				null);
		// Width comes from DeviceInfo.dialogW, so the progress view keeps a fixed width instead of
		// filling the list.
		emptyView.setLayoutParams(new RelativeLayout.LayoutParams(DeviceInfo.getInstance().dialogW,RelativeLayout.LayoutParams.WRAP_CONTENT));

		return inflater.inflate(R.layout.base_ptr_listview, container, false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		ptrLV = (PullToRefreshListView) view.findViewById(R.id.base_ptr_lv);
		ptrLV.setOnItemClickListener(this);
		ptrLV.setOnRefreshListener(this);
		ptrLV.setOnLastItemVisibleListener(this);
		// While the adapter is empty the list shows this progress view, which the response
		// listener later turns into a no-data message.
		ptrLV.setEmptyView(emptyView);

		ptrLV.getRefreshableView().setAdapter(friendAdapter);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// The first search runs here because searchUsersRequest dereferences ptrLV, which
		// onViewCreated has already set.
		searchUsersRequest();

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		queue.stop();

		super.onDestroyView();
	}

	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		searchUsersRequest();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getAdapter().getItem(position);
		// Rows whose item is not a UserInfo are ignored, so nothing opens for them.
		if (obj != null && obj instanceof UserInfo) {
			UserInfo item = (UserInfo) obj;
			Intent intent = new Intent(getActivity(),
					UserCenterActivity.class);
			intent.putExtra(INTENT.UID.name(), item.uid);
			startActivity(intent);
		}
	}

	/** 搜索用户请求 **/
	private void searchUsersRequest() {
		// A null or empty key sends nothing; the refresh indicator is cleared and the current rows
		// stay.
		if (TextUtils.isEmpty(key)) {
			ptrLV.onRefreshComplete();
			return;
		}
		// The indicator is cleared again in both the success and error listeners.
		ptrLV.setRefreshing();

		bodyMap.put("username", key);

		FriendsRequest request = new FriendsRequest(
				HttpUtils.initSDKURL("user_find?", bodyMap),

				new Response.Listener<ArrayList<UserInfo>>() {

					@Override
					public void onResponse(ArrayList<UserInfo> response) {
						ptrLV.onRefreshComplete();

						// A null list swaps the spinner for the "暂无数据" text; the adapter is not
						// touched, so earlier results remain visible.
						if (response == null) {
							TextView tv = (TextView) emptyView
									.findViewById(R.id.base_progress_text_tv);
							tv.setText("暂无数据");
							emptyView.findViewById(R.id.base_progressbar)
									.setVisibility(View.GONE);
						} else {

							friendAdapter.reset(response);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ptrLV.onRefreshComplete();
						if (emptyView != null) {
							// On failure the progress view is detached from the list rather than
							// showing a message.
							ptrLV.removeView(emptyView);
						}

					}

				});
		queue.add(request);
		// Volley's start() stops any running dispatchers before creating new ones, so calling it
		// on every search is harmless.
		queue.start();

	}

	/**
	 * Because it uses ptrLV, calling it before onViewCreated would throw.
	 */
	public void refresh(String key) {
		this.key = key;
		searchUsersRequest();
	}
}
