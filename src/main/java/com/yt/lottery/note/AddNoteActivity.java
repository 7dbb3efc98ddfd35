/*
 * Lets the user write a note with a title and a description, then either creates a new Note row or
 * updates an existing one on the cloud backend. onCreate reads an optional note id, title and
 * description from the intent; a present id puts the screen in edit mode. The save button runs
 * sendNote, which checks both inputs and then either runs a parameterised CQL update or calls
 * addNote to save a new row. Both paths end in updateUI, which posts an AddNoteEvent so the note
 * list reloads, then closes the screen.
 */
package com.yt.lottery.note;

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
import com.yt.lottery.R;

import org.greenrobot.eventbus.EventBus;

import user.UserConfig;

import wy.note.AddNoteEvent;
import wy.utils.DateUtils;
import wy.utils.UIUtils;

public class AddNoteActivity extends AppCompatActivity {

    private EditText etDesc;
    private EditText etTitle;
    private ImageView ivSave;
    private ProgressDialog progressDialog;
    /**
     * Id of the note being edited, taken from INTENT_NODE_ID; when it is null or empty, sendNote
     * creates a new note instead of updating one.
     */
    private String objectId;
    /**
     * Extra keys read in onCreate; AddNoteFragment.onClickItem fills all three when it opens an
     * existing note.
     */
    public static String INTENT_NODE_ID="intent_node_id";
    public static String INTENT_NODE_TITLE="intent_node_title";
    public static String INTENT_NODE_DESC="intent_node_desc";
    private String title;
    private String desc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        initUI();
        objectId=getIntent().getStringExtra(INTENT_NODE_ID);
        title=getIntent().getStringExtra(INTENT_NODE_TITLE);
        // Inputs are prefilled only for non-empty extras, so opening from the add button leaves
        // both fields blank.
        if(!TextUtils.isEmpty(title)){
            etTitle.setText(title);
        }
        desc=getIntent().getStringExtra(INTENT_NODE_DESC);
        if(!TextUtils.isEmpty(desc)){
            etDesc.setText(desc);
        }
    }

    private void initUI() {
        etDesc=findViewById(R.id.etDesc);
        etTitle=findViewById(R.id.etTitle);
        ivSave=findViewById(R.id.ivSave);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that input made only of spaces fails the emptiness checks in
                // sendNote.
                String title=etTitle.getText().toString().trim();
                String desc=etDesc.getText().toString().trim();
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

    private void sendNote(String title, String desc) {
        if(TextUtils.isEmpty(title)){
            Toast.makeText(AddNoteActivity.this,"标题不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        if(TextUtils.isEmpty(desc)){
            Toast.makeText(AddNoteActivity.this,"请填写记录",Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog stays up until updateUI cancels it in the save or update callback.
        progressDialog= UIUtils.buildProgressDialog(AddNoteActivity.this,"处理中...",progressDialog);
        // A non-empty id means editing: only title and desc are rewritten with the trimmed values,
        // and the row's createdData and userId stay as stored.
        if(!TextUtils.isEmpty(objectId)){
            // values are bound as CQL parameters
            AVQuery.doCloudQueryInBackground("update Note set title=?,desc=? where objectId=?", new CloudQueryCallback<AVCloudQueryResult>() {
                @Override
                public void done(AVCloudQueryResult avCloudQueryResult, AVException e) {
                    updateUI(e,"修改成功");
                }
            }, title, desc, objectId);
        } else {
            // addNote reads the fields again without trimming, so a new note keeps any surrounding
            // spaces the user typed.
            addNote();
        }
    }

    private void addNote() {
        // Only the current user is granted read and write access. userId and createdData are the
        // two fields AddNoteFragment.getData filters on, so getCurrentDay must give the same day
        // format the fragment builds with getDayBySecond, or the note never shows under its day.
        AVObject note=new AVObject("Note");
        AVACL acl=new AVACL();
        acl.setReadAccess(UserConfig.INSTANCE.getCurrentUser(),true);
        acl.setWriteAccess(UserConfig.INSTANCE.getCurrentUser(),true);
        note.setACL(acl);
        note.put("title",etTitle.getText().toString());
        note.put("createdData", DateUtils.getCurrentDay());
        note.put("desc",etDesc.getText().toString());
        note.put("userId",UserConfig.INSTANCE.getCurrentUser().getObjectId());
        note.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                updateUI(e,"添加成功");
            }
        });
    }

    /**
     * On success, posts an AddNoteEvent with the tag AddNoteFragment checks for, shows msg and
     * closes the screen. On failure, it shows the backend's message and keeps the screen open so
     * the user can try again. The progress dialog is cancelled in both cases.
     */
    private void updateUI(AVException e,String msg) {
        if(e==null){
            AddNoteEvent event=new AddNoteEvent();
            event.setTag("add_note_even_tag");
            EventBus.getDefault().post(event);
            Toast.makeText(AddNoteActivity.this,msg,Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(AddNoteActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        UIUtils.cancelProgressDialog(progressDialog);
    }
}
