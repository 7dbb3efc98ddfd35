/*
 * Binds each AVObject note to a row, keeping the row's child views in a ViewHolder stored in the
 * view's tag so recycled rows skip the lookups. refresh swaps the whole list and redraws it.
 */
package wy.note;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.belnofen.common.R;

import java.util.List;

import wy.utils.DateUtils;

/**
 * Holds the note list adapter that SearchNoteActivity shows its results with.
 */
public class AddNoteFragment {

    /**
     * One adapter_note_item row per note: title, desc and the time it was last edited. A null list
     * shows no rows.
     */
    public static class MyAdapter extends BaseAdapter {

        private List<AVObject> list;

        public MyAdapter(List<AVObject> list) {
            this.list = list;
        }

        /**
         * Replaces the list rather than merging into it; notifyDataSetChanged makes the list view
         * call getCount and getView again.
         */
        public void refresh(List<AVObject> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public AVObject getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids do not follow a note after refresh reorders the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no row to recycle; inflating with attachToRoot false leaves
            // adding the row to the list view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_note_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AVObject note = getItem(position);
            // Only the first row shows the top line; GONE must be set too, because a recycled row
            // may come from position 0.
            holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.tvTitle.setText(note.getString("title"));
            holder.tvDesc.setText(note.getString("desc"));
            // Results come from any day, so the date is shown with the time.
            holder.tvTime.setText(DateUtils.getDateTimeByMillisecond(String.valueOf(note.getUpdatedAt().getTime()), "yyyy-MM-dd HH:mm"));
            return convertView;
        }
    }

    /**
     * Caches the four child views of one row.
     */
    static class ViewHolder {

        View topLine;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvTime;

        ViewHolder(View convertView) {
            topLine = convertView.findViewById(R.id.topLine);
            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        }
    }
}
