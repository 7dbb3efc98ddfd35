/*
 * Shows one post followed by its comments in a single RecyclerView: position 0 always uses the
 * post layout and every later position uses the comment layout. The list it shows is the same list
 * object the hosting activity owns, and updatePost changes index 0 of that list in place. Binding
 * fills names, avatars, up to nine images and like counts from AVObject fields. Tapping a like
 * area adds or removes the current user's objectId in the server-side "praise" array, then reloads
 * the post or the comments. Tapping a comment row hands that comment to OnItemClick.
 */
package com.yt.lottery.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yt.lottery.R;
import wy.community.PostListEvent;
import wy.utils.DateUtils;
import wy.utils.DensityUtil;
import wy.utils.GlideCircleTransform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import user.UserConfig;

public class PostCommentAdapter extends RecyclerView.Adapter<PostCommentAdapter.ViewHolder> {

    /**
     * Index 0 must hold the post and later indexes hold comments, because getItemViewType chooses
     * the layout by position alone.
     */
    private List<AVObject> list; // 帖子数据，如果里面的数据大于1，那就是有评论数据
    private Context context;
    /**
     * -1 keeps the post row apart from the comment rows, which fall back to the default view type
     * of 0.
     */
    private static final int headType = -1; // 帖子数据
    private OnItemClick onItemClick;

    /**
     * The list is kept by reference and not copied, so changes the activity makes to it appear
     * after the next notify call.
     */
    public PostCommentAdapter(Context context, List<AVObject> data, OnItemClick onItemClick) {
        setData(data);
        this.context = context;
        this.onItemClick = onItemClick;
    }

    // 初始化数据
    private void setData(List<AVObject> data) {
        this.list = data;
    }

    // 刷新列表数据
    public void refreshList(List<AVObject> data) {
        // A null argument keeps the current list, but the view is still told to redraw.
        if (data != null) {
            setData(data);
        }
        notifyDataSetChanged();
    }

