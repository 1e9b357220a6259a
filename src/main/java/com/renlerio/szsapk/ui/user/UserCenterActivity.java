/*
 * Shows a user's space, either the signed-in user's own or another user's, inside a
 * pull-to-refresh scroll view. onCreate reads the uid extra and builds the view. initData then
 * picks a layout and fills bodyMap with sid and/or uid, and onRefresh and loadData send those as a
 * user_info request. The response fills userInfo, the view, the title and the badge counts.
 * userCenterClick routes item taps to other screens, most gated on userInfo having loaded, and QQ
 * binding authorizes through Frontia and then sends user_bind on the same queue.
 */
package com.renlerio.szsapk.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.UserMessage;
import com.renlerio.szsapk.bean.UserSpaceInfo;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.view.UserSpaceView;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.manager.BaseUIManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.social.SocialOAuth;
import com.mivezo.lib.utils.L;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/**
 * 用户中心
 */

public class UserCenterActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ScrollView> {

	/* Init Views */
	private PullToRefreshScrollView ptrSV;
	private LinearLayout ptrSVRootLL;

	private TextView replyCommentNumTV;
	private TextView msgNumTV, commentNumTV;

	/* Init Data */
	private UserSpaceInfo userInfo;
	/**
	 * Query parameters for both the user_info and user_bind requests; bundingQQ clears and refills
	 * it, and loadData only re-adds sid.
	 */
	private ArrayMap<String, String> bodyMap = new ArrayMap<String, String>(2);
	private UserManager userManager;;
	/**
	 * Target user id from the intent; -2 when the extra is absent, which isMySpace treats as the
	 * signed-in user's own space.
	 */
	private int uId;
	/**
	 * Set as a side effect of isMySpace.
	 */
	INTENT type;

	private RequestQueue requestQueue;
	private FragmentManager fm;
	/**
	 * Created only when initData expects a request to be sent; stays null otherwise, so both
	 * listeners check it before dismissing.
	 */
	private DialogFragment progressDialog;

	private FrontiaAuthorization oauth;

