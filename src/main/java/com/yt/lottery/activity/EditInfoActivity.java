/*
 * Edits one profile text of the current user. The title extra selects the field (nickname or
 * signature), and the content extra prefills the editor. Saving validates the trimmed input and
 * writes it under "nickName" or "sign". It then saves the user in the background. On success it
 * posts an EditInfoEvent, tagged by field, on the default EventBus and finishes.
 */
package com.yt.lottery.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.yt.lottery.R;
import com.yt.lottery.event.EditInfoEvent;

import org.greenrobot.eventbus.EventBus;

import ui.activities.CommonActivity;

import user.UserConfig;

/**
 * 描述：编辑昵称或者签名的Activity
 */
public class EditInfoActivity extends CommonActivity {
    public static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_CONTENT = "intent_content";

    private TextView tvTitle;
    private EditText etContent;
    private TextView tvSave;
    private String title;

    /**
     * Limits are compared against String.length, so they count UTF-16 chars, matching the 10- and
     * 30-character limits named in the toasts.
     */
    private static final int NICK_NAME_MAX_LENGTH = 10;
    private static final int SIGN_MAX_LENGTH = 30;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        etContent = (EditText) findViewById(R.id.etContent);
        // The title is kept because save uses it to choose the field; any title other than the two
        // expected labels makes every save stop with a failure toast.
        title = getIntent().getStringExtra(INTENT_TITLE);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        String content = getIntent().getStringExtra(INTENT_CONTENT);
        if (!TextUtils.isEmpty(content)) {
            etContent.setText(content);
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });


    }

    private void save() {
        // Trimming makes whitespace-only input count as empty and be rejected.
        final String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "信息不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        String key = "";
        // Example: under the nickname title, an 11-char trimmed entry exceeds 10, so save stops
        // with a toast before any network call.
        if ("昵称".equals(title)) {
            key = "nickName";
            if (content.length() > NICK_NAME_MAX_LENGTH) {
                Toast.makeText(this, "昵称的长度不能超过10个字", Toast.LENGTH_LONG).show();
                return;
            }
        } else if ("个性签名".equals(title)) {
            key = "sign";
            if (content.length() > SIGN_MAX_LENGTH) {
                Toast.makeText(this, "个性签名的长度不能超过30个字", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, "保存失败,请重试", Toast.LENGTH_LONG).show();
            return;
        }
        AVUser currentUser = UserConfig.INSTANCE.getCurrentUser();
        currentUser.put(key, content);
        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // A null exception means the background save succeeded.
                if (e == null) {
                    EditInfoEvent eventObj = new EditInfoEvent();
                    // The title already matched one of these two labels before saving, so one tag
                    // is always set here.
                    if ("昵称".equals(title)) {
                        eventObj.setTag("edit_nick_name_event_tag");
                    } else if ("个性签名".equals(title)) {
                        eventObj.setTag("edit_sign_event_tag");
                    }
                    eventObj.setContent(content);
                    EventBus.getDefault().post(eventObj);
                    Toast.makeText(EditInfoActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                    EditInfoActivity.this.finish();
                } else {
                    Toast.makeText(EditInfoActivity.this, "保存失败,请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
