/*
 * Shows a list menu of actions, anchored to the bottom of the screen, for a note, a comment or a
 * friend entry, chosen by the DialogEnum in the fragment arguments. onAttach stores the activity,
 * and onCreate then reads the type and JSON strings and builds an AlertDialog whose items come
 * from a string array; onCreateDialog returns that dialog. A tap goes first to an optional outside
 * listener, then to noteClick or commentClick. These turn the item position into an action: a
 * login check, opening another screen, copying text, or a request on a Volley queue shared by all
 * instances. Each request's reply shows the server's root.msg as a toast.
 */
package com.renlerio.szsapk.ui.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.Comment;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.bean.UserMessage;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.DialogEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.AppManager;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.more.PostActivity;
import com.renlerio.szsapk.ui.user.ChartActivity;
import com.renlerio.szsapk.ui.user.LoginAndRegisterActivity;
import com.renlerio.szsapk.ui.user.UserCenterActivity;
import com.mivezo.lib.manager.BaseUIManager;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.utils.Utils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

public class ItemDialog extends DialogFragment implements DialogInterface.OnClickListener {
	private Activity activity;
	private ArrayAdapter<String> dialogAdapter;
	private Note note;
	private Comment comment;
	/**
	 * Stays null when no data string was passed; onCreateDialog then falls back to the default
	 * dialog.
	 */
	private AlertDialog alerDialog;
	private ClipboardManager clip;
	private UserManager userManager;
	private DialogEnum dialogType;
	private OnDialogItemClickListener dialogItemClickListener;
	private static RequestQueue queue;
	/**
	 * Menu labels in display order; the positions that noteClick and commentClick switch on index
	 * into this array.
	 */
	private String[] adapterItemArray;

