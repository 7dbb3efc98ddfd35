// Stand-in for BGABanner (cn.bingoogolapple.bgabanner), the guide pager; no registry serves it.
// The pages sit in the support library's ViewPager.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One ImageView page per model, filled through the Adapter. The enter view is shown on the last
 * page only, the skip view on every other page; a tap on either calls the GuideDelegate.
 */
public class BGABanner extends FrameLayout {
    private ViewPager viewPager;
    private List<?> models = new ArrayList<>();
    private Adapter adapter;
    private View enterView;
    private View skipView;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateEnterSkip();
            }
        });
    }

    /**
     * tips would label the pages; the guide passes none and this stand-in draws no tip text.
     */
    public void setData(List<? extends Object> models, List<String> tips) {
        this.models = models;
        viewPager.setAdapter(new PageAdapter());
        updateEnterSkip();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Rebuilds the pages so those already made are filled too.
        viewPager.setAdapter(new PageAdapter());
    }

    /**
     * Both views are looked up in the hosting activity's view tree; an id of 0 means none.
     */
    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, final GuideDelegate delegate) {
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onClickEnterOrSkip();
            }
        };
        if (enterResId != 0) {
            enterView = getRootView().findViewById(enterResId);
            enterView.setOnClickListener(onClick);
        }
        if (skipResId != 0) {
            skipView = getRootView().findViewById(skipResId);
            skipView.setOnClickListener(onClick);
        }
        updateEnterSkip();
    }

    private void updateEnterSkip() {
        boolean last = viewPager.getCurrentItem() == models.size() - 1;
        if (enterView != null) {
            enterView.setVisibility(last ? View.VISIBLE : View.GONE);
        }
        if (skipView != null) {
            skipView.setVisibility(last ? View.GONE : View.VISIBLE);
        }
    }

    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView itemView = new ImageView(getContext());
            itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (adapter != null) {
                adapter.fillBannerItem(BGABanner.this, itemView, models.get(position), position);
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, @Nullable M model, int position);
    }

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }
}
