/*
 * Creates a new Note or edits an existing one, depending on whether an object id came in the
 * intent. In edit mode the title and description fields are prefilled from the extras, and saving
 * runs a cloud query update on that objectId. Otherwise addNote saves a new Note tied to the
 * current user. Both paths end in updateUI. On success it posts an AddNoteEvent on the default
 * EventBus, shows a toast and finishes; on failure it shows the error and keeps the screen open.
 */
package wy.note;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVCloudQueryResult;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CloudQueryCallback;
import com.avos.avoscloud.SaveCallback;
import com.belnofen.common.R;

import org.greenrobot.eventbus.EventBus;

import user.UserConfig;

import wy.utils.UIUtils;

public class AddNoteActivity extends AppCompatActivity {

    public static String INTENT_NODE_ID = "intent_node_id";
    public static String INTENT_NODE_TITLE = "intent_node_title";
    public static String INTENT_NODE_DESC = "intent_node_desc";

    private EditText etDesc;
    private EditText etTitle;
    private ImageView ivSave;
    private ProgressDialog progressDialog;
    private String objectId;
    private String title;
    private String desc;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        initUI();
        // A non-empty objectId puts sendNote on the update path instead of addNote.
        objectId = getIntent().getStringExtra(INTENT_NODE_ID);
        title = getIntent().getStringExtra(INTENT_NODE_TITLE);
        if(!TextUtils.isEmpty(title)){
            etTitle.setText(title);
        }
        desc = getIntent().getStringExtra(INTENT_NODE_DESC);
        if(!TextUtils.isEmpty(desc)){
            etDesc.setText(desc);
        }
    }

    private void initUI(){
        etDesc = (EditText) findViewById(R.id.etDesc);
        etTitle = (EditText) findViewById(R.id.etTitle);
        ivSave = (ImageView) findViewById(R.id.ivSave);

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is used only for validation and for the update query. addNote
                // reads the fields again without trimming, so a new note keeps the text exactly as
                // typed.
                String title = etTitle.getText().toString().trim();
                String desc = etDesc.getText().toString().trim();
                sendNote(title,desc);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendNote(String title,String desc){
        if(TextUtils.isEmpty(title)){
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_LONG).show();
        }else if(TextUtils.isEmpty(desc)){
            Toast.makeText(this, "请填写记录", Toast.LENGTH_LONG).show();
        }else{
            // The dialog shown here is cancelled in updateUI, which both save paths call from
            // their callbacks.
            progressDialog = UIUtils.buildProgressDialog(this, "处理中...", progressDialog);
            if(!TextUtils.isEmpty(objectId)){
                // The values after the callback fill the placeholders in order: title, desc, then
                // objectId.
                String sql = "update Note set title=?,desc=? where objectId=?";
                AVQuery.doCloudQueryInBackground(sql, new CloudQueryCallback<AVCloudQueryResult>() {
                    @Override
                    public void done(AVCloudQueryResult avCloudQueryResult, AVException e) {
                        updateUI(e,"修改成功");
                    }
                }, title, desc, objectId);
            }else
                addNote();
        }
    }

    private void addNote(){
        AVObject avObject = new AVObject("Note");
        // The ACL grants read and write access to the current user only. userId is also stored so
        // that SearchNoteActivity can filter notes by owner.
        AVACL avacl = new AVACL();
        avacl.setReadAccess(UserConfig.INSTANCE.getCurrentUser(), true);
        avacl.setWriteAccess(UserConfig.INSTANCE.getCurrentUser(), true);
        avObject.setACL(avacl);
        avObject.put("title", etTitle.getText().toString());
        avObject.put("desc", etDesc.getText().toString());
        avObject.put("userId", UserConfig.INSTANCE.getCurrentUser().getObjectId());
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                updateUI(e,"添加成功");
            }
        });
    }

    /**
     * The event tag "add_note_even_tag" is what a subscriber receives.
     */
    private void updateUI(AVException e,String msg){
        if(e == null) {
            AddNoteEvent evenEntity = new AddNoteEvent();
            evenEntity.setTag("add_note_even_tag");
            EventBus.getDefault().post(evenEntity);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            finish();
        }
        else
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        UIUtils.cancelProgressDialog(progressDialog);
    }
}