    /**
     * 单独刷新帖子数据和点赞
     *
     * @param postId 帖子 id
     */
    public void updatePost(String postId) {
        // Fetches the post again by objectId with "owner" included, so that setPostData can read
        // the owner's name and avatar after a like changes the "praise" array.
        AVQuery<AVObject> avQuery = new AVQuery<>("Post");
        avQuery.whereEqualTo("objectId", postId);
        avQuery.include("owner");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // An empty result leaves the list as it is, and an error is only printed, so
                    // the post row keeps its old like state.
                    if (list != null && list.size() > 0) {
                        // Remove-then-insert at index 0 swaps the post and keeps every comment
                        // after it in the same order.
                        PostCommentAdapter.this.list.remove(0);
                        PostCommentAdapter.this.list.add(0, list.get(0));
                        PostCommentAdapter.this.notifyDataSetChanged();
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Position 0 is the post, so no data lookup is needed to choose the type.
        if (position == 0) { // 纯判段一下，方便处理数据
            type = headType;
        } else {
            type = super.getItemViewType(position);
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View view;
        if (viewType == headType) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_post_item, null);
            viewHolder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_comment_item, null);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Returns null past the end of the list, and onBindViewHolder then leaves that holder's views
     * unchanged.
     */
    public AVObject getItem(int pos) {
        if (list != null && list.size() > pos) {
            return list.get(pos);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final PostCommentAdapter.ViewHolder viewHolder, final int position) {
        final AVObject note = getItem(position);

        if (note != null) {
            // The type is found again from the position, so the branch matches the layout chosen
            // in onCreateViewHolder.
            if (getItemViewType(position) == headType) {
                setPostData(viewHolder, note);
            } else {
                setCommentData(viewHolder, position, note);
            }
        }
    }

    // 评论数据
    private void setCommentData(PostCommentAdapter.ViewHolder viewHolder, int position, final AVObject note) {
        // 第一条评论logo显示一下，其余的不显示
        if (position == 1) {
            // Position 1 is the first comment because position 0 is the post, so only that row
            // shows the comment section header.
            viewHolder.llCommentHead.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llCommentHead.setVisibility(View.GONE);
        }

        // 评论内容
        if (!TextUtils.isEmpty(note.get("content").toString())) {
            viewHolder.tvContent.setText(note.get("content").toString());
        }

        AVObject user;
        // 评论人
        if (note.containsKey("from")) {
            // The displayed name falls back from nickName to username and then to "无名". For
            // example, an empty nickName with username "abc" shows "abc".
            user = note.getAVObject("from");
            // 评论的人名称
            if (user.containsKey("nickName") && !TextUtils.isEmpty(user.get("nickName").toString())) {
                viewHolder.tvFromName.setText(user.get("nickName").toString());
            } else if (user.containsKey("username") && !TextUtils.isEmpty(user.get("username").toString())) {
                viewHolder.tvFromName.setText(user.get("username").toString());
            } else {
                viewHolder.tvFromName.setText("无名");
            }

            // 评论人签名
            if (user.containsKey("sign") && !TextUtils.isEmpty(user.get("sign").toString())) {
                viewHolder.tvSign.setText(user.get("sign").toString());
                viewHolder.tvSign.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvSign.setVisibility(View.GONE);
            }

            // 评论的人头像
            if (user.containsKey("iconUrl")) {
                // The avatar is center-cropped and then made round by GlideCircleTransform.
                // Without "iconUrl", the default head icon is set so that a reused holder does not
                // keep another user's picture.
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.transform(new GlideCircleTransform(context));
                Glide.with(context).load(user.get("iconUrl")).apply(options).into(viewHolder.ivFromHead);
            } else {
                viewHolder.ivFromHead.setImageResource(R.mipmap.icon_head);
            }

            // 评论时间
            String shareDate = DateUtils.getTimeStateNew(String.valueOf(note.getCreatedAt().getTime()));
            if (!TextUtils.isEmpty(shareDate)) {
                viewHolder.tvCommentTime.setText(shareDate);
            }
        }

        // 被评论人
        if (note.containsKey("to")) {
            // The reply line shows only when the target user has a nickName or username. Unlike
            // the author name, there is no "无名" fallback here; the line is hidden instead.
            user = note.getAVObject("to");
            // 被评论的人名称
            if (user.containsKey("nickName") && !TextUtils.isEmpty(user.get("nickName").toString())) {
                viewHolder.tvToName.setText(user.get("nickName").toString());
                viewHolder.llReply.setVisibility(View.VISIBLE);
            } else if (user.containsKey("username") && !TextUtils.isEmpty(user.get("username").toString())) {
                viewHolder.tvToName.setText(user.get("username").toString());
                viewHolder.llReply.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llReply.setVisibility(View.GONE);
            }
        } else {
            viewHolder.llReply.setVisibility(View.GONE);
        }

        // The listener is set again on every bind so that it captures this row's note and not the
        // note of an earlier row that used the same holder.
        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onClick(note);
                }
            }
        });

        // 点赞数量
        if (note.containsKey("praise")) {
            // The like count is the size of the "praise" id list. For example, ["a","b"] shows 2.
            // A missing key or a null list shows "0".
            List<String> list = note.getList("praise");
            if (list != null) {
                viewHolder.tvPraise.setText(String.valueOf(list.size()));
            } else {
                viewHolder.tvPraise.setText("0");
            }
        } else {
            viewHolder.tvPraise.setText("0");
        }

        // 点赞状态
        if (isPraise(note)) {
            viewHolder.ivPraise.setImageResource(R.mipmap.icon_praise_select);
            viewHolder.tvPraise.setTextColor(Color.parseColor("#e16565"));
        } else {
            viewHolder.ivPraise.setImageResource(R.mipmap.icon_praise);
            viewHolder.tvPraise.setTextColor(Color.parseColor("#cdcdcd"));
        }

        // 对评论点赞，取消赞
        viewHolder.llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPraise is checked at tap time, not at bind time, so a liked comment is unliked
                // and an unliked one is liked.
                setPraise("Comment", note.getObjectId(), isPraise(note));
            }
        });
    }

    // 帖子数据
    private void setPostData(PostCommentAdapter.ViewHolder viewHolder, final AVObject note) {
        // title
        if (!TextUtils.isEmpty(note.getString("title"))) {
            // Title and desc are only written when they are non-empty. Otherwise the layout's
            // existing text stays.
            viewHolder.tvTitle.setText(note.getString("title"));
        }

        // desc
        if (!TextUtils.isEmpty(note.getString("desc"))) {
            viewHolder.tvDesc.setText(note.getString("desc"));
        }

        // 时间
        String shareDate = DateUtils.getTimeStateNew(String.valueOf(note.getUpdatedAt().getTime()));
        if (!TextUtils.isEmpty(shareDate)) {
            viewHolder.tvTime.setText(shareDate);
        }

        AVObject user;
        // 帖子拥有者
        if (note.containsKey("owner")) {
            user = note.getAVObject("owner");

            // 发帖人名称
            if (user.containsKey("nickName") && !TextUtils.isEmpty(user.get("nickName").toString())) {
                viewHolder.tvUserName.setText(user.get("nickName").toString());
            } else if (user.containsKey("username") && !TextUtils.isEmpty(user.get("username").toString())) {
                viewHolder.tvUserName.setText(user.get("username").toString());
            } else {
                viewHolder.tvUserName.setText("无名");
            }

            // 发帖人头像
            if (user.containsKey("iconUrl")) {
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.transform(new GlideCircleTransform(context));
                Glide.with(context).load(user.get("iconUrl")).apply(options).into(viewHolder.ivHead);
            } else {
                viewHolder.ivHead.setImageResource(R.mipmap.icon_head);
            }
        }

        // In this screen the post row hides its bottom divider and always shows the like area.
        viewHolder.bottomLine.setVisibility(View.GONE);
        viewHolder.llPraise.setVisibility(View.VISIBLE);

        // 图片
        setImages(note, viewHolder.ivOne, "image_0");
        setImages(note, viewHolder.ivTwo, "image_1");
        setImages(note, viewHolder.ivThree, "image_2");
        setImages(note, viewHolder.ivFour, "image_3");
        setImages(note, viewHolder.ivFive, "image_4");
        setImages(note, viewHolder.ivSix, "image_5");
        setImages(note, viewHolder.ivSeven, "image_6");
        setImages(note, viewHolder.ivEight, "image_7");
        setImages(note, viewHolder.ivNine, "image_8");

        // 点赞
        if (note.containsKey("praise")) {
            // Unlike a comment row, a post without a "praise" key leaves tvPraise unchanged rather
            // than setting "0".
            List<String> list = note.getList("praise");
            if (list != null) {
                viewHolder.tvPraise.setText(String.valueOf(list.size()));
            } else {
                viewHolder.tvPraise.setText("0");
            }
        }

        if (isPraise(note)) {
            viewHolder.ivPraise.setImageResource(R.mipmap.icon_praise_select);
            viewHolder.tvPraise.setTextColor(Color.parseColor("#e16565"));
        } else {
            viewHolder.ivPraise.setImageResource(R.mipmap.icon_praise);
            viewHolder.tvPraise.setTextColor(Color.parseColor("#cdcdcd"));
        }

        // 对帖子点赞，取消赞
        viewHolder.llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPraise("Post", note.getObjectId(), isPraise(note));
            }
        });
    }

    // 判断是否已点赞
    private boolean isPraise(AVObject note) {
        // Returns true only when a user is logged in and that user's objectId is in the note's
        // "praise" list. The check is a linear scan, so a duplicate id changes nothing.
        if (note.containsKey("praise")) {
            List<String> list = note.getList("praise");
            if (UserConfig.INSTANCE.isLogin()) {
                Iterator<String> praiseIterator = list.iterator();
                while (praiseIterator.hasNext()) {
                    String id = praiseIterator.next();
                    if (UserConfig.INSTANCE.getCurrentUser().getObjectId().equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置点赞和取消赞
     *
     * @param tableName 表名
     * @param id        表 id
     * @param isCancel  是否取消赞
     */
    private void setPraise(final String tableName, final String id, final boolean isCancel) {
        if (UserConfig.INSTANCE.isLogin()) { // 已登录
            // createWithoutData makes a reference to an existing row by class name and id without
            // fetching it, so only the array change below is sent on save.
            AVObject post = AVObject.createWithoutData(tableName, id);
            if (isCancel) {
                // removeAll and addUnique are array operations that the server applies on save.
                // addUnique does not add the id a second time when it is already present.
                post.removeAll("praise", Arrays.asList(UserConfig.INSTANCE.getCurrentUser().getObjectId()));
            } else {
                post.addUnique("praise", UserConfig.INSTANCE.getCurrentUser().getObjectId());
            }
            post.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        if (isCancel) {
                            Toast.makeText(context, "取消赞", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "已赞", Toast.LENGTH_LONG).show();
                        }

                        // A post like reloads the post row through updatePost and posts a
                        // PostListEvent with this tag so that other subscribed screens can refresh
                        // their post lists.
                        if (tableName.equals("Post")) { // 刷新帖子
                            updatePost(id);

                            PostListEvent listEvent = new PostListEvent();
                            listEvent.setTag("refresh_post_list_even_tag");
                            EventBus.getDefault().post(listEvent);
                        } else {
                            // A comment like reloads all comments through the activity, using
                            // index 0, which is the post.
                            if (context instanceof PostInfoActivity) {
                                ((PostInfoActivity) context).getComment(list.get(0));
                            }
                        }
                    } else {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the image when the key is present and resolves to a non-empty URL, and hides the view
     * otherwise. Visibility is set in every branch.
     */
    private void setImages(AVObject note, ImageView ivImage, String key) {
        if (note.containsKey(key)) {
            final String url = getImageUrl(note, key);
            if (!TextUtils.isEmpty(url)) {
                RequestOptions options = new RequestOptions();
                // Thumbnails are requested at 100dp by 100dp, converted to pixels by DensityUtil,
                // and center-cropped to fill the square.
                options.override(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 100));
                options.centerCrop();
                Glide.with(context).load(url).apply(options).into(ivImage);
                ivImage.setVisibility(View.VISIBLE);
                // 点击查看大图
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShowBigImagesActivity.class);
                        // The viewer gets a list holding only this one URL, so it shows just the
                        // tapped image and not the rest of the post's images.
                        intent.putStringArrayListExtra(ShowBigImagesActivity.INTENT_URLS, new ArrayList<>(Arrays.asList(url)));
                        context.startActivity(intent);
                    }
                });
            } else {
                ivImage.setVisibility(View.GONE);
            }
        } else {
            ivImage.setVisibility(View.GONE);
        }
    }

    // 获取图片 url，判断图片是本地图片还是网络图片
    private String getImageUrl(AVObject note, String key) {
        String url = "";
        // When isWebPic is true, the stored value is taken as a URL string. Otherwise the key
        // holds an uploaded AVFile, and its URL is used. The method returns "" when there is no
        // file.
        if (note.containsKey("isWebPic") && note.getBoolean("isWebPic")) { // 该图片是 url
            url = note.getString(key);
        } else { // 该图片是上传的文件，取文件的 url
            AVFile image = note.getAVFile(key);
            if (image != null) {
                url = image.getUrl();
            }
        }

        return url;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * One holder type serves both layouts. Ids that are missing from the inflated layout leave
     * their fields null, because findViewById returns null. So each bind method must only touch
     * the views its own layout contains.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;
        public TextView tvDesc, tvTitle, tvTime, tvUserName, tvPraise;
        public ImageView ivHead, ivPraise, ivOne, ivTwo, ivThree, ivFour, ivFive;
        public ImageView ivSix, ivSeven, ivEight, ivNine, ivFromHead;
        public View llPraise;
        public TextView tvFromName, tvToName, tvSign, tvContent, tvCommentTime;
        public LinearLayout llCommentHead, llReply;
        public View bottomLine;

        public ViewHolder(View itemView) {
            super(itemView);
            this.convertView = itemView;
            llPraise = itemView.findViewById(R.id.llPraise);
            ivPraise = (ImageView) itemView.findViewById(R.id.ivPraise);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvPraise = (TextView) itemView.findViewById(R.id.tvPraise);
            ivHead = (ImageView) itemView.findViewById(R.id.ivHead);
            ivOne = (ImageView) itemView.findViewById(R.id.ivOne);
            ivTwo = (ImageView) itemView.findViewById(R.id.ivTwo);
            ivThree = (ImageView) itemView.findViewById(R.id.ivThree);
            ivFour = (ImageView) itemView.findViewById(R.id.ivFour);
            ivFive = (ImageView) itemView.findViewById(R.id.ivFive);
            ivSix = (ImageView) itemView.findViewById(R.id.ivSix);
            ivSeven = (ImageView) itemView.findViewById(R.id.ivSeven);
            ivEight = (ImageView) itemView.findViewById(R.id.ivEight);
            ivNine = (ImageView) itemView.findViewById(R.id.ivNine);
            ivFromHead = (ImageView) itemView.findViewById(R.id.ivFromHead);
            tvFromName = (TextView) itemView.findViewById(R.id.tvFromName);
            tvToName = (TextView) itemView.findViewById(R.id.tvToName);
            tvSign = (TextView) itemView.findViewById(R.id.tvSign);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvCommentTime = (TextView) itemView.findViewById(R.id.tvCommentTime);
            llCommentHead = (LinearLayout) itemView.findViewById(R.id.llCommentHead);
            llReply = (LinearLayout) itemView.findViewById(R.id.llReply);
            bottomLine = itemView.findViewById(R.id.bottomLine);
        }
    }

    /**
     * Receives the comment whose row was tapped. PostInfoActivity uses it to pick the reply
     * target.
     */
    public interface OnItemClick {
        void onClick(AVObject object);
    }
}
