/*
 * Shows the signed-in user's nickname, signature and round avatar, and lets each be changed. The
 * name and signature rows open EditInfoActivity with a title and the current value. The avatar row
 * opens a media picker, shows the picked image at once, uploads it as a file, then stores the
 * file's URL on the user. A successful avatar save posts an EditInfoEvent, which this activity
 * also receives on the main thread and answers by re-reading the user through setData. The
 * activity registers on EventBus in onCreate and unregisters in onDestroy, so events reach it only
 * while it exists.
 */
package com.yt.lottery.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.guoxiaoxing.phoenix.core.listener.OnPickerListener;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.core.model.MimeType;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.yt.lottery.R;
import com.yt.lottery.event.EditInfoEvent;
import wy.utils.GlideCircleTransform;
import wy.utils.UIUtils;

import java.io.FileNotFoundException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.activities.CommonActivity;

import user.UserConfig;

public class MyInfoActivity extends CommonActivity {
    private LinearLayout llHead;
    private LinearLayout llName;
    private LinearLayout llSign;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvSign;
    /**
     * Cached values read from the user in setData; each keeps its previous value when the user
     * lacks the key, and is sent to EditInfoActivity as the current content.
     */
    private String nickName;
    private String sign;
    /**
     * Shared by handlerData and its upload callbacks, so whichever path ends the upload cancels
     * the same dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Runs on the main thread because setData writes to views; any non-null event, whatever its
     * tag, triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditInfoSuccess(EditInfoEvent event) {
        if (event != null) {
            setData();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // Registered before the first setData, so an event posted from here on is not missed; it
        // must be paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initUI must run before setData, because setData writes to tvName, tvSign and ivHead,
        // which are only looked up there.
        initUI();
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the bus keeps a reference to the destroyed activity and would still call
        // onEditInfoSuccess on its views.
        EventBus.getDefault().unregister(this);
    }

    private void initUI() {
        llHead = findViewById(R.id.llHead);
        llName = findViewById(R.id.llName);
        llSign = findViewById(R.id.llSign);
        ivHead = findViewById(R.id.ivHead);
        tvName = findViewById(R.id.tvName);
        tvSign = findViewById(R.id.tvSign);
        llHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPic();
            }
        });
        llName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyInfoActivity.this, EditInfoActivity.class);
                // The editor receives a title and the cached nickname, which is null if the user
                // never had one.
                intent.putExtra(EditInfoActivity.INTENT_TITLE, "昵称");
                intent.putExtra(EditInfoActivity.INTENT_CONTENT, nickName);
                startActivity(intent);
            }
        });
        llSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyInfoActivity.this, EditInfoActivity.class);
                // Same editor as the name row, told apart only by the title string and the cached
                // signature passed with it.
                intent.putExtra(EditInfoActivity.INTENT_TITLE, "个性签名");
                intent.putExtra(EditInfoActivity.INTENT_CONTENT, sign);
                startActivity(intent);
            }
        });
    }

    private void setData() {
        AVUser user = UserConfig.INSTANCE.getCurrentUser();
        // Only keys present on the user overwrite the cached fields; a missing key leaves the
        // earlier value in place.
        if (user.containsKey("nickName")) {
            nickName = user.get("nickName").toString();
        }
        if (user.containsKey("sign")) {
            sign = user.get("sign").toString();
        }
        // An empty or null value leaves the view's current text, such as the layout default,
        // untouched.
        if (!TextUtils.isEmpty(nickName)) {
            tvName.setText(nickName);
        }
        if (!TextUtils.isEmpty(sign)) {
            tvSign.setText(sign);
        }
        // The avatar is centre-cropped and then made round by GlideCircleTransform; handlerData
        // builds the same options for its local preview.
        if (user.containsKey("iconUrl")) {
            RequestOptions options = new RequestOptions();
            options.centerCrop();
            options.transform(new GlideCircleTransform(this));
            Glide.with(this).load(user.get("iconUrl")).apply(options).into(ivHead);
        }
    }

    private void editPic() {
        // Opens the picker for exactly one item, with minimum and maximum both 1, under request
        // code 1; this code handles the result through the listener's onPickSuccess.
        Phoenix.with()
                .theme("THEME_DEFAULT")// 主题
                .fileType(MimeType.ofAll())//显示的文件类型图片、视频、图片和视频
                .maxPickNumber(1)// 最大选择数量
                .minPickNumber(1)// 最小选择数量
                .spanCount(4)// 每行显示个数
                .pickMode(2)// 选择模式
                .enablePreview(true)// 是否开启预览
                .enableCamera(true)// 是否开启拍照
                .enableAnimation(true)// 选择界面图片点击效果
                .enableCompress(true)// 是否开启压缩
                .thumbnailHeight(160)// 选择界面图片高度
                .thumbnailWidth(160)// 选择界面图片宽度
                .enableClickSound(true)// 是否开启点击声音
                .videoSecond(0)//显示多少秒以内的视频or音频也可适用
                .onPickerListener(new OnPickerListener() {
                    @Override
                    public void onPickSuccess(List<MediaEntity> pickList) {
                        handlerData(pickList);
                    }

                    @Override
                    public void onPickFailed(String errorMessage) {
                    }
                })
                .start(MyInfoActivity.this, 1);
    }

    private void handlerData(List<MediaEntity> pickList) {
        // A null or empty pick does nothing, and only the first entry is used.
        if (pickList != null && pickList.size() > 0) {
            try {
                MediaEntity mediaEntity = pickList.get(0);
                if (mediaEntity != null) {
                    // The returned dialog is kept in the field so each callback path below can
                    // cancel it.
                    progressDialog = UIUtils.buildProgressDialog(MyInfoActivity.this, "正在上传...", progressDialog);
                    RequestOptions options = new RequestOptions();
                    options.centerCrop();
                    options.transform(new GlideCircleTransform(this));
                    // The picked image is shown from its local path straight away, before the
                    // upload finishes.
                    Glide.with(this).load(mediaEntity.getLocalPath()).apply(options).into(ivHead);
                    // Throws FileNotFoundException for an unreadable path, which is caught below;
                    // the uploaded file is named head.
                    final AVFile file = AVFile.withAbsoluteLocalPath("head", mediaEntity.getLocalPath());
                    file.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(AVException e) {
                            // Success is judged by the file having a URL after the save, not by e;
                            // an empty URL takes the failure branch.
                            if (!TextUtils.isEmpty(file.getUrl())) {
                                AVUser user = UserConfig.INSTANCE.getCurrentUser();
                                // The URL is put on the current user and saved, so later calls to
                                // setData read it back under iconUrl.
                                user.put("iconUrl", file.getUrl());
                                user.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            // The posted event also reaches this activity's own
                                            // subscriber, which reloads the avatar from the saved
                                            // URL.
                                            EditInfoEvent event = new EditInfoEvent();
                                            event.setTag("edit_ead_event_tag");
                                            EventBus.getDefault().post(event);
                                            Toast.makeText(MyInfoActivity.this, "头像上传成功", Toast.LENGTH_LONG).show();
                                            UIUtils.cancelProgressDialog(progressDialog);
                                        } else {
                                            Toast.makeText(MyInfoActivity.this, "头像上传失败,请重试", Toast.LENGTH_LONG).show();
                                            UIUtils.cancelProgressDialog(progressDialog);
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(MyInfoActivity.this, "头像上传失败,请重试", Toast.LENGTH_LONG).show();
                                UIUtils.cancelProgressDialog(progressDialog);
                            }
                        }
                    });
                }
            } catch (FileNotFoundException e) {
                // Reached before any upload starts, so the dialog built above is cancelled here.
                e.printStackTrace();
                Toast.makeText(MyInfoActivity.this, "头像上传失败,请重试", Toast.LENGTH_LONG).show();
                UIUtils.cancelProgressDialog(progressDialog);
            }
        }
    }
}
