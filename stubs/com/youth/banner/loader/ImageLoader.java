// Stand-in for the youth Banner's ImageView loader (com.youth.banner.loader); no registry serves it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Pages are ImageViews cropped to fill the banner; subclasses load each picture into its page.
 */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
