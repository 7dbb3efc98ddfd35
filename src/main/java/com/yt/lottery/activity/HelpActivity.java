/*
 * Shows a fixed help layout. Its only behaviour is a back button that finishes the activity.
 */
package com.yt.lottery.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.yt.lottery.R;

/**
 * 描述：使用帮助，帮助文字写在布局里
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the system back key here, returning to the previous screen.
                finish();
            }
        });
    }
}
