/*
 * Reads and writes strings and booleans in a SharedPreferences file whose name depends on the
 * logged-in username, so each user keeps separate values. Every access fetches the preferences
 * handle again rather than caching it, so values follow the user who is logged in at that moment.
 * All writes go through submit.
 */
package com.dalrador.sp

import android.content.SharedPreferences
import android.os.Build

import api.IPreference

import okgo.CommonApp

import user.UserConfig

object SPMain : IPreference {

    private val SP_NAME = "Main"

    override fun setString(pair: Pair<String, String>) {
        val editor = sp.edit()
        editor.putString(pair.first, pair.second)
        editor.submit()
    }


    override fun setString(key: String, value: String) {
        val editor = sp.edit()
        editor.putString(key, value)
        editor.submit()
    }

    override fun getBoolean(key: String): Boolean {
        return sp.getBoolean(key, false)
    }

    override fun setBoolean(key: String, value: Boolean) {
        val editor = sp.edit()
        editor.putBoolean(key, value)
        editor.submit()
    }

    override fun getString(key: String): String {
        // A missing key yields an empty string, and getBoolean likewise yields false.
        return sp.getString(key, "")
    }

    // One preferences file per logged-in user, a shared one otherwise
    private val spName: String
        get() = if (UserConfig.isLogin) SP_NAME + "_" + UserConfig.currentUser?.username
        else SP_NAME + "_" + "default"

    /**
     * Mode 0 is private mode, and the file is looked up again on every access.
     */
    private val sp: SharedPreferences
        get() = CommonApp.application.getSharedPreferences(spName, 0)

    private fun SharedPreferences.Editor.submit() {
        try {
            when {
                // On SDK versions above 9, apply writes in the background; older versions use
                // commit, which blocks until written. Any exception is caught and dropped.
                Build.VERSION.SDK_INT > 9 -> this.apply()
                else -> this.commit()
            }
        } catch (e: Exception) {
        }
    }
}
