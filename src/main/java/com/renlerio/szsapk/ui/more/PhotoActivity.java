/*
 * Shows a note's photos, or a single certificate photo, full screen in a swipeable pager, with
 * share, save-to-gallery and favourite actions for the photo currently shown. onCreate fixes the
 * order: the intent is parsed into a type and an optional note, the view is bound, the photo list
 * is built, and only then is the pager adapter attached. Every action reads the photo at the
 * pager's current index from the shared photo list. Favouriting sends a network request, updates
 * the note's isfav flag, and rebuilds the options menu so its icon changes.
 */
package com.renlerio.szsapk.ui.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.bean.NotePhoto;
import com.renlerio.szsapk.bean.ShareContent;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.global.PhotoFragment;
import com.renlerio.szsapk.ui.global.SocialDialogFrag;
import com.renlerio.szsapk.ui.note.NoteDetailActivity;
import com.renlerio.szsapk.ui.user.LoginAndRegisterActivity;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.view.PhotoViewPager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 图片观看界面
 */
public class PhotoActivity extends BaseFragmentActivity {

    /**
     * Tag used to look up an already added share dialog, so repeated taps reuse it instead of
     * stacking new ones.
     */
    private final static String TAG_FRAG_SHARE = "share_frag";
    private PhotoViewPager vp;
    private ActionBar ab;
    /**
     * Chosen from the intent, falling back to Photo_Normal; it decides the title, how the photo
     * list is built and which menu items appear.
     */
    private INTENT type;
    /**
     * Backs the pager, with its indexes matching pager positions. It comes from the intent for
     * Photo_Luck_Cert, or from the note in initData, which replaces the intent's list when a note
     * is also passed.
     */
    private ArrayList<NotePhoto> photoArray;
    private PhotoAdapter pageAdapter;
    private Note note;
    private String noteStr, photoURL;
    /**
     * sid is re-read on every onStart, so a login completed in the login screen takes effect when
     * the user returns here.
     */
    private String noteId, sid;
    private ArrayMap<String, String> bodyMap;
    private FragmentManager fm;
    private Fragment shareFrag;
    private RequestQueue queue;
    /**
     * Blocks overlapping favourite requests. collectNote sets it first and clears it on every
     * exit: no note id, not logged in, response or error.
     */
    private boolean isNeting_collect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setIcon(R.drawable.ic_goback);

