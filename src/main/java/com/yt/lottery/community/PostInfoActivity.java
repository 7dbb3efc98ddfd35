/*
 * Shows one post with its comments and lets a logged-in user comment on the post or reply to a
 * comment. The post comes from a Parcelable intent extra and is shown at once as the only list
 * entry. getComment then loads the post's comments, newest first, and updateUI rebuilds the shared
 * list as the post followed by the comments. Tapping a comment sets toUser so the next comment is
 * saved as a reply. A successful send, or the root layout growing by more than a third of the
 * screen height, clears the draft and the reply target.
 */
package com.yt.lottery.community;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.yt.lottery.R;
import wy.utils.EditTextUtil;
import wy.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import user.UserConfig;

public class PostInfoActivity extends AppCompatActivity implements View.OnLayoutChangeListener {

    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list object, so updateUI changes it in place instead of
     * replacing it.
     */
    private List<AVObject> list;
    private PostCommentAdapter adapter;
    public static final String INTENT_POST_INFO = "post_info";
    private AVObject post;

    private EditText etComment; // 输入框
    private LinearLayout llSend; // 发送键

    /**
     * While this is null, a sent comment has no "to" field and is a plain comment on the post.
     */
    private AVUser toUser; // 被评论人

    private View activityRootView;
    private int screenHeight = 0; // 屏幕的高度
    private int keyHeight = 0; // 判断软键盘弹起或收起的高度阈值
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_info);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        etComment = (EditText) findViewById(R.id.etComment);
        llSend = (LinearLayout) findViewById(R.id.llSend);
        llSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        // Without the extra, no list, adapter or comment query is set up, and only the back button
        // and keyboard listener are active.
        post = getIntent().getParcelableExtra(INTENT_POST_INFO);
        if (post != null) {
            list = new ArrayList<>();
            list.add(post);

            // The adapter is created with only the post, so the post shows before the comment
            // query returns.
            initAdapter(); // 让帖子马上显示出来

            getComment(post);
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activityRootView = findViewById(R.id.root_layout); // 跟布局

        Display display = getWindowManager().getDefaultDisplay(); // 得到当前屏幕的像素
        screenHeight = display.getHeight(); // 获得屏幕的高度
        // For example, a 1920-pixel-high screen gives a threshold of 640 pixels.
        keyHeight = screenHeight / 3; // 键盘高度稍微缩一下

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume so that the keyboard listener is attached whenever the screen
        // becomes active.
        activityRootView.addOnLayoutChangeListener(this);
    }

    // 适配
    private void initAdapter() {
        adapter = new PostCommentAdapter(this, list, new PostCommentAdapter.OnItemClick() {
            @Override
            public void onClick(AVObject object) {
                if (object != null && object.containsKey("from")) {
                    // 把评论来源作为回复对象
                    toUser = object.getAVUser("from");

                    // 回复谁
                    String toName = "";
                    // 评论的人名称
                    if (toUser.containsKey("nickName") && !TextUtils.isEmpty(
                            toUser.get("nickName").toString())) {
                        toName = toUser.get("nickName").toString();
                    } else {
                        toName = toUser.get("username").toString();
                    }
                    etComment.setHint("回复 " + toName);
                    EditTextUtil.showSoftInputFromWindow(PostInfoActivity.this, etComment);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    // 根据帖子，获取评论
    public void getComment(final AVObject post) {
        // Queries Comment rows whose postId is this post's objectId, newest first, with "from" and
        // "to" included so that the adapter can read user names. It is public because the adapter
        // calls it after a comment like is saved.
        AVQuery<AVObject> avQuery = new AVQuery<>("Comment");
        avQuery.whereEqualTo("postId", post.getObjectId());
        avQuery.orderByDescending("createdAt");
        avQuery.include("from");
        avQuery.include("to");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    updateUI(list, post);
                } else {
                    e.printStackTrace();
                    Toast.makeText(PostInfoActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void updateUI(List<AVObject> commentData, AVObject postData) {
        if (list == null) {
            list = new ArrayList<>();
        }

        // Clearing and re-adding keeps index 0 as the post and keeps the adapter's reference
        // valid.
        list.clear();
        list.add(postData); // 第一个数据，是帖子数据
        if (commentData != null) {
            list.addAll(commentData); // 后来的数据都是评论数据
        }
        if (adapter != null) {
            adapter.refreshList(list);
        } else {
            initAdapter();
        }
    }

    // 发送评论
    private void sendComment() {
        // The text is trimmed, so input with only spaces counts as empty. The login check runs
        // before the empty check.
        String comment = etComment.getText().toString().trim();
        if (!UserConfig.INSTANCE.isLogin()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_LONG).show();
        } else {
            // The progress dialog is closed in the save callback for both success and failure.
            progressDialog = UIUtils.buildProgressDialog(this, "正在发布...", progressDialog);
            final AVObject com = new AVObject("Comment");
            com.put("content", comment); // 评论内容
            com.put("from", UserConfig.INSTANCE.getCurrentUser()); // 评论人
            if (toUser != null) {
                com.put("to", toUser); // 被评论人
            }
            // The comment is linked to the post by its objectId, which is the same field that
            // getComment filters on.
            com.put("postId", post.getObjectId()); // 评论的帖子 id
            com.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        // On success the comments are reloaded and the draft, hint and reply
                        // target are reset. After a failure the draft is kept so the user can send
                        // it again.
                        getComment(post); // 获取该帖子下的评论
                        etComment.setText("");
                        etComment.setHint("写评论");
                        toUser = null;
                        Toast.makeText(PostInfoActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PostInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    UIUtils.cancelProgressDialog(progressDialog);
                }
            });
        }
    }

    // 底部输入框随键盘高度变化监听
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a growth of the root view's bottom by more than keyHeight, taken as the keyboard
        // closing, clears the draft and reply target. For example, with a threshold of 640, a
        // change from 1100 to 1800 is 700 and clears them.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight) && oldBottom != 0 && bottom != 0) {
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            etComment.setText("");
            etComment.setHint("写评论");
            toUser = null;
        }
    }
}
