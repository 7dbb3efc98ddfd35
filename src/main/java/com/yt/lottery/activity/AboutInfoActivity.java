/*
 * Shows the app name and the installed version name, and closes when the back button is pressed;
 * the two text views are its only state.
 */
package com.yt.lottery.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.yt.lottery.R;

/**
 * 描述：关于我们，显示应用名称和版本号
 */
public class AboutInfoActivity extends AppCompatActivity {
    private TextView tvName;
    private TextView tvVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tvName = (TextView) findViewById(R.id.tvName);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvName.setText(R.string.app_name);
        try {
            // The version comes from the installed package, so it always matches the manifest.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // String concatenation turns a null versionName into the text "null" after the prefix.
            tvVersion.setText("版本号：" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends only this screen, so the screen that opened it shows again.
                finish();
            }
        });
    }
}
