/*
 * Shows picked media entities as a RecyclerView grid, loading each entity's compressed path into a
 * center-cropped image with Glide and passing taps to an OnItemClick callback. The adapter keeps
 * the caller's list by reference, and refrush swaps in a whole new list and redraws every row. An
 * entry whose compressed path equals "addPic" shows the grey add drawable instead of a loaded
 * file.
 */
package wy.community;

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
import com.belnofen.common.R;

import java.util.List;

public class AddImageGridViewAdapter extends RecyclerView.Adapter<AddImageGridViewAdapter.ViewHolder> {

    private Context context;
    private List<MediaEntity> list;
    private OnItemClick onItemClick;

    public AddImageGridViewAdapter(Context context, List<MediaEntity> data, OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
        this.list = data;
        this.context = context;
    }

    /**
     * Replaces the reference rather than copying entries, so later changes the caller makes to
     * this list show up on the next redraw.
     */
    public void refrush(List<MediaEntity> datas) {
        this.list = datas;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivIcon;
        private View convertView;


        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            convertView = itemView;
        }
    }

    @Override
    public AddImageGridViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the inflater does not apply the item root's layout_
        // attributes to the new view.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_pic_grid_item, null);
        AddImageGridViewAdapter.ViewHolder viewHolder = new AddImageGridViewAdapter.ViewHolder(view);
        return viewHolder;
    }


    /**
     * Returns null instead of throwing when the list is null or pos is at or past its end, e.g.
     * with three entries pos 3 gives null.
     */
    public MediaEntity getItem(int pos) {
        return (list != null) && (list.size() > pos) ? list.get(pos) :
                null;
    }

    @Override
    public void onBindViewHolder(AddImageGridViewAdapter.ViewHolder holder, int position) {
        final MediaEntity mediaEntity = getItem(position);
        // A null entry skips both the image load and the listener update for this holder.
        if (mediaEntity != null) {
            String url = mediaEntity.getCompressPath();
            // An empty compressed path leaves the ImageView as it is rather than clearing it.
            if (!TextUtils.isEmpty(url)) {
                RequestOptions options = new RequestOptions();
                options.centerCrop();
                if (url.equals("addPic")) {
                    Glide.with(context).load(R.drawable.icon_add_gray).apply(options).into(holder.ivIcon);
                } else {
                    Glide.with(context).load(url).apply(options).into(holder.ivIcon);
                }
            }


            // The listener is set again on every bind so it captures the entity at this position;
            // onItemClick is called without a null check, so the constructor needs a non-null
            // callback.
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
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }


    public interface OnItemClick {
        void onClick(MediaEntity mediaContainer);
    }
}
