// Stand-in for marqueen's item factory (com.gongwen.marqueen); no registry serves it.
package com.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each data item into the view that the marquee shows for it.
 */
public abstract class MarqueeFactory<T extends View, E> {
    protected Context mContext;
    private List<T> views = new ArrayList<>();

    public MarqueeFactory(Context context) {
        mContext = context;
    }

    protected abstract T generateMarqueeItemView(E data);

    public void setData(List<E> datas) {
        views.clear();
        for (E data : datas) {
            views.add(generateMarqueeItemView(data));
        }
    }

    public List<T> getMarqueeViews() {
        return views;
    }
}