        // parseIntent must run first, because initView and the menu switch on type and initData
        // reads the note it decodes.
        parseIntent(getIntent());
        initView();
        initData();
        showPhoto();
    }

    private void parseIntent(Intent intent) {
        if (intent != null) {
            noteStr = intent.getStringExtra(INTENT.NOTE_STR.name());
            type = (INTENT) intent.getSerializableExtra(INTENT.TYPE.name());
            if (type == null) {
                type = INTENT.Photo_Normal;
            }
            switch (type) {
                // A certificate photo arrives as one NotePhoto in JSON. Without it the screen
                // finishes; otherwise its des text is shown as a toast.
                case Photo_Luck_Cert:
                    String photoDataStr = intent
                            .getStringExtra(INTENT.PHOTO.name());
                    if (TextUtils.isEmpty(photoDataStr)) {
                        finish();
                    } else {
                        photoArray = new ArrayList<NotePhoto>(1);
                        final NotePhoto pData = new Gson()
                                .fromJson(photoDataStr, NotePhoto.class);
                        photoArray.add(pData);
                        showToast(pData.des);
                    }
                    break;
            }

            if (!TextUtils.isEmpty(noteStr)) {
                Gson gson = new Gson();
                note = gson.fromJson(noteStr, Note.class);
            }
            // A single photo, as a news article sends it.
            String photoURL = intent.getStringExtra(INTENT.Photo_URL.name());
            if (photoArray == null && !TextUtils.isEmpty(photoURL)) {
                NotePhoto photo = new NotePhoto();
                photo.pic = photoURL;
                photoArray = new ArrayList<NotePhoto>(1);
                photoArray.add(photo);
            }

        }
    }

    private void initView() {
        vp = (PhotoViewPager) findViewById(R.id.photo_viewpager);

        switch (type) {
            case PHOTO:
                ab.setTitle(R.string.str_note_photo);
                break;
        }
    }

    //行为代理事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_collect_photo:
                // Stores the current photo's URL in the field, which collectNote sends as "pic".
                photoURL = photoArray.get(vp.getCurrentItem()).pic;
                if (!isNeting_collect) {
                    // The same tag string is compared again in the response to decide whether
                    // isfav becomes 1 or 0.
                    collectNote("attachment_fav?");
                }
                break;
            case R.id.menu_cancel_collect_photo:
                photoURL = photoArray.get(vp.getCurrentItem()).pic;
                if (!isNeting_collect) {
                    collectNote("attachment_cancel_fav?");
                }
                break;
            case R.id.menu_note:
                Intent intent = new Intent(this, NoteDetailActivity.class);
                intent.putExtra(INTENT.NOTE_ID.name(), note.noteId);
                startActivity(intent);
                break;
        }
        // Every branch falls through to super, so the selection is never reported as consumed
        // here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu show; its items are built in onPrepareOptionsMenu instead.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs before each display and after supportInvalidateOptionsMenu, so the menu is
        // cleared to keep items from piling up.
        menu.clear();
        switch (type) {
            case PHOTO:
                MenuItemCompat.setShowAsAction(
                        menu.add(0, R.id.menu_note, 0, R.string.str_note),
                        MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                break;
            // One toggle item: isfav 1 shows the cancel item with the filled icon, any other value
            // shows the collect item. With no note, no item is added.
            case Photo_Normal:
                if (note != null) {
                    if (note.isfav == 1) {
                        MenuItemCompat.setShowAsAction(
                                menu.add(0, R.id.menu_cancel_collect_photo, 0, "fav").setIcon(R.drawable.ic_collect),
                                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                    } else {
                        MenuItemCompat.setShowAsAction(
                                menu.add(0, R.id.menu_collect_photo, 0, "fav").setIcon(R.drawable.ic_not_collect),
                                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
                    }
                }
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void initData() {

        if (note != null) {
            noteId = note.noteId;

            // Type 0 wraps one URL in a one-element list, preferring photoSingleURL over
            // notePhotoURL; if both are empty, pic stays unset. Type 1 uses the note's own list.
            // Any other value leaves photoArray as parseIntent left it.
            switch (note.getPhotoType()) {
                case 0:
                    photoArray = new ArrayList<NotePhoto>(1);
                    NotePhoto notePhoto = new NotePhoto();
                    if (!TextUtils.isEmpty(note.photoSingleURL)) {
                        notePhoto.pic = note.photoSingleURL;
                    } else if (!TextUtils.isEmpty(note.notePhotoURL)) {
                        notePhoto.pic = note.notePhotoURL;
                    }
                    photoArray.add(notePhoto);
                    break;
                case 1:
                    photoArray = note.photoList;
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        sid = UserManager.getInstance().sid;
        super.onStart();
    }

    private void showPhoto() {
        // The adapter is attached only when there is at least one photo, so getItem and getCount
        // never run on an empty list from here.
        if (photoArray != null && !photoArray.isEmpty()) {
            pageAdapter = new PhotoAdapter(getSupportFragmentManager());
            vp.setAdapter(pageAdapter);
        }
    }

    /**
     * Click handler for the share and save views; both act on the photo at the pager's current
     * position.
     */
    public void photoOnClick(View v) {
        NotePhoto photoInfo;
        // A local variable that hides the field of the same name, so sharing or saving never
        // changes the URL that collectNote sends.
        String photoURL = null;
        if (photoArray != null && !photoArray.isEmpty()) {
            photoInfo = photoArray.get(vp.getCurrentItem());
            if (photoInfo != null) {
                photoURL = photoInfo.pic;
            }

            switch (v.getId()) {
                //点击分享按钮
                case R.id.photo_share_tv:
                    if (!TextUtils.isEmpty(photoURL)) {
                        fm = getSupportFragmentManager();
                        shareFrag = fm.findFragmentByTag(TAG_FRAG_SHARE);
                        if (shareFrag == null) {
                            shareFrag = new SocialDialogFrag();
                        }

                        Bundle bd = new Bundle();
                        ShareContent content = new ShareContent();
                        // The share payload carries only the image URL, serialized to JSON under
                        // the Share_Content key.
                        content.imagePath = photoURL;
                        bd.putString(BundleEnum.Share_Content.name(), new Gson().toJson(content));
                        shareFrag.setArguments(bd);
                        ((DialogFragment) shareFrag).show(fm, TAG_FRAG_SHARE);
                    }

                    break;
                //点击保存按钮，将当前图片保存到相册
                case R.id.photo_save_tv:
                    if (!TextUtils.isEmpty(photoURL)) {
                        savePic(photoURL);
                    }

                    break;
            }
        }
    }

    private void savePic(final String photoURL) {
        if (!TextUtils.isEmpty(photoURL)) {
            File diskCacheFile = DiscCacheUtil.findInCache(photoURL, ImageLoader.getInstance().getDiscCache());
            if (diskCacheFile == null)
                return;
            final String filePath = diskCacheFile.getAbsolutePath();
            String saveResult;
            try {
                saveResult = MediaStore.Images.Media.insertImage(getContentResolver(), filePath, String.valueOf(System.currentTimeMillis()) + photoURL.substring(photoURL.lastIndexOf(".")), "LOL");
                if (saveResult == null)
                    return;

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse(saveResult);
                intent.setData(uri);
                sendBroadcast(intent);

                Toast toast = Toast.makeText(this, "图片成功保存到Camera或相机文件夹中", Toast.LENGTH_SHORT);
                // Created as short but then set to long, so the centred toast shows for the long
                // duration.
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a URI from the cached file path plus the URL's extension: a cache file "/c/123" with
     * URL "x.png" gives "/c/123.png".
     */
    public Uri getPicUri(String photoURL) {
        File diskCacheFile = DiscCacheUtil.findInCache(photoURL, ImageLoader.getInstance().getDiscCache());
        final String filePath = diskCacheFile.getAbsolutePath();
        return Uri.parse(filePath + photoURL.substring(photoURL.lastIndexOf(".")));
    }

    private void collectNote(final String urlTag) {
        isNeting_collect = true;
        if (TextUtils.isEmpty(noteId)) {
            isNeting_collect = false;
            return;
        }
        if (isLogined()) {
            // The map is reused across requests and cleared first so that no old keys leak in;
            // four entries are put.
            if (bodyMap == null) {
                bodyMap = new ArrayMap<String, String>(5);
            } else {
                bodyMap.clear();
            }
            bodyMap.put("pic", photoURL);
            bodyMap.put("fid", noteId);
            bodyMap.put("sid", sid);
            bodyMap.put("from", "forum");
            JsonObjRequest request = new JsonObjRequest(
                    HttpUtils.initSDKURL(urlTag, bodyMap),
                    new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject response) {
                            isNeting_collect = false;
                            if (response != null && !response.isJsonNull() && response.isJsonObject()) {
                                // Expects a "root" object holding "msg" and "status"; msg is
                                // always toasted, and only "success" changes isfav.
                                JsonObject obj = response.getAsJsonObject("root");
                                showToast(obj.get("msg").getAsString());
                                if (TextUtils.equals(obj.get("status").getAsString(), "success")) {
                                    if (note != null) {
                                        if (TextUtils.equals("attachment_fav?", urlTag)) {
                                            note.isfav = 1;
                                        } else {
                                            note.isfav = 0;
                                        }
                                        // Rebuilds the menu so onPrepareOptionsMenu shows the item
                                        // that matches the new isfav.
                                        supportInvalidateOptionsMenu();
                                    }
                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isNeting_collect = false;
                }
            }
            );
            // Created once with the application context and reused; start is called after each
            // add.
            if (queue == null) {
                queue = Volley.newRequestQueue(getApplicationContext());
            }
            queue.add(request);
            queue.start();
        } else {
            // isLogined has already opened the login screen in this case.
            isNeting_collect = false;
        }
    }

    //true已登录，false未登录
    private boolean isLogined() {
        // Has a side effect: when sid is empty it opens the login screen as well as returning
        // false.
        boolean isLogined = true;
        if (TextUtils.isEmpty(sid)) {
            isLogined = false;
            Intent intent = new Intent(this, LoginAndRegisterActivity.class);
            startActivity(intent);
        }
        return isLogined;
    }

    /**
     * Makes a new PhotoFragment for each position, passing that photo's URL under the Photo_URL
     * key; the state pager may drop offscreen fragments and call getItem again.
     */
    public class PhotoAdapter extends FragmentStatePagerAdapter {

        public PhotoAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Fragment frag = new PhotoFragment();
            Bundle bd = new Bundle();
            bd.putString(INTENT.Photo_URL.name(), photoArray.get(index).pic);
            frag.setArguments(bd);

            return frag;
        }

        @Override
        public int getCount() {
            return photoArray.size();
        }
    }
}
