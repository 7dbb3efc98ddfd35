/*
 * Shows a grid of picked media thumbnails. Glide loads each one from its compressed path, and an
 * entry whose compressed path is "addPic" is drawn as a gray add icon instead. The caller owns the
 * list and passes it in, or swaps it through refrush, which redraws every item. Tapping a bound
 * item hands its entity to the OnItemClick callback.
 */
package com.yt.lottery.community;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.yt.lottery.R;

import java.util.List;

public class AddImageGridViewAdapter extends RecyclerView.Adapter<AddImageGridViewAdapter.ViewHolder> {
    private Context context;
    private List<MediaEntity> list;
    private OnItemClick onItemClick;

    /**
     * 点击事件
     */
    public interface OnItemClick {
        void onClick(MediaEntity modal);
    }

    public AddImageGridViewAdapter(Context context, List<MediaEntity> list, OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        this.list = list;
        this.context = context;
    }

    public void refrush(List<MediaEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout parameters on the XML root are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_pic_grid_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public MediaEntity getItem(int pos) {
        // Gives null for any position at or past the end, or when there is no list, and
        // onBindViewHolder then skips that item entirely.
        return list != null && list.size() > pos ? list.get(pos) : null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MediaEntity mediaEntity = getItem(position);
        if (mediaEntity != null) {
            String url = mediaEntity.getCompressPath();
            // An empty compressed path leaves the image unloaded, but the item still gets its
            // click listener.
            if (!TextUtils.isEmpty(url)) {
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                // The "addPic" marker must match exactly. Any other path, such as a picked file,
                // is handed to Glide as a URL or file path.
                if (url.equals("addPic")) {
                    Glide.with(context).load(R.mipmap.icon_add_gray).apply(options).into(holder.ivIcon);
                } else {
                    Glide.with(context).load(url).apply(options).into(holder.ivIcon);
                }
            }
            holder.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onClick(mediaEntity);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        private View convertView;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            convertView = itemView;
        }
    }
}
