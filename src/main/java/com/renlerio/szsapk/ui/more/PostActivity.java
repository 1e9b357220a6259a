package com.renlerio.szsapk.ui.more;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.request.UploadAsyn;
import com.mivezo.lib.utils.AnimateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;

/**
 * 发帖、回复帖子、回复评论、举报；文字和图片一起上传
 */
public class PostActivity extends BaseFragmentActivity implements UploadAsyn.UploadListener {
	private INTENT type;
	private String noteId, commentId;
	private Uri photoUri;
	private EditText contentET;
	private DialogFragment pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post, false);
		type = (INTENT) getIntent().getSerializableExtra(INTENT.TYPE.name());
		noteId = getIntent().getStringExtra(INTENT.NOTE_ID.name());
		commentId = getIntent().getStringExtra(INTENT.Comment_Id.name());
		photoUri = getIntent().getParcelableExtra(INTENT.Photo_URL.name());
		contentET = (EditText) findViewById(R.id.post_content_et);
		if (type == INTENT.Post_Report)
			setTitle(R.string.str_report);
		else if (type == INTENT.Post_Review_Note || type == INTENT.Post_Review_Comment)
			setTitle(R.string.title_discuss);
		else
			setTitle(R.string.str_post);
		if (photoUri != null) {
			ImageView photoIV = (ImageView) findViewById(R.id.post_photo_iv);
			ImageLoader.getInstance().displayImage(photoUri.toString(), photoIV);
			photoIV.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(menu.add(0, R.id.menu_post, 0, R.string.str_submit),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_post) {
			send();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void send() {
		String sid = UserManager.getInstance().getSid();
		String content = contentET.getText().toString().trim();
		if (TextUtils.isEmpty(sid)) {
			showToast(R.string.warning_to_login);
			return;
		}
		if (TextUtils.isEmpty(content)) {
			contentET.startAnimation(AnimateUtils.getInstance().getAnimation(R.anim.shake));
			return;
		}
		String path;
		if (type == INTENT.Post_Report)
			path = "forum_report";
		else if (type == INTENT.Post_Review_Note || type == INTENT.Post_Review_Comment)
			path = "forum_comment_post";
		else
			path = "forum_post";
		ArrayMap<String, Object> body = new ArrayMap<String, Object>();
		body.put("sid", sid);
		body.put("content", content);
		body.put("fid", noteId);
		body.put("id", commentId);
		// The upload sends a local file: for an image given by its address, the image loader's cached copy.
		body.put("pic", photoUri != null && photoUri.toString().startsWith("http")
				? DiscCacheUtil.findInCache(photoUri.toString(), ImageLoader.getInstance().getDiscCache()) : photoUri);
		pb = getProgressDialog(null);
		pb.show(getSupportFragmentManager(), "loading");
		new UploadAsyn(HttpUtils.initSDKURL(path), body, this).execute();
	}

	@Override
	public void uploadOverListener(JsonElement result) {
		dismissProgress();
		JsonObject root = result == null || !result.isJsonObject() ? null
				: result.getAsJsonObject().getAsJsonObject("root");
		if (root == null)
			return;
		if (root.has("msg"))
			showToast(root.get("msg").getAsString());
		if ("success".equals(root.get("status").getAsString()))
			finish();
	}
}
