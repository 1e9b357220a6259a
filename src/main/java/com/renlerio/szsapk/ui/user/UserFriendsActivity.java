/*
 * Shows a paged, pull-to-refresh list of either the user's friends or the visitors to their page,
 * chosen by an intent extra. Pulling down reloads page 1 and reaching the last row asks for the
 * next page; both go through loadData, which builds the URL from the session id and the current
 * page and hands the parsed users to the adapter. The shared page counter decides whether a
 * response replaces the list or extends it. Tapping a friend opens an action dialog for chat,
 * profile or delete, while tapping a visitor opens that user's profile directly.
 */
package com.renlerio.szsapk.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.UserMessage;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.DialogEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.FriendsAdapter;
import com.renlerio.szsapk.ui.global.ItemDialog;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.base_bean.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.request.JsonObjRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class UserFriendsActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ItemDialog.OnDialogItemClickListener {
	/**
	 * Query parameters shared by getURL and deleteFriend; each of them clears the map before
	 * filling it.
	 */
	private ArrayMap<String, String> bodyMap;
	private RequestQueue queue;
	private PullToRefreshListView ptrLV;
	/**
	 * Row last tapped; the dialog callback acts on it, so it is set before the dialog is shown.
	 */
	private UserInfo clickedFriendInfo;
	private ListView lv;
	private FriendsAdapter friendAdapter;
	/**
	 * 1-based page number sent as the p parameter; refresh resets it to 1 and scrolling to the end
	 * raises it.
	 */
	private int page = 1;
	/**
	 * Selects the title, the endpoint and what a tap does; parseIntent sets it to Type_Friend when
	 * the extra is absent.
	 */
	private INTENT type;
	private ActionBar ab;
	private UserManager userManager;
	private int pading;
	private String sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ptr_listview);
		// The action bar is fetched before parseIntent, which sets its title from type.
		ab = getSupportActionBar();
		parseIntent(getIntent());
		// Views come first because initData attaches the adapter to lv, and the first onRefresh
		// needs the queue that initData creates.
		initView();
		initData();
		onRefresh(ptrLV);

	}

	private void initView() {
		ptrLV = (PullToRefreshListView) findViewById(R.id.base_ptr_lv);
		ptrLV.setOnRefreshListener(this);
		ptrLV.setOnLastItemVisibleListener(this);
		lv = ptrLV.getRefreshableView();
		lv.setDivider(null);

		pading = getResources().getDimensionPixelSize(
				R.dimen.base_pitch_Items);
		// Top and side padding come from the item-pitch dimension; the bottom is left at 0.
		lv.setPadding(pading, pading, pading, 0);

		lv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		// The inflated progress layout is the empty view, shown while the adapter holds no rows.
		lv.setEmptyView(LayoutInflater.from(this).inflate(
				R.layout.base_progress_dialog_fragment, null));
	}

	private void parseIntent(Intent intent) {
		if (intent != null) {
			type = (INTENT) intent.getSerializableExtra(INTENT.TYPE.name());
			if (type == null) {
				type = INTENT.Type_Friend;
			}
			switch (type) {
			case Type_Friend:
				ab.setTitle(R.string.str_friends_center);
				break;
			case Type_Visitor:
				ab.setTitle(R.string.user_center_my_visit_histroy);
				break;
			// Any other INTENT value keeps the activity's default title.
			default:
				break;
			}
		}
	}

	private void initData() {
		userManager = UserManager.getInstance();
		// The adapter starts with no data; rows only arrive through refreshAdapter.
		friendAdapter = new FriendsAdapter(this, null);
		lv.setAdapter(friendAdapter);
		queue = Volley.newRequestQueue(getApplicationContext());
	}

	@Override
	public void onLastItemVisible() {
		// The page is advanced before the request is sent, so an empty response still leaves page
		// one higher and the next scroll asks for the page after it; a failed one rolls it back.
		page += 1;
		loadData(queue);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// With page at 1, refreshAdapter clears the old rows before adding, so a refresh replaces
		// the list rather than appending.
		page = 1;
		loadData(queue);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter, so the list position is used unshifted; a
		// null or non-UserInfo item is ignored.
		Object obj = parent.getAdapter().getItem(position);
		if (obj == null || !(obj instanceof UserInfo)) {
			return;
		}
		clickedFriendInfo = (UserInfo) obj;
		// Only the friends list gets the action dialog; visitors and any other type go straight to
		// the tapped user's profile by uid.
		if (type == INTENT.Type_Friend) {
			ItemDialog itemdialog = new ItemDialog();
			Bundle bd = new Bundle();
			bd.putSerializable(DialogEnum.DIALOG_TYPE.name(), DialogEnum.Friend_Type);
			bd.putString(BundleEnum.DATA.name(), "friends");
			itemdialog.setArguments(bd);
			itemdialog.setOnDialogItemClickListener(this);
			itemdialog.show(getSupportFragmentManager(), null);
		} else {
			Intent intent = new Intent(this, UserCenterActivity.class);
			intent.putExtra(INTENT.UID.name(), clickedFriendInfo.uid);
			startActivity(intent);
		}

	}

	private void loadData(RequestQueue queue) {

		JsonObjRequest request = new JsonObjRequest(getURL(),
				new Response.Listener<JsonObject>() {

					@Override
					public void onResponse(JsonObject response) {
						// Ending the pull indicator in both callbacks stops it after either
						// outcome.
						ptrLV.onRefreshComplete();
						if (response != null) {
							refreshAdapter(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ptrLV.onRefreshComplete();
						// For example, a failed page-3 load returns page to 2, so the next scroll
						// asks for page 3 again; page 1 stays at 1.
						if (page > 1)
							page--;
					}
				});
		queue.add(request);
		queue.start();

	}

	private String getURL() {
		// sid is re-read on each call so the URL uses the current session; with no session null is
		// returned before any parameters are built.
		sid = userManager.sid;
		String url = null;
		if (TextUtils.isEmpty(sid)) {
			return url;
		}

		if (bodyMap == null) {
			// Capacity 2 holds the sid and p entries.
			bodyMap = new ArrayMap<String, String>(2);
		} else {
			bodyMap.clear();
		}
		bodyMap.put("sid", sid);
		bodyMap.put("p", String.valueOf(page));
		// Visitors use the user_pos_visiter endpoint; friends and every other type use
		// friend_list.
		switch (type) {
		case Type_Friend:
			url = HttpUtils.initSDKURL("friend_list?", bodyMap);
			break;
		case Type_Visitor:
			url = HttpUtils.initSDKURL("user_pos_visiter?", bodyMap);
			break;

		default:
			url = HttpUtils.initSDKURL("friend_list?", bodyMap);
			break;
		}

		return url;
	}

	private void refreshAdapter(JsonObject response) {
		// Any exception while reading the response, such as a missing root object, is caught and
		// leaves the rows as they were.
		try {
			Gson gson = new Gson();

			// Two shapes are accepted: a friend list under root.friends.friend, or a visitor list
			// directly under root.user.
			JsonObject rootObj = response.getAsJsonObject("root");
			ArrayList<UserInfo> array = null;
			if (rootObj.has("friends")) {
				array = gson.fromJson(
						rootObj.getAsJsonObject("friends").get("friend"),
						new TypeToken<ArrayList<UserInfo>>() {
						}.getType());
			} else if (rootObj.has("user")) {
				array = gson.fromJson(rootObj.get("user"),
						new TypeToken<ArrayList<UserInfo>>() {
						}.getType());
			}

			// An empty or missing list returns before clearing, so a page-1 response with no users
			// keeps the previous rows; a page-2 response with 10 users appends them after page
			// 1's.
			if (array == null || array.isEmpty()) {
				return;
			}

			if (page == 1) {
				friendAdapter.clear();
			}

			friendAdapter.addAll(array);
		} catch (Exception e) {
		}

	}

	@Override
	public void onDialogItemClick(DialogEnum dialogType, int which,
			DialogInterface dialog) {
		Intent intent = null;

		// Only Friend_Type dialogs are handled; other dialog types do nothing.
		if (dialogType == DialogEnum.Friend_Type) {
			switch (which) {
			case 0:
				// Without a session, choosing chat opens the login screen instead.
				if (TextUtils.isEmpty(userManager.sid)) {
					intent = new Intent(this, LoginAndRegisterActivity.class);
				} else {
					if (clickedFriendInfo != null) {
						intent = new Intent(this, ChartActivity.class);
						UserMessage message = new UserMessage();
						message.uid = clickedFriendInfo.uid;
						message.username = clickedFriendInfo.username;
						// ico is preferred and icon is used only when ico is empty; if both are
						// empty, message.ico keeps the UserMessage default.
						if (!TextUtils.isEmpty(clickedFriendInfo.ico)) {
							message.ico = clickedFriendInfo.ico;
						} else if (!TextUtils.isEmpty(clickedFriendInfo.icon)) {
							message.ico = clickedFriendInfo.icon;
						}
						// The chat screen receives the message in its string form.
						intent.putExtra(INTENT.Chart_Message.name(), message.toString());
					}
				}

				break;
			case 1:
				// Option 1 opens the tapped friend's profile by uid.
				intent = new Intent(this, UserCenterActivity.class);
				intent.putExtra(INTENT.UID.name(), clickedFriendInfo.uid);
				break;
			case 2:// 删除好友
				deleteFriend(queue);
				break;
			default:
				break;
			}
			// Deleting, or an unknown index, leaves intent null, so no screen is started.
			if (intent != null) {
				startActivity(intent);
			}

		}
	}

	private void deleteFriend(RequestQueue queue) {
		// A request is sent only for a tapped friend with a positive uid.
		if (clickedFriendInfo != null && clickedFriendInfo.uid > 0) {
			if (bodyMap == null) {
				bodyMap = new ArrayMap<String, String>();
			} else {
				bodyMap.clear();
			}
			// Clearing bodyMap first keeps the sid and p entries left by getURL out of this
			// request.
			bodyMap.put("friend", String.valueOf(clickedFriendInfo.uid));
			bodyMap.put("sid", userManager.getSid());
			JsonObjRequest request = new JsonObjRequest(HttpUtils.initSDKURL(
					"friend_remove?", bodyMap), new Response.Listener<JsonObject>() {
				@Override
				public void onResponse(JsonObject response) {
					if (response != null) {
						// The server's root.msg text is shown as a toast; the list itself is not
						// changed here.
						showToast(response.getAsJsonObject("root").get("msg")
								.getAsString());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			queue.add(request);
			queue.start();
		}
	}

	@Override
	protected void onDestroy() {
		// The queue is stopped before the base class tears the activity down.
		queue.stop();
		super.onDestroy();
	}
}
