/*
 * Shows a paged waterfall of notes fetched from forum_list with cid 2, with an optional urlTag
 * added to the end of the URL. onRefresh and onLoadMore set page and call loadHttp, which queues a
 * NotesRequest. onResponse then replaces the adapter's data for page 1 or appends it for later
 * pages, and stops the matching pull indicator. onSaveInstanceState stores the list as JSON
 * together with its page; init restores both in onCreate, or else starts a fresh load. refresh and
 * setURL let the host start loading again, and onStop cancels the delayed callbacks that handle
 * holds.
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.async.NotesRequest;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.WaterFallAdapter;
import com.renlerio.szsapk.ui.global.NoteOnItemClickListener;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.utils.L;
import com.mivezo.lib.utils.PauseOnScrollListener;
import com.mivezo.lib.view.staggeredgridview.xlist.XListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/**
 * 晒单秀fragment
 */
public class RealityShowFragment extends BaseFragment implements
		XListView.IXListViewListener, Response.ErrorListener,
		Response.Listener<ArrayList<Note>> {
	/**
	 * Kept from onAttach because the adapter and the item click listener need it, even when init
	 * builds the adapter during onCreate.
	 */
	private Activity activity;
	private XListView xLV;
	private RequestQueue rq;
	private WaterFallAdapter waterFallAdapter;
	private String url;
	/**
	 * One-based page of the last requested load; it decides whether new data replaces or is
	 * appended to the list.
	 */
	private int page = 1;
	/**
	 * Text added to the end of every URL; null or empty adds nothing.
	 */
	private String urlTag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		L.d("fragment", "" + activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
		L.d("fragment3", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.d("fragment3", "onCreateView" + waterFallAdapter);
		return inflater.inflate(R.layout.base_waterfall_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		xLV = (XListView) view.findViewById(R.id.base_waterfall_list);
		xLV.setPullLoadEnable(true);
		xLV.setPullRefreshEnable(true);
		xLV.setXListViewListener(this);
		// A list restored in onCreate shows as soon as its view exists.
		xLV.setAdapter(waterFallAdapter);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		boolean pauseWhenScroll = true;
		boolean pauseWhenFling = true;
		xLV.setOnItemClickListener(new NoteOnItemClickListener(activity));
		xLV.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), pauseWhenScroll, pauseWhenFling));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		ImageLoader.getInstance().stop();
		handle.removeCallbacks(refreshRun);
		handle.removeCallbacks(selectRun);
		super.onStop();
	}

	@Override
	public void onRefresh() {
		page = 1;
		if (waterFallAdapter != null) {
			waterFallAdapter.clear();
		}
		loadHttp();
	}

	@Override
	public void onLoadMore() {
		// Page is incremented before the request; onErrorResponse rolls it back, so a failed
		// load-more asks for that page again next time.
		page++;
		loadHttp();
	}

	@Override
	public void onResponse(ArrayList<Note> response) {
		// A null or empty page changes no data; after a load-more, page stays advanced, so the
		// next load-more asks for the page after it.
		if (response != null && !response.isEmpty()) {
			initAdapter(response);
			// The adapter may have just been built for the first time, so it is attached if the
			// list has none yet.
			if (xLV.getAdapter() == null)
				xLV.setAdapter(waterFallAdapter);
		}
		// Page 1 means a pull-to-refresh is running, and any higher page a load-more.
		if (page == 1) {
			xLV.stopRefresh();
		} else {
			xLV.stopLoadMore();
		}
	}

	public void loadHttp() {
		NotesRequest noteList = new NotesRequest(getURL(), this, this);
		// The queue is created once from the application context and reused by every later load.
		if (rq == null) {
			rq = Volley.newRequestQueue(getActivity().getApplicationContext());
		}
		rq.add(noteList);
		rq.start();
	}

	@Override
	public void onDestroyView() {
		if (waterFallAdapter != null) {
			waterFallAdapter.clear();
		}
		xLV.clearFocus();
		ImageLoader.getInstance().stop();
		L.d("waterFall", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (page == 1) {
			xLV.stopRefresh();
		} else {
			xLV.stopLoadMore();
			// Only load-more failures roll page back, so page never drops below 1.
			page--;
		}
	}

	/**
	 * The adapter is only built here, also from onCreate before the list exists; onViewCreated,
	 * onResponse and refreshRun attach it to the list.
	 */
	private void initAdapter(ArrayList<Note> array) {
		if (waterFallAdapter == null) {
			waterFallAdapter = new WaterFallAdapter(activity, array);
		} else {
			if (page == 1) {
				waterFallAdapter.reSetData(array);
			} else {
				waterFallAdapter.addData(array);
			}
		}
	}

	/**
	 * note请求URL参数
	 * 
	 * @param urlTag
	 */
	public void setURL(String urlTag) {
		// Ignores an empty tag and the tag already in use, so setting the same tag twice loads
		// only once.
		if (!TextUtils.isEmpty(urlTag) && !TextUtils.equals(this.urlTag, urlTag)) {
			this.urlTag = urlTag;
			onRefresh();
		}
	}

	/**
	 * 延迟1s后刷新数据，或重新设置适配器
	 */
	public void refresh() {
		// refreshRun starts the first load when there is no adapter, or else attaches the existing
		// adapter to a list that has none.
		handle.postDelayed(refreshRun, 1000);
	}

	private ArrayMap<String, String> body = new ArrayMap<String, String>(2);

	private String getURL() {
		// sid is read again on each call, so the current session is always used; for page 3 the
		// path becomes forum_list/3/?.
		body.put("sid", UserManager.getInstance().getSid());
		body.put("cid", String.valueOf(2));
		// 获取晒单秀数据
		url = HttpUtils.initSDKURL(String.format("%s/%s/?", "forum_list", page),
				body);
		if (!TextUtils.isEmpty(urlTag)) {
			url = url + urlTag;
		}
		return url;
	}

	Handler handle = new Handler();
	Runnable selectRun = new Runnable() {

		@Override
		public void run() {
			// 重置列表选中位置
			xLV.setSelection(-1);
		}
	};

	Runnable refreshRun = new Runnable() {
		@Override
		public void run() {
			if (waterFallAdapter == null) {
				onRefresh();
			} else if (xLV != null && xLV.getAdapter() == null) {
				xLV.setAdapter(waterFallAdapter);
			}
		}
	};
	boolean isFirst = true;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (waterFallAdapter != null) {
			ArrayList<Note> data = waterFallAdapter.getAdapterData();
			// Nothing is saved for an empty list, so init then starts a fresh load.
			if (!data.isEmpty()) {
				Gson gson = new Gson();
				outState.putString(BundleEnum.Note_Array_Data.name(),
						gson.toJson(data));
				// The page is saved with the data, so load-more continues after the restored pages
				// instead of starting again at 2.
				outState.putInt(BundleEnum.Note_Array_Page.name(), page);
			}
		}
		super.onSaveInstanceState(outState);
	}

	private void init(Bundle savedBundle) {
		// A missing bundle, a missing string or JSON that will not parse each fall back to
		// onRefresh from page 1.
		if (savedBundle != null) {
			String noteArrayStr = savedBundle
					.getString(BundleEnum.Note_Array_Data.name());
			if (!TextUtils.isEmpty(noteArrayStr)) {
				Gson gson = new Gson();
				try {
					ArrayList<Note> noteArray = gson.fromJson(noteArrayStr,
							new TypeToken<ArrayList<Note>>() {
							}.getType());
					page = savedBundle.getInt(BundleEnum.Note_Array_Page.name());
					initAdapter(noteArray);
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
}
