/*
 * Opens the first-load screen on the first launch and sets a flag so that later launches go
 * straight to MainActivity.
 */
package com.yt.lottery.activity;

import android.content.Intent;

import com.belnofen.splash.SplashActivity;

import sp.SPGlobal;

public class SplashActivityImpl extends SplashActivity {

  @Override
  public void go2NativeActivity() {
    if (SPGlobal.INSTANCE.getBoolean("alreadyFirstLoad")) {
      startActivity(new Intent(this, MainActivity.class));
    } else {
      startActivity(new Intent(this, FirstLoadActivityImpl.class));
      SPGlobal.INSTANCE.setBoolean("alreadyFirstLoad", true);
    }
    finish();
  }
}
