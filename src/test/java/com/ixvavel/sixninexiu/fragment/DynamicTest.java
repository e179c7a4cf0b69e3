/*
 * Robolectric tests for MainTabActivity's tab 1 and the pages reached from it, each starting with
 * start(), which loads BackendStandIn from dynamic.json, logs a user in, starts MainTabActivity,
 * taps tab 1 and waits until the square feed holds three dynamics. Pages opened by a tap are built
 * from the Intent taken from the opener's shadow. Fragments are found with page and find, which
 * search the fragment tree, including child fragment managers, until a match has a view. Results
 * of HTTP calls are checked through await, which idles the main looper until a condition holds.
 * The @After method settles PendingAnswers and stops the backend.
 */
package com.ixvavel.sixninexiu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.PendingAnswers;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.NineShowApplication;
import com.ixvavel.sixninexiu.bean.CommentData;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicAboutMeInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.view.photowings.PhtotoWingsActivity;
import com.ixvavel.sixninexiu.view.photowings.ShowMorePicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStandIn;

/** Tab 1 "动态" against the stand-in's feed of three dynamics (501 with a photo, a comment and a like). */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {
    /**
     * The anchor's nickname matches the author of the first dynamic, so the anchor is treated as
     * its owner, while the fan is not.
     */
    private static final String ANCHOR = "{uid:1001,nickname:'主播小美',token:'tok-anchor',is_anchor:1}";
    private static final String FAN = "{uid:2001,nickname:'看客',token:'tok-fan',is_anchor:0}";
    private BackendStandIn backend;
    private MainTabActivity main;
    private SquareFragment square;

    /** The stand-in up, the user logged in, MainTabActivity on tab 1 with the square loaded. */
    private void start(String user) throws Exception {
        backend = new BackendStandIn(new Scanner(DynamicTest.class.getResourceAsStream("/standin/dynamic.json"), "UTF-8")
                .useDelimiter("\\A").next()).start();
        NineShowApplication.getManager().saveUserInfo(new Gson().fromJson(user, UserBase.class));
        NineShowApplication.getManager().setLogin(true);
        // setup() takes MainTabActivity through create, start and resume, and idle runs what it
        // posted while starting.
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        square = page(main, SquareFragment.class);
        await(() -> square.getAdapter() != null && square.getAdapter().getCount() == 3);
        // Each call consumes one started Intent, so the loop drains them until null and later
        // reads see only Intents from the test's own taps.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages MainTabActivity opened by itself at the start
        }
    }

    @After
    public void stop() {
        PendingAnswers.settle();
        backend.stop();
    }

    @Test
    public void squareFollowedFeedAndNoticesAboutMyDynamics() throws Exception {
        start(ANCHOR);
        // The first square item is dynamic 501, with its photo thumbnail and its first comment.
        Dynamic first = (Dynamic) square.getAdapter().getItem(0);
        assertEquals("主播小美", first.getInfo().getNickname());
        assertEquals("http://img.liveshow.example/d/501-1.jpg", first.getPhoto().get(0).getPhotothumburl());
        assertEquals("来了", first.getComment().get(0).getContent());

        main.findViewById(R.id.dynamic_button).performClick();
        FollowDynamicFragment follow = page(main, FollowDynamicFragment.class);
        ListView followed = (ListView) follow.getView().findViewById(R.id.subscribe_list);
        // The follow list counts its header, so one header plus three dynamics gives an adapter
        // count of 4.
        await(() -> followed.getAdapter() != null && followed.getHeaderViewsCount() == 1 && followed.getAdapter().getCount() == 4);
        View header = ((HeaderViewListAdapter) followed.getAdapter()).getView(0, null, followed);
        TextView news = (TextView) header.findViewById(R.id.tv_new_dynamic);
        assertEquals("1条新消息", news.getText().toString());

        // Tapping the new-message header opens a SubPageActivity that lists the one notice, which
        // points at dynamic 501.
        news.performClick();
        SubPageActivity notices = open(main);
        ListView list = (ListView) notices.findViewById(R.id.subscribe_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        DynamicAboutMeInfo notice = (DynamicAboutMeInfo) list.getAdapter().getItem(0);
        assertEquals("老王", notice.getNickname());
        assertEquals(501, notice.getDynamicInfo().getDynamicid());
    }

    @Test
    public void detailWithCommentsAndLikesThenCommentReplyAndLike() throws Exception {
        start(FAN);
        // A square row is built with no parent and clicked directly, which starts the detail page.
        square.getAdapter().getView(0, null, null).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        SubPageActivity detail = Robolectric.buildActivity(SubPageActivity.class, toDetail).setup().get();
        // Each tab's list is looked up after its fragment has a view; they are filled by separate
        // answers.
        ListView comments = list(detail, CommentListFragment.class);
        ListView likes = list(detail, AnchorDynamicPraiseFragment.class);
        // the lists and the dynamic itself come in three answers
        await(() -> count(comments) == 1 && count(likes) == 1 && "今晚八点开播".equals(text(detail, R.id.tv_dynamic_textAndImage_text)));
        assertEquals(View.GONE, detail.findViewById(R.id.right_tv).getVisibility()); // not the owner

        // an empty comment is refused before anything is sent
        detail.findViewById(R.id.bottom_comment_ll).performClick();
        // Sending with no text shows the empty-input toast, and no addComment request reaches the
        // backend.
        detail.findViewById(R.id.live_chat_send).performClick();
        assertEquals("您输入的数据为空", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("/dynamic/comment/addComment"));

        EditText input = (EditText) detail.findViewById(R.id.live_chat_input);
        input.setText("好看");
        detail.findViewById(R.id.live_chat_send).performClick();
        await(() -> count(comments) == 2);
        // A plain comment is sent with touid=0, and the list grows from one comment to two.
        assertTrue(backend.lastRequest("/dynamic/comment/addComment").contains("touid=0"));

        comments.performItemClick(null, 1, 1); // 老王's comment: reply to it
        // Clicking a comment switches the input to reply mode, shown in the hint with that
        // commenter's name.
        assertEquals("回复   老王", input.getHint().toString());
        input.setText("谢谢");
        detail.findViewById(R.id.live_chat_send).performClick();
        await(() -> count(comments) == 3);
        // The reply is sent with the commenter's uid 2002 as touid, and it appears at row 0
        // prefixed with "回复".
        assertTrue(backend.lastRequest("/dynamic/comment/addComment").contains("touid=2002"));
        assertEquals("回复 老王：谢谢", text(comments.getAdapter().getView(0, null, comments), R.id.tv_content));
        assertEquals("评论 （3）", text(detail, R.id.comment_num));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // past the double-click guard
        detail.findViewById(R.id.bottom_love_ll).performClick();
        // Liking adds the fan to the likes, which grow from one to two, and the count shows "2".
        await(() -> count(likes) == 2);
        assertEquals("2", text(detail, R.id.love_num));

        // the next read of the same dynamic has both comments and the like
        SubPageActivity again = Robolectric.buildActivity(SubPageActivity.class, toDetail).setup().get();
        ListView comments2 = list(again, CommentListFragment.class);
        ListView likes2 = list(again, AnchorDynamicPraiseFragment.class);
        await(() -> count(comments2) == 3 && count(likes2) == 2);
        // On the new read the reply to uid 2002 comes back at position 2, and the fan is the
        // second like.
        assertEquals(2002, ((CommentData) comments2.getAdapter().getItem(2)).getTouid());
        assertEquals("看客", ((CommentData) likes2.getAdapter().getItem(1)).getNickname());
    }

    @Test
    public void ownerDeletesOwnDynamic() throws Exception {
        start(ANCHOR);
        square.getAdapter().getView(0, null, null).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        SubPageActivity detail = Robolectric.buildActivity(SubPageActivity.class, toDetail).setup().get();
        // The detail is read once the owner's name has loaded, and then the owner sees the
        // right_tv button.
        await(() -> "主播小美".equals(text(detail, R.id.owner_name)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.right_tv).getVisibility());

        detail.findViewById(R.id.right_tv).performClick();
        // The popup opened by right_tv is the application's latest one; its tv_save view confirms
        // the delete.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_save).performClick();
        await(detail::isFinishing);
        assertEquals(2, square.getAdapter().getCount()); // removed from the square at once

        // Opening the same dynamic again gets a 404 answer, which shows as a toast and the empty
        // view.
        SubPageActivity gone = Robolectric.buildActivity(SubPageActivity.class, toDetail).setup().get();
        await(() -> gone.findViewById(R.id.ns_emptyview).getVisibility() == View.VISIBLE);
        assertEquals("code = 404 message = 动态不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anchorPostsPhotoDynamicFromAlbum() throws Exception {
        start(ANCHOR);
        File photo = photo();
        // The provider is registered under the authority "media"; the file path is a static field
        // read on each query, so setting it after create still works.
        Robolectric.buildContentProvider(Media.class).create("media");
        Media.path = photo.getAbsolutePath();

        main.findViewById(R.id.add_dynamic_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_report_picture).performClick();
        PhtotoWingsActivity album = Robolectric.buildActivity(PhtotoWingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.photo_grid);
        grid.performItemClick(null, 0, 0);
        // Choosing one photo in the grid changes the next button to "(1/9)".
        assertEquals("下一步(1/9)", text(album, R.id.right_tv));
        album.findViewById(R.id.right_tv).performClick();

        // The post page is built from the Intent the album sent, carrying the chosen photo.
        ShowMorePicActivity post = Robolectric.buildActivity(ShowMorePicActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.et_content)).setText("新照片");
        post.findViewById(R.id.right_tv).performClick();
        await(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // the feed reloads on the post's broadcast and shows the new dynamic with its photo
        await(() -> square.getAdapter().getCount() == 4);
        // The new dynamic is appended as item 3, after the three loaded at start, with the typed
        // text and one photo.
        Dynamic posted = (Dynamic) square.getAdapter().getItem(3);
        assertEquals("新照片", posted.getContent());
        assertEquals("主播小美", posted.getInfo().getNickname());
        assertEquals(1, posted.getPhoto().size());
    }

    @Test
    public void nonAnchorHasNoPostButtonAndIsRefused() throws Exception {
        start(FAN);
        // A fan has no post button, so the test builds the camera-path Intent itself, with the
        // photo path, index 0 and selectType 1.
        assertEquals(View.GONE, main.findViewById(R.id.add_dynamic_icon).getVisibility());
        // the camera path, as a page without the anchor check opens it
        Intent camera = new Intent(main, ShowMorePicActivity.class).putExtra("takePhotoPath", photo().getAbsolutePath())
                .putExtra("picIndex", 0).putExtra("selectType", 1);
        ShowMorePicActivity post = Robolectric.buildActivity(ShowMorePicActivity.class, camera).setup().get();
        post.findViewById(R.id.right_tv).performClick();
        // Posting as a non-anchor is refused with a toast, and the page stays open.
        await(() -> "只有主播才能发布动态".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!post.isFinishing());
    }

    /** The device's photo library: one picture. */
    public static class Media extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File photo() throws Exception {
        // Writes a 40 by 30 ARGB bitmap as JPEG at quality 80 to p1.jpg in the cache directory,
        // replacing any earlier copy.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return file;
    }

    private static SubPageActivity open(Activity from) {
        SubPageActivity page = Robolectric.buildActivity(SubPageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return page;
    }

    private static int count(ListView list) {
        // Returns -1 while no adapter is set, so "not loaded yet" is never mistaken for an empty
        // list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list of a detail tab, once the tab's view exists. */
    private static ListView list(FragmentActivity activity, Class<? extends Fragment> tab) throws Exception {
        return (ListView) page(activity, tab).getView().findViewById(R.id.listview);
    }

    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) throws Exception {
        // The lambda cannot assign a local variable, so the match is kept in a one-slot array and
        // read after await returns.
        Object[] found = new Object[1];
        await(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null
                && ((Fragment) found[0]).getView() != null);
        return type.cast(found[0]);
    }

    private static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Child fragment managers are searched depth-first, and only for added fragments; the
            // first match in list order wins.
            T child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP answers come from a background thread). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds with 10 ms sleeps, about three seconds plus idling time, before the
        // test fails with "timed out".
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
