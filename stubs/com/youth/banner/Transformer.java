// Stand-in for the youth Banner's page animations (com.youth.banner.Transformer); no registry
// serves it. Only the default one is used.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    /**
     * The plain slide: the pager already moves the pages, so nothing is changed on them.
     */
    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
        }
    }
}
