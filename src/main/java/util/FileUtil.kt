/*
 * Provides file helpers: a root folder under external storage that holds the current user's icon
 * path, FileChannel-based copying and reading asset text.
 */
package util

import android.os.Environment

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.channels.FileChannel

import okgo.CommonApp

import user.UserConfig

object FileUtil {

    /**
     * Must run before icon is read. mkdir creates only the last path segment, so a missing parent
     * leaves the folder uncreated.
     */
    fun initRootPath(path: String) {
        rootPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + path
        val file = File(rootPath)
        if (!file.exists()) {
            file.mkdir()

        }
    }

    private var rootPath = ""
    /**
     * Before initRootPath runs, this path starts with just the separator, and with no logged-in
     * user the name part becomes null.jpg.
     */
    val icon: String
        get() = rootPath + File.separator + UserConfig.currentUser?.username + ".jpg"

    @Throws(IOException::class)
    fun copyFile(source: File, dest: File) {
        var inputChannel: FileChannel? = null
        var outputChannel: FileChannel? = null
        try {
            inputChannel = FileInputStream(source).channel
            outputChannel = FileOutputStream(dest).channel
            // Copies the source's full size from position 0 in one transferFrom call, and the
            // finally block closes whichever channels were opened.
            outputChannel!!.transferFrom(inputChannel, 0, inputChannel!!.size())
        } finally {
            if (inputChannel != null)
                inputChannel!!.close()
            if (outputChannel != null)
                outputChannel!!.close()

        }
    }

    @Throws(IOException::class)
    fun copyFile(source: String, dest: String) {
        val dfile = File(dest)
        if (!dfile.parentFile.exists()) {
            val coderoot = dfile.parentFile.mkdirs()
            // If the parent folders cannot be made, the copy is skipped silently without throwing.
            if (!coderoot) {
                return
            }
        }

        dfile.deleteOnExit()
        copyFile(File(source), dfile)
    }

    fun getStrFromAssetsFile(path: String): String {
        var r = ""
        try {
            val open = CommonApp.application.assets.open(path)
            // Decodes the asset as UTF-8, and any failure, such as a missing asset, returns an
            // empty string.
            r = open.use { InputStreamReader(it, Charsets.UTF_8).readText() }
        } catch (ignored: Exception) {
        }

        return r
    }
}
