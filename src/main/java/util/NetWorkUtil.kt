/*
 * Reports whether the device has a connected network, using the application held by CommonApp.
 */
package util

import android.content.Context
import android.net.ConnectivityManager
import okgo.CommonApp

object NetWorkUtil {
    /**
     * True when the application's active network is connected.
     */
    fun isNetworkAvailable(): Boolean {
        val manager = CommonApp.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected
    }
}
