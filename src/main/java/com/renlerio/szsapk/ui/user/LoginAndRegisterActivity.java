/*
 * Hosts a login page and a register page in a ViewPager with a tab strip, and offers a single menu
 * action whose meaning depends on the visible page. When that action is chosen, the activity
 * fetches the live page fragment through LoginAdapter, lets it validate its fields and queue the
 * request, and handles the reply itself. All three account flows (password login, registration, QQ
 * login) read a "root" object: on status "success" they map it to UserInfo, hand it to
 * UserManager, return RESULT_OK and finish; the "msg" text is toasted either way. The flags
 * isLogining and isRegister block a second submission until a callback clears them.
 */
package com.renlerio.szsapk.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.base_bean.UserInfo;
import com.mivezo.lib.request.JsonElementRequest;
import com.mivezo.lib.social.SocialOAuth;
import com.mivezo.lib.utils.L;
import com.mivezo.lib.view.PagerSlidingTabStrip;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public class LoginAndRegisterActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private PagerSlidingTabStrip psts;
	private FragmentManager fm;
	private LoginAdapter loginAdapter;
	private String[] loginStr;
	/**
	 * Read from the INTENT.TYPE extra, defaulting to true; false opens the register page first.
	 */
	private boolean typeIsLogin;
	RequestQueue requestQueue;
	/**
	 * Set once a login request has been queued and cleared by either callback; while true, login()
	 * returns at once.
	 */
	private boolean isLogining;
	private boolean isRegister;
	private UserManager userManager;
	private SocialOAuth socialAuth;
	/**
	 * Filled by the QQ authorization callback and read by QQLogin when it builds the request body.
	 */
	private String qqAccesstoken;
	private String qqId;

	public LoginAndRegisterActivity() {
		// Tab titles and also the page count; index 0 must stay login and index 1 register,
		// matching LoginAdapter.getItem and onPrepareOptionsMenu.
		loginStr = new String[] { "登录", "注册" };
		isLogining = false;
		isRegister = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_psts_viewpager);
		getWindow().setBackgroundDrawableResource(R.drawable.ic9_xs_sky_bg);
		initView();
		// initView must run first, because initData may call vp.setCurrentItem.
		initData();
	}

	private void initView() {
		psts = (PagerSlidingTabStrip) findViewById(R.id.base_lib_psts);
		vp = (ViewPager) findViewById(R.id.base_lib_viewpager);

		// 单个填充
		psts.setShouldExpand(true);
		fm = getSupportFragmentManager();
		loginAdapter = new LoginAdapter(fm);
		vp.setAdapter(loginAdapter);
		psts.setViewPager(vp);
		psts.setOnPageChangeListener(this);
	}

	private void initData() {
		// One queue is shared by the login, register and QQ flows and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		userManager = UserManager.getInstance();

		typeIsLogin = getIntent().getBooleanExtra(INTENT.TYPE.name(), true);

		if (!typeIsLogin)
			vp.setCurrentItem(1);

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * Dispatches clicks by view id: one id opens FindPasswordActivity, one starts QQ
	 * authorization, and one switches to the register page.
	 */
	public void loginOnClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_findpassword_tv:
			intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_qqlogin_btn:
			QQAuth();
			break;
		case R.id.login_explain_tv:
			vp.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Rebuilding the menu here makes onPrepareOptionsMenu pick the action for the new page.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clearing first keeps exactly one action in the menu after each rebuild.
		menu.clear();
		MenuItem aboutitem = null;
		switch (vp.getCurrentItem()) {
		case 0: {
			aboutitem = menu.add(0, R.id.menu_login_id, 0, R.string.str_besure);
			break;
		}
		case 1: {
			aboutitem = menu.add(0, R.id.menu_register, 0, R.string.str_submit);
			break;
		}
		default:
			break;
		}
		MenuItemCompat.setShowAsAction(aboutitem,
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		L.d("activity", item.getTitle() + "");
		switch (item.getItemId()) {
		case R.id.menu_login_id:
			login();
			break;
		case R.id.menu_register:
			register();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 登录 **/
	private void login() {

		if (isLogining)
			return;

		// getItem returns the fragment already attached under the pager's tag, so checkLogin reads
		// the fields on screen.
		Fragment frag = loginAdapter.getItem(0);
		if (frag != null && frag instanceof LoginFragment) {
			// The request is sent only when both fields are non-empty; otherwise the empty field
			// shakes and the flag stays false.
			if (((LoginFragment) frag).checkLogin()) {
				((LoginFragment) frag).login(requestQueue,
						new Response.Listener<JsonElement>() {
							@Override
							public void onResponse(JsonElement response) {

								isLogining = false;

								// A reply that is not a JSON object returns without any toast.
								if (response == null || response.isJsonNull()
										|| !response.isJsonObject())
									return;

								// Expects {"root": {"status", "msg", user fields}}; Gson maps the
								// fields of root straight onto UserInfo.
								JsonElement root = response.getAsJsonObject()
										.getAsJsonObject("root");
								JsonObject rootObj = (JsonObject) root;
								if (TextUtils
										.equals(rootObj
												.get("status")
												.getAsString(),
												"success")) {

									// 登录成功
									Gson gson = new Gson();
									UserInfo userInfo = gson.fromJson(rootObj,
											UserInfo.class);

									userManager.pareseUserInfo(
											LoginAndRegisterActivity.this,
											userInfo);

									// An empty result Intent only tells the caller the login
									// succeeded.
									setResult(Activity.RESULT_OK, new Intent());
									finish();

								}
								// Runs on success and on failure, so the server's msg is always
								// shown; on success this happens after finish() has been
								// requested.
								showToast(rootObj.get("msg")
										.getAsString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								isLogining = false;
							}
						});
				// Set after the request is queued; Volley delivers callbacks later on the main
				// thread, so they always see it as true.
				isLogining = true;

			}
		} else {
			isLogining = false;
		}
	}

	/** 注册 **/
	private void register() {
		if (isRegister)
			return;

		// Same lookup as in login(): index 1 resolves to the attached RegisterFragment when there
		// is one.
		Fragment frag = loginAdapter.getItem(1);
		if (frag != null && frag instanceof RegisterFragment
				&& (((RegisterFragment) frag).check())) {
			((RegisterFragment) frag).register(requestQueue,
					new Response.Listener<JsonElement>() {
						@Override
						public void onResponse(JsonElement response) {
							isRegister = false;

							if (response == null || response.isJsonNull()
									|| !response.isJsonObject())
								return;

							JsonElement root = response.getAsJsonObject()
									.getAsJsonObject("root");
							JsonObject rootObj = (JsonObject) root;
							if (TextUtils.equals(
									rootObj.get(
											"status")
											.getAsString(),
									"success")) {

								// 注册成功
								Gson gson = new Gson();
								UserInfo userInfo = gson.fromJson(rootObj,
										UserInfo.class);

								userManager.pareseUserInfo(
										LoginAndRegisterActivity.this,
										userInfo);

								setResult(Activity.RESULT_OK, new Intent());
								finish();
							}
							showToast(rootObj.get("msg").getAsString());
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							isRegister = false;
						}
					});
			// Cleared again in either callback, which allows the next submission.
			isRegister = true;
		}
	}

	private void QQAuth() {
		// 第三方登录
		if (socialAuth == null) {
			socialAuth = new SocialOAuth();
		}

		socialAuth.getFrontiaOAuth().authorize(this,
				FrontiaAuthorization.MediaType.QZONE.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {

					@Override
					public void onCancel() {
						showToast("登录取消");
					}

					@Override
					public void onFailure(int code, String info) {
						showToast("登录失败");
						L.d("socialAuth", info);
					}

					@Override
					public void onSuccess(FrontiaUser accountInfo) {
						/*** 成功返回 openid（这里是QQ用户ID），返回Accesstoken(这里是QQ的Accesstoken)* */
						qqId = accountInfo.getMediaUserId();
						qqAccesstoken = accountInfo.getAccessToken();
						L.d("socialAuth", qqId + "");

						QQLogin(qqId);
					}

				});

	}

	private void QQLogin(String qqID) {
		// With no openid nothing is sent and no message is shown.
		if (!TextUtils.isEmpty(qqID)) {
			ArrayMap<String, String> body = new ArrayMap<String, String>();
			body.put("openid", qqID);
			body.put("from", "qq");
			// The token is optional; without it the body carries only openid, from and step.
			if (!TextUtils.isEmpty(qqAccesstoken)) {
				body.put("access_token", qqAccesstoken);
			}
			body.put("step", "1");

			// The same map goes both to initSDKURL for the URL and into the request as its body.
			JsonElementRequest qqLoginRequest = new JsonElementRequest(
					HttpUtils.initSDKURL("user_authlogin/?", body),
					body, new Response.Listener<JsonElement>() {

						@Override
						public void onResponse(JsonElement response) {
							if (response != null && !response.isJsonNull()
									&& response.isJsonObject()) {
								JsonElement root = response.getAsJsonObject()
										.getAsJsonObject("root");
								JsonObject rootObj = (JsonObject) root;
								if (rootObj.get("status").getAsString()
										.equals("success")) {
									//登陆成功
									Gson gson = new Gson();
									UserInfo userInfo = gson.fromJson(rootObj,
											UserInfo.class);
									userManager.pareseUserInfo(
											LoginAndRegisterActivity.this,
											userInfo);

									// Unlike the password flows, no result Intent is attached
									// here.
									setResult(Activity.RESULT_OK);
									finish();
								
								}
								showToast(rootObj.get("msg").getAsString());
								
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Only this flow reports network errors; the login and register error
							// listeners just reset their flags.
							showToast(R.string.error_unknow_result);
						}

					});

			requestQueue.add(qqLoginRequest);
			// Volley's start() restarts the dispatchers, which the queue already had running.
			requestQueue.start();
		}
	}

	public class LoginAdapter extends FragmentPagerAdapter {

		public LoginAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * Looks up the fragment by the tag FragmentPagerAdapter gives attached pages and creates a
		 * new page only when none is found, so the activity can reach the page on screen.
		 */
		@Override
		public Fragment getItem(int position) {
			String name = makeFragmentName(position);
			Fragment fragItem = fm.findFragmentByTag(name);
			// Positions other than 0 and 1 return null.
			if (fragItem == null) {
				switch (position) {
				case 0:
					fragItem = new LoginFragment();
					break;
				case 1:
					fragItem = new RegisterFragment();
					break;
				default:
					break;
				}
			}
			return fragItem;
		}

		@Override
		public int getCount() {
			return loginStr.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return loginStr[position];
		}

		private String makeFragmentName(int index) {
			// Mirrors FragmentPagerAdapter's tag format, "android:switcher:" + pager id + ":" +
			// item id; the default item id is the position.
			return "android:switcher:" + vp.getId() + ":" + index;
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers, so queued requests are not sent after the
		// activity goes away.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}
}