	private UserSpaceView userView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		parseIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_ptr_scrollview);
		initView();
		initData();
	}

	private void parseIntent() {
		Intent intent = getIntent();
		uId = intent.getIntExtra(INTENT.UID.name(), -2);
	}

	private void initView() {
		ptrSV = (PullToRefreshScrollView) findViewById(R.id.base_ptr_scrollview);
		ptrSVRootLL = (LinearLayout) findViewById(R.id.base_ptr_scrollview_root_ll);
		// Clears the layout's placeholder children so the root holds only userView and the layout
		// inflated in initData.
		ptrSVRootLL.removeAllViews();
		userView = new UserSpaceView(this);
		ptrSVRootLL.addView(userView);
		// Only a pull down from the top triggers onRefresh.
		ptrSV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptrSV.setOnRefreshListener(this);
	}

	private void initData() {
		userManager = UserManager.getInstance();
		fm = getSupportFragmentManager();
		// Same condition that onRefresh uses to send a request, so the dialog appears only when a
		// response will dismiss it. Example: no sid and no uid extra (-2) shows no dialog and
		// falls through to the login view.
		if (!TextUtils.isEmpty(userManager.sid) || uId > 0) {
			progressDialog = BaseUIManager.getInstance().getProgressDialog(fm,
					null);
			progressDialog.show(fm, "loading");
		}
		if (isMySpace()) {// my space view
			LayoutInflater.from(UserCenterActivity.this).inflate(
					R.layout.view_user_space_me, ptrSVRootLL);
			// Without a session no request is sent and the login entry is shown instead.
			if (TextUtils.isEmpty(userManager.sid)) {
				userView.showLoginView();
			} else {
				bodyMap.put("sid", userManager.sid);
				onRefresh(ptrSV);
			}
			// Badge views exist only in the own-space layout; in another user's space they stay
			// null and setMsgNum returns early.
			msgNumTV = (TextView) findViewById(R.id.user_center_items_message_msg_num);
			commentNumTV = (TextView) findViewById(R.id.user_center_items_notes_msg_num);
			replyCommentNumTV = (TextView) findViewById(R.id.user_center_items_comments_msg_num);
			
		} else {// other space view
			// sid is sent only when signed in; uid is always sent here, since this branch means a
			// different user was requested.
			if (!TextUtils.isEmpty(userManager.sid))
				bodyMap.put("sid", userManager.sid);
			bodyMap.put("uid", String.valueOf(uId));
			LayoutInflater.from(UserCenterActivity.this).inflate(
					R.layout.view_user_space_other, ptrSVRootLL);
			// Another player's money and its buttons are not shown.
			userView.hideMoneyView();
			onRefresh(ptrSV);
		}
	}

	private boolean isMySpace() {
		// Own space when no uid was passed or it matches the signed-in uid. Example: signed-in uid
		// 15 opening uid 15 gets the own-space layout.
		if (uId == -2 || userManager.uid == uId) {
			type = INTENT.TYPE_SPACE_ME;
			return true;
		} else {
			type = INTENT.TYPE_SPACE_OTHER;
			return false;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// With neither a positive uid nor a session there is nothing to load, so the refresh is
		// ended at once and the spinner stops.
		if (uId > 0 || !TextUtils.isEmpty(userManager.sid)) {
			// Shows the spinner also when onRefresh is called directly from initData or
			// onActivityResult rather than by a pull.
			ptrSV.setRefreshing();
			loadData();
		} else {
			ptrSV.onRefreshComplete();
		}
	}

	@Override
	protected void onStop() {
		// Stops pending work when the activity leaves the screen; onRestart starts it again.
		if (requestQueue != null)
			requestQueue.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The queue exists only after the first loadData, so there may be nothing to restart.
		if (requestQueue != null)
			requestQueue.start();
	}

	public void userCenterClick(View v) {
		// Each case builds at most one intent and starts it at the end; cases that return early
		// start nothing, and the login case starts its own activity for a result.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.user_space_login_root_rl:
			Intent loginIntent = new Intent(this,
					LoginAndRegisterActivity.class);
			startActivityForResult(loginIntent, Login_Request_Code);
			break;

		case R.id.user_center_login_out_btn:
			// The screen closes only when loginOut reports success.
			if (userManager.loginOut()) {
				finish();
			}
			break;
		case R.id.user_center_items_notes:
			// Note lists take the uid as a string in a nested bundle, so an unloaded or
			// non-positive uid opens nothing.
			if (userInfo == null || userInfo.uid <= 0)
				return;
			Bundle bd = new Bundle();
			bd.putString(INTENT.UID.name(), String.valueOf(userInfo.uid));
			bd.putSerializable(INTENT.TYPE.name(), INTENT.TYPE_Note_Reported);
			intent = new Intent(this, NoteListActivity.class);
			intent.putExtra("bundle", bd);
			break;
		case R.id.user_center_items_comments:
			if (userInfo == null || userInfo.uid <= 0)
				return;
			bd = new Bundle();
			bd.putString(INTENT.UID.name(), String.valueOf(userInfo.uid));
			bd.putSerializable(INTENT.TYPE.name(), INTENT.TYPE_Note_Discuss);
			intent = new Intent(this, NoteListActivity.class);
			intent.putExtra("bundle", bd);
			break;
		case R.id.user_center_items_notephotos:
			if (userInfo == null)
				return;
			intent = new Intent(this, UserPhotosActivity.class);
			break;
		case R.id.user_center_items_visitors:
			if (userInfo == null)
				return;
			intent = new Intent(this, UserFriendsActivity.class);
			intent.putExtra(INTENT.TYPE.name(), INTENT.Type_Visitor);
			break;
		case R.id.user_center_items_collect:
			if (userInfo == null || userInfo.uid <= 0)
				return;
			bd = new Bundle();
			bd.putString(INTENT.UID.name(), String.valueOf(userInfo.uid));
			bd.putSerializable(INTENT.TYPE.name(), INTENT.TYPE_Note_Collected);
			intent = new Intent(this, NoteListActivity.class);
			intent.putExtra("bundle", bd);
			break;
		case R.id.user_center_items_friends:
			if (userInfo == null)
				return;
			intent = new Intent(this, UserFriendsActivity.class);
			intent.putExtra(INTENT.TYPE.name(), INTENT.Type_Friend);
			break;
		case R.id.user_center_items_message:
			if (userInfo == null)
				return;
			intent = new Intent(this, UserMessageActivity.class);
			break;
		case R.id.user_center_items_vip:
			if (userInfo == null)
				return;
			intent = new Intent(this, BuyActivity.class);
			break;
		case R.id.user_center_items_editdata:
			if (userInfo == null)
				return;
			intent = new Intent(this, UserEditInfoActivity.class);
			// The loaded profile is passed in its toString form.
			intent.putExtra(UserManager.USER.USERINFO.name(), userInfo.toString());
			break;
		case R.id.user_center_items_qq:
			if (userInfo == null)
				return;
			QQLogin();
			break;
		case R.id.user_center_items_account_manager:
			if (userInfo == null || userInfo.uid <= 0)
				return;
			intent = new Intent(this, AccountManagerActivity.class);
			break;
		case R.id.user_space_items_notes:
			if (userInfo == null || userInfo.uid <= 0)
				return;
			bd = new Bundle();
			bd.putString(INTENT.UID.name(), String.valueOf(userInfo.uid));
			bd.putSerializable(INTENT.TYPE.name(), INTENT.TYPE_Note_Reported);
			intent = new Intent(this, NoteListActivity.class);
			intent.putExtra("bundle", bd);
			break;
		case R.id.user_space_items_comments:
			if (userInfo == null || userInfo.uid <= 0)
				return;
			bd = new Bundle();
			bd.putString(INTENT.UID.name(), String.valueOf(userInfo.uid));
			bd.putSerializable(INTENT.TYPE.name(), INTENT.TYPE_Note_Discuss);
			intent = new Intent(this, NoteListActivity.class);
			intent.putExtra("bundle", bd);
			break;
		case R.id.user_space_items_vip:
			// Opens even before the profile loads; the username is attached only when it is known.
			intent = new Intent(this, BuyActivity.class);
			if (userInfo != null)
				intent.putExtra("username", userInfo.username);
			break;
		case R.id.user_space_items_send_msg:
			// Without a session, sending a message opens the login screen (not for a result)
			// instead of the chat.
			if (TextUtils.isEmpty(userManager.sid)) {
				intent = new Intent(this, LoginAndRegisterActivity.class);
				break;
			}
			if (userInfo == null)
				return;
			intent = new Intent(this, ChartActivity.class);
			UserMessage message = new UserMessage();
			message.uid = userInfo.uid;
			message.username = userInfo.username;
			message.ico = userInfo.icon_small;
			// The chat screen receives a UserMessage built from the loaded profile, passed as its
			// toString form.
			intent.putExtra(INTENT.Chart_Message.name(), message.toString());
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void loadData() {
		// Created once and reused; onStop and onRestart stop and restart this same queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		// Re-reads sid on each load so a login finished in LoginAndRegisterActivity is picked up
		// by the next refresh.
		if (!TextUtils.isEmpty(userManager.sid)) {
			bodyMap.put("sid", userManager.sid);
		}
		JsonObjRequest userInfoRequest = new JsonObjRequest(
				HttpUtils.initSDKURL("user_info?", bodyMap),
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						// Both listeners stop the spinner and dismiss the dialog, so a failed
						// request does not leave the screen loading.
						ptrSV.onRefreshComplete();
						if (progressDialog != null && progressDialog.isVisible()) {
							progressDialog.dismissAllowingStateLoss();
						}
						
						if (response == null || response.isJsonNull())
							return;
						Gson gson = new Gson();
						// The profile sits under the "root" object of the response.
						userInfo = gson.fromJson(
								response.getAsJsonObject("root"),
								UserSpaceInfo.class);
						userView.refresh(userInfo);
						if (userInfo != null)
							getSupportActionBar().setTitle(userInfo.username);
						setMsgNum();
						// The cached profile in UserManager is updated only when the loaded space
						// is the signed-in user's own.
						if (userInfo != null
								&& userManager.uid == userInfo.uid) {
							userManager.userSpaceInfo = userInfo;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ptrSV.onRefreshComplete();
						if (progressDialog != null && progressDialog.isVisible()) {
							progressDialog.dismissAllowingStateLoss();
						}
					}
				});
		requestQueue.add(userInfoRequest);
		requestQueue.start();
	}

	/**
	 * Matched in onActivityResult to refresh after the login screen returns.
	 */
	public final int Login_Request_Code = 10000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("user_center", requestCode + "--" + resultCode);
		// Only a successful result reloads; a cancelled login leaves the screen as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Login_Request_Code:
				onRefresh(ptrSV);
				break;

			default:
				break;
			}
		}
	}

	private void QQLogin() {
		if (oauth == null) {
			oauth = new SocialOAuth().getFrontiaOAuth();
		}
		oauth.authorize(UserCenterActivity.this,
				FrontiaAuthorization.MediaType.QZONE.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {
					@Override
					public void onCancel() {
						showToast("取消授权");
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						showToast("授权失败");
					}

					@Override
					public void onSuccess(FrontiaUser loginInfo) {
							// Binding uses the QQ media user id and name together with the current
							// session id.
							bundingQQ(loginInfo.getMediaUserId(), userManager.getSid(), loginInfo.getName());
					}
				});
	}

	private void bundingQQ(String qqId, String sid, String qqNickName) {
		// Binding needs both a QQ id and a session; otherwise it only shows a failure toast.
		if (TextUtils.isEmpty(qqId) || TextUtils.isEmpty(sid)) {
			showToast("绑定失败");
			return;
		}
			// Replaces the user_info parameters, including any uid, with the binding parameters.
			bodyMap.clear();
			bodyMap.put("openid", qqId);
			bodyMap.put("sid", sid);
			bodyMap.put("nickname", qqNickName);
			bodyMap.put("from", "qq");
			JsonObjRequest bundingRequest = new JsonObjRequest(
					HttpUtils.initSDKURL("user_bind?",
							bodyMap), new Response.Listener<JsonObject>() {
						@Override
						public void onResponse(JsonObject response) {
							// A toast appears only when the response carries root.msg; errors and
							// other responses are silent.
							if (response != null && response.has("root") && response.getAsJsonObject("root").has("msg")) {
								// Shows the server's "root.msg" text.
								showToast(response.getAsJsonObject(
										"root").get("msg").getAsString());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
			// Relies on the queue created by loadData; the QQ item is reachable only after
			// userInfo loads, which only loadData sets.
			requestQueue.add(bundingRequest);
			requestQueue.start();
	}

	private void setMsgNum() {
		// Returns early before the first load and in another user's space, where the badge views
		// are null.
		if (userInfo == null || msgNumTV == null || commentNumTV == null ||
				replyCommentNumTV == null) return;
		// Each badge shows only a count above zero; zero or a negative count hides it.
		if (userInfo.commentednum > 0) {
			commentNumTV.setText(String.valueOf(userInfo.commentednum));
			commentNumTV.setVisibility(View.VISIBLE);
		} else {
			commentNumTV.setVisibility(View.GONE);
		}
		if (userInfo.pmnum > 0) {
			msgNumTV.setText(String.valueOf(userInfo.pmnum));
			msgNumTV.setVisibility(View.VISIBLE);
		} else {
			msgNumTV.setVisibility(View.GONE);
		}
		if (userInfo.commentreplynum > 0) {
			replyCommentNumTV.setVisibility(View.VISIBLE);
			replyCommentNumTV
					.setText(String.valueOf(userInfo.commentreplynum));
		} else {
			replyCommentNumTV.setVisibility(View.GONE);
		}
	}
}
