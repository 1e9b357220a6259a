/*
 * Login page showing username and password fields; the host activity drives it in two steps.
 * checkLogin first copies the field text into userName and password and shakes any empty field. If
 * that passes, login puts those values into a body map and adds a request to the caller's queue
 * with the caller's listeners, so login relies on the values from the last checkLogin.
 */
package com.renlerio.szsapk.ui.user;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.request.JsonElementRequest;
import com.mivezo.lib.utils.L;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

/**
 * 登录界面
 * 
 */
public class LoginFragment extends BaseFragment {

	private String userName;
	private String password;
	private EditText userNameET;
	private EditText passwordET;
	private Animation animation;
	private TextView findPWTV;
	/**
	 * Created lazily and cleared on each login, so no entries from earlier calls remain.
	 */
	private ArrayMap<String, String> bodyMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		userNameET = (EditText) view.findViewById(R.id.login_account_et);
		passwordET = (EditText) view.findViewById(R.id.login_password_et);
		findPWTV = (TextView) view.findViewById(R.id.login_findpassword_tv);
		L.d("login", userNameET + "---" + passwordET);

		super.onViewCreated(view, savedInstanceState);
	}

	/** 登录请求 **/
	public void login(RequestQueue request,
			Response.Listener<JsonElement> listener,
			Response.ErrorListener errorListener) {

		if (bodyMap == null) {
			bodyMap = new ArrayMap<String, String>();
		} else {
			bodyMap.clear();
		}

		// Uses the values captured by the last checkLogin; before any check they are null.
		bodyMap.put("username", userName);
		bodyMap.put("password", password);

		JsonElementRequest loginrequest = new JsonElementRequest(
				HttpUtils.initSDKURL("login?"), bodyMap,
				listener, errorListener);
		// The request is only added here; the queue and its lifecycle belong to the caller.
		request.add(loginrequest);

	}

	/** 检查输入 **/
	public boolean checkLogin() {
		boolean result = false;
		L.d("login", userNameET + "---" + passwordET);
		// Before onViewCreated the fields are null, so the check fails without shaking anything.
		if (userNameET != null && passwordET != null) {
			// Concatenating with "" turns the Editable into a plain String copy of the current
			// text.
			userName = ""+userNameET.getText();
			password = ""+passwordET.getText();
			// The && stops at the first empty field: with an empty username, only that field
			// shakes and the password is not checked.
			if (animation(userNameET, userName)
						&& animation(passwordET, password)) {
					result = true;
			}

		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		L.d("login", item.getTitle() + "");
		return super.onOptionsItemSelected(item);
	}

	public boolean animation(View view, String text) {
		boolean istTrue = true;
		if (TextUtils.isEmpty(text)) {
			// The shake animation is loaded once and reused for both fields.
			if (animation == null)
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.shake);
			view.startAnimation(animation);
			istTrue = false;
		}
		return istTrue;
	}

}
