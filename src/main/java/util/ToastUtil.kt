/*
 * Shows short toasts on the UI thread through one shared Toast, so a new message replaces the text
 * of the one on screen instead of queueing another.
 */
package util

import android.widget.Toast
import okgo.CommonApp

object ToastUtil {
    private var toast: Toast? = null
    private fun initToast() {
        if (toast == null) {
            synchronized(ToastUtil::class.java) {
                // This is checked again inside the lock so that two callers never both create a
                // Toast.
                if (toast == null) {
                    toast = Toast.makeText(CommonApp.application, "", Toast.LENGTH_SHORT)
                }
            }
        }
    }

    fun showToast(resId: Int) {
        CommonApp.runOnUIThread(Runnable {
            try {
                initToast()
                toast!!.setText(resId)
                toast!!.show()
            } catch (e: Exception) {
            }
        })
    }

    fun showToast(info: String) {
        CommonApp.runOnUIThread(Runnable {
            try {
                initToast()
                toast!!.setText(info)
                toast!!.show()
            } catch (e: Exception) {
            }
        })

    }
}
