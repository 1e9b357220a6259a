/*
 * Shows one forum note as a list header above its comments, which load page by page with
 * pull-to-refresh and load-more on scroll. The note arrives in the intent either as a JSON string
 * or as just an id. With only an id, initData also queues a detail request and sets queueNum to 2,
 * so the progress dialog closes only after both callbacks have called loadOver. Refresh resets
 * page to 1 and replaces the adapter's rows, while reaching the last item increments page and
 * appends. Tapping the header or a comment opens an ItemDialog carrying the note JSON, and the
 * menu item opens PostActivity to write a review.
 */
package com.renlerio.szsapk.ui.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.async.NoteCommentRequest;
import com.renlerio.szsapk.bean.Comment;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.DialogEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.adapter.NoteCommentAdapter;
import com.renlerio.szsapk.ui.global.ItemDialog;
import com.renlerio.szsapk.ui.more.PostActivity;
import com.renlerio.szsapk.view.NoteView;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.request.JsonObjRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class NoteDetailActivity extends BaseFragmentActivity implements
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * page is the 1-based comment page last requested. queueNum counts the first-load requests
     * still outstanding, starting at 1 for the comment request alone.
     */
    private int page = 1, queueNum = 1;
    /**
     * noteStr is the note as JSON, taken from the intent or re-serialized after the detail
     * request; it is passed to both dialogs.
     */
    private String noteStr, noteId;
    private Note note;
    // Views
    private PullToRefreshListView ptrLV;
    private NoteView headNoteView;
    private ListView lv;
    // data
    private NoteCommentAdapter commentAdapter;
    /**
     * Holds only the "page" entry, which is overwritten before each comment request.
     */
    private ArrayMap<String, String> bodyMap = new ArrayMap<String, String>(1);
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is parsed before the views are built, because initView hands note to the
        // header and the adapter.
        getIntentData(getIntent());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_ptr_listview);
        initView();
        initData();
    }

    private void initView() {
        ptrLV = (PullToRefreshListView) findViewById(R.id.base_ptr_lv);
        ptrLV.setOnRefreshListener(this);
        ptrLV.setOnLastItemVisibleListener(this);
        lv = ptrLV.getRefreshableView();
        lv.setDivider(getResources().getDrawable(R.drawable.line_light_gray));
        // note may still be null here when only an id was passed; loadNoteData fills the header
        // later through setNote.
        headNoteView = new NoteView(this, ImageLoader.getInstance(), note);
        headNoteView.setOnClickListener(this);
        // With a header added, the ListView wraps the adapter, so list positions are offset by
        // one; onItemClick therefore asks parent.getAdapter() for the item.
        lv.addHeaderView(headNoteView);
        lv.setHeaderDividersEnabled(false);
        commentAdapter = new NoteCommentAdapter(this, null);
        if (note != null) {
            commentAdapter.setNoteUid(note.uid);
        }
        lv.setAdapter(commentAdapter);
        lv.setOnItemClickListener(this);
    }

    private void initData() {
        // Dismissed by loadOver once queueNum reaches zero.
        getProgressDialog(null).show(getSupportFragmentManager(), "loading");
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The detail request is needed only when no note JSON came in but an id did.
        if (TextUtils.isEmpty(noteStr) && !TextUtils.isEmpty(noteId)) {
            loadNoteData(requestQueue);
            // Set before requestQueue.start(), so no callback can decrement the count before it is
            // 2.
            queueNum = 2;
        }
        loadCommentData(requestQueue);
        requestQueue.start();
    }

    private void getIntentData(Intent intent) {
        noteId = intent.getStringExtra(INTENT.NOTE_ID.name());
        noteStr = intent.getStringExtra(INTENT.NOTE_STR.name());
        // Gson returns null for a null string, so an id-only launch leaves note null and keeps the
        // id.
        if (TextUtils.isEmpty(noteId) && TextUtils.isEmpty(noteStr)) {
            finish();
        } else {
            Gson gson = new Gson();
            note = gson.fromJson(noteStr, Note.class);
            if (TextUtils.isEmpty(noteId) && note == null) {
                finish();
            } else if (TextUtils.isEmpty(noteId)) {
                noteId = note.noteId;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page 1 makes initAdapter replace the rows instead of appending.
        page = 1;
        loadCommentData(requestQueue);
        requestQueue.start();
    }

    @Override
    public void onLastItemVisible() {
        // page is advanced before the request; the error handler steps it back if the page fails.
        page++;
        loadCommentData(requestQueue);
        requestQueue.start();
    }

    private void loadCommentData(RequestQueue requestQueue) {
        // For page 3 the query becomes page=3, which HttpUtils.initSDKURL appends to
        // "forum_comments/<id>?".
        bodyMap.put("page", String.valueOf(page));
        NoteCommentRequest request = new NoteCommentRequest(
                HttpUtils.initSDKURL("forum_comments/" + noteId + "?", bodyMap),
                new Response.Listener<ArrayList<Comment>>() {

                    @Override
                    public void onResponse(ArrayList<Comment> response) {
                        // A null or empty page leaves the existing rows untouched, even on
                        // refresh.
                        initAdapter(response);
                        ptrLV.onRefreshComplete();
                        // After the first load queueNum stays at or below zero, so each later
                        // comment callback dismisses the progress dialog again.
                        loadOver();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ptrLV.onRefreshComplete();
                        loadOver();
                        // A failed later page is asked for again by the next scroll.
                        if (page > 1)
                            page--;
                    }
                });
        requestQueue.add(request);
    }

    private void loadNoteData(RequestQueue requestQueue) {
        JsonObjRequest request = new JsonObjRequest(
                HttpUtils.initSDKURL("forum_detail/" + noteId),
                new Response.Listener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {
                        loadOver();
                        if (response != null && !response.isJsonNull()
                                && response.isJsonObject()) {
                            Gson gson = new Gson();
                            // The note is read from the "root" member and re-serialized into
                            // noteStr, so the dialogs receive the fetched details.
                            note = gson.fromJson(response.get("root"),
                                    Note.class);
                            headNoteView.setNote(note);
                            if (note != null && commentAdapter != null) {
                                commentAdapter.setNoteUid(note.uid);
                            }
                            noteStr = gson.toJson(note);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadOver();
                    }
                });
        requestQueue.add(request);
    }

    @Override
    protected void onStop() {
        // Stopping the queue holds pending requests while the screen is hidden; onRestart starts
        // it again.
        requestQueue.stop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        requestQueue.start();
    }

    private void initAdapter(ArrayList<Comment> response) {
        if (response != null && !response.isEmpty()) {
            // A new adapter is built around the first batch only if none exists yet; otherwise
            // page 1 replaces the rows and later pages append.
            if (commentAdapter == null) {
                commentAdapter = new NoteCommentAdapter(this, response);
                if (note != null)
                    commentAdapter.setNoteUid(note.uid);
                lv.setAdapter(commentAdapter);
            } else {
                if (page == 1) {
                    commentAdapter.reset(response);
                } else {
                    commentAdapter.addAll(response);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.note_view_id:
            if (!TextUtils.isEmpty(noteStr)) {
                Bundle bd = new Bundle();
                bd.putString(BundleEnum.DATA.name(), noteStr);
                bd.putSerializable(DialogEnum.DIALOG_TYPE.name(),
                        DialogEnum.Note_Detail_Dialog);
                ItemDialog dialog = new ItemDialog();
                dialog.setArguments(bd);
                dialog.show(getSupportFragmentManager(), "dialog_note_detail");
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        Object obj = parent.getAdapter().getItem(position);
        // The header row yields no Comment, so taps on it are ignored here and handled by onClick
        // instead.
        if (obj != null && obj instanceof Comment) {
            Comment comment = (Comment) obj;
            Gson gson = new Gson();
            Bundle bd = new Bundle();
            bd.putSerializable(DialogEnum.DIALOG_TYPE.name(),
                    DialogEnum.Note_Comment_Dialog);
            bd.putString(INTENT.NOTE_STR.name(), noteStr);
            bd.putString(BundleEnum.DATA.name(), gson.toJson(comment));
            ItemDialog dialog = new ItemDialog();
            dialog.setArguments(bd);
            dialog.show(getSupportFragmentManager(), "dialog_note_comment");
        }
    }

    /**
     * For an id-only launch the count goes 2 → 1 → 0, and the dialog is dismissed on the second
     * callback, whichever request finishes first.
     */
    private synchronized void loadOver() {
        queueNum--;
        if (queueNum <= 0) {
            dismissProgress();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_review:
            Intent intent = new Intent(this, PostActivity.class);
            intent.putExtra(INTENT.TYPE.name(), INTENT.Post_Review_Note);
            // Uses the parsed note's id when there is one, otherwise the id from the intent.
            intent.putExtra(INTENT.NOTE_ID.name(), note != null ? note.noteId : noteId);
            startActivity(intent);
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the single review item, shown in the action bar when there is room;
        // onOptionsItemSelected handles it by its id.
        MenuItem addItem = menu.add(Menu.NONE, R.id.menu_review, 0,
                R.string.review);
        MenuItemCompat.setShowAsAction(addItem,
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
}
