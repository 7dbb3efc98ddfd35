/*
 * Routes the first-load flow on to MainActivity and finishes itself, so Back does not return here.
 */
package com.yt.lottery.activity;

import android.content.Intent;

import ui.activities.FirstLoadActivity;

/**
 * 描述：这个类主要用来设置跳转的位置
 */
public class FirstLoadActivityImpl extends FirstLoadActivity {
    @Override
    public void go2MainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
