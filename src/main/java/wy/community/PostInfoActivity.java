/*
 * Shows one post together with its comments and lets a logged-in user comment on it or reply to
 * another commenter. The post arrives as a parcelable intent extra and always sits at index 0 of
 * the list handed to the adapter, followed by the fetched Comment objects, newest first. Tapping
 * an item that carries a "from" user stores that user in toUser, and the next saved comment
 * records them as "to". toUser is cleared after a successful send, or when the root layout grows
 * by more than a third of the screen height, which is read as the soft keyboard closing.
 */
package wy.community;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.belnofen.common.R;

import java.util.ArrayList;
import java.util.List;

import user.UserConfig;

import wy.utils.EditTextUtil;
import wy.utils.UIUtils;

public class PostInfoActivity extends AppCompatActivity implements View.OnLayoutChangeListener{

    public static final String INTENT_POST_INFO = "post_info";
    private RecyclerView recyclerView;
    private List<AVObject> list;
    private PostCommentAdapter adapter;
    private AVObject post;
    private EditText etComment;
    private LinearLayout llSend;
    private ProgressDialog progressDialog;
    private AVUser toUser;
    private View activityRootView;
    /**
     * screenHeight and keyHeight are set once in onCreate; keyHeight is the threshold
     * onLayoutChange uses to tell a keyboard change from a small layout shift.
     */
    private int screenHeight = 0;
    private int keyHeight = 0;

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
        // With no post extra, nothing else is set up: the list, the adapter and the comment query
        // are all skipped.
        post = getIntent().getParcelableExtra(INTENT_POST_INFO);
        if(null != post){
            list = new ArrayList<>();
            list.add(post);
            initAdapter();
            getComment(post);
        }
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activityRootView = findViewById(R.id.root_layout);

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920-pixel-high display gives a keyHeight of 640.
        keyHeight = screenHeight/3;

    }

    @Override
    protected void onResume() {
        super.onResume();
        //添加layout大小发生改变监听器
        activityRootView.addOnLayoutChangeListener(this);
    }

    private void initAdapter(){
        adapter = new PostCommentAdapter(this, list, new PostCommentAdapter.OnItemClick() {
            @Override
            public void onClick(AVObject avObject) {
                // Items without a "from" user (the post itself, for instance) do nothing. The
                // reply hint shows the nickname when it is present and non-empty, and otherwise
                // the username.
                if(avObject != null && avObject.containsKey("from")){
                    toUser = avObject.getAVUser("from");
                    String toName;
                    if(toUser.containsKey("nickName") && !TextUtils.isEmpty(toUser.get("nickName").toString()))
                        toName = toUser.get("nickName").toString();
                    else
                        toName = toUser.get("username").toString();
                    etComment.setHint("回复 " + toName);
                    EditTextUtil.showSoftInputFromWindow(PostInfoActivity.this,etComment);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads the Comment rows whose postId matches this post's objectId, newest first. include()
     * makes the "from" and "to" users come back filled in, so the adapter and the reply hint can
     * read their fields. On failure the stack trace is printed and the shown list is left
     * unchanged.
     */
    public void getComment(final AVObject post){
        AVQuery<AVObject> avQuery = new AVQuery<>("Comment");
        avQuery.whereEqualTo("postId",post.getObjectId());
        avQuery.orderByDescending("createdAt");
        avQuery.include("from");
        avQuery.include("to");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if(e == null){
                    updateUI(list,post);
                }else
                    e.printStackTrace();
            }
        });
    }

    /**
     * Rebuilds the shared list in place: the post goes first, then the comments. The adapter is
     * created on first use and refreshed after that.
     */
    private void updateUI(List<AVObject> list, AVObject post) {
        if(this.list == null)
            this.list = new ArrayList<>();
        this.list.clear();
        this.list.add(post);
        if(list != null)
            this.list.addAll(list);
        if(adapter != null)
            adapter.refreshList(this.list);
        else
            initAdapter();
    }

    /**
     * Login is checked before the trimmed content is checked for emptiness. Only when both pass is
     * a Comment saved, with content, the current user as "from", toUser as "to" when a reply is
     * pending, and postId. On success the comments are reloaded and the reply state is reset. The
     * progress dialog is cancelled whether the save succeeds or fails.
     */
    private void sendComment(){
        String content = etComment.getText().toString().trim();
        if(!UserConfig.INSTANCE.isLogin()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(content)){
            Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_LONG).show();
        }else{
            progressDialog = UIUtils.buildProgressDialog(this, "正在发布...", progressDialog);
            AVObject avObject = new AVObject("Comment");
            avObject.put("content", content);
            avObject.put("from", UserConfig.INSTANCE.getCurrentUser());
            if(null != toUser)
                avObject.put("to", toUser);
            avObject.put("postId", post.getObjectId());
            avObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        getComment(post);
                        etComment.setText("");
                        etComment.setHint("写评论");
                        toUser = null;
                        Toast.makeText(PostInfoActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PostInfoActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                    UIUtils.cancelProgressDialog(progressDialog);
                }
            });
        }
    }

    /**
     * The zero checks skip layouts that have no earlier bottom, such as the first pass. Example:
     * with keyHeight 640, a bottom moving from 1200 to 1900 grows by 700, so the input text and
     * toUser are cleared; a shrink of the same size is left alone.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        //old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值

        //现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight))) {
            //软键盘弹起时不做处理

        } else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight))) {
            //软键盘关闭，重置回复状态
            etComment.setText("");
            etComment.setHint("写评论");
            toUser = null;
        }
    }
}
