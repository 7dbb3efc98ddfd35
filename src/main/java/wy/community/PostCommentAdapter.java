/*
 * Renders one post followed by its comments in a single RecyclerView of AVObjects: position 0 is
 * bound as the post with the post layout and every later position as a comment with the comment
 * layout. Binding reads keys such as owner, from, to, praise and image_0 to image_8 straight from
 * each AVObject. Tapping the praise area adds or removes the logged-in user's objectId in that
 * object's praise array and saves it in the background. On success a post is fetched again into
 * slot 0 and a PostListEvent goes out on EventBus, while a comment asks a hosting PostInfoActivity
 * to reload comments for the post at slot 0.
 */
package wy.community;

import android.content.Context;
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
import com.belnofen.common.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import user.UserConfig;

import wy.utils.DateUtils;
import wy.utils.DensityUtil;
import wy.utils.GlideCircleTransform;

public class PostCommentAdapter extends RecyclerView.Adapter<PostCommentAdapter.ViewHolder> {

    private Context context;
    //0 为主题
    private static final int headType = -1;
    /**
     * Held by reference from the caller and changed in place by updatePost; slot 0 is expected to
     * hold the post.
     */
    private List<AVObject> list;
    private OnItemClick onItemClick;

    public PostCommentAdapter(Context context, List<AVObject> data, OnItemClick onItemClick) {
        setData(data);
        this.context = context;
        this.onItemClick = onItemClick;
    }

    private void setData(List<AVObject> data) {
        this.list = data;
    }


    /**
     * A null argument keeps the current list but still redraws every row.
     */
    public void refreshList(List<AVObject> data) {
        if (data != null)
            setData(data);
        notifyDataSetChanged();
    }

    /**
     * Queries the Post table for this objectId, including the owner pointer so the owner's name
     * and icon are present when the header is bound again. When the query finds nothing the list
     * is left untouched, and a failure is only printed.
     */
    public void updatePost(String id) {
        AVQuery<AVObject> avQuery = new AVQuery<>("Post");
        avQuery.whereEqualTo("objectId", id);
        avQuery.include("owner");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        // Removing and then inserting at index 0 replaces the post without moving
                        // any comment; this needs the list to hold at least one row already.
                        PostCommentAdapter.this.list.remove(0);
                        PostCommentAdapter.this.list.add(0, list.get(0));
                        notifyDataSetChanged();
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the post header; every other position gets the default view type and
        // is bound as a comment.
        return position == 0 ? headType : super.getItemViewType(position);
    }

    /**
     * One holder class serves both layouts, and findViewById returns null for any id the inflated
     * layout lacks, so each binder may touch only views its own layout contains.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View convertView;

        public View llPraise;
        public ImageView ivPraise;
        public TextView tvPraise;
        public TextView tvTitle;
        // 相片
        public ImageView ivOne;
        public ImageView ivTwo;
        public ImageView ivThree;
        public ImageView ivFour;
        public ImageView ivFive;
        public ImageView ivSix;
        public ImageView ivSeven;
        public ImageView ivEight;
        public ImageView ivNine;
        // 发帖用户名
        public TextView tvUserName;
        public ImageView ivHead;
        // 发帖时间
        public TextView tvTime;
        public TextView tvDesc;

        //=======评论
        public ImageView ivFromHead;
        public TextView tvFromName;
        public TextView tvToName;
        public LinearLayout llReply;
        public TextView tvSign;
        public TextView tvContent;
        public TextView tvCommentTime;
        public LinearLayout llCommentHead;

        public View bottomLine;


        public ViewHolder(View itemView) {
            super(itemView);
            convertView = itemView;

            llPraise = itemView.findViewById(R.id.llPraise);
            ivPraise = itemView.findViewById(R.id.ivPraise);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvPraise = itemView.findViewById(R.id.tvPraise);
            // 头像
            ivHead = itemView.findViewById(R.id.ivHead);

            ivOne = itemView.findViewById(R.id.ivOne);
            ivTwo = itemView.findViewById(R.id.ivTwo);
            ivThree = itemView.findViewById(R.id.ivThree);
            ivFour = itemView.findViewById(R.id.ivFour);
            ivFive = itemView.findViewById(R.id.ivFive);
            ivSix = itemView.findViewById(R.id.ivSix);
            ivSeven = itemView.findViewById(R.id.ivSeven);
            ivEight = itemView.findViewById(R.id.ivEight);
            ivNine = itemView.findViewById(R.id.ivNine);

            ivFromHead = itemView.findViewById(R.id.ivFromHead);
            tvFromName = itemView.findViewById(R.id.tvFromName);
            tvToName = itemView.findViewById(R.id.tvToName);
            tvSign = itemView.findViewById(R.id.tvSign);
            tvContent = itemView.findViewById(R.id.tvContent);
            tvCommentTime = itemView.findViewById(R.id.tvCommentTime);
            llCommentHead = itemView.findViewById(R.id.llCommentHead);
            llReply = itemView.findViewById(R.id.llReply);

            bottomLine = itemView.findViewById(R.id.bottomLine);

        }
    }

    @Override
    public PostCommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;

        // The view type from getItemViewType picks the layout, so the post and comment layouts
        // never swap.
        if (viewType == headType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_post_item, null);
            viewHolder = new PostCommentAdapter.ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_comment_item, null);
            viewHolder = new PostCommentAdapter.ViewHolder(view);
        }


        return viewHolder;
    }


    /**
     * Returns null when the list is null or pos is at or past its end, which makes
     * onBindViewHolder skip that row.
     */
    public AVObject getItem(int pos) {
        return (list != null) && (list.size() > pos) ? list.get(pos) :
                null;
    }