	@Override
	public void onAttach(Activity activity) {
		// Stored before onCreate, which needs it for the adapter, resources and the request queue.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if (bd != null) {
			// Read before initAlertDialog because its switch depends on the type.
			dialogType = (DialogEnum) bd.getSerializable(DialogEnum.DIALOG_TYPE.name());
			initAlertDialog(bd);
		}
		userManager = UserManager.getInstance();
		// The dialogs share one request queue, used by every network action below; a dialog closes
		// as its request goes out, so its queue keeps running.
		if (queue == null)
			queue = Volley.newRequestQueue(activity.getApplicationContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getDialog is ready here because onCreateDialog has already run.
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return (alerDialog != null) ? alerDialog : super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initAlertDialog(Bundle bd) {
		String dataStr = bd.getString(BundleEnum.DATA.name());
		String noteStr = bd.getString(INTENT.NOTE_STR.name());
		Gson gson = new Gson();
		// The note string is separate from the data string so a comment menu can also carry its
		// note; commentClick uses that note's id when replying.
		if (!TextUtils.isEmpty(noteStr)) {
			note = gson.fromJson(noteStr, Note.class);
		}
		if (!TextUtils.isEmpty(dataStr)) {
			switch (dialogType) {
			case Note_Detail_Dialog:
				// For a note menu the data string is the note and replaces any note parsed above.
				note = gson.fromJson(dataStr, Note.class);
				adapterItemArray = getResources().getStringArray(R.array.note_detail_item_array);
				dialogAdapter = new ArrayAdapter<String>(activity, R.layout.alert_dialog_item_layout, adapterItemArray);
				break;
			case Note_Comment_Dialog:
				comment = gson.fromJson(dataStr, Comment.class);
				adapterItemArray = getResources().getStringArray(R.array.note_comment_item_array);
				dialogAdapter = new ArrayAdapter<String>(activity, R.layout.alert_dialog_item_layout, adapterItemArray);
				break;
			// Only the menu is built; no object is parsed, and onClick has no branch for this
			// type, so only the outside listener reacts.
			case Friend_Type:
				adapterItemArray = getResources().getStringArray(R.array.friends_dialog_item);
				dialogAdapter = new ArrayAdapter<String>(activity, R.layout.alert_dialog_item_layout, adapterItemArray);
				break;
			}
			// The fragment itself handles item taps, so each tap reaches onClick with its
			// position.
			alerDialog = new AlertDialog.Builder(activity)
					.setAdapter(dialogAdapter, this).create();
		}
	}

	/**
	 * 第二个参数which代表点击的哪一项
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs before the built-in action, for every dialog type.
		if (dialogItemClickListener != null) {
			dialogItemClickListener.onDialogItemClick(dialogType, which, dialog);
		}
		switch (dialogType) {
		case Note_Detail_Dialog:
			noteClick(which);
			break;
		case Note_Comment_Dialog:
			commentClick(which);
			break;
		}
	}

	/**
	 * Positions: 0 add friend, 1 open the user's page, 2 chat, 3 report, 4 delete the note, 5 copy
	 * its text, 7 close; 6 does nothing here.
	 */
	private void noteClick(int which) {
		switch (which) {
		case 0:
			if (isLogined()) {
				addFriend(note.uid);
			}
			break;
		case 1:
			toOtherSpace(note.uid);
			break;
		case 2:
			if (isLogined()) {
				// The chat screen receives the author as a UserMessage serialised to a string.
				Intent intent = new Intent(activity, ChartActivity.class);
				UserMessage message = new UserMessage();
				message.uid = note.uid;
				message.username = note.userName;
				message.ico = note.userIcon;
				intent.putExtra(INTENT.Chart_Message.name(), message.toString());
				startActivity(intent);
			}
			break;
		case 3:
			if (isLogined()) {
				// The menu is dismissed before the activity's decor view is captured for the
				// report.
				dismiss();
				Utils utils = new Utils();
				Uri photoUri = utils.screenShot(activity.getWindow().getDecorView());
				Intent intent = new Intent(activity, PostActivity.class);
				intent.putExtra(INTENT.TYPE.name(), INTENT.Post_Report);
				intent.putExtra(INTENT.NOTE_ID.name(), note.noteId);
				// The screenshot is attached only when a real URI came back.
				if (photoUri != null && !photoUri.equals(Uri.EMPTY)) {
					intent.putExtra(INTENT.Photo_URL.name(), photoUri);
				}
				startActivity(intent);
			}
			break;
		case 4:
			if (isLogined()) {
				// Deleting needs VIP status; other users are shown the VIP dialog instead.
				if (userManager.isVIP) {
					ArrayMap<String, String> bodyMap = new ArrayMap<String, String>(2);
					bodyMap.put("sid", userManager.sid);
					bodyMap.put("fid", note.noteId);
					delete(HttpUtils.initSDKURL("forum_delete?", bodyMap));
				} else {
					DialogFragment vipDialog = new VIPDialog();
					vipDialog.show(getFragmentManager(), "vip_dialog");
				}
			}
			break;
		case 5:
			// The clipboard service is fetched once and cached in the field.
			if (clip == null) {
				clip = (ClipboardManager) activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
			}
			clip.setText(note.content);
			BaseUIManager.getInstance().showToast(R.string.str_copy_success);
			break;
		case 7:
			dismiss();
			break;
		}
	}

	/**
	 * Positions: 0 reply, 1 add friend, 2 chat, 3 open the user's page, 4 look up the player's
	 * game, 5 report, 6 ban the comment, 7 delete it.
	 */
	private void commentClick(int which) {
		switch (which) {
		case 0:
			if (isLogined()) {
				Intent intent = new Intent(activity, PostActivity.class);
				intent.putExtra(INTENT.TYPE.name(), INTENT.Post_Review_Comment);
				intent.putExtra(INTENT.Comment_Id.name(), comment.id);
				// The note is present only when the note string argument was given.
				if (note != null) {
					intent.putExtra(INTENT.NOTE_ID.name(), note.noteId);
				}
				startActivity(intent);
			}
			break;
		case 1:
			if (isLogined()) {
				addFriend(comment.uid);
			}
			break;
		case 2:
			if (isLogined()) {
				Intent intent = new Intent(activity, ChartActivity.class);
				UserMessage message = new UserMessage();
				message.uid = comment.uid;
				message.username = comment.username;
				message.ico = comment.icoURL;
				intent.putExtra(INTENT.Chart_Message.name(), message.toString());
				startActivity(intent);
			}
			break;
		case 3:
			toOtherSpace(comment.uid);
			break;
		case 4:
			// Needs no login and passes the comment's room, server and nickname straight through.
			AppManager.getInstance().toQueryPlay(activity, comment.gameroom, comment.gameserver, comment.gamenick);
			break;
		case 5:
			if (isLogined()) {
				dismiss();
				Utils utils = new Utils();
				Uri photoUri = utils.screenShot(activity.getWindow().getDecorView());
				Intent intent = new Intent(activity, PostActivity.class);
				intent.putExtra(INTENT.TYPE.name(), INTENT.Post_Report);
				intent.putExtra(INTENT.Comment_Id.name(), comment.id);
				if (photoUri != null && !photoUri.equals(Uri.EMPTY)) {
					intent.putExtra(INTENT.Photo_URL.name(), photoUri);
				}
				startActivity(intent);
			}
			break;
		case 6:
			if (isLogined()) {
				banReview();
			}
			break;
		case 7:
			if (isLogined()) {
				if (userManager.isVIP) {
					ArrayMap<String, String> bodyMap = new ArrayMap<String, String>(2);
					bodyMap.put("sid", userManager.sid);
					bodyMap.put("id", comment.id);
					delete(HttpUtils.initSDKURL("forum_comment_del?", bodyMap));
				} else {
					DialogFragment vipDialog = new VIPDialog();
					vipDialog.show(getFragmentManager(), "vip_dialog");
				}
			}
			break;
		}
	}

	/**
	 * An empty sid counts as logged out. The user then gets a toast and the login screen, and the
	 * false return makes the caller skip its action.
	 */
	private boolean isLogined() {
		if (TextUtils.isEmpty(userManager.sid)) {
			BaseUIManager.getInstance().showToast(R.string.warning_to_login);
			startActivity(new Intent(activity, LoginAndRegisterActivity.class));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends the friend id and session id as URL parameters. A null or JSON-null reply is ignored,
	 * and a network error shows a generic toast.
	 */
	private void addFriend(int uid) {
		JsonObjRequest request;
		ArrayMap<String, String> bodyMap = new ArrayMap<String, String>(2);
		bodyMap.put("friend", String.valueOf(uid));
		bodyMap.put("sid", userManager.sid);
		request = new JsonObjRequest(HttpUtils.initSDKURL("friend_add?", bodyMap), new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				if (response == null || response.isJsonNull()) {
					return;
				}
				JsonObject rootObject = response.getAsJsonObject("root");
				BaseUIManager.getInstance().showToast(rootObject.get("msg").getAsString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				BaseUIManager.getInstance().showToast(R.string.error_unknow_result);
			}
		});
		queue.add(request);
		queue.start();
	}

	/**
	 * A uid of 0 means no user, so nothing opens.
	 */
	private void toOtherSpace(int uid) {
		if (uid != 0) {
			Intent intent = new Intent(activity, UserCenterActivity.class);
			intent.putExtra(INTENT.UID.name(), uid);
			startActivity(intent);
		}
	}

	/**
	 * The caller builds the full URL, so notes and comments share this one reply handler.
	 */
	private void delete(String url) {
		JsonObjRequest request = new JsonObjRequest(url, new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				if (response == null || response.isJsonNull()) {
					return;
				}
				JsonObject rootObject = response.getAsJsonObject("root");
				BaseUIManager.getInstance().showToast(rootObject.get("msg").getAsString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				BaseUIManager.getInstance().showToast(R.string.error_unknow_result);
			}
		});
		queue.add(request);
		queue.start();
	}

	/**
	 * Asks the server to shut the comment, using the session id and the comment id.
	 */
	private void banReview() {
		JsonObjRequest request;
		ArrayMap<String, String> bodyMap = new ArrayMap<String, String>(2);
		bodyMap.put("sid", userManager.sid);
		bodyMap.put("id", comment.id);
		request = new JsonObjRequest(HttpUtils.initSDKURL("forum_comment_shut?", bodyMap), new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				if (response == null || response.isJsonNull()) {
					return;
				}
				JsonObject rootObject = response.getAsJsonObject("root");
				BaseUIManager.getInstance().showToast(rootObject.get("msg").getAsString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				BaseUIManager.getInstance().showToast(R.string.error_unknow_result);
			}
		});
		queue.add(request);
		queue.start();
	}

	/**
	 * Optional: with no listener set, taps run only the built-in actions.
	 */
	public void setOnDialogItemClickListener(OnDialogItemClickListener dialogItemClickListener) {
		this.dialogItemClickListener = dialogItemClickListener;
	}

	public interface OnDialogItemClickListener {
		public void onDialogItemClick(DialogEnum dialogType, int which, DialogInterface dialog);
	}
}
