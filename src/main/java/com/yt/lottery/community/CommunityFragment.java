/*
 * Lists community posts newest first under pull-to-refresh, with an empty-state panel when there
 * are none. Tapping a post opens its detail screen, and the add button opens the add-post screen
 * for a logged-in user. Each load is one background query on "Post" with its owner included;
 * getData passes the result to updateUI, which builds the adapter once and afterwards only swaps
 * its list. The same load runs on view creation, on a pull and on two EventBus events, which
 * arrive only while the view exists. Rows show title, body, relative time, owner name, avatar and
 * up to nine image slots.
 */
package com.yt.lottery.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yt.lottery.R;
import wy.community.AddPostEvent;
import wy.community.PostListEvent;
import wy.utils.DateUtils;
import wy.utils.DensityUtil;
import wy.utils.GlideCircleTransform;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import user.UserConfig;

public class CommunityFragment extends Fragment {
    private LinearLayout llSearch, llAdd;
    private LinearLayout llNull;
    private ListView listView;
    private MyAdapter adapter;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout srLayout;

    public static Fragment newInstance() {
        // The arguments bundle is empty; nothing is read from it.
        Bundle bundle = new Bundle();
        CommunityFragment fragment = new CommunityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//订阅事件
    public void onAddPostSuccess(AddPostEvent event) {
        // Only an event carrying exactly this tag, the one AddPostActivity sets, triggers a
        // reload. The reload passes false, so the spinner and success toast are left alone.
        if (event.getTag().equals("add_post_even_tag")) {
            getData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//订阅事件
    public void onRefreshList(PostListEvent event) {
        // Same silent reload as above, triggered by a different event type and tag.
        if (event.getTag().equals("refresh_post_list_even_tag")) {
            getData(false);
        }
    }

    /**
     * isFromUser is true only for a pull-to-refresh. In that case the spinner is stopped on both
     * outcomes and a success toast follows a good result. On failure the list keeps what it showed
     * and only the stack trace is printed.
     */
    private void getData(final boolean isFromUser) {
        AVQuery<AVObject> query = new AVQuery<>("Post");
        // Newest first by creation time, even though each row displays the update time.
        query.orderByDescending("createdAt");
        // Loads each post's owner in the same query, so rows can read nickName, username and
        // iconUrl without further requests.
        query.include("owner");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    updateUI(list);
                    if (isFromUser) {
                        srLayout.setRefreshing(false);
                        // Left before the result came back: there is no context for the toast.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (isFromUser) {
                        srLayout.setRefreshing(false);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, null);
        // Paired with the unregister in onDestroyView, so a view created again registers once.
        // Both subscriber methods receive events only between these two calls.
        EventBus.getDefault().register(this);//订阅
        initUI(view);
        // The first load runs silently, with no spinner or toast.
        getData(false);
        return view;
    }

    /**
     * The first call creates the adapter and attaches it; later calls reuse it. Visibility follows
     * the list passed in: a query returning zero posts shows only the empty panel. A null list
     * leaves the adapter's previous rows in place, though the empty panel is still shown.
     */
    private void updateUI(List<AVObject> list) {
        if (adapter != null) {
            adapter.refresh(list);
        } else {
            adapter = new MyAdapter(list);
            listView.setAdapter(adapter);
        }
        if (list != null && list.size() > 0) {
            llNull.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            llNull.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);//反注册
    }

    private void initUI(View view) {
        llSearch = (LinearLayout) view.findViewById(R.id.llSearch);
        llNull = (LinearLayout) view.findViewById(R.id.llNull);
        srLayout = (SwipeRefreshLayout) view.findViewById(R.id.srLayout);
        srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    AVObject note = adapter.getItem(position);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), PostInfoActivity.class);
                    // The whole post object goes to the detail screen.
                    intent.putExtra(PostInfoActivity.INTENT_POST_INFO, note);
                    startActivity(intent);
                }
            }
        });
        listView.setDividerHeight(0);

        llAdd = (LinearLayout) view.findViewById(R.id.llAdd);
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen opens only when checkLoginOrLogin returns true.
                if (UserConfig.INSTANCE.checkLoginOrLogin(getActivity())) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AddPostActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    public void buildProgressDialog(Context mContext, String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public class MyAdapter extends BaseAdapter {
        private List<AVObject> list;

        public MyAdapter(List<AVObject> list) {
            this.list = list;
        }

        /**
         * A null list is ignored so the rows keep their last data, but a redraw still happens.
         */
        public void refresh(List<AVObject> list) {
            if (list != null) {
                this.list = list;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public AVObject getItem(int position) {
            // Null for positions out of range or when there is no list; getView then returns an
            // empty placeholder.
            return list != null && list.size() > position ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            final AVObject note = getItem(position);
            if (note == null) {
                // A bare view with no holder on its tag stands in for a missing post.
                return new View(parent.getContext());
            }
            ViewHolder holder;
            // Row views are looked up once per inflated row and kept in a ViewHolder on the tag.
            // Recycled rows reuse that holder, so every field below is set or reset on each call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_post_item, null);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
                holder.ivOne = (ImageView) convertView.findViewById(R.id.ivOne);
                holder.ivTwo = (ImageView) convertView.findViewById(R.id.ivTwo);
                holder.ivThree = (ImageView) convertView.findViewById(R.id.ivThree);
                holder.ivFour = (ImageView) convertView.findViewById(R.id.ivFour);
                holder.ivFive = (ImageView) convertView.findViewById(R.id.ivFive);
                holder.ivSix = (ImageView) convertView.findViewById(R.id.ivSix);
                holder.ivSeven = (ImageView) convertView.findViewById(R.id.ivSeven);
                holder.ivEight = (ImageView) convertView.findViewById(R.id.ivEight);
                holder.ivNine = (ImageView) convertView.findViewById(R.id.ivNine);
                holder.llImages = (LinearLayout) convertView.findViewById(R.id.llImages);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvDesc.setMaxLines(6);
            // A reused row is cleared when the post has no title or description.
            if (!TextUtils.isEmpty(note.getString("title"))) {
                holder.tvTitle.setText(note.getString("title"));
            } else {
                holder.tvTitle.setText("");
            }
            if (!TextUtils.isEmpty(note.getString("desc"))) {
                holder.tvDesc.setText(note.getString("desc"));
            } else {
                holder.tvDesc.setText("");
            }
            // The relative time is built from the post's update time in milliseconds, passed in as
            // a string. Only a non-empty result is shown.
            String strTime = DateUtils.getTimeStateNew(String.valueOf(note.getUpdatedAt().getTime()));
            if (!TextUtils.isEmpty(strTime)) {
                holder.tvTime.setText(strTime);
            }

            if (note.containsKey("owner")) {
                AVObject owner = note.getAVObject("owner");
                // The name falls back from nickName to username to a fixed placeholder, and a key
                // whose value is empty counts as missing. For example, nickName "" with username
                // "u1" shows "u1".
                if (owner.containsKey("nickName") && !TextUtils.isEmpty(owner.get("nickName").toString())) {
                    holder.tvUserName.setText(owner.get("nickName").toString());
                } else if (owner.containsKey("username") && !TextUtils.isEmpty(owner.get("username").toString())) {
                    holder.tvUserName.setText(owner.get("username").toString());
                } else {
                    holder.tvUserName.setText("无名");
                }
                // The avatar is center-cropped and clipped to a circle by GlideCircleTransform.
                // Without iconUrl, the default head icon replaces whatever a reused row showed.
                if (owner.containsKey("iconUrl")) {
                    RequestOptions options = new RequestOptions();
                    options.centerCrop();
                    options.transform(new GlideCircleTransform(getActivity()));
                    Glide.with(getActivity()).load(owner.get("iconUrl")).apply(options).into(holder.ivHead);
                } else {
                    holder.ivHead.setImageResource(R.mipmap.icon_head);
                }
            } else {
                holder.tvUserName.setText("无名");
                holder.ivHead.setImageResource(R.mipmap.icon_head);
            }

            // The "images" list only decides whether the image area shows; the pictures themselves
            // come from the separate image_N fields below.
            if (note.containsKey("images")) {
                List<AVFile> list = note.getList("images");
                if (list != null && list.size() > 0) {
                    holder.llImages.setVisibility(View.VISIBLE);
                } else {
                    holder.llImages.setVisibility(View.GONE);
                }
            } else {
                // Without the key the row shows as laid out, and each slot hides itself.
                holder.llImages.setVisibility(View.VISIBLE);
            }

            // The nine slots map in order to image_0 through image_8, the names the add screen
            // writes. Each slot sets its own visibility, so a post with three images shows the
            // first three slots and hides six.
            setImages(note, holder.ivOne, "image_0");
            setImages(note, holder.ivTwo, "image_1");
            setImages(note, holder.ivThree, "image_2");
            setImages(note, holder.ivFour, "image_3");

            setImages(note, holder.ivFive, "image_4");
            setImages(note, holder.ivSix, "image_5");
            setImages(note, holder.ivSeven, "image_6");
            setImages(note, holder.ivEight, "image_7");
            setImages(note, holder.ivNine, "image_8");
            return convertView;
        }

        /**
         * A slot shows only when its key exists and resolves to a non-empty URL; otherwise it is
         * hidden. Images are requested at 100 dp square, converted to pixels, and center-cropped.
         */
        private void setImages(AVObject note, ImageView iv, String str) {
            if (note.containsKey(str)) {
                String url = getImageUrl(note, str);
                if (!TextUtils.isEmpty(url)) {
                    RequestOptions options = new RequestOptions();
                    options.override(DensityUtil.dip2px(getContext(), 100.0F), DensityUtil.dip2px(getContext(), 100.0F));
                    options.centerCrop();
                    Glide.with(getContext()).load(url).apply(options).into(iv);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When isWebPic is true, the field holds a URL string. Otherwise it holds an AVFile whose URL
     * is used, and the result is an empty string when that file is absent. For example, with no
     * isWebPic and no file under image_1, the result is empty and that slot is hidden.
     */
    private String getImageUrl(AVObject note, String key) {
        String url = "";
        if (note.containsKey("isWebPic") && note.getBoolean("isWebPic")) {
            url = note.getString(key);
        } else {
            AVFile image = note.getAVFile(key);
            if (image != null) {
                url = image.getUrl();
            }
        }
        return url;
    }

    /**
     * Holds one row's views; an instance is stored on the tag of each inflated row.
     */
    public static class ViewHolder {
        public TextView tvTitle, tvDesc,tvTime,tvUserName;
        public ImageView ivHead,ivOne, ivTwo, ivThree, ivFour,ivFive,ivSix,ivSeven, ivEight,ivNine;
        public LinearLayout llImages;
    }
}