    @Override
    public void onBindViewHolder(PostCommentAdapter.ViewHolder viewHolder, int position) {
        final AVObject note = getItem(position);
        if (note != null) {

            // Branching on the same view type that chose the layout keeps each binder on a holder
            // built from its own layout.
            if (getItemViewType(position) == headType) {
                setPostData(viewHolder, note);
            } else {
                setCommentData(viewHolder, position, note);
            }

        }
    }

    private void setCommentData(PostCommentAdapter.ViewHolder viewHolder, int position, final AVObject note) {
        //从1开始算
        if (position == 1) {
            viewHolder.llCommentHead.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llCommentHead.setVisibility(View.GONE);
        }

        //content
        if (!TextUtils.isEmpty(note.get("content").toString()))
            viewHolder.tvContent.setText(note.get("content").toString());

        // The sender name falls back from nickName to username to a fixed placeholder, e.g. an
        // empty nickName with a set username shows the username. The comment time is set only
        // inside this branch, so a comment without a from key keeps whatever time text the holder
        // already showed.
        if (note.containsKey("from")) {
            AVObject from = note.getAVObject("from");
            if (from.containsKey("nickName") && !TextUtils.isEmpty(from.get("nickName").toString())) {
                viewHolder.tvFromName.setText(from.get("nickName").toString());
            } else if (from.containsKey("username") && !TextUtils.isEmpty(from.get("username").toString())) {
                viewHolder.tvFromName.setText(from.get("username").toString());
            } else {
                viewHolder.tvFromName.setText("无名");
            }

            // Hiding the sign when it is absent keeps a recycled holder from showing another
            // sender's sign.
            if (from.containsKey("sign") && !TextUtils.isEmpty(from.get("sign").toString())) {
                viewHolder.tvSign.setText(from.get("sign").toString());
                viewHolder.tvSign.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvSign.setVisibility(View.GONE);
            }

            // The avatar is center-cropped and then shaped by GlideCircleTransform; without an
            // iconUrl key the default head drawable is shown.
            if (from.containsKey("iconUrl")) {
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.transform(new GlideCircleTransform(context));
                Glide.with(context).load(from.getString("iconUrl")).apply(options).into(viewHolder.ivFromHead);
            } else {
                viewHolder.ivFromHead.setImageResource(R.drawable.icon_head);
            }

            // The creation time goes to DateUtils as epoch milliseconds in string form; an empty
            // result leaves the previous time text in place.
            String state = DateUtils.getTimeStateNew(String.valueOf(note.getCreatedAt().getTime()));

            if (!TextUtils.isEmpty(state))
                viewHolder.tvCommentTime.setText(state);

        }

        // The llReply row is shown only when the target has a non-empty nickName or username, and
        // that name fills tvToName; in every other case, including a missing to key, the row is
        // hidden.
        if (note.containsKey("to")) {
            AVObject to = note.getAVObject("to");
            if (to.containsKey("nickName") && !TextUtils.isEmpty(to.get("nickName").toString())) {
                viewHolder.tvToName.setText(to.get("nickName").toString());
                viewHolder.llReply.setVisibility(View.VISIBLE);
            } else if (to.containsKey("username") && !TextUtils.isEmpty(to.get("username").toString())) {
                viewHolder.tvToName.setText(to.get("username").toString());
                viewHolder.llReply.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llReply.setVisibility(View.GONE);
            }
        } else {
            viewHolder.llReply.setVisibility(View.GONE);
        }


        // A tap on the row passes this comment to the callback, which may be null here.
        viewHolder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null)
                    onItemClick.onClick(note);
            }
        });


        // The count shown is the size of the praise array, and a missing key or null array shows
        // 0.
        if (note.containsKey("praise")) {
            List list = note.getList("praise");
            if (list != null)
                viewHolder.tvPraise.setText(String.valueOf(list.size()));
            else {
                viewHolder.tvPraise.setText("0");
            }
        } else {
            viewHolder.tvPraise.setText("0");
        }

        // Both branches set the icon and the text colour, so a recycled row never keeps the
        // praised look of an earlier comment.
        if (isPraise(note)) {
            viewHolder.ivPraise.setImageResource(R.drawable.icon_praise_select);
            viewHolder.tvPraise.setTextColor(Color.parseColor("#e16565"));
        } else {
            viewHolder.ivPraise.setImageResource(R.drawable.icon_praise);
            viewHolder.tvPraise.setTextColor(Color.parseColor("#cdcdcd"));
        }

        // isPraise is checked at tap time, but setPraise saves through a separate object, so this
        // bound comment keeps its old praise array until the rows are loaded again.
        viewHolder.llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPraise("Comment", note.getObjectId(), isPraise(note));
            }
        });

    }

    /**
     * A post without "title" or "desc" leaves that text as it is.
     */
    private void setPostData(final PostCommentAdapter.ViewHolder viewHolder, final AVObject note) {
        // 标题
        if (!TextUtils.isEmpty(note.getString("title")))
            viewHolder.tvTitle.setText(note.getString("title"));
        // The post header shows the update time, while comments show their creation time.
        if (!TextUtils.isEmpty(note.getString("desc")))
            viewHolder.tvDesc.setText(note.getString("desc"));
        // 更新时间
        String state = DateUtils.getTimeStateNew(String.valueOf(note.getUpdatedAt().getTime()));

        if (!TextUtils.isEmpty(state))
            viewHolder.tvTime.setText(state);

        // The owner name uses the same nickName, username, placeholder fallback as comment
        // senders; a post without an owner key keeps the holder's previous name and avatar.
        if (note.containsKey("owner")) {
            AVObject avObject = note.getAVObject("owner");
            if (avObject.containsKey("nickName") && !TextUtils.isEmpty(avObject.get("nickName").toString())) {
                viewHolder.tvUserName.setText(avObject.get("nickName").toString());
            } else if (avObject.containsKey("username") && !TextUtils.isEmpty(avObject.get("username").toString())) {
                viewHolder.tvUserName.setText(avObject.get("username").toString());

            } else {
                viewHolder.tvUserName.setText("无名");
            }

            if (avObject.containsKey("iconUrl")) {
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                options.transform(new GlideCircleTransform(context));
                Glide.with(context).load(avObject.getString("iconUrl")).apply(options).into(viewHolder.ivHead);
            } else {
                viewHolder.ivHead.setImageResource(R.drawable.icon_head);
            }


        }


        // The post row always hides the bottom divider and always shows the praise area.
        viewHolder.bottomLine.setVisibility(View.GONE);
        viewHolder.llPraise.setVisibility(View.VISIBLE);

        //加载相片
        setImages(note, viewHolder.ivOne, "image_0");
        // Image views follow keys image_0 to image_8 in order, and setImages hides each slot whose
        // key or file is missing, e.g. a post with only image_0 and image_1 shows two views and
        // hides seven.
        setImages(note, viewHolder.ivTwo, "image_1");
        setImages(note, viewHolder.ivThree, "image_2");
        setImages(note, viewHolder.ivFour, "image_3");
        setImages(note, viewHolder.ivFive, "image_4");
        setImages(note, viewHolder.ivSix, "image_5");
        setImages(note, viewHolder.ivSeven, "image_6");
        setImages(note, viewHolder.ivEight, "image_7");
        setImages(note, viewHolder.ivNine, "image_8");

        // Unlike a comment, a post without a praise key keeps its current count text instead of
        // showing 0.
        if (note.containsKey("praise")) {
            List list = note.getList("praise");
            if (list != null)
                viewHolder.tvPraise.setText(String.valueOf(list.size()));
            else {
                viewHolder.tvPraise.setText("0");
            }
        }

        if (isPraise(note)) {
            viewHolder.ivPraise.setImageResource(R.drawable.icon_praise_select);
            viewHolder.tvPraise.setTextColor(Color.parseColor("#e16565"));
        } else {
            viewHolder.ivPraise.setImageResource(R.drawable.icon_praise);
            viewHolder.tvPraise.setTextColor(Color.parseColor("#cdcdcd"));
        }

        // Praising a post toggles the user in the Post table; on success the post is fetched again
        // into slot 0 and the post list screen is told to refresh.
        viewHolder.llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPraise("Post", note.getObjectId(), isPraise(note));
            }
        });

    }

    /**
     * True only when a user is logged in and their objectId is one of the strings in the praise
     * array; a logged-out user always gets false. The current user's id is the receiver of equals,
     * so a null entry in the array just fails to match.
     */
    private boolean isPraise(AVObject note) {
        if (!note.containsKey("praise")) {
            return false;
        }
        List<String> list = note.getList("praise");
        if (UserConfig.INSTANCE.isLogin()) {
            for (String id : list) {
                if (UserConfig.INSTANCE.getCurrentUser().getObjectId().equals(id)) {
                    return true;
                }
            }
        }


        return false;

    }


    /**
     * isCancel means the user already praised, so their id is removed; otherwise addUnique adds
     * it, so repeated taps cannot store the same id twice. The object is built from the table name
     * and id alone, so no fetch happens before the update.
     */
    private void setPraise(final String tableName, final String id, final boolean isCancel) {
        if (UserConfig.INSTANCE.isLogin()) {
            AVObject avObject = AVObject.createWithoutData(tableName, id);
            if (isCancel)
                avObject.removeAll("praise", Arrays.asList(UserConfig.INSTANCE.getCurrentUser().getObjectId()));
            else
                avObject.addUnique("praise", UserConfig.INSTANCE.getCurrentUser().getObjectId());
            avObject.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // After a successful save the toast reports whether the praise was added or
                    // removed, and then the affected row is reloaded.
                    if (e == null) {
                        if (isCancel)
                            Toast.makeText(context, "取消赞", Toast.LENGTH_LONG).show();
                        else {
                            Toast.makeText(context, "已赞", Toast.LENGTH_LONG).show();
                        }

                        if (tableName.equals("Post")) {
                            updatePost(id);
                            PostListEvent event = new PostListEvent();
                            event.setTag("refresh_post_list_even_tag");


                            EventBus.getDefault().post(event);
                        } else {
                            // A comment row is reloaded only when the context is a
                            // PostInfoActivity, which gets the post at slot 0; in any other
                            // context the comment stays as drawn.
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
            // Without a login nothing is saved and the user is asked to log in.
            Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Loads the file URL resized to 100dp by 100dp, converted to pixels, and center-cropped. The
     * view is hidden when the key is absent, the file is null or its URL is empty, and made
     * visible otherwise, so recycled holders are reset either way.
     */
    private void setImages(AVObject note, ImageView ivImage, String key) {
        if (note.containsKey(key)) {
            AVFile avFile = note.getAVFile(key);
            if (avFile != null && !TextUtils.isEmpty(avFile.getUrl())) {
                RequestOptions options = new RequestOptions();
                options.override(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 100));
                options.centerCrop();
                Glide.with(context).load(avFile.getUrl()).apply(options).into(ivImage);
                ivImage.setVisibility(View.VISIBLE);
            } else {
                ivImage.setVisibility(View.GONE);
            }
        } else {
            ivImage.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }


    /**
     * Receives the object of a tapped comment row; the post row sets no row click listener.
     */
    public interface OnItemClick {
        void onClick(AVObject item);
    }
}
