/*
 * Shows a short, non-cancelable spinner dialog, then closes the activity with a toast.
 */
package util

import android.app.Activity

import com.afollestad.materialdialogs.MaterialDialog
import com.belnofen.common.R

import okgo.CommonApp

object DialogUtil {


    /**
     * If checkNet is set and the device is offline, only the network toast appears, and a null
     * activity does nothing. Otherwise, after delay milliseconds (1500 by default), the dialog is
     * dismissed, the toast shown and the activity finished.
     */
    fun showProgress(activity: Activity?, title: String, toast: String, checkNet: Boolean = false, delay: Long = 1500) {
        if (checkNet && !NetWorkUtil.isNetworkAvailable()) {
            ToastUtil.showToast("当前网络不可用，请检查网络后重试！")
        } else
            activity?.let { activity ->
                val dialog = MaterialDialog.Builder(activity)
                        .title(title)
                        .content(R.string.str_wait)
                        .progress(true, 0)
                        .cancelable(false)
                        .show()
                CommonApp.runOnUIThreadDelay(Runnable {
                    dialog.dismiss()
                    ToastUtil.showToast(toast)
                    activity.finish()
                }, delay)
            }
    }
}
