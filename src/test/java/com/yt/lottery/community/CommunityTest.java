/*
 * Drives the community tab of MainActivity through AddPostActivity and PostInfoActivity under
 * Robolectric. setUp starts the local news server the home tab needs, opens the community tab and
 * keeps that tab's view. Each test inspects this view after acting in other screens, so what is
 * saved there must show up in its list. The helpers fill and submit forms and then settle so that
 * results can be checked at once. row reads children of a laid-out RecyclerView, where position 0
 * is the post itself and the comments follow.
 */
package com.yt.lottery.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.yt.lottery.AppTestHelper;
import com.yt.lottery.R;
import com.yt.lottery.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import newsapi.NewsServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ui.activities.LoginActivity;

import user.UserConfig;

import wy.community.AddPostEvent;

/**
 * The 社区 tab of the main screen: new posts with pictures, the post detail with its comments,
 * replies and praise.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Doubles as the username and so appears as the author on posts and as the reply target.
     */
    private static final String MOBILE = "13900000001";

    private NewsServer server;
    private MainActivity main;
    /**
     * The community fragment's view, kept from setUp so that list changes made from other
     * activities can be observed.
     */
    private View community;

    @Before
    public void setUp() throws IOException {
        // the home tab loads its news from the stand-in
        server = AppTestHelper.startNewsServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llCommunity).performClick();
        AppTestHelper.settle();
        community = main.getSupportFragmentManager().findFragmentByTag("communityFragment").getView();
    }

    @After
    public void tearDown() {
        AppTestHelper.stopNewsServer(server);
    }

    @Test
    public void newPostFirstThenCommentReplyAndPraise() throws IOException {
        // With no posts, the empty view llNull is shown.
        assertEquals(View.VISIBLE, community.findViewById(R.id.llNull).getVisibility());
        community.findViewById(R.id.llAdd).performClick();
        // When logged out, the add button opens LoginActivity instead of the editor.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        AppTestHelper.signUp(MOBILE, "secret1");
        community.findViewById(R.id.llAdd).performClick();
        save(open(AddPostActivity.class, next()), "第一帖", "内容一");

        // the add cell opens the picker, which takes the pictures of the Pictures folder
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Two files in Pictures become the two picked images.
        for (String name : new String[] {"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
                out.write(new byte[] {1, 2, 3});
            }
        }
        community.findViewById(R.id.llAdd).performClick();
        AddPostActivity add = open(AddPostActivity.class, next());
        RecyclerView grid = AppTestHelper.laidOut(add.findViewById(R.id.recyclerView));
        // Clicking the first cell picks both files, and the grid then holds 3 items: the two
        // pictures and the add cell.
        grid.getChildAt(0).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        save(add, "第二帖", "内容二");
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        ListView list = community.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Newest first: the two-picture post is row 0 and the first post is row 1.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("第二帖", text(first, R.id.tvTitle));
        assertEquals(MOBILE, text(first, R.id.tvUserName));
        // With two pictures, ivTwo is shown and ivThree stays gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ivTwo).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ivThree).getVisibility());

        list.performItemClick(null, 0, 0);
        // Kept so that the same detail can be opened again at the end.
        Intent detail = next();
        PostInfoActivity info = open(PostInfoActivity.class, detail);
        // Row 0 of the detail is the post; comments start at row 1.
        assertEquals("第二帖", text(row(info, 0), R.id.tvTitle));
        comment(info, "好帖");
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("好帖", text(row(info, 1), R.id.tvContent));
        // A plain comment hides the reply block.
        assertEquals(View.GONE, row(info, 1).findViewById(R.id.llReply).getVisibility());

        // a tap on a comment replies to its author
        row(info, 1).performClick();
        EditText etComment = info.findViewById(R.id.etComment);
        // Tapping a comment makes the hint name its author as the reply target; after sending, the
        // hint goes back to the plain one.
        assertEquals("回复 " + MOBILE, etComment.getHint().toString());
        comment(info, "谢谢");
        assertEquals("写评论", etComment.getHint().toString());
        // Newest comment first: the reply takes row 1 and the first comment moves to row 2, and
        // the reply block names the author replied to.
        assertEquals("谢谢", text(row(info, 1), R.id.tvContent));
        assertEquals(View.VISIBLE, row(info, 1).findViewById(R.id.llReply).getVisibility());
        assertEquals(MOBILE, text(row(info, 1), R.id.tvToName));

        // praise and unpraise, of the post and of a comment
        praise(info, 0);
        assertEquals("已赞", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(info, 0), R.id.tvPraise));
        praise(info, 0);
        assertEquals("取消赞", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(row(info, 0), R.id.tvPraise));
        // Row 2, the first comment, keeps its own count, separate from the post's.
        praise(info, 2);
        assertEquals("1", text(row(info, 2), R.id.tvPraise));

        // opened again, the detail shows its comments
        PostInfoActivity again = open(PostInfoActivity.class, detail);
        // A new detail screen built from the same intent has 3 rows, the post and both comments,
        // so the comments were saved and not only shown.
        assertEquals(3, AppTestHelper.laidOut(again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void loginAndBlankChecks() {
        AppTestHelper.signUp(MOBILE, "secret1");
        community.findViewById(R.id.llAdd).performClick();
        AddPostActivity add = open(AddPostActivity.class, next());
        // Two spaces count as blank, in the title and then in the body.
        save(add, "  ", "内容");
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        save(add, "标题", "  ");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        save(add, "标题", "内容");
        // After the valid save, the one post is row 0 of the list.
        ListView list = community.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        PostInfoActivity info = open(PostInfoActivity.class, next());
        comment(info, "  ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        // a closing keyboard drops the reply target
        comment(info, "好帖");
        row(info, 1).performClick();
        EditText etComment = info.findViewById(R.id.etComment);
        // The arguments give a bottom of 2000 against an old bottom of 1000, so the layout grew by
        // 1000, as when the keyboard closes, and the reply target is dropped.
        info.onLayoutChange(etComment, 0, 0, 0, 2000, 0, 0, 0, 1000);
        assertEquals("写评论", etComment.getHint().toString());

        // After logout, commenting, praising and saving a post each stop at the login toast, and
        // the list still holds one post.
        UserConfig.INSTANCE.logout();
        comment(info, "好帖");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        praise(info, 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The editor is opened straight from an intent, because the add button would open login
        // instead.
        save(open(AddPostActivity.class, new Intent(main, AddPostActivity.class)), "标题", "内容");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void reusedRowOfAPostWithAnEmptyBody() {
        AppTestHelper.signUp(MOBILE, "secret1");
        community.findViewById(R.id.llAdd).performClick();
        save(open(AddPostActivity.class, next()), "第一帖", "内容一");
        // a post with an empty body from another client, then a reload
        AVObject post = new AVObject("Post");
        post.put("title", "第二帖");
        post.put("desc", "");
        post.put("owner", UserConfig.INSTANCE.getCurrentUser());
        AppTestHelper.save(post);
        AddPostEvent event = new AddPostEvent();
        event.setTag("add_post_even_tag");
        // Posting an AddPostEvent with this tag makes the list reload, so the new post appears at
        // row 0.
        EventBus.getDefault().post(event);
        AppTestHelper.settle();

        ListView list = community.findViewById(R.id.listView);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("内容一", text(row, R.id.tvDesc));
        // Row 1's view is passed back in as the convertView for row 0, so the empty body must
        // replace the old text instead of leaving it.
        row = list.getAdapter().getView(0, row, list);
        assertEquals("第二帖", text(row, R.id.tvTitle));
        assertEquals("", text(row, R.id.tvDesc));
    }

    @Test
    public void pullToRefreshViewMadeAgainAndLeftBeforeTheResult() throws ReflectiveOperationException {
        FragmentManager pages = main.getSupportFragmentManager();
        // The shared helper receives the fragment manager and the community fragment.
        AppTestHelper.refreshViewMadeAgainThenLeave(pages, pages.findFragmentByTag("communityFragment"));
    }

    private Intent next() {
        // The next intent started from the main activity, which is where the community tab's
        // clicks start screens.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds and fully sets up a screen from the intent, then settles so that anything it loads on
     * start is in place.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        AppTestHelper.settle();
        return screen;
    }

    /**
     * Sets both fields before pressing save, so each call replaces the previous title and body.
     */
    private static void save(AddPostActivity add, String title, String desc) {
        ((EditText) add.findViewById(R.id.etTitle)).setText(title);
        ((EditText) add.findViewById(R.id.etDesc)).setText(desc);
        add.findViewById(R.id.ivSave).performClick();
        AppTestHelper.settle();
    }

    /**
     * Sends the text through the comment box; the reply target, if one is set, comes from the last
     * comment row tapped.
     */
    private static void comment(PostInfoActivity info, String text) {
        ((EditText) info.findViewById(R.id.etComment)).setText(text);
        info.findViewById(R.id.llSend).performClick();
        AppTestHelper.settle();
    }

    private static void praise(PostInfoActivity info, int position) {
        // Praises the post at position 0, or a comment at a later position.
        row(info, position).findViewById(R.id.llPraise).performClick();
        AppTestHelper.settle();
    }

    private static View row(PostInfoActivity info, int position) {
        // The grid is laid out before reading children, so that getChildAt returns the row at that
        // position.
        return AppTestHelper.laidOut(info.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
