/*
 * Declares login state, logout, login checking and async saving for the current AVUser.
 */
package api

import android.app.Activity

import com.avos.avoscloud.AVUser
import com.avos.avoscloud.SaveCallback

interface UserConfigable {

    val isLogin: Boolean

    fun logout()

    fun checkLoginOrLogin(activity: Activity?): Boolean

    val currentUser: AVUser?

    fun saveAsync(saveCallback: SaveCallback)

    /**
     * Yields an empty string when there is no current user or no stored iconUrl.
     */
    fun getUserIcon(): String = currentUser?.getString("iconUrl") ?: ""
}
