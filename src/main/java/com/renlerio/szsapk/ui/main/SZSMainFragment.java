/*
 * Shows the home list of past luck queries and lets the user request a new luck certificate. When
 * the view is created, loadAllData shows a progress dialog and fetches a count, share text and
 * list, which fill the header span, the shared AppConfig and the adapter. The server dialog writes
 * the picked name into serverTV, and the two query buttons send that name, the typed game id and a
 * mode flag to makeLuckCert. A list tap and a successful certificate response both end in
 * toLuckCert, which opens the web view screen. The single request queue is stopped in onStop,
 * onDestroyView and onDetach.
 */
package com.renlerio.szsapk.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.SZSInfo;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.adapter.SZSListAdapter;
import com.renlerio.szsapk.ui.global.ServersDialogFragment;
import com.renlerio.szsapk.ui.more.WebViewNormalActivity;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.manager.AppConfig;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.utils.AnimateUtils;
import com.mivezo.lib.view.NoScrollListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

/** 首页-撸运查询列表 **/
public class SZSMainFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ServersDialogFragment.ServerOnItemClick {
	
	private Activity activity;
	private FragmentManager fm;
	private TextView topCountTV, serverTV;
	private NoScrollListView lv;
	private Fragment serverDilog;
	private EditText gameIdET;
	private DialogFragment pb;
	private RequestQueue queue;
	/**
	 * Query parameters for the certificate request; one map is reused, so each call overwrites the
	 * same three keys before the URL is built from it.
	 */
	private ArrayMap<String, String> boduMap = new ArrayMap<String, String>();
	private SZSListAdapter szsAdapter;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		queue.stop();
		gameIdET.clearFocus();
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter starts with no rows; setAdapterData fills it once the list response arrives.
		szsAdapter = new SZSListAdapter(activity, null);
		// One queue serves both the list and the certificate requests; each request method calls
		// start() after adding, since the lifecycle methods below stop it.
		queue = Volley.newRequestQueue(activity.getApplicationContext());
		fm = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_szs_main, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		topCountTV = (TextView) view.findViewById(R.id.szs_main_head_count_tv);
		serverTV = (TextView) view.findViewById(R.id.szs_main_server_tv);
		lv = (NoScrollListView) view
				.findViewById(R.id.szs_main_no_scroll_view);
		lv.setAdapter(szsAdapter);
		serverTV.setFocusable(true);
		lv.setOnItemClickListener(this);
		gameIdET = (EditText) view.findViewById(R.id.szs_main_gameid_et);
		view.findViewById(R.id.szs_main_one_day_btn).setOnClickListener(this);
		view.findViewById(R.id.szs_main_only_one_btn).setOnClickListener(this);
		view.findViewById(R.id.szs_main_more_query).setOnClickListener(this);
		view.findViewById(R.id.szs_main_refresh_iv).setOnClickListener(this);
		serverTV.setOnClickListener(this);
		// The list is fetched every time the view is created, so coming back to this fragment
		// refreshes it.
		loadAllData();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.szs_main_refresh_iv:
			loadAllData();
			break;
		case R.id.szs_main_server_tv:
			// A dialog already held by the manager under the "server" tag is reused before a new
			// one is made; the listener is set on either one so selectedServer receives the pick.
			serverDilog = fm.findFragmentByTag("server");
            if (serverDilog == null) {
                serverDilog = new ServersDialogFragment();
            }
            ((ServersDialogFragment) serverDilog).setOnSelectListener(this);
             ((ServersDialogFragment) serverDilog).show(fm, "server");
			break;
		case R.id.szs_main_only_one_btn:
			// Appending "" turns each CharSequence into a String; this button sends mode "0" and
			// the one-day button sends "1" as the danchang parameter.
			makeLuckCert(serverTV.getText() + "", gameIdET.getText() + "", "0");
			break;
		case R.id.szs_main_one_day_btn:
			makeLuckCert(serverTV.getText() + "", gameIdET.getText() + "", "1");
			break;
		default:
			break;
		}
	}

	private void loadAllData() {
		pb = getProgressDialog(null);
		pb.show(getFragmentManager(), "pb");
		JsonObjRequest obj = new JsonObjRequest(
				HttpUtils.host("http://www.luckquery.example/luyun/searchlist.php"),
				new Response.Listener<JsonObject>() {

					@Override
					public void onResponse(JsonObject response) {
						// The dialog is dismissed only while still showing, and state loss is
						// allowed because the response can arrive after the fragment saved its
						// state.
						if(pb!=null&&pb.isVisible())
						pb.dismissAllowingStateLoss();
						if (response != null&&activity!=null) {
							AppConfig.getInstance().shareContent=response.get("sharecontent").getAsString();
							setCountTV(response.get("count").getAsString());
							setAdapterData(response.get("list"));
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(pb!=null&&pb.isVisible())
						pb.dismissAllowingStateLoss();
					}

				});
		queue.add(obj);
		queue.start();
	}

	private void setCountTV(String count) {
		SpannableStringBuilder strBuild = new SpannableStringBuilder(
				"目前有\t" + count + "\t位撸友做过撸运查询");
		// The text before count is four characters including the tab, so the color spans 4 to 4
		// plus its length; for count "128" that is indices 4 to 7.
		strBuild.setSpan(
				new ForegroundColorSpan(
						getResources().getColor(R.color.szs_light_green)), 4,
				count.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		topCountTV.setText(strBuild);
	}

	private void setAdapterData(JsonElement element) {
		// A missing, null or non-array list leaves the adapter's current rows unchanged.
		if (element == null || element.isJsonNull() || !element.isJsonArray()) {
			return;
		}

		Gson gson = new Gson();
		// The TypeToken keeps the generic element type so Gson builds SZSInfo objects instead of
		// plain maps.
		ArrayList<SZSInfo> array = gson.fromJson(element,
				new TypeToken<ArrayList<SZSInfo>>() {
				}.getType());
		szsAdapter.reset(array);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tapped row opens the same certificate screen as a new query, using that row's stored
		// url and content.
		SZSInfo szsInfo = szsAdapter.getItem(position);
		toLuckCert(szsInfo.url, szsInfo.content);
	}

	@Override
	public void selectedServer(AdapterView<?> parent, View view, int position,
                               long id) {
		Object obj=parent.getAdapter().getItem(position);
		// Only ArrayMap items are handled; any other item leaves the server text as it was.
		if(obj!=null&&obj instanceof ArrayMap){
			@SuppressWarnings("unchecked")
			ArrayMap<String, String> map=(ArrayMap<String, String>) obj;
			serverTV.setText(map.get("name"));
		}
	}

	@Override
	public void onDestroyView() {
		queue.stop();
		super.onDestroyView();
	}

	private void makeLuckCert(String server, String gameId, String type) {
		// The && chain stops at the first empty value, so only the game id field, or else the
		// server view, shakes; type is never empty because both callers pass "0" or "1".
		if (checkEmpty(gameIdET, gameId) && checkEmpty(serverTV, server)
				&& checkEmpty(null, type)) {
			boduMap.put("room", server);
			boduMap.put("name", gameId);
			boduMap.put("danchang", type);
			JsonObjRequest certRequest = new JsonObjRequest(HttpUtils
					.initSZSURL("index4.php?", boduMap),
					new Response.Listener<JsonObject>() {

						@Override
						public void onResponse(JsonObject response) {
							if (response != null) {
								String error = response.get("error").getAsString();
								// An empty error string means success; otherwise the server's
								// message is shown and no screen opens, while network errors below
								// produce no feedback.
								if (TextUtils.isEmpty(error)) {
									toLuckCert(response.get("url").getAsString(), response
											.get("content").getAsString());
								} else {
									showToast(error);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			queue.add(certRequest);
			queue.start();

		}
	}

	/**
	 * Returns true for non-empty text; on empty text it shakes the given view, skipping the
	 * animation when the view is null, and returns false.
	 */
	private boolean checkEmpty(View editText, String result) {
		if (TextUtils.isEmpty(result)) {
			if (editText != null)
				editText.startAnimation(AnimateUtils.getInstance().getAnimation(
						R.anim.shake));
			return false;
		} else {
			return true;
		}
	}

	private void toLuckCert(String url, String content) {
		Intent intent = new Intent(activity, WebViewNormalActivity.class);
		// The three extras are keyed by the INTENT enum names, so the receiving screen has to read
		// them with those same keys.
		intent.putExtra(INTENT.TYPE.name(), INTENT.Photo_Luck_Cert);
		intent.putExtra(INTENT.URL.name(), url);
		intent.putExtra(INTENT.Data.name(), content);
		startActivity(intent);
	}

	/**
	 * Stopping the queue halts dispatch while the fragment is hidden; the next loadAllData or
	 * makeLuckCert call restarts it.
	 */
	@Override
	public void onStop() {
		if (queue != null)
			queue.stop();
		super.onStop();
	}

}
