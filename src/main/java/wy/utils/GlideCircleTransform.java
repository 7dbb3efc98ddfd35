package wy.utils;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops images to a circle for RequestOptions.transform, using Glide's CircleCrop. The context is
 * not needed and may be null.
 */
public class GlideCircleTransform extends CircleCrop {

    public GlideCircleTransform(Context context) {
        super();
    }
}
