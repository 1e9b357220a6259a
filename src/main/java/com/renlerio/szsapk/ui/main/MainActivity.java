package com.renlerio.szsapk.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.request.UpdateRequest;
import com.mivezo.lib.utils.SharedDataUtils;
import com.mivezo.lib.utils.UpdateDialog;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.enummanager.SharedDataEnum;
import com.renlerio.szsapk.ui.more.PostActivity;
import com.renlerio.szsapk.ui.note.NoteMoreFragment;
import com.renlerio.szsapk.ui.note.RefreshBannerListener;
import com.renlerio.szsapk.ui.user.UserCenterActivity;

/** 主页：撸运查询、论坛、搜索、更多 **/
public class MainActivity extends BaseFragmentActivity implements RefreshBannerListener {

	private final Fragment[] fragments = { new SZSMainFragment(), new NoteMainFragment(),
			new NoteMoreFragment(), new MoreFragment() };
	private final int[] titles = { R.string.title_szs_main, R.string.title_note_main,
			R.string.str_search, R.string.title_more };
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((ViewPager) findViewById(R.id.main_vp)).setAdapter(
				new FragmentPagerAdapter(getSupportFragmentManager()) {
					@Override
					public Fragment getItem(int position) {
						return fragments[position];
					}

					@Override
					public int getCount() {
						return fragments.length;
					}

					@Override
					public CharSequence getPageTitle(int position) {
						return getString(titles[position]);
					}
				});
		queue = Volley.newRequestQueue(getApplicationContext());
		bannerRefresh();
		loadHotKeys();
		checkUpdate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_post, 0, R.string.str_post),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_my_space, 0, R.string.str_my_space),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_post) {
			startActivity(new Intent(this, PostActivity.class));
		} else if (item.getItemId() == R.id.menu_my_space) {
			startActivity(new Intent(this, UserCenterActivity.class));
		}
		return true;
	}

	@Override
	public void bannerRefresh() {
		queue.add(new JsonObjRequest(HttpUtils.initAPIURL("Portal/p_banner"),
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						if (response != null && response.has("node"))
							SharedDataUtils.getInstance().saveData(SharedDataEnum.XXS_Note_Banner.name(),
									response.get("node").toString());
					}
				}, null));
	}

	private void loadHotKeys() {
		queue.add(new JsonObjRequest(HttpUtils.initSDKURL("forum_hotkey"),
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						JsonElement keys = response == null ? null : response.get("root");
						if (keys != null && keys.isJsonArray())
							SharedDataUtils.getInstance().saveHotKeyList(keys.toString());
					}
				}, null));
	}

	private void checkUpdate() {
		queue.add(new UpdateRequest(HttpUtils.initAPIURL("Portal/p_version"),
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject response) {
						if (response != null && !isFinishing())
							UpdateDialog.getUpdateFrag(response).show(getSupportFragmentManager(), "update");
					}
				}, null));
	}

	@Override
	protected void onDestroy() {
		queue.stop();
		super.onDestroy();
	}
}
