/*
 * Exercises the actions on a forum post's detail screen and in the composer, against the Backend
 * server. detail() opens NoteDetailActivity for a post id and waits until the post text shows and
 * the fragment tagged "pb" is gone. choose() picks an entry by position from an ItemDialog menu.
 * The tests cover votes and collecting, the post menu, the comment menu, and PostActivity sending
 * a new post, replies and a report with an image. Login goes through backend.login. VIP is granted
 * through TestAccess, and the test logs in again before retrying, and server state is read back
 * through TestAccess.
 */
package com.renlerio.szsapk.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.utils.SharedDataUtils;
import com.renlerio.szsapk.Backend;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.Comment;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.global.ItemDialog;
import com.renlerio.szsapk.ui.more.PostActivity;
import com.renlerio.szsapk.ui.user.LoginAndRegisterActivity;
import com.renlerio.szsapk.ui.user.UserCenterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.TestAccess;

@RunWith(RobolectricTestRunner.class)
public class ForumActionsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The post id travels as the NOTE_ID extra; settle() after the wait lets remaining queued work
     * finish before the caller reads buttons or lists.
     */
    private NoteDetailActivity detail(String postId) throws InterruptedException {
        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class,
                new Intent().putExtra(INTENT.NOTE_ID.name(), postId)).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.item_note_content_tv);
        Backend.runUntil(() -> content.getText().length() > 0 && detail.getSupportFragmentManager().findFragmentByTag("pb") == null);
        Backend.settle();
        return detail;
    }

    /**
     * Takes the second whitespace-separated token of the trimmed text as the count, e.g. "爽 12"
     * gives 12; text with one token throws ArrayIndexOutOfBoundsException and a non-numeric token
     * throws NumberFormatException.
     */
    private static int number(TextView tv) {
        return Integer.parseInt(tv.getText().toString().trim().split("\\s+")[1]);
    }

    @Test
    public void votesAreExclusiveAndCountedAndCollectingNeedsALogin() throws Exception {
        NoteDetailActivity detail = detail("5");
        TextView shuang = (TextView) detail.findViewById(R.id.item_note_shuang_tv);
        TextView keng = (TextView) detail.findViewById(R.id.item_note_keng_tv);
        int up = number(shuang), down = number(keng);
        // The first vote raises shuang by one; the opposite vote then moves it, so shuang returns
        // to up and keng rises to down + 1.
        shuang.performClick();
        Backend.settle();
        assertEquals(up + 1, number(shuang));
        keng.performClick();
        Backend.settle();
        assertEquals(up, number(shuang));
        assertEquals(down + 1, number(keng));
        // The local note state for post 5 records the last vote as -1.
        assertEquals(Integer.valueOf(-1), SharedDataUtils.getInstance().getNoteState("5"));
        // The server counted one vote, moved across.
        NoteDetailActivity again = detail("5");
        assertEquals(up, number((TextView) again.findViewById(R.id.item_note_shuang_tv)));
        assertEquals(down + 1, number((TextView) again.findViewById(R.id.item_note_keng_tv)));

        // This post's buttons send through the queue that the first one's started.
        long threads = Backend.volleyThreads();
        ImageView collect = (ImageView) again.findViewById(R.id.item_note_collect_iv);
        // Without a login, collecting opens LoginAndRegisterActivity instead of sending anything.
        collect.performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        backend.login("提莫队长");
        collect.performClick();
        Backend.settle();
        // The icon's source resource flips between the collected and normal drawables on each
        // click once the request settles.
        assertEquals(R.drawable.ic9_collected, shadowOf(collect.getDrawable()).getCreatedFromResId());
        collect.performClick();
        Backend.settle();
        assertEquals(R.drawable.ic9_collect_normal, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertEquals(threads, Backend.volleyThreads());
    }

    /**
     * Settles first so the dialog fragment tagged tag is attached, clicks entry which with a null
     * view and id equal to the position, then settles again so the action's request and any toast
     * complete.
     */
    private static void choose(FragmentActivity activity, String tag, int which) throws InterruptedException {
        Backend.settle();
        ItemDialog dialog = (ItemDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ListView items = ((AlertDialog) dialog.getDialog()).getListView();
        items.performItemClick(null, which, which);
        Backend.settle();
    }

    @Test
    public void thePostMenuReachesItsActionsAndDeletingNeedsVip() throws Exception {
        NoteDetailActivity detail = detail("12");
        long threads = Backend.volleyThreads();
        // Tapping the post view opens the menu tagged dialog_note_detail; entry 0 with no login
        // leads to the login screen.
        detail.findViewById(R.id.note_view_id).performClick();
        choose(detail, "dialog_note_detail", 0);
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        backend.login("提莫队长");
        detail.findViewById(R.id.note_view_id).performClick();
        choose(detail, "dialog_note_detail", 0);
        // Logged in, entry 0 adds the author as a friend, entry 1 opens UserCenterActivity and
        // entry 5 copies the post text, which ends with the id in full-width brackets.
        assertEquals("已添加好友", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.note_view_id).performClick();
        choose(detail, "dialog_note_detail", 1);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.note_view_id).performClick();
        choose(detail, "dialog_note_detail", 5);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("（12）"));

        detail.findViewById(R.id.note_view_id).performClick();
        // Entry 4 deletes; without VIP it shows the fragment tagged vip_dialog and the post stays
        // on the server.
        choose(detail, "dialog_note_detail", 4);
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("vip_dialog"));
        assertTrue(TestAccess.postExists(backend.server, "12"));

        TestAccess.grantVip(backend.server, "提莫队长");
        backend.login("提莫队长");
        detail.findViewById(R.id.note_view_id).performClick();
        // After VIP is granted and the login repeated, the same entry deletes the post and the
        // server no longer has it.
        choose(detail, "dialog_note_detail", 4);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(TestAccess.postExists(backend.server, "12"));
        // The menus share one request queue.
        assertTrue(Backend.volleyThreads() <= threads + 4);
    }

    @Test
    public void theCommentMenuBansDeletesAndReplies() throws Exception {
        NoteDetailActivity detail = detail("1");
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.base_ptr_lv)).getRefreshableView();
        // Positions count header views, so the first comment sits at position
        // getHeaderViewsCount().
        int first = comments.getHeaderViewsCount();
        Comment comment = (Comment) comments.getItemAtPosition(first);
        backend.login("提莫队长");
        comments.performItemClick(null, first, 0);
        // Comment menu entry 6 bans the commenter; the login user owns post 1.
        choose(detail, "dialog_note_comment", 6);
        // Post 1 is 提莫队长's own, so its author may ban a comment.
        assertEquals("已禁言", ShadowToast.getTextOfLatestToast());
        comments.performItemClick(null, first, 0);
        // Entry 0 replies: it starts the composer with type Post_Review_Comment and the chosen
        // comment's id.
        choose(detail, "dialog_note_comment", 0);
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals(INTENT.Post_Review_Comment, reply.getSerializableExtra(INTENT.TYPE.name()));
        assertEquals(comment.id, reply.getStringExtra(INTENT.Comment_Id.name()));
        comments.performItemClick(null, first, 0);
        // Entry 7 deletes the comment; like the post delete it asks for VIP first, then succeeds
        // and leaves post 1 with 0 replies.
        choose(detail, "dialog_note_comment", 7);
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("vip_dialog"));
        TestAccess.grantVip(backend.server, "提莫队长");
        backend.login("提莫队长");
        comments.performItemClick(null, first, 0);
        choose(detail, "dialog_note_comment", 7);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestAccess.replies(backend.server, "1"));
    }

    /**
     * Fills the content field, presses the send menu item and waits until the activity finishes,
     * which the tests take as the send having ended; the intent chooses a new post, a reply or a
     * report.
     */
    private PostActivity compose(Intent intent, String text) throws InterruptedException {
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.post_content_et)).setText(text);
        post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
        Backend.runUntil(post::isFinishing);
        return post;
    }

    @Test
    public void aNewPostARepliesAndAReportReachTheServerAndTheApp() throws Exception {
        // Without a login, sending is refused with the warning_to_login toast.
        PostActivity refused = Robolectric.buildActivity(PostActivity.class).setup().get();
        refused.onOptionsItemSelected(new RoboMenuItem(R.id.menu_post));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warning_to_login), ShadowToast.getTextOfLatestToast());

        backend.login("九尾妖狐");
        compose(new Intent(), "狐狸的新帖：今晚一起排位");
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
        Intent search = new Intent().putExtra("key", "狐狸的新帖");
        com.renlerio.szsapk.ui.more.SearchActivity found =
                Robolectric.buildActivity(com.renlerio.szsapk.ui.more.SearchActivity.class, search).setup().get();
        ListView results = ((PullToRefreshListView) found.findViewById(R.id.base_ptr_lv)).getRefreshableView();
        // The adapter count includes headers and footers, so more than 2 rows is taken to mean
        // results arrived.
        Backend.runUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() > 2);
        assertTrue(((com.renlerio.szsapk.bean.Note) results.getItemAtPosition(results.getHeaderViewsCount())).content
                .startsWith("狐狸的新帖"));

        // before is the reply count of post 5; the new reply is appended, so it is at index before
        // after the headers.
        int before = TestAccess.replies(backend.server, "5");
        compose(new Intent().putExtra(INTENT.TYPE.name(), INTENT.Post_Review_Note).putExtra(INTENT.NOTE_ID.name(), "5"), "沙发");
        assertEquals(before + 1, TestAccess.replies(backend.server, "5"));
        NoteDetailActivity detail = detail("5");
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.base_ptr_lv)).getRefreshableView();
        Backend.runUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount() == before + 1);
        Comment mine = (Comment) comments.getItemAtPosition(comments.getHeaderViewsCount() + before);
        assertEquals("沙发", mine.xiuCommentBody);

        compose(new Intent().putExtra(INTENT.TYPE.name(), INTENT.Post_Review_Comment).putExtra(INTENT.Comment_Id.name(), mine.id)
                .putExtra(INTENT.NOTE_ID.name(), "5"), "同意");
        // A reply to a comment also counts as a reply on the post, giving before + 2.
        assertEquals(before + 2, TestAccess.replies(backend.server, "5"));

        // Writes the embedded image bytes to a temp file whose Uri is attached to the report as
        // Photo_URL.
        File shot = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        compose(new Intent().putExtra(INTENT.TYPE.name(), INTENT.Post_Report).putExtra(INTENT.NOTE_ID.name(), "5")
                .putExtra(INTENT.Photo_URL.name(), Uri.fromFile(shot)), "广告帖");
        assertEquals(1, TestAccess.reports(backend.server));
        // The temp file is removed afterwards; the assertion fails if deletion does not succeed.
        assertTrue(shot.delete());
    }
}
