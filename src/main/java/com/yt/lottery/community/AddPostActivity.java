/*
 * Lets a signed-in user write a post with a title, a body and up to nine picked pictures or
 * videos, then saves it as a "Post" object in the background. The grid holds the picked items
 * followed by one "addPic" marker entry, and tapping that marker opens the Phoenix picker, whose
 * result replaces both list and selectList. Sending checks login, title and body, shows a progress
 * dialog and attaches each item of selectList as a file field. On success it posts an AddPostEvent
 * on EventBus so a listening post list reloads, then closes the screen.
 */
package com.yt.lottery.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.guoxiaoxing.phoenix.core.listener.OnPickerListener;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.yt.lottery.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import user.UserConfig;

import wy.community.AddPostEvent;

public class AddPostActivity extends AppCompatActivity {
    private EditText etDesc,etTitle;
    private ImageView ivSave;
    private RecyclerView recyclerView;
    private AddImageGridViewAdapter adapter;
    /**
     * Backs the grid: the picked items in order, always followed by the "addPic" marker entry.
     */
    private List<MediaEntity> list;
    /**
     * Only the picked items, without the marker; these are the ones attached to the post.
     */
    private List<MediaEntity> selectList;
    ProgressDialog progressDialog;

    //每行显示数量
    public static final int PIC_LINE_COUNT = 3;
    public static int REQUEST_CODE = 2;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        initUI();
    }

    private void initUI() {
        etDesc = (EditText) findViewById(R.id.etDesc);
        etTitle = (EditText) findViewById(R.id.etTitle);
        ivSave = (ImageView) findViewById(R.id.ivSave);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        list = new ArrayList<>();
        selectList = new ArrayList<>();

        // The marker makes the add tile appear before anything is picked; its compressed path is
        // the only field set on it.
        MediaEntity end = new MediaEntity();
        end.setCompressPath("addPic");
        list.add(end);

        GridLayoutManager manager = new GridLayoutManager(this, PIC_LINE_COUNT, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new AddImageGridViewAdapter(this, list, new AddImageGridViewAdapter.OnItemClick() {
            @Override
            public void onClick(MediaEntity modal) {
                if (modal != null) {
                    String url = modal.getCompressPath();
                    if (!TextUtils.isEmpty(url)) {
                        // Only the add tile opens the picker; tapping a picked thumbnail does
                        // nothing.
                        if (url.equals("addPic")) {
                            Phoenix.with()
                                    .theme("THEME_DEFAULT")// 主题
                                    .fileType(MimeType.ofAll())//显示的文件类型图片、视频、图片和视频
                                    .maxPickNumber(9)// 最大选择数量
                                    .minPickNumber(0)// 最小选择数量
                                    .spanCount(4)// 每行显示个数
                                    .pickMode(2)// 多选 or 单选
                                    .enablePreview(true)// 是否开启预览
                                    .enableCamera(true)// 是否开启拍照
                                    .enableAnimation(true)// 选择界面图片点击效果
                                    .enableCompress(true)// 是否压缩
                                    .thumbnailHeight(160)// 选择界面图片高度
                                    .thumbnailWidth(160)// 选择界面图片宽度
                                    .enableClickSound(true)// 是否开启点击声音
                                    .videoSecond(0)//显示多少秒以内的视频
                                    .onPickerListener(new OnPickerListener() {
                                        @Override
                                        public void onPickSuccess(List<MediaEntity> pickList) {
                                            // A new pick replaces the earlier one rather than
                                            // adding to it. Picking two items and then three
                                            // leaves three thumbnails plus the add tile, not five.
                                            list.clear();
                                            selectList.clear();
                                            // selectList now refers to the picker's own list, so
                                            // the clear above only empties the previous one.
                                            selectList = pickList;
                                            list.addAll(pickList);
                                            MediaEntity end = new MediaEntity();
                                            end.setCompressPath("addPic");
                                            // Appended after the picks so the add tile stays last
                                            // in the grid.
                                            list.add(end);
                                            // This is the same list object the adapter already
                                            // holds; refrush points it there again and redraws.
                                            adapter.refrush(list);
                                        }

                                        @Override
                                        public void onPickFailed(String errorMessage) {
                                            // 失败
                                        }
                                    }).start(AddPostActivity.this, 1);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of whitespace fails the emptiness checks in
                // sendPost.
                String title = etTitle.getText().toString().trim();
                String desc = etDesc.getText().toString().trim();
                sendPost(title, desc);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void sendPost(String title,String desc){
        // Checks run in order: login, then title, then body. The first failure shows a toast and
        // returns before any dialog appears.
        if (!UserConfig.INSTANCE.isLogin()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(desc)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        buildProgressDialog(this, "正在发布...");
        AVObject post = new AVObject("Post");
        // The stored title and body are read again from the fields untrimmed; the trimmed values
        // only decide whether sending goes ahead.
        post.put("title", etTitle.getText().toString());
        post.put("desc", etDesc.getText().toString());
        post.put("owner", UserConfig.INSTANCE.getCurrentUser());
        if (selectList != null) {
            try {
                // Field names follow pick order. The third picked item goes under "image_2" as a
                // file named "pic2", built from its local path rather than the compressed one.
                // Nine picks give image_0 to image_8, the keys the community list reads.
                for (int i = 0; i < selectList.size(); i++) {
                    MediaEntity mediaEntity = selectList.get(i);
                    post.put("image_" + i, AVFile.withAbsoluteLocalPath("pic" + i, mediaEntity.getLocalPath()));
                }
            } catch (FileNotFoundException e) {
                // A picture that can't be read stops the post, which stays open to send again.
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                cancelProgressDialog();
                return;
            }
        }
        // The dialog is dismissed whichever way the save ends. A failed save shows the error as a
        // toast and leaves the screen open.
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AddPostEvent addPostEvent = new AddPostEvent();
                    // CommunityFragment.onAddPostSuccess compares this exact tag before reloading,
                    // so the two strings must match.
                    addPostEvent.setTag("add_post_even_tag");
                    EventBus.getDefault().post(addPostEvent);
                    Toast.makeText(AddPostActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddPostActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                cancelProgressDialog();
            }
        });
    }

    /**
     * The dialog is built once and reused; later calls only change its message and show it again.
     * The user can dismiss it.
     */
    public void buildProgressDialog(Context mContext, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was built or when it is already hidden.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
