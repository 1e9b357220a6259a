package com.renlerio.szsapk.ui.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.request.UploadAsyn;
import com.mivezo.lib.utils.ImageCrop;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.GameAccount;
import com.renlerio.szsapk.bean.UserSpaceInfo;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.GameAccountAdapter;

import java.util.ArrayList;

/**
 * 编辑资料：头像（选图、裁剪后上传）和当前游戏帐号
 */
public class UserEditInfoActivity extends BaseFragmentActivity implements UploadAsyn.UploadListener,
		AdapterView.OnItemSelectedListener {
	private ImageView iconIV;
	private Spinner accountSpinner;
	private GameAccountAdapter accountAdapter;
	private ImageCrop imageCrop;
	private RequestQueue queue;
	private final ArrayMap<String, String> bodyMap = new ArrayMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit_info);
		UserSpaceInfo userInfo = new Gson().fromJson(
				getIntent().getStringExtra(UserManager.USER.USERINFO.name()), UserSpaceInfo.class);
		iconIV = (ImageView) findViewById(R.id.edit_info_icon_iv);
		if (userInfo != null)
			ImageLoader.getInstance().displayImage(userInfo.icon, iconIV);
		iconIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageCrop = new ImageCrop(UserEditInfoActivity.this);
				imageCrop.showDialog();
			}
		});
		accountSpinner = (Spinner) findViewById(R.id.edit_info_game_account_sp);
		accountAdapter = new GameAccountAdapter(this, null);
		accountSpinner.setAdapter(accountAdapter);
		queue = Volley.newRequestQueue(getApplicationContext());
		loadGameAccounts();
	}

	private void loadGameAccounts() {
		bodyMap.clear();
		bodyMap.put("sid", UserManager.getInstance().getSid());
		queue.add(new JsonObjRequest(HttpUtils.initSDKURL("user_gameaccount?", bodyMap),
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						if (response == null || !response.has("root"))
							return;
						ArrayList<GameAccount> accounts = new Gson().fromJson(response.getAsJsonObject("root").get("list"),
								new TypeToken<ArrayList<GameAccount>>() {
								}.getType());
						accountAdapter.reset(accounts);
						for (int i = 0; i < accounts.size(); i++)
							if ("1".equals(accounts.get(i).iscurrent))
								accountSpinner.setSelection(i);
						accountSpinner.setOnItemSelectedListener(UserEditInfoActivity.this);
					}
				}, null));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		GameAccount account = accountAdapter.getItem(position);
		if ("1".equals(account.iscurrent))
			return;
		bodyMap.clear();
		bodyMap.put("sid", UserManager.getInstance().getSid());
		bodyMap.put("id", account.id);
		queue.add(new JsonObjRequest(HttpUtils.initSDKURL("user_gameaccount_set?", bodyMap),
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						showResult(response);
						loadGameAccounts();
					}
				}, null));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri cropped = imageCrop == null ? null : imageCrop.onActivityResult(requestCode, resultCode, data);
		if (cropped != null) {
			ArrayMap<String, Object> body = new ArrayMap<String, Object>();
			body.put("sid", UserManager.getInstance().getSid());
			body.put("avatar", cropped);
			new UploadAsyn(HttpUtils.initSDKURL("user_avatar"), body, this).execute();
		}
	}

	@Override
	public void uploadOverListener(JsonElement result) {
		JsonObject response = result == null || !result.isJsonObject() ? null : result.getAsJsonObject();
		showResult(response);
		if (response != null && response.getAsJsonObject("root").has("icon"))
			ImageLoader.getInstance().displayImage(response.getAsJsonObject("root").get("icon").getAsString(), iconIV);
	}

	private void showResult(JsonObject response) {
		if (response != null && response.has("root") && response.getAsJsonObject("root").has("msg"))
			showToast(response.getAsJsonObject("root").get("msg").getAsString());
	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}
}
