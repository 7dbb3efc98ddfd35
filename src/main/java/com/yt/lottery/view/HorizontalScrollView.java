package com.yt.lottery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.lottery.R;

import wy.utils.DensityUtil;

/**
 * A horizontal row of lottery names, from R.array.lottery_types, that scrolls sideways.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    public HorizontalScrollView(Context context) {
        super(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the row with n cells, one per lottery name, so calling it again on every bind keeps
     * a single row.
     */
    public void initData(int n) {
        removeAllViews();
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        String[] types = getResources().getStringArray(R.array.lottery_types);
        for (int i = 0; i < n && i < types.length; i++) {
            TextView cell = new TextView(getContext());
            cell.setText(types[i]);
            cell.setGravity(Gravity.CENTER);
            int padding = DensityUtil.dip2px(getContext(), 10);
            cell.setPadding(padding, padding, padding, padding);
            row.addView(cell, new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 120), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        addView(row);
    }
}
