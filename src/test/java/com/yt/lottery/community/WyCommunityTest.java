/*
 * Robolectric tests of the wy.community screens: CommunityFragment hosted in a bare
 * AppCompatActivity, AddPostActivity and PostInfoActivity. The first test follows one flow. The
 * list starts empty, the title bar's right icon asks for login until a user signs up, and then it
 * opens the new-post screen. A picture is picked and the post is published, after which it shows
 * up in the list, is opened in the detail screen and gets a comment. The other tests check the
 * new-post validation order, a refresh scenario, and posts and comments saved directly with fields
 * missing. The save helper fills both fields, taps save and settles.
 */
package com.yt.lottery.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.yt.lottery.AppTestHelper;
import com.yt.lottery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import okgo.CommonTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ui.activities.LoginActivity;

import wy.community.AddPostActivity;
import wy.community.CommunityFragment;
import wy.community.PostInfoActivity;

/**
 * The common library's community: its fragment hosted in an activity, its new-post screen and its
 * post detail.
 */
@RunWith(RobolectricTestRunner.class)
public class WyCommunityTest {

    @Test
    public void hostedFragmentPostsAndOpensTheDetail() throws IOException {
        // A bare AppCompatActivity hosts the fragment, so the only views under
        // android.R.id.content are the fragment's own.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getFragments().get(0).getView() below
        // already has a view.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CommunityFragment.Companion.newInstance()).commitNow();
        AppTestHelper.settle();
        View community = host.getSupportFragmentManager().getFragments().get(0).getView();
        CommonTitle titleBar = community.findViewById(R.id.titleBar);
        assertEquals("社区", titleBar.getTitle().getText().toString());
        assertEquals(View.VISIBLE, community.findViewById(R.id.llNull).getVisibility());

        // No user is signed in yet, so this tap leads to LoginActivity instead of the new-post
        // screen.
        titleBar.getRightImg().performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        AppTestHelper.signUp("13700000001", "secret1");
        // The file is written to the public pictures directory before AddPostActivity is built.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "a.png"))) {
            out.write(new byte[] {1, 2, 3});
        }
        // After the sign-up, the same icon starts AddPostActivity, and that intent is taken from
        // the host.
        titleBar.getRightImg().performClick();
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView grid = add.findViewById(R.id.recyclerView);
        // The grid is given a 480x800 layout so that getChildAt(0) has a cell to tap.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        grid.getChildAt(0).performClick();
        assertEquals(2, grid.getAdapter().getItemCount());
        save(add, "第一帖", "内容一");
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // The community view read earlier is still attached and is checked without being built
        // again, so the new post must reach the existing list.
        ListView list = community.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row is built straight from the adapter with no layout. With one picture saved, ivOne
        // is shown and ivTwo is gone.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("第一帖", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivOne).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ivTwo).getVisibility());

        // A null view at position 0 is enough to fire the list's item click, which starts
        // PostInfoActivity for the first post.
        list.performItemClick(null, 0, 0);
        PostInfoActivity info = Robolectric.buildActivity(PostInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) info.findViewById(R.id.etComment)).setText("好帖");
        info.findViewById(R.id.llSend).performClick();
        AppTestHelper.settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = info.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        // The tall 3000 px layout makes both the post row and the comment row exist as children:
        // child 0 is the post and child 1 the comment.
        rows.layout(0, 0, 480, 3000);
        assertEquals("第一帖", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("好帖", ((TextView) rows.getChildAt(1).findViewById(R.id.tvContent)).getText().toString());

        // the back icon closes the host
        titleBar.getLeftLayout().performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void newPostChecksLoginTitleAndBody() {
        // This test has signed no one up yet, so the first save stops at the login check.
        AddPostActivity add = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        save(add, "标题", "内容");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        AppTestHelper.signUp("13700000002", "secret1");
        // A title of only spaces is rejected like an empty one, and so is a blank body below. The
        // login check comes first, then the title check, then the body check.
        save(add, "  ", "内容");
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        save(add, "标题", "  ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // None of the three rejected saves closes the screen.
        assertFalse(add.isFinishing());
    }

    @Test
    public void pullToRefreshViewMadeAgainAndLeftBeforeTheResult() throws ReflectiveOperationException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentManager pages = host.getSupportFragmentManager();
        Fragment fragment = CommunityFragment.Companion.newInstance();
        pages.beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Only the fragment's setup happens here; the scenario named by the test is driven by
        // AppTestHelper.refreshViewMadeAgainThenLeave with this manager and fragment.
        AppTestHelper.refreshViewMadeAgainThenLeave(pages, fragment);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void postWithoutTitleCommentWithoutPraiseAndDetailWithoutPost() {
        // The returned user is both the post's owner and the one whose id is put in the praise
        // list.
        AVUser user = AppTestHelper.signUp("13700000003", "secret1");
        // made by another client: a post with no title, a praised comment, then one never praised
        AVObject post = new AVObject("Post");
        // The post is saved with no "title" key at all.
        post.put("desc", "内容");
        post.put("owner", user);
        AppTestHelper.save(post);
        for (String content : new String[] {"好帖", "顶"}) {
            AVObject comment = new AVObject("Comment");
            comment.put("content", content);
            comment.put("from", user);
            comment.put("postId", post.getObjectId());
            // Only the first comment gets a "praise" list, holding one user id; the second has no
            // such key.
            if (content.equals("好帖")) {
                comment.put("praise", Arrays.asList(user.getObjectId()));
            }
            AppTestHelper.save(comment);
        }

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CommunityFragment.Companion.newInstance()).commitNow();
        AppTestHelper.settle();
        ListView list = host.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        // A post with no title shows an empty string rather than failing.
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle)).getText().toString());

        list.performItemClick(null, 0, 0);
        PostInfoActivity info = Robolectric.buildActivity(PostInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The comments load after the screen is set up, so the adapter is read only after
        // settling.
        AppTestHelper.settle();
        RecyclerView rows = info.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // one comment row bound to the praised comment, then reused for the other
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(2));
        adapter.bindViewHolder(row, 2);
        assertEquals("1", ((TextView) row.itemView.findViewById(R.id.tvPraise)).getText().toString());
        adapter.bindViewHolder(row, 1);
        assertEquals("0", ((TextView) row.itemView.findViewById(R.id.tvPraise)).getText().toString());

        PostInfoActivity empty = Robolectric.buildActivity(PostInfoActivity.class).setup().get();
        AppTestHelper.settle();
        // With no post in the intent, the detail screen never sets an adapter.
        assertNull(((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter());
    }

    private static void save(AddPostActivity add, String title, String desc) {
        ((EditText) add.findViewById(R.id.etTitle)).setText(title);
        ((EditText) add.findViewById(R.id.etDesc)).setText(desc);
        add.findViewById(R.id.ivSave).performClick();
        // Settling lets the save's result and its toast arrive before the caller reads the toast.
        AppTestHelper.settle();
    }
}
