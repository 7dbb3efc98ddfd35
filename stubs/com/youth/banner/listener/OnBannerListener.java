// Stand-in for the youth Banner's click listener (com.youth.banner.listener); no registry serves it.
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * position is the index of the tapped page in the list given to setImages.
     */
    void OnBannerClick(int position);
}
