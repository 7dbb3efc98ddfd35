/*
 * Reads the AVOS current user on every access, so isLogin and currentUser always reflect
 * AVUser.getCurrentUser().
 */
package user

import android.app.Activity
import android.content.Intent

import api.UserConfigable

import com.avos.avoscloud.AVUser
import com.avos.avoscloud.SaveCallback

import ui.activities.LoginActivity

object UserConfig : UserConfigable {
    override fun saveAsync(saveCallback: SaveCallback) {
        // With no current user nothing is saved and the callback is never invoked.
        currentUser?.saveInBackground(saveCallback)
    }

    /**
     * Returns true only when logged in; otherwise it opens LoginActivity, unless activity is null.
     */
    override fun checkLoginOrLogin(activity: Activity?): Boolean {
        if (activity == null) return false
        if (isLogin) return true
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        return false
    }

    override fun logout() {
        AVUser.logOut()
    }

    override val isLogin: Boolean
        get() = currentUser != null
    override val currentUser: AVUser?
        get() = AVUser.getCurrentUser()
}
