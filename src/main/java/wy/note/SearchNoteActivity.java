/*
 * Searches the current user's notes for a keyword that appears in either the title or the
 * description, and lists the matches with AddNoteFragment.MyAdapter. An empty keyword, or a user
 * who is not logged in, stops the search before any query is sent. Tapping a result opens
 * AddNoteActivity in edit mode, passing the note's id along with its title and description when
 * present. The llNull view is shown whenever a search returns no notes.
 */
package wy.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.belnofen.common.R;

import java.util.ArrayList;
import java.util.List;

import user.UserConfig;

public class SearchNoteActivity extends AppCompatActivity {
    private LinearLayout llSearch;
    private EditText etSearch;
    private ListView listView;
    private LinearLayout llNull;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_note);
        initUI();
    }

    private void initUI(){
        llNull = (LinearLayout) findViewById(R.id.llNull);
        // Kept hidden until the first search returns, so the empty state does not appear before
        // the user has searched.
        llNull.setVisibility(View.GONE);
        etSearch = (EditText) findViewById(R.id.etSearch);
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = etSearch.getText().toString().trim();
                if(TextUtils.isEmpty(key))
                    Toast.makeText(SearchNoteActivity.this, "关键词不能为空", Toast.LENGTH_LONG).show();
                else
                    getData(key);
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is null until a search has completed, so taps before then are
                // ignored.
                if(null != adapter){
                    AVObject avObject = adapter.getItem(position);
                    Intent intent = new Intent();
                    intent.setClass(SearchNoteActivity.this, AddNoteActivity.class);
                    // Title and description extras are added only when the note has those keys.
                    // The id is always passed, which puts AddNoteActivity on its update path.
                    if(avObject.containsKey("title"))
                        intent.putExtra(AddNoteActivity.INTENT_NODE_TITLE,avObject.get("title").toString());
                    if(avObject.containsKey("desc"))
                        intent.putExtra(AddNoteActivity.INTENT_NODE_DESC,avObject.get("desc").toString());
                    intent.putExtra(AddNoteActivity.INTENT_NODE_ID,avObject.getObjectId());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private AddNoteFragment.MyAdapter adapter;

    /**
     * The adapter is created on the first result and refreshed afterwards. A null or empty list
     * makes llNull visible.
     */
    private void updateUI(List<AVObject> list){
        if(adapter == null){
            adapter = new AddNoteFragment.MyAdapter(list);
            listView.setAdapter(adapter);
        }else
            adapter.refresh(list);
        if(null != list && list.size() > 0)
            llNull.setVisibility(View.GONE);
        else
            llNull.setVisibility(View.VISIBLE);

    }

    private void getData(String key){
        if(!UserConfig.INSTANCE.isLogin()){
            Toast.makeText(this,"请先登录", Toast.LENGTH_LONG).show();
            return;
        }

        // The two substring queries are OR-ed, and the userId condition on mainQuery applies to
        // both. For example, the key "milk" matches a note titled "buy milk" or one whose desc
        // contains "milk", but only when its userId is the current user's objectId.
        AVQuery<AVObject> query1 = new AVQuery<AVObject>("Note");
        query1.whereContains("title", key);
        AVQuery<AVObject> query2 = new AVQuery<AVObject>("Note");
        query2.whereContains("desc", key);
        List<AVQuery<AVObject>> queries = new ArrayList<AVQuery<AVObject>>();
        queries.add(query1);
        queries.add(query2);
        AVQuery<AVObject> mainQuery = AVQuery.or(queries);
        mainQuery.whereEqualTo("userId",UserConfig.INSTANCE.getCurrentUser().getObjectId());
        mainQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed search is told as such, not shown as no match.
                if(e == null)
                    updateUI(list);
                else
                    Toast.makeText(SearchNoteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
