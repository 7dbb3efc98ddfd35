/*
 * Shows a calendar and, below it, the logged-in user's notes for the chosen day, newest update
 * first. Each calendar click or page change sets currDate and calls getData, which queries the
 * backend and hands the result to updateUI and the inner adapter. EventBus events from
 * AddNoteActivity, login and logout reload or clear the list; the bus registration is tied to the
 * view's lifetime. Tapping a row opens AddNoteActivity to edit that note, and long-pressing a row
 * asks for confirmation and then deletes it with a CQL delete before reloading the day.
 */
package com.yt.lottery.note;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloudQueryResult;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CloudQueryCallback;
import com.avos.avoscloud.FindCallback;
import com.necer.ncalendar.calendar.NCalendar;
import com.necer.ncalendar.listener.OnCalendarChangeListener;
import com.yt.lottery.R;
import com.yt.lottery.event.ExitLoginEvent;

import event.EventLoginSuccess;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

import ui.activities.LoginActivity;

import user.UserConfig;

import wy.note.AddNoteEvent;
import wy.note.SearchNoteActivity;
import wy.utils.DateUtils;
import wy.utils.DensityUtil;
import wy.utils.ScreenUtil;
import wy.utils.UIUtils;

public class AddNoteFragment extends Fragment {

    private NCalendar nCalendar;
    private LinearLayout llLogin;
    private LinearLayout llSearch;
    private LinearLayout llTarget;
    private RecyclerView recyclerView;
    /**
     * Day string set by the calendar callbacks; getData matches it against each note's
     * createdData.
     */
    private String currDate;
    private LinearLayout llAdd;
    /**
     * Built on the first non-null result, then reused through refresh.
     */
    private MyRecycleAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static Fragment newInstance() {
        Bundle bundle=new Bundle();
        AddNoteFragment fragment=new AddNoteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddNoteSuccess(AddNoteEvent addNoteEvent){
        // The tag must match the one AddNoteActivity.updateUI sets, or a saved or edited note does
        // not reload the list.
        if(addNoteEvent.getTag().equals("add_note_even_tag")){
            getData();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccess(EventLoginSuccess eventLoginSuccess){
        // Loads the current day's notes for the user who just logged in.
        getData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitLogin(ExitLoginEvent event){
        // Empties the list and shows the login prompt after logout.
        updateUI(null);
        llLogin.setVisibility(View.VISIBLE);
    }

    /**
     * If the user is logged in, it queries Note rows whose userId is the current user and whose
     * createdData equals currDate, newest updatedAt first, and passes them to updateUI. If not, it
     * clears the list and shows the login prompt. The result arrives on the callback, after this
     * method has returned.
     */
    private void getData() {
        AVQuery<AVObject> avQuery=new AVQuery<>("Note");
        if(UserConfig.INSTANCE.isLogin()){
            avQuery.whereEqualTo("userId",UserConfig.INSTANCE.getCurrentUser().getObjectId());
            avQuery.whereEqualTo("createdData",currDate);
            avQuery.orderByDescending("updatedAt");
            avQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if(e==null){
                        updateUI(list);
                    } else {
                        e.printStackTrace();
                        // The rows of the day shown before are cleared, and the failure is told.
                        updateUI(null);
                        if(getContext()!=null){
                            Toast.makeText(getContext(),"加载失败，请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // The prompt is hidden as soon as the query starts, not when its result arrives.
            llLogin.setVisibility(View.GONE);
        }  else {
            updateUI(null);
            llLogin.setVisibility(View.VISIBLE);
        }
    }

    private void updateUI(List<AVObject> list) {
        // A null list (logged out, or a failed load) clears the current rows.
        if(list!=null){
            // An empty result becomes one placeholder row marked noData, which the adapter shows
            // as the no-data view instead of an empty list.
            if(list.size()==0){
                //数据为空
                AVObject note=new AVObject();
                note.put("noData",true);
                list.add(note);
            }
            if (adapter != null) {
                adapter.refresh(list);
            } else {
                // The layout manager and adapter are attached only once; later loads go through
                // refresh.
                adapter = new MyRecycleAdapter(list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
            }
        } else if(adapter!=null){
            adapter.refresh(null);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_note,null);
        // Paired with the unregister call in onDestroyView, so a view created again registers once.
        EventBus.getDefault().register(this);
        initUI(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initUI(View view) {
        nCalendar=(NCalendar)view.findViewById(R.id.nCalendar);
        nCalendar.setOnCalendarChangeListener(new OnCalendarChangeListener() {
            @Override
            public void onClickCalendar(DateTime currentDateTime) {
                // Milliseconds are cut to whole seconds before conversion, e.g. 90500 ms becomes
                // "90".
                currDate= DateUtils.getDayBySecond(String.valueOf(currentDateTime.toDate().getTime()/1000));
                getData();
            }

            @Override
            public void onCalendarPageChanged(DateTime currentPageFirstDateTime) {
                // Turning the calendar page loads the notes of the first day of the new page.
                currDate= DateUtils.getDayBySecond(String.valueOf(currentPageFirstDateTime.toDate().getTime()/1000));
                getData();
            }
        });
        llLogin=view.findViewById(R.id.llLogin);
        llLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getContext(),LoginActivity.class);
                startActivity(intent);
            }
        });
        llSearch=view.findViewById(R.id.llSearch);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search only if the user is logged in; otherwise checkLoginOrLogin handles
                // the login.
                if(UserConfig.INSTANCE.checkLoginOrLogin(getActivity())){
                    Intent intent=new Intent();
                    intent.setClass(getContext(),SearchNoteActivity.class);
                    startActivity(intent);
                }

            }
        });
        llTarget=(LinearLayout)view.findViewById(R.id.llTarget);
        llTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nCalendar.toToday();
            }
        });
        recyclerView=view.findViewById(R.id.recyclerView);

        llAdd=view.findViewById(R.id.llAdd);
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same login check guards creating a note. No note id is passed, so
                // AddNoteActivity saves a new row.
                if(UserConfig.INSTANCE.checkLoginOrLogin(getActivity())){
                    Intent intent=new Intent();
                    intent.setClass(getContext(),AddNoteActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Asks for confirmation first; only the positive button goes on to deleteData with the note's
     * id.
     */
    private void deleteItem(final AVObject note){
        AlertDialog dialog=new AlertDialog.Builder(getContext())
                .setIcon(R.drawable.icon_app)
                .setTitle("删除记录")
                .setMessage("是否要删除这条记录？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteData(note.getObjectId());
                    }
                }).create();
        dialog.show();

    }

    /**
     * Deletes the row by id with a CQL statement. On success it reloads the current day, so the
     * row disappears. The progress dialog is cancelled whatever the outcome.
     */
    private void deleteData(String objectId) {
        progressDialog= UIUtils.buildProgressDialog(getContext(),"正在清理",progressDialog);
        AVQuery.doCloudQueryInBackground("delete from Note where objectId='" + objectId + "'", new CloudQueryCallback<AVCloudQueryResult>() {
            @Override
            public void done(AVCloudQueryResult avCloudQueryResult, AVException e) {
                if(e==null){
                    getData();
                    // Left before the result came back: there is no context for the toast.
                    if(getContext()!=null){
                        Toast.makeText(getContext(),"删除成功",Toast.LENGTH_LONG).show();
                    }
                } else if(getContext()!=null){
                    Toast.makeText(getContext(),"删除失败，请稍后重试！",Toast.LENGTH_LONG).show();
                }
                UIUtils.cancelProgressDialog(progressDialog);
            }
        });
    }

    /**
     * Passes the id every time, and the title and description only if the note has them. The id
     * puts AddNoteActivity in update mode.
     */
    public void onClickItem(AVObject note){
        Intent intent=new Intent();
        intent.setClass(getContext(),AddNoteActivity.class);
        if(note.containsKey("title")){
            intent.putExtra(AddNoteActivity.INTENT_NODE_TITLE,note.get("title").toString());
        }
        if(note.containsKey("desc")){
            intent.putExtra(AddNoteActivity.INTENT_NODE_DESC,note.get("desc").toString());
        }
        intent.putExtra(AddNoteActivity.INTENT_NODE_ID,note.getObjectId());
        startActivity(intent);

    }

    /**
     * Binds note rows and one placeholder row type; the placeholder view appears only for the
     * single noData item updateUI adds.
     */
    class MyRecycleAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * View type of the placeholder row; every other row uses the default type from super.
         */
        private final static int TAPE_OF_NO_DATA=-1;

        private List<AVObject> list;

        public MyRecycleAdapter(List<AVObject> list) {
            this.list=list;
        }

        /**
         * Replaces the list reference and redraws everything; a null list gives zero rows.
         */
        public void refresh(List<AVObject> list){
            this.list=list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {

            return getItem(position).getBoolean("noData")?TAPE_OF_NO_DATA:super.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            if(viewType==TAPE_OF_NO_DATA){
                View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_no_data,null);
                // The placeholder fills the screen width and is 200 dp tall.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(parent.getContext()), DensityUtil.dip2px(parent.getContext(),200.0f));
                view.setLayoutParams(params);
                holder=new ViewHolder(view);
            } else {
                View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_note_item,null);
                holder=new ViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final AVObject note=getItem(position);
            // The placeholder row and any missing item are not bound, so their holder fields are
            // never read.
            if(note!=null&&!note.getBoolean("noData")){
                // The top line is shown only on the first row.
                if(position == 0){
                    viewHolder.topLine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.topLine.setVisibility(View.GONE);
                }
                // A missing or empty title or description clears what a reused row showed.
                if(note.containsKey("title")&&!TextUtils.isEmpty(note.get("title").toString())){
                    viewHolder.tvTitle.setText(note.get("title").toString());
                } else {
                    viewHolder.tvTitle.setText("");
                }
                if(note.containsKey("desc")&&!TextUtils.isEmpty(note.get("desc").toString())){
                    viewHolder.tvDesc.setText(note.get("desc").toString());
                } else {
                    viewHolder.tvDesc.setText("");
                }
                try {
                    // The formatted value "yyyy-MM-dd HH:mm" is split at the space and only the
                    // time part after it is shown. Any exception, for example from a missing
                    // updatedAt, leaves the time text as it was.
                    String[] strs = DateUtils.getDateTimeByMillisecond(String.valueOf(note.getUpdatedAt().getTime()), "yyyy-MM-dd HH:mm").split(" ");
                    viewHolder.tvTime.setText(strs[1]);
                } catch (Exception e){
                    e.printStackTrace();
                }
                viewHolder.convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickItem(note);
                    }
                });
                viewHolder.convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press.
                        deleteItem(note);
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }

        /**
         * Returns null for a position past the end or when there is no list.
         */
        public AVObject getItem(int position) {
            return list != null && list.size() > position ? list.get(position) : null;
        }
    }

    /**
     * Looks up the row's views once, when the holder is built.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View convertView;
        public View topLine;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvDesc;


        public ViewHolder(View convertView) {
            super(convertView);
            this.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            this.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            this.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            this.topLine=convertView.findViewById(R.id.topLine);
            this.convertView=convertView;
        }
    }
}
