package com.belnofen.splash;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds one progress dialog at a time, so CustomWebView can close it when a page has loaded.
 */
public class CustomDialog {

    private static ProgressDialog progressDialog;

    public static void showProgressBarDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing. The reference is cleared so the activity is not held.
     */
    public static void dismissProgressBarDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
