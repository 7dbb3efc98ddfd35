/*
 * Reads a channel id from the entry names inside the installed APK's own zip file.
 */
package util

import android.content.Context

import java.io.IOException
import java.util.zip.ZipFile

object ChannelUtil {

    /**
     * Takes the first entry whose name starts with META-INF/channel and returns the text after its
     * last underscore, so META-INF/channel_abc gives abc. No match, no underscore or any read
     * error yields an empty string.
     */
    private fun getChannel(context: Context): String {
        val ai = context.applicationInfo
        val sourceDir = ai.sourceDir
        var ret = ""
        try {
            val zipfile = ZipFile(sourceDir)
            try {
                val entries = zipfile.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    val entryName = entry.name
                    if (entryName.startsWith("META-INF/channel")) {
                        ret = entryName
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    zipfile.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        val split = ret.split("_")
        return if (split.size >= 2) {
            split[split.size - 1]
        } else ""
    }

    /**
     * Never throws, and any failure from getChannel gives an empty id.
     */
    fun getId(context: Context): String {
        var id = ""
        try {
            id = getChannel(context)
        } catch (e: Exception) {
        }
        return id
    }
}
