/*
 * Toggles a view between visible and either invisible, which keeps its space, or gone, which frees
 * it.
 */
package util

import android.view.View

object UIUtil {
    fun setInvisiable(view: View, show: Boolean) {
        view.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    fun setGone(view: View, show: Boolean) {
        view.visibility = if (show) View.VISIBLE else View.GONE
    }
}
