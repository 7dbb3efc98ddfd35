/*
 * Opens the system share chooser for a plain-text message. A null activity makes the call do
 * nothing.
 */
package util

import android.app.Activity
import android.content.Intent

object ShareUtil {
    fun share(txt: String, activity: Activity?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, txt)
        intent.setType("text/plain")
        activity?.startActivity(Intent.createChooser(intent, "share"))
    }
}
