// Stand-in for HDImageView (xyz.zpayh.hdimage), the big image viewer; no registry serves it.
// It is an ImageView that Glide fills.
package xyz.zpayh.hdimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class HDImageView extends ImageView {

    public HDImageView(Context context) {
        super(context);
    }

    public HDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * uri is an image url or a local file path.
     */
    public void setImageURI(String uri) {
        Glide.with(getContext()).load(uri).into(this);
    }
}
