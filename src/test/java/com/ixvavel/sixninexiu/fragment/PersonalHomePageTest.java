package com.ixvavel.sixninexiu.fragment;

import static com.ixvavel.sixninexiu.fragment.PersonalRun.await;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.click;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.next;
import static com.ixvavel.sixninexiu.fragment.PersonalRun.page;
import static com.ixvavel.sixninexiu.fragment.PersonalTabTest.child;
import static com.ixvavel.sixninexiu.fragment.PersonalTabTest.history;
import static com.ixvavel.sixninexiu.fragment.PersonalTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An anchor's home page, as history opens it, and one's own, as 我的动态 opens it. */
@RunWith(RobolectricTestRunner.class)
public class PersonalHomePageTest {
    /**
     * Assigned by each test; tearDown stops it without a null check.
     */
    private PersonalRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Typed on AdapterView so that the same wait serves both the ListView and the GridView lists.
     */
    private static void awaitCount(final AdapterView<?> list, final int count) throws Exception {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** An offline anchor from the history: his header, dynamics, photos, reviewed videos; unfollowed from the header. */
    @Test
    public void anchorHomePage() throws Exception {
        run = new PersonalRun(true);
        ListView watched = history(run);
        // Row 0 of the history list is a header, so row 2 is the second anchor, the offline 主播小美.
        click(watched.getAdapter().getView(2, null, watched));
        PersonalHomePageFragment home = page(next(run.main, SubPageActivity.class), PersonalHomePageFragment.class);
        final View root = home.getView();
        await(() -> "主播小美".equals(text(root, R.id.tv_anchor_nickname)));
        assertEquals("粉丝: 128", text(root, R.id.tv_fans_num));
        assertEquals("未开播", text(root, R.id.tv_play_state));
        // The publish entry is hidden on an anchor's page and shown on one's own, as ownHomePage
        // checks.
        assertEquals(View.GONE, root.findViewById(R.id.home_ugc).getVisibility());

        // Each tab of the page is a child fragment loading its own list, so each count is awaited
        // separately.
        awaitCount((ListView) child(home, AnchorDynamicFragment.class).getView().findViewById(R.id.subscribe_list), 2);
        awaitCount((GridView) child(home, DynamicListFragment.class).getView().findViewById(R.id.gv_photos), 3);
        awaitCount((ListView) child(home, AnchorVideoAuditFragment.class).getView().findViewById(R.id.listview), 2);
        final View info = child(home, AnchorInfoFragment.class).getView();
        // The info tab writes its fan count with a full-width colon, unlike the header.
        await(() -> "粉丝：128".equals(text(info, R.id.tv_info_fans)));

        assertEquals("已关注", text(root, R.id.tv_is_attention));
        // Tapping 已关注 unfollows; the request carries identify=2.
        click(root.findViewById(R.id.tv_is_attention));
        await(() -> "未关注".equals(text(root, R.id.tv_is_attention)));
        assertTrue(run.backend.lastRequest("/user/subscribeFollow").contains("identify=2"));
    }

    /** My own page: all my videos with their review state, my photos opening the viewer; the publish menu's 删除. */
    @Test
    public void ownHomePage() throws Exception {
        run = new PersonalRun(true);
        click(child(run.openTab4(), PersonalCenterFragment.class).getView().findViewById(R.id.layout_personal_dynamic));
        PersonalHomePageFragment home = page(next(run.main, SubPageActivity.class), PersonalHomePageFragment.class);
        final View root = home.getView();
        await(() -> "小明".equals(text(root, R.id.tv_anchor_nickname)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.home_ugc).getVisibility());

        ListView videos = (ListView) child(home, AlbumFragment.class).getView().findViewById(R.id.listview);
        // Three videos load, the first still under review.
        awaitCount(videos, 3);
        assertEquals("审核中", text(videos.getAdapter().getView(0, null, videos), R.id.tv_video_state));

        GridView photos = (GridView) child(home, DynamicListFragment.class).getView().findViewById(R.id.gv_photos);
        awaitCount(photos, 3);
        // Position 2 with id 2 is the third photo; the viewer intent carries that position and all
        // three photos.
        photos.performItemClick(null, 2, 2);
        Intent viewer = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(AlbumBrowerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("curPosition", -1));
        assertEquals(3, viewer.getStringArrayListExtra("photoList").size());

        // the publish menu's 删除: my photos on their own page, each leading to its dynamic
        click(root.findViewById(R.id.ugc));
        // Tapping the publish entry reveals its 删除 option.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ugc_delete).getVisibility());
        click(root.findViewById(R.id.ugc_delete));
        SubPageActivity mine = next(home.getActivity(), SubPageActivity.class);
        // The 删除 option opens 我的相册, a SubPageActivity showing the user's photos on their own page.
        assertEquals("我的相册", text(mine.findViewById(R.id.title_bar), R.id.title));
        GridView own = (GridView) mine.findViewById(R.id.gv_photos);
        awaitCount(own, 3);
        // Tapping the third photo starts a SubPageActivity for AnchorDynamicDetailFragment,
        // passing 502 as the id of the dynamic it belongs to.
        own.performItemClick(null, 2, 2);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(AnchorDynamicDetailFragment.class, detail.getSerializableExtra("CLASSFRAMENT"));
        assertEquals(502L, detail.getLongExtra("id", 0));
    }
}
