/*
 * Collects account details for a new user, checks that none is empty, and sends them as a form to
 * the "register" endpoint. The server choice comes from a dialog opened by tapping the server
 * field and arrives through selectedServer(). An optional QQ login through the Frontia
 * authorization flow fills the qq fields. Callers must run check() first, because it copies the
 * text fields into the values that register() sends, and register() does no checking of its own.
 */
package com.renlerio.szsapk.ui.user;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.google.gson.JsonElement;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.manage.AppManager;
import com.renlerio.szsapk.ui.global.ServersDialogFragment;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.request.JsonElementRequest;
import com.mivezo.lib.social.SocialOAuth;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class RegisterFragment extends BaseFragment implements View.OnClickListener,
		ServersDialogFragment.ServerOnItemClick {
	/** 用户名。 */
	private String userName;
	/** 密码。 */
	private String password;
	/** 区+服:name */
	private String gameServer;
	/** 角色Id（gameId） */
	private String gameId;

	private String email;

	private EditText userNameET;

	private EditText passwordET;
	private EditText gameIdET;
	private TextView gameinfoTV;
	private RadioButton genderBoyRBtn;
	private Animation animation;
	private EditText emailET;
	private Button qqAuthBtn;
	/**
	 * Filled by a successful QQ authorization and added to the form only when non-empty.
	 */
	public String qqId;
	public String qqAccessToken, qqNickName;
	private SocialOAuth socialAuth;
	private ArrayMap<String, String> bodyMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		userNameET = (EditText) v.findViewById(R.id.register_account_et);
		passwordET = (EditText) v.findViewById(R.id.register_password_et);
		gameIdET = (EditText) v.findViewById(R.id.register_userid_et);
		emailET = (EditText) v.findViewById(R.id.register_mail_et);
		gameinfoTV = (TextView) v.findViewById(R.id.register_chooseserver_tv);
		genderBoyRBtn = (RadioButton) v.findViewById(R.id.register_man_rb);
		qqAuthBtn = (Button) v.findViewById(R.id.register_bundingqq_bu);
		qqAuthBtn.setOnClickListener(this);
		gameinfoTV.setOnClickListener(this);
		super.onViewCreated(v, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 检测输入
	 * 
	 * @return
	 */
	public boolean check() {
		// Prefixing with "" turns each Editable into a plain String snapshot of the current text.
		userName = "" + userNameET.getText();
		password = "" + passwordET.getText();
		gameId = "" + gameIdET.getText();
		this.email = "" + emailET.getText();

		// stops at the first empty field
		return animation(userNameET, userName)
				&& animation(passwordET, password)
				&& animation(gameIdET, gameId)
				&& animation(gameinfoTV, gameServer)
				&& animation(emailET, this.email);
	}

	/**
	 * animation与返回 返回的是 !isEmpty
	 */
	public boolean animation(View v, String content) {
		// Shakes the field when its content is null or empty. gameServer stays null until a server
		// is picked, so the server field shakes until then. The shake animation is loaded once and
		// reused for every field.
		if (TextUtils.isEmpty(content)) {
			if (animation == null)
				animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.shake);
			v.startAnimation(animation);
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param qQueue
	 *            请求队列
	 * @param listener
	 * @param errorlistener
	 */
	public void register(RequestQueue qQueue,
			Response.Listener<JsonElement> listener,
			Response.ErrorListener errorlistener) {
		// The map is reused between calls and cleared, so values from an earlier attempt don't
		// linger in a new request.
		if (bodyMap == null)
			bodyMap = new ArrayMap<String, String>();
		else
			bodyMap.clear();

		bodyMap.put("username", userName);
		bodyMap.put("password", password);
		bodyMap.put("gameroom", gameServer);
		bodyMap.put("gamenick", gameId);
		bodyMap.put("email", email);

		// Gender is sent as 男 when the boy button is checked and as 女 otherwise, so a form with
		// neither button checked counts as 女.
		if (genderBoyRBtn.isChecked()) {
			bodyMap.put("gender", "男");
		} else
			bodyMap.put("gender", "女");

		// QQ fields are added only when set. "from" and "openid" depend on qqId alone, so a token
		// without an id is still sent as access_token.
		if (!TextUtils.isEmpty(qqId)) {

			bodyMap.put("from", "qq");
			bodyMap.put("openid", qqId);
		}
		if (!TextUtils.isEmpty(qqAccessToken)) {
			bodyMap.put("access_token", qqAccessToken);
		}
		if (!TextUtils.isEmpty(qqNickName)) {
			bodyMap.put("nickname", qqNickName);
		}
		JsonElementRequest registerRequest = new JsonElementRequest(
				HttpUtils.initSDKURL("register", false), bodyMap, listener,
				errorlistener);
		qQueue.add(registerRequest);
		// The queue is started after adding, so the request is dispatched even if the caller had
		// not started the queue.
		qQueue.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_chooseserver_tv:
			// 显示区服对话框
			AppManager.getInstance().showServerDialog(
					getFragmentManager(), this);
			break;
		case R.id.register_bundingqq_bu:
			QQAuth();
			break;
		default:
			break;
		}
	}

	/**
	 * Do something after selected a server info.
	 * 
	 * @param parent
	 * @param v
	 * @param pos
	 * @param id
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void selectedServer(AdapterView<?> parent, View v, final int pos,
			long id) {
		// Each adapter item is expected to be an ArrayMap with "server" and "name" keys. The field
		// shows both separated by a tab, e.g. "S1\tAlpha", but only the name is kept and later
		// sent as gameroom.
		Adapter adapter = (Adapter) parent.getAdapter();
		Object obj = adapter.getItem(pos);
		if (obj != null && obj instanceof ArrayMap) {
			ArrayMap<String, String> map = (ArrayMap<String, String>) obj;
			map.keyAt(0);
			gameinfoTV.setText(map.get("server") + "\t" + map.get("name"));
			this.gameServer = map.get("name");
		}
	}

	private void QQAuth() {
		// The SocialOAuth instance is created on first use and reused for later taps.
		if (socialAuth == null)
			socialAuth = new SocialOAuth();
		socialAuth.getFrontiaOAuth().authorize(getActivity(),
				FrontiaAuthorization.MediaType.QZONE.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {

					@Override
					public void onCancel() {
						showToast("授权取消");
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						showToast("授权失败");
						qqAuthBtn.setText("授权失败");
					}

					@Override
					public void onSuccess(FrontiaUser loginInfo) {
						// The token is stored even when the id is empty, but the button reports
						// success only when an id came back.
						qqId = loginInfo.getMediaUserId();
						qqAccessToken = loginInfo.getAccessToken();
						if (!TextUtils.isEmpty(qqId))
							qqAuthBtn.setText("授权成功");
					}
				});
	}
}
