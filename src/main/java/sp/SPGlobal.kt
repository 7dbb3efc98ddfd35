/*
 * Reads and writes string and boolean values in one shared-preferences file, which is fetched from
 * CommonApp.application on each access. Every setter puts a single value into a fresh editor and
 * passes it to submit. Keys that are absent read as false or as an empty string.
 */
package sp

import android.content.SharedPreferences
import android.os.Build

import api.IPreference

import okgo.CommonApp

object SPGlobal : IPreference {
    private val SP_GLOBAL = "Global"

    override fun setString(pair: Pair<String, String>) {
        val editor = sp.edit()
        editor.putString(pair.first, pair.second)
        submit(editor)
    }

    override fun setString(key: String, value: String) {
        val editor = sp.edit()
        editor.putString(key, value)
        submit(editor)
    }

    override fun getBoolean(key: String): Boolean {
        return sp.getBoolean(key, false)
    }

    override fun setBoolean(key: String, value: Boolean) {
        val editor = sp.edit()
        editor.putBoolean(key, value)
        submit(editor)
    }

    override fun getString(key: String): String {
        return sp.getString(key, "")
    }

    private val sp: SharedPreferences
        get() = CommonApp.application.getSharedPreferences(SP_GLOBAL, 0)

    private fun submit(editor: SharedPreferences.Editor) {
        try {
            // Above SDK 9 the edit is applied in the background; otherwise commit writes it
            // synchronously. Any exception is discarded.
            if (Build.VERSION.SDK_INT > 9) {
                editor.apply()
            } else {
                editor.commit()
            }
        } catch (e: Exception) {

        }

    }
}
