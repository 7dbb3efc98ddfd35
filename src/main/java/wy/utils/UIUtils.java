package wy.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class UIUtils {

    /**
     * A new dialog is created only when progressDialog is null; otherwise the given one is reused
     * with the new message. It is cancelable, so closing it does not stop the work already
     * started. Callers keep the returned dialog to pass back in later.
     */
    public static ProgressDialog buildProgressDialog(Context context, String msg, ProgressDialog progressDialog) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
        return progressDialog;
    }

    public static void cancelProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
