/*
 * Shows the image URLs from the "urls" extra one at a time in an HDImageView, with a 1-based
 * "current/total" counter. Taps move forward and wrap around.
 */
package com.yt.lottery.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.yt.lottery.R;

import java.util.ArrayList;

import xyz.zpayh.hdimage.HDImageView;

public class ShowBigImagesActivity extends AppCompatActivity {

    private HDImageView hdImage;
    private ArrayList<String> list; // 图片地址
    private TextView tvCount;
    private TextView tvCurr; // 当前查看的图片个数
    /**
     * Index of the image being shown. Tap navigation is computed from this value.
     */
    private int curr;

    public static final String INTENT_URLS = "urls";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);

        list = getIntent().getStringArrayListExtra(INTENT_URLS);
        initUI();
    }

    private void initUI() {
        hdImage = (HDImageView) findViewById(R.id.hdImage);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvCurr = (TextView) findViewById(R.id.tvCurr);
        // The first image is shown, and a tap on it shows the next one.
        if (list != null && list.size() > 0) {
            showImage(0);
            hdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The modulo wraps past the last image. For example, with 3 images and curr 2,
                    // (2+1)%3 = 0 returns to the first image.
                    showImage((curr + 1) % list.size());
                }
            });
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showImage(int position) {
        curr = position;
        hdImage.setImageURI(list.get(position)); // 设置加载大图
        // The counter is 1-based, so index 0 shows "1" with "/3" beside it for three images.
        tvCurr.setText(String.valueOf(position + 1));
        tvCount.setText("/" + list.size());
    }
}
