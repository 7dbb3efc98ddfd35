/*
 * Feeds a RecyclerView whose first three rows are fixed: a banner built from the first three
 * source items, a scrolling notice marquee, and a horizontal scroll view. The remaining items
 * become lottery rows, and position 9 is drawn as a large picture. setData splits the incoming
 * list and puts three empty placeholders at the front, so list positions line up with the view
 * types from getItemViewType. The banner and marquee are each set up once, guarded by list_path
 * and datas being null.
 */
package com.yt.lottery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.yt.lottery.R;
import com.yt.lottery.activity.LuckLotteryInfoActivity;
import com.yt.lottery.model.LotteryItemModel;
import wy.utils.DensityUtil;
import wy.utils.ScreenUtil;
import com.yt.lottery.view.HorizontalScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyRecycleViewAdapter extends RecyclerView.Adapter<MyRecycleViewAdapter.ViewHolder> {
    /**
     * The custom types are negative, so they never collide with the 0 that super.getItemViewType
     * returns for ordinary rows.
     */
    private static final int headType = -1;
    private static final int picType = -3;
    private static final int horizontalScrollType = -2;
    private static final int labaType = -4;
    private List<LotteryItemModel> list = new ArrayList<>();
    private List<LotteryItemModel> bannerList = new ArrayList<>();
    private List<LotteryItemModel> horizontalList = new ArrayList<>();
    private Context context;
    /**
     * Holds the marquee notices; being non-null also marks the marquee as already started.
     */
    private List<String> datas;
    /**
     * Holds the banner image paths; being null means the banner still needs to be set up on its
     * next bind.
     */
    private List list_path;

    public MyRecycleViewAdapter(Context context, List<LotteryItemModel> list) {
        setData(list);
        this.context = context;
    }


    /**
     * The incoming list must hold at least three items, or list.get throws
     * IndexOutOfBoundsException. Example: 12 source items give three banner items and nine rows;
     * after the three placeholders the list has 12 entries, and position 9 again holds source item
     * 9.
     */
    private void setData(List<LotteryItemModel> list) {
        this.list.clear();
        bannerList.clear();
        horizontalList.clear();
        bannerList.add(list.get(0));
        bannerList.add(list.get(1));
        bannerList.add(list.get(2));
        for (int i = 3; i < list.size(); i++) {
            this.list.add(list.get(i));
        }
        // the banner is set up again with the new slides on its next bind
        list_path = null;
        // placeholders for the banner, marquee and horizontal rows
        this.list.add(0, new LotteryItemModel());
        this.list.add(0, new LotteryItemModel());
        this.list.add(0, new LotteryItemModel());
    }

    /**
     * A null list keeps the current data but still redraws every row.
     */
    public void refreshList(List<LotteryItemModel> list) {
        if (list != null) {
            setData(list);
        }
        notifyDataSetChanged();
    }

    /**
     * New items are appended after the existing rows, so the placeholders stay at positions 0 to
     * 2.
     */
    public void addList(List<LotteryItemModel> list) {
        if (this.list != null && list != null) {
            for (LotteryItemModel node : list) {
                this.list.add(node);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks go by position alone; position 9 only exists, and only shows the picture row,
        // once the list has at least ten entries.
        if (position == 0) {
            return headType;
        } else if (position == 2) {
            return horizontalScrollType;
        } else if (position == 9) {
            return picType;
        } else if (position == 1) {
            return labaType;
        }
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (viewType == headType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_banner, null);
            viewHolder = new ViewHolder(view);
        } else if (viewType == horizontalScrollType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_horizontal, null);
            viewHolder = new ViewHolder(view);
        } else if (viewType == picType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_pic, null);
            viewHolder = new ViewHolder(view);
        } else if (viewType == labaType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_laba, null);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_lottery_item, null);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Returns null for a position past the end; positions 0 to 2 return the empty placeholder
     * models.
     */
    public LotteryItemModel getItem(int pos) {
        return list != null && list.size() > pos ? list.get(pos) : null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LotteryItemModel model = getItem(position);
        if (getItemViewType(position) == headType) {
            // The banner is set up on the first bind and again after refreshList. Other binds leave
            // the running banner as it is.
            if (list_path == null) {
                list_path = new ArrayList<>();
                List<String> list_title = new ArrayList<>();
                // bannerList holds exactly three items, so the banner shows three slides with
                // matching titles.
                for (LotteryItemModel node : bannerList) {
                    list_path.add(node.getThumb());
                    list_title.add(node.getTitle());
                }
                holder.banner.setBannerStyle(5);
                holder.banner.setImageLoader(new MyLoader());
                holder.banner.setImages(list_path);
                holder.banner.setBannerAnimation(Transformer.Default);
                holder.banner.setBannerTitles(list_title);
                holder.banner.setDelayTime(3000);
                holder.banner.isAutoPlay(true);
                holder.banner.setIndicatorGravity(6).setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int i) {
                        // The slide index i maps straight onto bannerList, because the slides were
                        // built from it in the same order.
                        LotteryItemModel node = bannerList.get(i);
                        Intent intent = new Intent();
                        intent.setClass(context, LuckLotteryInfoActivity.class);
                        intent.putExtra(LuckLotteryInfoActivity.INTENT_LOTTERY_CONTENT, node.getContent());
                        intent.putExtra(LuckLotteryInfoActivity.INTENT_LOTTERY_TITLE, node.getTitle());
                        context.startActivity(intent);
                    }
                }).start();
            }
        } else if (getItemViewType(position) == horizontalScrollType) {
            holder.horizontalView.initData(3);
        } else if (getItemViewType(position) == labaType) {
            // The marquee is set up only on the first bind of row 1, since datas stays non-null
            // afterwards.
            if (datas == null) {
                datas = Arrays.asList("通知：周日意甲联赛7场比赛推迟",
                        "恭喜【陈**】投注竞蓝中奖197",
                        "恭喜【王**】投注七星彩中奖300",
                        "恭喜【史**】投注双色球中奖3000",
                        "恭喜【刘**】投注排三中奖173",
                        "恭喜【陈**】投注3D中奖1040",
                        "恭喜【章**】投注竞足中奖2183",
                        "恭喜【余**】投注竞蓝中奖197",
                        "恭喜【唐**】投注大乐透中奖500",
                        "恭喜【黄**】投注粤11选5中奖200",
                        "恭喜【王**】投注桂11选5中奖400",
                        "恭喜【张**】投注青海11选5中奖600",
                        "恭喜【罗**】投注新疆11选5中奖200",
                        "恭喜【杨**】投注大乐透中奖600"

                );

                SimpleMF<String> simpleMF = new SimpleMF<>(context);
                simpleMF.setData(datas);
                holder.simpleMarqueeView.setMarqueeFactory(simpleMF);
                holder.simpleMarqueeView.startFlipping();
            }
        } else if (getItemViewType(position) == picType) {
            // With no thumbnail, whatever image the reused view already held is left in place.
            if (!TextUtils.isEmpty(model.getThumb())) {
                // The picture is loaded at the full screen width and 150dp high, centre-cropped to
                // fill that box.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .override(ScreenUtil.getScreenWidth(context), DensityUtil.dip2px(context, 150));
                Glide.with(context).load(model.getThumb()).apply(options).into(holder.ivBigPic);
            }

            // The listener is set again on each bind because holders are reused, so a click opens
            // the model bound last.
            holder.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, LuckLotteryInfoActivity.class);
                    intent.putExtra(LuckLotteryInfoActivity.INTENT_LOTTERY_CONTENT, model.getContent());
                    intent.putExtra(LuckLotteryInfoActivity.INTENT_LOTTERY_TITLE, model.getTitle());
                    context.startActivity(intent);
                }
            });
        } else {
            // A reused row is cleared where the item has no title, description or thumbnail.
            if (!TextUtils.isEmpty(model.getTitle())) {
                holder.tvTitle.setText(model.getTitle());
            } else {
                holder.tvTitle.setText("");
            }
            if (!TextUtils.isEmpty(model.getDescription())) {
                holder.tvDesc.setText(model.getDescription());
            } else {
                holder.tvDesc.setText("");
            }

            if (!TextUtils.isEmpty(model.getThumb())) {
                // A reused row would otherwise keep the previous item's picture, so a row without
                // a thumbnail clears its image view.
                Glide.with(context).load(model.getThumb()).into(holder.ivIcon);
            } else {
                Glide.with(context).clear(holder.ivIcon);
            }

            // Set again on each bind, so a click opens the item now shown rather than one this
            // holder showed before.
            holder.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, LuckLotteryInfoActivity.class);
                    intent.putExtra(LuckLotteryInfoActivity.INTENT_LOTTERY_CONTENT, model.getContent());
                    intent.putExtra(LuckLotteryInfoActivity.INTENT_LOTTERY_TITLE, model.getTitle());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the three placeholder rows.
        return list != null ? list.size() : 0;
    }

    /**
     * One holder class serves every layout; findViewById returns null for views missing from the
     * inflated layout, so only the fields that belong to the row's view type are non-null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        public ImageView ivBigPic;
        public TextView tvTitle;
        public TextView tvDesc;
        private View convertView;
        public Banner banner;
        public HorizontalScrollView horizontalView;
        public SimpleMarqueeView simpleMarqueeView;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            convertView = itemView;
            banner = itemView.findViewById(R.id.banner);
            ivBigPic = itemView.findViewById(R.id.ivBigPic);
            horizontalView = itemView.findViewById(R.id.horizontalView);
            simpleMarqueeView = itemView.findViewById(R.id.simpleMarqueeView);
        }
    }

    /**
     * Feeds the banner through Glide; each path is cast to String because list_path holds the
     * thumbnail strings.
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).into(imageView);
        }
    }

}
