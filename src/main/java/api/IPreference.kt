/*
 * Declares string and boolean read and write operations on a key-value preference store.
 */
package api

interface IPreference {

    fun setString(key: String, value: String)

    fun setString(pair: Pair<String, String>)

    fun getBoolean(key: String): Boolean

    fun setBoolean(key: String, value: Boolean)

    fun getString(key: String): String
}
